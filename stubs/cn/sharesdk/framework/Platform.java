/** Stand-in for the share service's Platform (not served by any registry): a named share target that checks its input and reports synchronously. */
package cn.sharesdk.framework;

import android.text.TextUtils;

import com.mob.MobSDK;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

/**
 * One share target. Nothing is sent anywhere; share checks its input and reports to the listener
 * before returning.
 */
public class Platform {
	public static final int ACTION_SHARE = 9;

	public static final int SHARE_TEXT = 1;
	public static final int SHARE_IMAGE = 2;
	public static final int SHARE_WEBPAGE = 4;

	/**
	 * What to share.
	 */
	public static class ShareParams {
		private String text;
		private String title;
		private String url;
		private String imagePath;
		private int shareType;

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getImagePath() {
			return imagePath;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public int getShareType() {
			return shareType;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
	}

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Reports onError(IllegalStateException) when MobSDK was not initialised, onError with a
	 * FileNotFoundException when an image share (SHARE_IMAGE, or SHARE_WEBPAGE with an image path)
	 * names a missing file, and otherwise onComplete with ACTION_SHARE and the shared fields.
	 * Nothing is reported when no listener is set.
	 */
	public void share(ShareParams params) {
		PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		if (!MobSDK.isInitialized()) {
			l.onError(this, ACTION_SHARE, new IllegalStateException("MobSDK.init was not called"));
			return;
		}
		String imagePath = params.getImagePath();
		int type = params.getShareType();
		boolean imageShare = type == SHARE_IMAGE || (type == SHARE_WEBPAGE && !TextUtils.isEmpty(imagePath));
		if (imageShare && (TextUtils.isEmpty(imagePath) || !new File(imagePath).exists())) {
			l.onError(this, ACTION_SHARE, new FileNotFoundException("Image file not found: " + imagePath));
			return;
		}
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("title", params.getTitle());
		result.put("text", params.getText());
		result.put("url", params.getUrl());
		result.put("imagePath", imagePath);
		result.put("shareType", type);
		l.onComplete(this, ACTION_SHARE, result);
	}
}
