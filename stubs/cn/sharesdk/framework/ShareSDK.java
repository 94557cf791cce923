/** Stand-in for the share service's ShareSDK (not served by any registry): platform lookup over a small fixed table. */
package cn.sharesdk.framework;

/**
 * Looks platforms up by id or name in a fixed table.
 */
public class ShareSDK {
	private static final int[] IDS = {1, 22, 23, 24};
	private static final String[] NAMES = {"SinaWeibo", "Wechat", "WechatMoments", "QQ"};

	/**
	 * Name for id, or null for an unknown id.
	 */
	public static String platformIdToName(int id) {
		for (int i = 0; i < IDS.length; i++) {
			if (IDS[i] == id) {
				return NAMES[i];
			}
		}
		return null;
	}

	/**
	 * A new platform for name, or null for a null or unknown name.
	 */
	public static Platform getPlatform(String name) {
		if (name == null) {
			return null;
		}
		for (String n : NAMES) {
			if (n.equals(name)) {
				return new Platform(n);
			}
		}
		return null;
	}

	/**
	 * Names of all platforms in the table, in table order; used by the stand-in OnekeyShare menu.
	 */
	public static String[] getPlatformNames() {
		return NAMES.clone();
	}
}
