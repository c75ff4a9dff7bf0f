package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;
import org.talsavel.framework.core.GameLoop;

import com.talsavel.mnews.Host;

/**
 * Line breaking with the MIDlet's bitmap fonts. Base font: a, b = 7 px, space 4; title font: a, b
 * = 9 px, space 4, "$" 8.
 */
public class TextLinesTest {
    private static BitmapFont base, title;

    @BeforeClass
    public static void boot() throws Exception {
        Host.boot("127.0.0.1:1");
        base = GameLoop.getInstance().getController().getBaseFont();
        title = GameLoop.getInstance().getController().getTitleFont();
    }

    /** The lines ScrollableText gets: title font, base font for "$" sections. */
    private static List lines(String text, int width) {
        Vector lines = new Vector();
        LineBreakEnumeration breaks = new LineBreakEnumeration(title, base, text, width);
        while (breaks.hasMoreElements()) {
            lines.addElement(breaks.nextElement());
        }
        return lines;
    }

    @Test
    public void wrapTextBreaksAtSpacesEndsLinesAtNewlinesAndCutsLongWords() {
        assertEquals(Arrays.asList("aa bb ", "cc dd", "ee ff"), base.wrapText("aa bb cc dd\nee ff", 40));
        assertEquals(Arrays.asList("aaaaa", "aaaaa", "aaaaa", "aaaaa ", "bb"),
                base.wrapText("aaaaaaaaaaaaaaaaaaaa bb", 40));
    }

    @Test
    public void lineBreaksKeepNewlinesCutLongWordsAndMarkDollarSections() {
        assertEquals(Arrays.asList("aa bb ", "cc dd\n", "ee ff"), lines("aa bb cc dd\nee ff", 60));
        assertEquals(Arrays.asList("aaaaa", "aaaaa", "aaaaa", "aaaaa ", "bb"), lines("aaaaaaaaaaaaaaaaaaaa bb", 60));
        // A "$" section is measured in the base font and every line of it is marked, up to the
        // newline; after it the title font again (seven a's do not fit in 60 px).
        assertEquals(Arrays.asList("$aaaaa ", "$bbbbb\n", "aaaaa", "aa"), lines("$aaaaa bbbbb\naaaaaaa", 60));
    }
}
