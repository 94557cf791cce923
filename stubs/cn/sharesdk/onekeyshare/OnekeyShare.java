/** Stand-in for the share service's OnekeyShare (not served by any registry): a plain dialog listing the platforms of the stand-in table. */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * Share menu: the user picks a platform and the kept content is shared there.
 */
public class OnekeyShare {
	private String title;
	private String text;
	private String imagePath;
	private String url;
	private PlatformActionListener callback;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	/**
	 * Opens an AlertDialog listing the platforms. Picking one shares to it and reports through the
	 * callback; cancelling the dialog reports onCancel(null, ACTION_SHARE).
	 */
	public void show(Context context) {
		final String[] names = ShareSDK.getPlatformNames();
		new AlertDialog.Builder(context)
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						shareTo(ShareSDK.getPlatform(names[which]));
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (callback != null) {
							callback.onCancel(null, Platform.ACTION_SHARE);
						}
					}
				})
				.show();
	}

	/**
	 * A webpage when a URL is set, else an image when an image path is set, else text.
	 */
	private void shareTo(Platform platform) {
		Platform.ShareParams params = new Platform.ShareParams();
		params.setTitle(title);
		params.setText(text);
		if (!TextUtils.isEmpty(url)) {
			params.setUrl(url);
			params.setImagePath(imagePath);
			params.setShareType(Platform.SHARE_WEBPAGE);
		} else if (!TextUtils.isEmpty(imagePath)) {
			params.setImagePath(imagePath);
			params.setShareType(Platform.SHARE_IMAGE);
		} else {
			params.setShareType(Platform.SHARE_TEXT);
		}
		platform.setPlatformActionListener(callback);
		platform.share(params);
	}
}
