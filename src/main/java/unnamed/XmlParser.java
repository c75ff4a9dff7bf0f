package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * Reads a document with kXML2's pull parser and builds its tree through a StackTreeBuilder.
 */
public final class XmlParser {
	/**
	 * Returns the document node, whose child is the document's root element. A document that
	 * cannot be read throws a RuntimeException.
	 */
	public static XmlElement parse(InputStream in, String encoding) {
		// The unnamed document node holds the root element as its only child.
		XmlElement document = new XmlElement(null);
		TreeBuilder builder = new StackTreeBuilder(document);
		builder.reset();
		try {
			XmlPullParser parser = new KXmlParser();
			parser.setInput(in, encoding);
			int type;
			// next() skips comments, processing instructions and the doctype, so only tags and
			// text reach the builder.
			while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG) {
					// A fresh table for each start tag, so no two elements share their attributes.
					Hashtable attributes = new Hashtable();
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
					}
					builder.startElement(parser.getName(), attributes);
				} else if (type == XmlPullParser.END_TAG) {
					builder.endElement();
				} else if (type == XmlPullParser.TEXT) {
					builder.addText(parser.getText());
				}
			}
		} catch (Exception e) {
			// Only the cause's text is kept; its stack trace is lost.
			throw new RuntimeException(e.toString());
		}
		return document;
	}
}
