package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Gives you the lines of a string, broken at a given width.
 */
public final class LineBreakEnumeration implements Enumeration {

    /**
     * The fonts used to compute the widths.
     */
    private AbstractFont font, altFont;

    /**
     * The text processed.
     */
    private String text;

    /**
     * The width we're breaking at.
     */
    private int maxWidth;

    /**
     * The lengths.
     */
    private int pos = 0, length, olderPos = 0;

    /**
     * Whether the current line is measured with the alternate font
     * and gets the marker prefix.
     */
    private boolean marked = false;
    /**
     * Whether the marked section goes on past the current line.
     */
    private boolean sectionContinues;

    /**
     * Marker that starts a section measured with the alternate font.
     * A single text can contain marked and unmarked fragments.
     */
    private static final String marker = "$";

    /**
     * The constructor sets the things up right.
     *
     * @param font     The font used for rendering.
     * @param altFont  The font used for marked sections.
     * @param text     The text processed.
     * @param maxWidth The breaking width.
     */
    public LineBreakEnumeration(
            AbstractFont font,
            AbstractFont altFont,
            String text,
            int maxWidth) {
        this.font = font;
        this.altFont = altFont;
        this.text = text;
        this.maxWidth = maxWidth;
        // The text must be non-null; a null fails here with a NullPointerException.
        length = text.length();
    }

    /**
     * Specifies whether there are more strings left to process.
     *
     * @return <b>true</b> if there are more elements, <b>false</b> otherwise.
     */
    public final boolean hasMoreElements() {
        if (pos < length) {
            return true;
        }
        return false;
    }

    /**
     * Gets the next element.
     *
     * @return Object of type String.
     */
    public final Object nextElement() {
        try {
            int cPos = pos, lastSeparator = -1;

            // Each character's width is added once, in the loop below.
            int charWidth = 0;

            // A marker is recognised only at the start of a line and only if more text follows it.
            if (!marked && text.length() >
                    cPos + marker.length()) {

                if (text.substring(cPos,
                        cPos + marker.length()).startsWith
                        (marker)) {
                    marked = true;
                    sectionContinues = true;
                }
            }

            // sectionContinues keeps the marked mode on for following lines until a newline ends it.
            if (!sectionContinues)
                marked = false;

            if (marked)
                while (cPos < length) {
                    charWidth += altFont.charWidth(text.charAt(cPos));

                    /**
                     * Stop when the next char doesn't fit.
                     */
                    if (charWidth > maxWidth) {
                        break;
                    }
                    // The last separator seen is where the line will break, so words stay whole
                    // when possible.
                    if (" ,.;/[]{}|\\:".indexOf(text.charAt(cPos)) != -1) {
                        lastSeparator = cPos;
                    } else {
                        if (text.charAt(cPos) == '\n') {
                            sectionContinues = false;
                            lastSeparator = cPos;
                            break;
                        }
                    }
                    cPos++;
                }
            else
                while (cPos < length) {
                    charWidth += font.charWidth(text.charAt(cPos));

                    /**
                     * Stop when the next char doesn't fit.
                     */
                    if (charWidth > maxWidth) {
                        break;
                    }
                    if (" ,.;/[]{}|\\:".indexOf(text.charAt(cPos)) != -1) {
                        lastSeparator = cPos;
                    } else {
                        if (text.charAt(cPos) == '\n') {
                            sectionContinues = false;
                            lastSeparator = cPos;
                            break;
                        }
                    }
                    cPos++;
                }
            // Break choice: the whole rest if it fits, else just after the last separator, else
            // mid-word at the overflow point.
            if (cPos == length) {
                /**
                 * The rest of the text fits.
                 */
                pos = cPos;
            } else if (lastSeparator != -1) {
                /**
                 * Text contains a separator.
                 */
                pos = lastSeparator + 1;
            } else if (lastSeparator <= pos) {
                /**
                 * It breaks the text in the middle of a word.
                 */
                pos = cPos;

            } else {
                /**
                 * The return value is the breaking point.
                 */
                pos = lastSeparator;
            }

            // olderPos moves to the new end, so the next line starts where this one stopped.
            String line = text.substring(olderPos, olderPos = pos);

            // Continuation lines of a marked section get the marker again so each line can be
            // drawn on its own.
            if (marked && !line.startsWith(marker)) {
                line = marker + line;
            }

            // An empty line makes charAt throw, reported as NoSuchElementException
            if (line.charAt(line.length() - 1) != '\n') {
                return line;
            }
            return line;

        } catch (IndexOutOfBoundsException indexOutOfBoundsException) {
            // Index errors, including an empty line, come out as NoSuchElementException as the
            // Enumeration contract expects.
            throw new NoSuchElementException(indexOutOfBoundsException
                    .getMessage());
        } catch (Exception e) {
            throw new NoSuchElementException(e.getMessage());
        }
    }

}
