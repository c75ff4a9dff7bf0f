package unnamed;

/**
 * The element node that createNode makes and that getChild and childAt return.
 */
public final class XmlElement extends XmlNode {
	/**
	 * A null name makes the document node that XmlParser.parse returns; every other element is
	 * named by its tag.
	 */
	XmlElement(String name) {
		super(name);
	}
}
