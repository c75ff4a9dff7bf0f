/*
 * Tests the picture viewer on album 2011, opened from main menu item 2. The cases cover stepping
 * through its three pictures, zooming, keeping a dragged picture within the screen edges, the
 * download key that sends an SMS, and a viewer built with no album. Loads are counted as getimage
 * requests at the news service, each path carrying the picture index, the size asked for and the
 * zoom level. Every test goes back to the main menu at the end.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.talsavel.framework.core.GameLoop;
import org.talsavel.framework.core.GraphicsContext;
import org.talsavel.framework.core.ImageWrapper;

import com.talsavel.mnews.Host;

import stubs.SmsCentre;

/** The album of pictures of the day in the image viewer. */
public class PicturesOfTheDayTest {
    @BeforeClass
    public static void boot() throws Exception {
        Host.bootWithStandIns();
    }

    /**
     * Reads a private int field of the viewer such as index, zoomLevel or scrollX.
     */
    static int get(ImageViewer viewer, String name) throws Exception {
        return ((Integer) Peek.get(viewer, name)).intValue();
    }

    /** getimage of album 2011, picture index, at the screen's size less 20 times zoom. */
    static String picture(int index, int zoom) {
        GameLoop loop = GameLoop.getInstance();
        // The size is the viewport less 20 on each axis, times zoom; a 240 by 320 viewport at zoom
        // 2 gives "/getimage/2011/1/440/600/2 " for index 1, and the trailing space ends the match
        // at the zoom digit.
        return "/getimage/2011/" + index + "/" + (loop.getViewportWidth() - 20) * zoom + "/"
                + (loop.getViewportHeight() - 20) * zoom + "/" + zoom + " ";
    }

    /** Presses key and waits until the image viewer has loaded the picture of request (once more). */
    static ImageViewer press(int key, final String request) throws Exception {
        // Waiting for exactly one more request and no load screen means the picture was both asked
        // for and loaded.
        final int before = Host.requests(request);
        Host.key(key);
        Host.waitFor(() -> Host.current() instanceof ImageViewer && ((ImageViewer) Host.current()).loadScreen == null
                && Host.requests(request) == before + 1, 5000);
        return (ImageViewer) Host.current();
    }

    /** Main menu item 2, the album list, fire on the first album (2011, 3 pictures): picture 0 shown. */
    static ImageViewer openFirstAlbum() throws Exception {
        Host.openMenuItem(2);
        Host.waitFor(Host.screenIs(ArticleView.class), 10000);
        ArticleView albums = (ArticleView) Host.current();
        assertEquals("Ảnh trong ngày", albums.getTitle());
        assertEquals(3, albums.list.items.size());
        assertEquals("2011", ((Article) albums.list.selected.getValue()).getId());
        return press(Host.FIRE, picture(0, 1));
    }

    static void backToMenu() throws Exception {
        // Right soft key is pressed until the album list is current, at most three times, then
        // once more to reach the main menu.
        for (int i = 0; i < 3 && !(Host.current() instanceof ArticleView); i++) {
            Host.key(Host.SOFT_RIGHT);
        }
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(Host.screenIs(MainMenuScreen.class), 3000);
    }

    @Test
    public void albumOpensPictureZeroThenNextThenZoom() throws Exception {
        ImageViewer viewer = openFirstAlbum();
        assertEquals(0, get(viewer, "index"));
        int width = get(viewer, "imageWidth");

        press(Host.RIGHT, picture(1, 1));
        assertEquals(1, get(viewer, "index"));

        // Pound zooms in and asks for the same picture at twice the base size.
        press(Host.POUND, picture(1, 2));
        assertEquals(2, get(viewer, "zoomLevel"));
        assertTrue("zoomed picture larger", get(viewer, "imageWidth") > width);
        press(Host.POUND, picture(1, 3));
        int requests = Host.requests("/getimage/");
        Host.key(Host.POUND); // the largest zoom: no larger picture is asked for
        assertEquals(3, get(viewer, "zoomLevel"));
        assertEquals(requests, Host.requests("/getimage/"));
        backToMenu();
    }

