/*
 * Lazily created shared helper that keeps the application context given to init. isNetWorkActive
 * needs init to have run first, while md5 uses no context.
 */
package cn.zenvomex.littlesdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Shared helpers: network state and md5, for the context given to init.
 */
public class CommonUtils {

	private static CommonUtils mInstance = null;

	private Context mContext = null;

	private CommonUtils() {

	}

	public static CommonUtils instance() {
		if (mInstance == null) {
			mInstance = new CommonUtils();
		}
		return mInstance;
	}

	public void init(Context context) {
		// Only the application context is kept, never the context passed in.
		mContext = context.getApplicationContext();
	}

	public boolean isNetWorkActive() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network, getActiveNetworkInfo gives null, which counts as not connected.
		return info != null && info.isConnected();
	}

	/**
	 * The md5 of the UTF-8 bytes, as 32 lowercase hex digits.
	 */
	public String md5(String src) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(src.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps negative bytes from turning into long hex, e.g. byte -1
				// becomes "ff" and 10 becomes "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this rethrow is not expected to run.
			throw new IllegalStateException(e);
		}
	}
}
