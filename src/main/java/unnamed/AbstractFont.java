/*
 * Declares the font operations that subclasses provide, and builds greedy word wrapping and
 * multi-line drawing on top of them. wrapText measures text only through stringWidth and splits at
 * spaces and newlines; drawLines paints the resulting lines with drawString at a fixed step.
 */
package unnamed;

import java.util.Vector;

import org.talsavel.framework.core.GraphicsContext;

/**
 * Base of the app's fonts: the bitmap font (BitmapFont) and the platform font (TextRenderer).
 */
public abstract class AbstractFont 
{
	public abstract int charWidth(char ch);
	public abstract int stringWidth(String text);
	public abstract int getHeight();
    public abstract void drawString(GraphicsContext graphics, String text, int x, int y);
    public abstract void drawStringAligned(GraphicsContext graphics, String text, int x, int y, int anchor);
    /**
     * Only a space or a newline separates words; tabs and '\r' count as word characters.
     */
    private static boolean isWhitespace(char ch) 
    {
        boolean whitespace;
        switch (ch) 
        {
            case ' ':
            case '\n':
                whitespace = true;
                break;
            default:
                whitespace = false;
        }
        return whitespace;
    }

	/**
	 * Each pass takes one line from j to k and resumes at i. With 10-pixel characters and maxWidth
	 * 50, "aa bb ccc" gives "aa bb" (width 50 fits, adding the space makes 60) and then "ccc";
	 * empty text gives no lines.
	 */
	public final Vector wrapText(String text, int maxWidth) 
    {
        Vector lines = new Vector();
        for (int i = 0; i < text.length();) 
        {
            int j = i;
            int k = i;
            while ((i < text.length()) && (!isWhitespace(text.charAt(i)))) 
            {
                i++;
            }
            int width = stringWidth(text.substring(j, i));
            // A first word wider than maxWidth is cut: characters are dropped from its end,
            // subtracting their widths, until the rest fits, and the cut-off part starts the next
            // line.
            if (width > maxWidth) 
            {
                do 
                {
                    i--;
                } 
                while ((width -= stringWidth(String.valueOf(text.charAt(i)))) > maxWidth);
                k = i;
            } 
            else 
            {
                int done = 0;
                do 
                {
                    int spaceStart = i;
                    while ((i < text.length()) && (text.charAt(i) == ' ')) 
                    {
                        i++;
                    }
                    // Spaces before the end of the text or before a newline are left off the line,
                    // and the newline itself is consumed.
                    if (i == text.length())
                    {
                        k = spaceStart;
                        done = 1;
                    } 
                    else switch (text.charAt(i))
                    {
                    case '\n':
                        k = spaceStart;
                        i++;
                        done = 1;
                        break;
                    default:
                        if (stringWidth(text.substring(j, i)) > maxWidth) 
                        {
                            k = spaceStart;
                            done = 1;
                        }
                        break;
                    }
                    if (done == 0) 
                    {
                        int wordStart = i;
                        for (; (++i < text.length()) && (!isWhitespace(text.charAt(i))); );
                        // When the next word does not fit, the line ends just before that word and
                        // keeps the spaces in front of it; the word starts the next line.
                        if (stringWidth(text.substring(j, i)) > maxWidth) 
                        {
                            k = wordStart;
                            i = wordStart;
                            done = 1;
                        }
                    }
                } 
                while (done == 0);
            }
            lines.addElement(text.substring(j, k));
        }
        return lines;
    }

    public final int drawLines(GraphicsContext graphics, Vector lines, int x, int y, int lineSpacing) 
    {
        String line;
        int i = y;
        line = null;
        for (int j = 0; j < lines.size(); j++) 
        {
        	line = (String)lines.elementAt(j);
            drawString(graphics, line, x, i);
            i += lineSpacing;
        }
        // Equals (n - 1) * lineSpacing + getHeight(); 3 lines of height 12 at spacing 14 give 40.
        return getHeight() * lines.size() + (lineSpacing - getHeight()) * (lines.size() - 1);
    }

}
