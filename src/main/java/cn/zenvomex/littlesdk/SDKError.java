/*
 * Integer result codes for callbacks: zero is success, negatives are failures.
 */
package cn.zenvomex.littlesdk;

public class SDKError
{
	public static final int SUCCESS = 0;
	public static final int ERR_NETWORK = -1000;
	public static final int ERR_HTTP_REQUEST = -1006;		// http请求失败
	public static final int ERR_UPDATE_FAILED = -1010;		// http更新失败
	public static final int ERR_IS_PROCESSING = -1013;		// http登录未结束
	
	
}
