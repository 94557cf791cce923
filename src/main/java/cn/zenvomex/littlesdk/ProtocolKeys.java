/*
 * Holds the string keys that go with login, logout and payment data, plus integer position flags
 * and function codes.
 */
package cn.zenvomex.littlesdk;

public class ProtocolKeys
{
	// 登陆退出互调所需共同属性
	public static final String FUNCTION_CODE = "FUNCTION_CODE";
	public static final String IS_LANDSCAPE = "IS_LANDSCAPE";
	public static final String ACCOUNT = "ACCOUNT";
	public static final String ACCESS_TOKEN = "ACCESS_TOKEN";
	public static final String USER_ID = "USER_ID";

	// 支付所需属性
	public static final String APP_ORDER_ID = "APP_ORDER_ID";
	public static final String PRODUCT_ID = "PRODUCT_ID";
	public static final String PRODUCT_NAME = "PRODUCT_NAME";
	public static final String EXTEND_INFO = "EXTEND_INFO";
	public static final String APP_NAME = "APP_NAME";
	public static final String GATEWAY = "GATEWAY";

	// 敏感指令
	public static final String ROLE_ID = "ROLE_ID";
	public static final String ROLE_LEVEL = "ROLE_LEVEL";

	//贴片广告展示的位置
	public static final String GRAVITY = "GRAVITY";

	//悬浮窗展示位置
	public static final int GRAVITY_TOP = 0x1;
	public static final int GRAVITY_BOTTOM = 0x2;
	public static final int GRAVITY_LEFT = 0x4;
	public static final int GRAVITY_RIGHT = 0x8;
	/**
	 * The four sides are single bits, so the centre values are unions: 0x3 is top plus bottom, 0xC
	 * is left plus right, and 0xF sets all four bits.
	 */
	public static final int GRAVITY_CENTER_VERTICAL = 0x3;
	public static final int GRAVITY_CENTER_HORIZONTA = 0xC;
	public static final int GRAVITY_CENTER = 0xF;

	// 用于跳转切换账号功能
	public static final int FUNC_CODE_PAY = 0x000003;
	/**
	 * These function codes are plain values 3, 4 and 5 rather than bit flags, so they are compared
	 * whole, not masked.
	 */
	public static final int FUNC_CODE_SETTINGS = 0x00004;//悬浮窗
	public static final int FUNC_CODE_NOSETTINGS = 0x00005;

}
