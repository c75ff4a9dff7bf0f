/*
 * Builds an XmlNode tree from parser callbacks by tracking the open element: startElement adds a
 * child with its attributes and descends into it, endElement climbs to the parent, and addText
 * attaches text to the open element. reset must come before the first callback, since current
 * starts null.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

final class StackTreeBuilder
   implements TreeBuilder
{
    /**
     * The open element; reset sets it to root.
     */
    private XmlNode current;
    private XmlNode newNode;

    private final XmlNode root;

    StackTreeBuilder(XmlNode rootNode)
    {
        root = rootNode;
    }

    public final void addText(String text)
    {
        // 4: text content, for the element still open
        current.add(4, text);
    }

    public final void endElement()
    {
        current = (XmlNode)current.getParent();
    }

    public final void reset()
    {
        current = root;
    }

    public final void startElement(String type, Hashtable param)
    {
        newNode = current.createNode(type);
        newNode.setParent(current);
        // 2: child node
        current.add(2, newNode);
        if (param != null)
        {
            // Attribute values are stored as their toString, in the Hashtable's enumeration order.
            Enumeration enumeration = param.keys();
            if (enumeration != null)
            {
                while (enumeration.hasMoreElements())
                {
                    Object key = enumeration.nextElement();
                    newNode.setAttribute(key.toString(), param.get(key).toString());
                }
            }
        }
        current = newNode;
    }
}
