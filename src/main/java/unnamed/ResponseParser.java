package unnamed;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

/**
 * Turns response and record bytes into text.
 */
public final class ResponseParser {
	/**
	 * UTF-8 text of the bytes; null or empty bytes give "".
	 */
	public static String bytesToString(byte[] data) {
		if (data == null || data.length == 0) {
			return "";
		}
		try {
			return new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform default encoding, which may differ from UTF-8.
			return new String(data);
		}
	}

	/**
	 * The text of the getaccount document, &lt;account&gt;TEXT&lt;/account&gt;.
	 */
	public static String parse(byte[] data) {
		return XmlParser.parse(new ByteArrayInputStream(data), "UTF-8").getChild("account").getText();
	}
}
