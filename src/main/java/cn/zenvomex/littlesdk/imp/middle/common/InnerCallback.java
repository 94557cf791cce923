package cn.zenvomex.littlesdk.imp.middle.common;

/**
 * Answer of an inner server call: the reply on success, the server's error text on failure.
 */
public interface InnerCallback {
	void onSuccess(String info);

	/**
	 * The dialogs show error to the user unchanged.
	 */
	void onFailed(String error);
}
