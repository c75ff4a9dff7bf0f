package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A node of the tree that StackTreeBuilder builds: a name, attributes, element children and
 * text, in document order.
 */
public class XmlNode {
	private final String name;
	private final Hashtable attributes = new Hashtable();
	private final Vector elements = new Vector();
	private final StringBuffer text = new StringBuffer();
	/**
	 * add never sets this, so a node's parent stays null until setParent is called.
	 */
	private XmlNode parent;

	XmlNode(String name) {
		this.name = name;
	}

	public final String getName() {
		return name;
	}

	public final XmlNode createNode(String type) {
		return new XmlElement(type);
	}

	/**
	 * kind 2 adds a child node, kind 4 appends text.
	 */
	public final void add(int kind, Object child) {
		// Any other kind is silently ignored.
		if (kind == 2) {
			// Children must be XmlElement objects. getChild and childAt cast every entry, so any
			// other object added here throws ClassCastException there.
			elements.addElement(child);
		} else if (kind == 4) {
			text.append(child);
		}
	}

	/**
	 * The first element child with this name, or null.
	 */
	public final XmlElement getChild(String childName) {
		for (int i = 0; i < elements.size(); i++) {
			XmlElement child = (XmlElement) elements.elementAt(i);
			// A null childName throws NullPointerException here. A child with a null name never
			// matches.
			if (childName.equals(child.getName())) {
				return child;
			}
		}
		return null;
	}

	/**
	 * The element child at index i, or null past the end.
	 */
	public final XmlElement childAt(int i) {
		if (i < 0 || i >= elements.size()) {
			return null;
		}
		return (XmlElement) elements.elementAt(i);
	}

	public final int getChildCount() {
		return elements.size();
	}

	/**
	 * The node's own text, "" when it has none.
	 */
	public final String getText() {
		return text.toString();
	}

	public final String getAttribute(String attributeName) {
		return (String) attributes.get(attributeName);
	}

	public final void setAttribute(String attributeName, String value) {
		attributes.put(attributeName, value);
	}

	public final XmlNode getParent() {
		return parent;
	}

	public final void setParent(XmlNode parent) {
		this.parent = parent;
	}
}
