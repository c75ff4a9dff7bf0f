package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.talsavel.framework.core.GameLoop;
import org.talsavel.framework.core.GraphicsContext;

import com.talsavel.mnews.Host;

/**
 * Line breaking with the MIDlet's bitmap fonts. Base font: a, b = 7 px, space 4; title font: a, b
 * = 9 px, space 4, "$" 8.
 */
public class TextLinesTest {
    private static AbstractFont base, title;

    @BeforeClass
    public static void boot() throws Exception {
        Host.boot("127.0.0.1:1");
        base = GameLoop.getInstance().getFontSet().getBaseFont();
        title = GameLoop.getInstance().getFontSet().getTitleFont();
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
        // Worked numbers at 40 px: "aa bb " is 7+7+4+7+7+4 = 36 px, and adding "cc" would need 50.
        // A broken line keeps its trailing space; a newline ends a line and is dropped.
        assertEquals(Arrays.asList("aa bb ", "cc dd", "ee ff"), base.wrapText("aa bb cc dd\nee ff", 40));
        // A word wider than the line is cut: five a's are 35 px, and a sixth would need 42.
        assertEquals(Arrays.asList("aaaaa", "aaaaa", "aaaaa", "aaaaa ", "bb"),
                base.wrapText("aaaaaaaaaaaaaaaaaaaa bb", 40));
    }

    @Test
    public void lineBreaksKeepNewlinesCutLongWordsAndMarkDollarSections() {
        // Unlike wrapText, the newline stays at the end of its line.
        assertEquals(Arrays.asList("aa bb ", "cc dd\n", "ee ff"), lines("aa bb cc dd\nee ff", 60));
        // six a's of the title font fill 54 of the 60 px
        assertEquals(Arrays.asList("aaaaaa", "aaaaaa", "aaaaaa", "aa bb"), lines("aaaaaaaaaaaaaaaaaaaa bb", 60));
        // A "$" section is measured in the base font and every line of it is marked, up to the
        // newline; after it the title font again (seven a's do not fit in 60 px).
        assertEquals(Arrays.asList("$aaaaa ", "$bbbbb\n", "aaaaaa", "a"), lines("$aaaaa bbbbb\naaaaaaa", 60));
        // A short text gives one line.
        assertEquals(Arrays.asList("a"), lines("a", 60));
    }

    /** Whether the image has a pixel other than white in the columns x0 up to x1. */
    private static boolean inked(Image image, int x0, int x1) {
        int w = image.getWidth();
        int[] rgb = new int[w * image.getHeight()];
        image.getRGB(rgb, 0, w, 0, 0, w, image.getHeight());
        for (int i = 0; i < rgb.length; i++) {
            // The mask ignores alpha; i % w is the pixel's column.
            if (i % w >= x0 && i % w < x1 && (rgb[i] & 0xFFFFFF) != 0xFFFFFF) {
                return true;
            }
        }
        return false;
    }

    private static GraphicsContext on(Image image) {
        // Drawing goes to the image's own Graphics, so the result can be read back with getRGB.
        GraphicsContext g = new GraphicsContext(null);
        g.setGraphics(image.getGraphics());
        return g;
    }

    @Test
    public void drawLinesStartsEveryLineAtTheGivenX() {
        Image image = Image.createImage(120, 40);
        GraphicsContext g = on(image);
        g.setColor(0);
        base.drawLines(g, base.wrapText("ab ab", 40), 60, 0, base.getHeight());
        // Nothing is drawn left of the given x of 60.
        assertFalse(inked(image, 0, 60));
        assertTrue(inked(image, 60, 120));
    }

    @Test
    public void bodyFontLinesScrolledToTheEndShowTheLastLine() throws Exception {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 40; i++) {
            text.append("$a\n");
        }
        ScrollableText box = new ScrollableText(text.append("$bbbbbbbbbbbbbbb").toString(), 0, 0, 176, 100);
        // -2 scrolls down until the bottom of the view reaches maxValue.
        while (box.value + box.height < box.maxValue) {
            box.onKey(-2);
        }
        Peek.set(box, "scrollShift", Integer.valueOf(0));
        Image image = Image.createImage(176, 100);
        box.paintText(on(image), false);
        // Fifteen base-font b's are 105 px wide, so ink in columns 40 to 150 shows that the last
        // line was drawn.
        assertTrue("the wide last line is in view", inked(image, 40, 150));
    }
}