    @Test
    public void dragReleaseKeepsPictureWithinScreenEdges() throws Exception {
        ImageViewer viewer = openFirstAlbum();
        int w = viewer.getScreenWidth(), h = viewer.getScreenHeight();
        // At zoom 1 the picture is smaller than the screen, so a drag in either direction snaps it
        // back to offset 0.
        assertTrue(get(viewer, "imageWidth") < w && get(viewer, "imageHeight") < h);
        drag(viewer, 50, 50, 70, 80); // smaller picture dragged right/down: back to 0
        assertEquals(0, get(viewer, "scrollX"));
        assertEquals(0, get(viewer, "scrollY"));
        drag(viewer, 100, 100, 40, 30); // and left/up: back to 0 too
        assertEquals(0, get(viewer, "scrollX"));
        assertEquals(0, get(viewer, "scrollY"));

        press(Host.POUND, picture(0, 2));
        int iw = get(viewer, "imageWidth"), ih = get(viewer, "imageHeight");
        assertTrue("zoomed picture exceeds the screen", iw > w && ih > h);
        // A move of -140 pushes the offset past its lower bound, screen size minus picture size,
        // which is negative here.
        drag(viewer, 150, 150, 10, 10); // far left/up: right and bottom edges stop at the screen's
        assertEquals(w - iw, get(viewer, "scrollX"));
        assertEquals(h - ih, get(viewer, "scrollY"));
        drag(viewer, 10, 10, 150, 150); // far right/down: left and top edges stop at 0
        assertEquals(0, get(viewer, "scrollX"));
        assertEquals(0, get(viewer, "scrollY"));
        // A move of -20 from 0 stays within w - iw and 0, so the offset keeps the dragged value.
        drag(viewer, 50, 50, 30, 50); // within bounds: kept
        assertEquals(-20, get(viewer, "scrollX"));
        backToMenu();
    }

    @Test
    public void aViewerWithoutAnAlbumAsksForNothingAndPaints() throws Exception {
        int w = GameLoop.getInstance().getViewportWidth(), h = GameLoop.getInstance().getViewportHeight();
        ImageViewer viewer = new ImageViewer(w, h);
        // With a null article the viewer asks for nothing, so no load screen appears.
        viewer.loadArticleAndFetch(null);
        assertNull(viewer.loadScreen);
        viewer.loadArticle(null, new ImageWrapper("/logo.png"));
        viewer.onKey(-8); // right: there is no next picture
        GraphicsContext g = new GraphicsContext(null);
        // Rendering onto an off-screen image the size of the viewport checks that painting with no
        // album does not throw.
        g.setGraphics(Image.createImage(w, h).getGraphics());
        viewer.render(g);
        assertEquals(0, get(viewer, "index"));
    }

    /**
     * Press, drag and release at the end point, so the offsets are read once the gesture is
     * finished.
     */
    static void drag(ImageViewer viewer, int x0, int y0, int x1, int y1) {
        viewer.onPointerPressed(x0, y0);
        viewer.onPointerDragged(x1, y1);
        viewer.onPointerReleased(x1, y1);
    }

    @Test
    public void cancellingThePriceDialogPutsBackTheDownloadKeyThatSendsItsSms() throws Exception {
        final ImageViewer viewer = openFirstAlbum();
        Host.key(Host.SOFT_LEFT); // Tải ảnh: the price dialog
        Host.key(Host.SOFT_RIGHT); // cancels it
        assertEquals("Tải ảnh", String.valueOf(viewer.getSoftKeyMenu().getLeftCommand()));
        int sent = SmsCentre.getSent().size();
        // The left key has the download command again and opens the price dialog once more; the
        // second left chooses it.
        Host.key(Host.SOFT_LEFT);
        Host.key(Host.SOFT_LEFT); // Chọn
        // Success means one more SMS and the left command cleared to the empty command.
        Host.waitFor(() -> SmsCentre.getSent().size() == sent + 1 && viewer.getSoftKeyMenu().getLeftCommand() == BaseCanvas.emptyCommand, 5000);
        assertEquals("8x85|MN ANH 2011", SmsCentre.getSent().get(sent));
        backToMenu();
    }

    @Test
    public void leftOnFirstAndRightOnLastPictureRequestNothing() throws Exception {
        ImageViewer viewer = openFirstAlbum();
        int requests = Host.requests("/getimage/");
        Host.key(Host.LEFT);
        assertNull(viewer.loadScreen);
        assertEquals(0, get(viewer, "index"));
        press(Host.RIGHT, picture(1, 1));
        press(Host.RIGHT, picture(2, 1));
        assertEquals(2, get(viewer, "index"));
        Host.key(Host.RIGHT);
        assertNull(viewer.loadScreen);
        assertEquals(2, get(viewer, "index"));
        // Only the two right presses within range sent requests; the presses past either end sent
        // none.
        assertEquals(requests + 2, Host.requests("/getimage/"));
        backToMenu();
    }
}
