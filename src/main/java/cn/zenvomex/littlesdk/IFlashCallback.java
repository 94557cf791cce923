package cn.zenvomex.littlesdk;

/**
 * Answer of an SDK call: exactly one of the two methods is called.
 */
public interface IFlashCallback
{
	void onSuccess(String info);

	/**
	 * code is an SDKError constant; submitName also answers -1000.
	 */
	void onFailed(int code);
}
