/** Stand-in for the aggregator SDK's JuHeXmlTools (not served by any registry): only readXmlMsg. */
package com.gartavia.utils;

import android.content.Context;

import cn.zenvomex.littlesdk.imp.middle.common.GGODXmlTools;

/**
 * Reads values from the SDK's XML config files.
 */
public class JuHeXmlTools {
	/**
	 * The value of key in the asset file fileName, as GGODXmlTools.readXmlMsg returns it.
	 */
	public static String readXmlMsg(Context context, String fileName, String key) {
		return GGODXmlTools.readXmlMsg(context, fileName, key);
	}
}
