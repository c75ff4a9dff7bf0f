/*
 * Callbacks a parser drives to build a tree: reset, then nested start and end element calls with
 * text between them.
 */
package unnamed;

import java.util.Hashtable;

public interface TreeBuilder
{
   void reset();

   void startElement(String type, Hashtable param);

   void endElement();

   void addText(String text);
}
