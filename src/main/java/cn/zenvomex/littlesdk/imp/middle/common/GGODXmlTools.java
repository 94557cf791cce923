package cn.zenvomex.littlesdk.imp.middle.common;

import android.content.Context;
import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads settings from XML files in the app's assets.
 */
public class GGODXmlTools {

	/**
	 * The text of the first element named key in the asset fileName, or null when the file or the
	 * element is missing.
	 */
	public static String readXmlMsg(Context context, String fileName, String key) {
		try {
			InputStream in = context.getAssets().open(fileName);
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				// The first match in document order wins.
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					if (event == XmlPullParser.START_TAG && key.equals(parser.getName())) {
						// An element that holds child tags makes nextText() throw, which also ends
						// in null.
						return parser.nextText().trim();
					}
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
