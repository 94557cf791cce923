/*
 * Keeps the process-wide ISDKApi and IViewBuilder, made on demand either directly as GGodSdkImp
 * and GGodViewBuilder by the getters or from a pro.jar in the app's private "libs" directory.
 * prepare copies the bundled jar asset there, and initLoad then loads both classes through a
 * DexClassLoader, but it only fills fields that are still null, so a getter called earlier keeps
 * the instance it built. DownloadDialog fetches files into the same directory on a worker thread
 * and reports progress and outcome through a handler tied to the thread that built it, which then
 * calls the Callback. calMd5 hashes a file in that directory.
 */
package cn.zenvomex.littlesdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zenvomex.littlesdk.imp.middle.GGodSdkImp;
import cn.zenvomex.littlesdk.imp.middle.GGodViewBuilder;
import cn.zenvomex.littlesdk.interfaces.ISDKApi;
import cn.zenvomex.littlesdk.interfaces.IViewBuilder;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class SDKLoader
{
	/**
	 * Created on the first instance() call and then reused for the life of the process.
	 */
	private static SDKLoader sharedInstance = null;
	private ISDKApi sdk = null;
	private IViewBuilder builder = null;
	
	SDKLoader()
	{
		sdk = null;
		builder = null;
	}
	
	public ISDKApi getSDK()
	{
		// Falls back to a GGodSdkImp built with the app's own classes when loadJar has not set
		// one; after that the field is never replaced.
		if (sdk == null)
			sdk = new GGodSdkImp();
		
		return sdk;
	}
	
	public IViewBuilder getViewBuilder()
	{
		if (builder == null)
			builder = new GGodViewBuilder();
		
		return builder;
	}
	
	public static SDKLoader instance()
	{
		if (sharedInstance == null)
			sharedInstance = new SDKLoader();
		
		return sharedInstance;
	}
	
	public boolean prepare(Activity activity)
	{
		// Only copies the jar; nothing is loaded until initLoad runs.
		return copyJar(activity);
	}
	
	public void destory() {
	}
	
	/**
	 * Copies the pro.jar asset into the private "libs" directory once; an existing file is kept as
	 * is, even if it is older. Returns true when the file already exists or the copy completes,
	 * false on IOException, which deletes the partial file so that the next prepare copies again.
	 */
	private boolean copyJar(Activity activity)
	{
		// Stays false unless the try block reaches its end.
		boolean result = false;
		
		AssetManager am = activity.getAssets();
		FileOutputStream fout = null;
		InputStream inJar = null;
		
		try
		{
			File libs = activity.getDir("libs", Context.MODE_PRIVATE);
			File up_file = new File(libs, "pro.jar");
			
			if (!up_file.exists())
			{
				fout = new FileOutputStream(up_file);
				inJar = am.open("pro.jar");
				
				// read until the end, as available() and a single read may give only part of it
				byte[] bs = new byte[8192];
				int len;
				while ((len = inJar.read(bs)) != -1)
				{
					fout.write(bs, 0, len);
				}
				inJar.close();
				fout.close();
				Log.i("sdk loader", "copy pro.jar");
			}
			
			result = true;
		}
		catch (IOException e) {
			e.printStackTrace();
			new File(activity.getDir("libs", Context.MODE_PRIVATE), "pro.jar").delete();
		}
		finally
		{
			// Closes any stream an exception left open; on the normal path both were already
			// closed, and closing them again does no harm.
			try
			{
				if (inJar != null) inJar.close();
				if (fout != null) fout.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}

	@SuppressLint("NewApi")
	private boolean loadJar(Activity activity)
	{
		boolean result = false;
		
		File libs = activity.getDir("libs", Context.MODE_PRIVATE);
		File jarFile = new File(libs, "pro.jar");
		
		// With no jar, both fields stay as they were, so the getters can still build their
		// fallbacks.
		if (!jarFile.exists()) {
			return result;
		}

		// use classloader to load class of GGodSdkImp
		DexClassLoader dc = new DexClassLoader(jarFile.getAbsolutePath(), libs.getAbsolutePath(), null, activity.getClassLoader());
		try
		{
			if (sdk == null)
			{
				// With the activity's loader as parent, loadClass asks the parent first, so a
				// class of this name already in the app is the one returned.
				Class<?> clazz = dc.loadClass("cn.zenvomex.littlesdk.imp.middle.GGodSdkImp");
				// Needs a public no-argument constructor; any exception, including a failed cast,
				// is caught and gives false, but an sdk set before a later builder failure is
				// kept.
				sdk = (ISDKApi)clazz.newInstance();
			}
			
			if (builder == null)
			{
				Class<?> clazz = dc.loadClass("cn.zenvomex.littlesdk.imp.middle.GGodViewBuilder");
				builder = (IViewBuilder)clazz.newInstance();
			}
			
			result = true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	public boolean initLoad(Activity activity)
	{
		return loadJar(activity);
	}

	private String calMd5(Activity activity, String sFile)
	{
		// "0" is returned when the file is missing or hashing throws; otherwise it is the digest
		// in hex.
		String result = "0";
		
		File libs = activity.getDir("libs", Context.MODE_PRIVATE);
		File up_file = new File(libs, sFile);
		
		if (!up_file.exists())
			return result;
		
		try
		{
			 MessageDigest	md = MessageDigest.getInstance("MD5");
			 FileInputStream fin = new FileInputStream(up_file);
			 byte[] buffer = new byte[1024];
			 int len = 0;
			 
			 while ((len = fin.read(buffer, 0, buffer.length)) != -1)
				 md.update(buffer, 0, len);
			 fin.close();
			 
			 BigInteger bigInt = new BigInteger(1, md.digest());
			 // BigInteger drops leading zeros, so a digest whose first byte is 0x0a prints as 31
			 // hex digits rather than 32.
			 result = bigInt.toString(16);
		 }
		 catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	public static class DownloadDialog extends Dialog
	{
		/**
		 * These are dp values, scaled by density in createDialog: 280 at density 2.0 gives 560
		 * pixels.
		 */
		private static final int default_width = 280;
		private static final int default_height = 120;
		
		ProgressBar progressBar = null;
		TextView textView = null;
		
		/**
		 * The worker thread writes these and the handler reads them; fileSize grows as each
		 * connection opens, so the percent counts only files opened so far, and a content length
		 * of -1 when the size is unknown lowers the total.
		 */
		int fileSize = 0;
		int downloadFileSize = 0;
		int fileCount = 0;
		int downloadFileCount = 0;
		
		Callback cb = null;
		
		@SuppressLint("HandlerLeak")
		private Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				if (msg.what == 0)
				{
					// For example, 512 of 2048 bytes gives 0.25, which becomes 25; with fileSize 0
					// and nothing read, 0/0 is NaN, which casts to 0.
					float p = (downloadFileSize + 0.0f) / (fileSize + 0.0f);
					int percent = (int)(p * 100.0f);
					textView.setText("正在更新SDK " + percent + "% " + downloadFileCount + "/" + fileCount);
					progressBar.setProgress(percent);
				}
				else if (msg.what == 1)
				{
					DownloadDialog.this.dismiss();
					cb.onSuccess();
				}
				else if (msg.what == 2)
				{
					DownloadDialog.this.dismiss();
					cb.onFailed(0);
				}
				else if (msg.what == 3)
				{
					// Codes 1 and 2 dismiss and call back on the handler's thread, while 3 does so
					// on a new thread and reports -1.
					new Thread()
					{
						@Override
						public void run() {
							DownloadDialog.this.dismiss();
							cb.onFailed(-1);
						}
					}.start();
				}
			}
		};

		/**
		 * urls must be non-null; its size becomes the file count shown. The worker thread fetches
		 * each url into the private "libs" directory under the name at the same index of
		 * sSavedFile, sending message 0 as it goes, then 1 when every file is saved, or 2 and stops
		 * at the first failed fetch.
		 */
		public DownloadDialog(Context ctx, final List<String> urls, final List<String> sSavedFile, Callback callback)
		{
			super(ctx);
			// fileCount is set before createDialog so that the first text already shows 0/N.
			this.fileCount = urls.size();
			this.cb = callback;
			
			createDialog();

			// The download starts inside the constructor, so it runs whether or not show is ever
			// called.
			new Thread()
			{
				@Override
				public void run() {
					File libs = getContext().getDir("libs", Context.MODE_PRIVATE);
					for (int i = 0; i < urls.size(); i++)
					{
						HttpURLConnection conn = null;
						try
						{
							conn = (HttpURLConnection) new URL(urls.get(i)).openConnection();
							// Any status other than 200 ends the whole run; files already saved
							// stay on disk.
							if (conn.getResponseCode() != 200)
							{
								sendMsg(2);
								return;
							}
							fileSize += conn.getContentLength();
							InputStream in = conn.getInputStream();
							FileOutputStream fout = new FileOutputStream(new File(libs, sSavedFile.get(i)));
							byte[] buffer = new byte[1024];
							int len = 0;
							while ((len = in.read(buffer)) != -1)
							{
								fout.write(buffer, 0, len);
								downloadFileSize += len;
								// A progress message goes out for every chunk of up to 1024 bytes
								// read.
								sendMsg(0);
							}
							fout.close();
							in.close();
							// The count rises only after a file is fully written, and the extra
							// message refreshes the shown N/M.
							downloadFileCount++;
							sendMsg(0);
						}
						catch (IOException e) {
							e.printStackTrace();
							sendMsg(2);
							return;
						}
						finally
						{
							if (conn != null)
								conn.disconnect();
						}
					}
					
					sendMsg(1);
				}
			}.start();
		}

		private void createDialog()
		{
			this.createView();
			Window win = this.getWindow();
			win.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
					WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
			WindowManager.LayoutParams wl = win.getAttributes();

			float density = getDensity(getContext());
			// With CENTER gravity, y moves the dialog 10 dp away from the exact centre.
			wl.y = (int) (10 * density);
			wl.width = (int) (default_width * density);
			wl.height = (int) (default_height * density);
			wl.gravity = Gravity.CENTER;

			win.setAttributes(wl);
			// 取消背景变暗
			win.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			// Back cannot dismiss it, so only messages 1, 2 or 3 close the dialog.
			this.setCancelable(false);
		}

		private float getDensity(Context context)
		{
			Resources resources = context.getResources();
			DisplayMetrics dm = resources.getDisplayMetrics();
			return dm.density;
		}

		private void createView() {
			LinearLayout layout = new LinearLayout(getContext());
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			layout.setLayoutParams(ll);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.CENTER);

			textView = new TextView(getContext());
			LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(tParams);
			textView.setGravity(Gravity.CENTER);
			textView.setText("正在更新SDK " + 0 + "% " + downloadFileCount + "/" + fileCount);
			textView.setTextSize(20);
			layout.addView(textView);

			// The horizontal style gives a bar with the default maximum of 100, matching the
			// percent passed to setProgress.
			progressBar = new ProgressBar(
					this.getContext(),
					null,
					android.R.attr.progressBarStyleHorizontal);
			LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			progressBar.setLayoutParams(llParams);
			layout.addView(progressBar);

			this.setContentView(layout);
		}

		final void sendMsg(int what)
		{
			// A new Message is made for each call; the handler delivers them in the order they
			// were sent.
			Message m = new Message();
			m.what = what;
			handler.sendMessage(m);
		}

	}
	
	/**
	 * onSuccess follows a completed download; onFailed gets 0 for a failed fetch and -1 from
	 * message 3.
	 */
	public static interface Callback
	{
		public void onSuccess();
		public void onFailed(int code);
	}
}
