/*
 * Checks shared screen behaviour on the running host: the main menu it boots into and Probe
 * screens that tests put on the game loop. Keys and pointer events go through Host, while calls
 * that must run on the loop thread, such as stack pushes and dialogs, are handed to the current
 * Probe's update through onLoop. Each test ends on the main menu, and the After method pops back
 * to it when one does not, so every test can start there. Some checks drive a ScrollList or
 * SoftKeyMenu directly, with no screen around it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.talsavel.framework.core.GameLoop;

import com.talsavel.mnews.Host;
import com.talsavel.mnews.ScreenManager;
import com.talsavel.mnews.UiConfig;

/**
 * The screens' shared rules: the screen stack, list selection, text paging, the dialog over a
 * screen, the soft keys and the * key.
 */
public class ScreenRulesTest {
    /**
     * The screen shown after boot; tests compare Host.current() with it to know they are back at
     * the root.
     */
    static MainMenuScreen menu;

    /** A plain screen with a three-row list; runs one task at a time on the loop thread. */
    static class Probe extends BaseCanvas {
        /**
         * Set by the test thread and read by the loop thread, hence volatile; it is cleared only
         * after it has run.
         */
        static volatile Runnable task;
        /**
         * Filled by onEvent on the loop thread and read by the test thread, hence the synchronized
         * list.
         */
        final List<Object> events = Collections.synchronizedList(new ArrayList<Object>());
        /**
         * Counts release calls so the stack test can tell which popped screens were released.
         */
        volatile int releases;

        Probe() {
            super(GameLoop.getInstance().getViewportWidth(), GameLoop.getInstance().getViewportHeight());
            list = new ScrollList(this);
            list.setBounds(0, UiConfig.headerHeight, screenWidth, 100);
            for (int i = 0; i < 3; i++) {
                list.addItem(new Label("row " + i, -1, new ItemStyle()));
            }
            getSoftKeyMenu().setLeftCommand(okCommand);
            getSoftKeyMenu().setRightCommand(backCommand);
        }

        /**
         * Reads the field once; since it is cleared only after the run, onLoop's wait ends when
         * the task has finished, not when it started.
         */
        public void update(int deltaMs) {
            Runnable r = task;
            if (r != null) {
                r.run();
                task = null;
            }
        }

        public void release() {
            releases++;
        }

        public void onEvent(EventMessage event) {
            events.add(event.getValue());
        }
    }

    /** Runs r on the loop thread; a Probe must be the current screen. */
    static void onLoop(Runnable r) throws Exception {
        // The wait ends when Probe.update clears the field after running r, so whatever r changed
        // is in place when this returns.
        Probe.task = r;
        Host.waitFor(() -> Probe.task == null, 3000);
    }

    static void showing(Object screen) throws Exception {
        Host.waitFor(() -> Host.current() == screen, 3000);
    }

    /**
     * Always reads the main menu's list, whichever screen is showing.
     */
    static int selectedMenuId() {
        return ((LabelItem) menu.list.selected.getValue()).getId();
    }

    /** Moves the main menu's selection down to the row with this id. */
    static void selectMenu(int id) throws Exception {
        // At most six presses, enough to walk the menu's six rows (ids 0 to 5 in these tests) from
        // any start; the assertion catches an id that was never reached.
        for (int i = 0; i < 6 && selectedMenuId() != id; i++) {
            Host.key(Host.DOWN);
        }
        assertEquals(id, selectedMenuId());
    }

    @BeforeClass
    public static void boot() throws Exception {
        Host.boot("127.0.0.1:1");
        menu = (MainMenuScreen) Host.current();
    }

    @After
    public void backToMenu() throws Exception {
        if (Host.current() != menu) { // a failed test leaves its screen: do not fail the others
            // With false the popped screens are not released, as the stack test shows for a single
            // pop.
            ScreenManager.getInstance().popToRoot(false, 1);
            showing(menu);
        }
    }

    @Test
    public void stackPushesPopsToTheScreenBelowAndPopsToRoot() throws Exception {
        final ScreenManager screens = ScreenManager.getInstance();
        final Probe a = new Probe();
        final Probe b = new Probe();
        GameLoop.getInstance().setNextScreen(a);
        showing(a);
        onLoop(() -> screens.push(a, 1)); // stack: menu, a (a already shown)
        onLoop(() -> screens.push(b, 1));
        showing(b);
        // With true the popped screen is released, and the screen under it becomes current again.
        onLoop(() -> screens.pop(true, 0));
        showing(a);
        assertEquals(1, b.releases);
        assertEquals(0, a.releases);

        onLoop(() -> screens.push(b, 1));
        showing(b);
        // Clears a and b off the stack, leaving only the menu below.
        onLoop(() -> screens.popToRoot(true, 1));
        showing(menu);

        GameLoop.getInstance().setNextScreen(a);
        showing(a);
        onLoop(() -> screens.push(b, 1));
        showing(b);
        // Remembers b's count so the pop without release can be shown to add none.
        int released = b.releases;
        onLoop(() -> screens.pop(false, 0));
        showing(menu); // popToRoot left only the root below
        assertEquals(released, b.releases);
    }

    @Test
    public void listWrapsAroundKeepsTheSelectionVisibleAndFiresTheSelectedRow() throws Exception {
        // Starting on row 0 lets UP wrap to the last row, id 5.
        selectMenu(0);
        Host.key(Host.UP);
        assertEquals(5, selectedMenuId());
        Host.key(Host.DOWN);
        assertEquals(0, selectedMenuId());
        // UP from row 0 selects row 5 again, which FIRE opens as a panel.
        Host.key(Host.UP);
        Host.key(Host.FIRE);
        Host.waitFor(Host.screenIs(PanelScreen.class), 3000);
        assertEquals("Giới thiệu", ((PanelScreen) Host.current()).getTitle());
        Host.key(Host.CLEAR);
        showing(menu);

        // a list taller than its view
        final List<Object> fired = new ArrayList<Object>();
        // The constructor takes an event listener; here it records fired values in place of a
        // screen.
        ScrollList list = new ScrollList(e -> fired.add(e.getValue()));
        list.setBounds(0, 0, 120, 60);
        for (int i = 0; i < 10; i++) {
            list.addItem(new Label("row " + i, -1, new ItemStyle()));
        }
        Label first = list.selected;
        assertTrue(list.getContentHeight() > 60);
        // From the first row, -1 wraps the selection to row 9, and value is scrolled so that row
        // lies wholly inside the 60 px view.
        list.handleKey(-1);
        assertSame(list.getItem(9), list.selected);
        assertTrue(list.selected.getY() >= list.value);
        assertTrue(list.selected.getY() + list.selected.getHeight() <= list.value + 60);
        // -2 from the last row wraps back to the first and scrolls to the top.
        list.handleKey(-2);
        assertSame(first, list.selected);
        assertEquals(0, list.value);
        // -2 moves to row 1 and -16 fires it, passing the row itself as the event value.
        list.handleKey(-2);
        list.handleKey(-16);
        assertEquals(1, fired.size());
        assertSame(list.getItem(1), fired.get(0));
    }

    @Test
    public void tapOnAMenuRowOpensItAndADragScrollsTheListWithoutFiringARow() throws Exception {
        Label about = menu.list.getItem(5);
        int x = about.getX() + about.getWidth() / 2;
        // Row coordinates are relative to the list and shifted by its scroll value, so the screen
        // y adds the list's top and subtracts value to hit the row's middle.
        int y = menu.list.y + about.getY() + about.getHeight() / 2 - menu.list.value;
        Host.pointer("pointerPressed", x, y);
        Host.pointer("pointerReleased", x, y);
        Host.waitFor(Host.screenIs(PanelScreen.class), 3000);
        assertEquals("Giới thiệu", ((PanelScreen) Host.current()).getTitle());
        Host.key(Host.CLEAR);
        showing(menu);

        final Probe p = new Probe();
        // Seventeen rows on top of the Probe's three make the list taller than its 100 px view, so
        // it can scroll.
        for (int i = 3; i < 20; i++) {
            p.list.addItem(new Label("row " + i, -1, new ItemStyle()));
        }
        GameLoop.getInstance().setNextScreen(p);
        showing(p);
        // Press at 100, drag to 70, release at 40: two 30 px moves up, which the assertion expects
        // to sum to a scroll of 60.
        Host.pointer("pointerPressed", 20, 100);
        Host.pointer("pointerDragged", 20, 70);
        Host.pointer("pointerReleased", 20, 40);
        assertEquals(60, p.list.value); // the release goes on from the last drag step
        assertTrue("a drag fires no row", p.events.isEmpty());
        GameLoop.getInstance().setNextScreen(menu);
        showing(menu);
    }

    @Test
    public void helpTextPagesWithOneLineOverlapAndStopsAtBothEnds() throws Exception {
        selectMenu(4);
        Host.key(Host.FIRE);
        Host.waitFor(Host.screenIs(PanelScreen.class), 3000);
        ScrollableText text = ((PanelScreen) Host.current()).getPanel();
        // end is the highest scroll value; the DOWN loop below must stop exactly there.
        int end = text.maxValue - text.height;
        // A page is the view height less one line and 5 px, so consecutive pages share a line;
        // with a 200 px view and a 15 px font, a page is 180 px.
        int page = text.height - text.getStyle().getFont().getHeight() - 5;
        // The '8' and '2' keys step two lines plus 5 px, 35 px with a 15 px font.
        int twoLines = 2 * text.getStyle().getFont().getHeight() + 5;
        assertTrue("help is over two pages long", end > 2 * page);
        assertEquals(0, text.value);

        Host.key(Host.DOWN);
        assertEquals(page, text.value);
        Host.key('8');
        assertEquals(page + twoLines, text.value);
        // Each DOWN adds a page, clamped to end; the 50-step bound stops a value that never
        // reaches end from looping forever.
        for (int i = 0; i < 50 && text.value < end; i++) {
            int before = text.value;
            Host.key(Host.DOWN);
            assertEquals(Math.min(before + page, end), text.value);
        }
        assertEquals(end, text.value);
        // At the end, neither DOWN nor '8' moves any further.
        Host.key(Host.DOWN);
        Host.key('8');
        assertEquals(end, text.value);

        Host.key(Host.UP);
        assertEquals(end - page, text.value);
        Host.key('2');
        assertEquals(end - page - twoLines, text.value);
        for (int i = 0; i < 50 && text.value > 0; i++) {
            int before = text.value;
            Host.key(Host.UP);
            assertEquals(Math.max(before - page, 0), text.value);
        }
        Host.key(Host.UP);
        Host.key('2');
        assertEquals(0, text.value);
        Host.key(Host.CLEAR);
        showing(menu);
    }

    @Test
    public void dialogTakesTheKeysFireActsAsItsLeftKeyAndClosingRestoresTheSoftKeys()
            throws Exception {
        final Probe p = new Probe();
        GameLoop.getInstance().setNextScreen(p);
        showing(p);
        // Forty lines are taller than the dialog, so DOWN has room to scroll it.
        final StringBuffer text = new StringBuffer();
        for (int i = 0; i < 40; i++) {
            text.append("Dòng ").append(i).append('\n');
        }
        // Shown through onLoop so the dialog is built on the loop thread; it puts its own two
        // commands on the soft keys.
        onLoop(() -> p.showDialog(text.toString(), BaseCanvas.CONFIRM, BaseCanvas.DONE));
        assertSame(BaseCanvas.CONFIRM, p.getSoftKeyMenu().getLeftCommand());
        assertSame(BaseCanvas.DONE, p.getSoftKeyMenu().getRightCommand());
        // While the dialog is up, DOWN scrolls the dialog and leaves the list's selection on row
        // 0.
        Host.key(Host.DOWN);
        assertTrue("the dialog scrolled", p.dialog.value > 0);
        assertSame(p.list.getItem(0), p.list.selected);
        // FIRE is delivered as the dialog's left command and reaches onEvent as CONFIRM.
        Host.key(Host.FIRE);
        Host.waitFor(() -> p.events.size() == 1, 3000);
        assertSame(BaseCanvas.CONFIRM, p.events.get(0));

        // Closing this dialog brings back the commands the Probe set in its constructor, and DOWN
        // moves the list again.
        onLoop(() -> p.showDialog("Xong", BaseCanvas.DONE, BaseCanvas.emptyCommand));
        onLoop(p::closeDialog);
        assertFalse(p.dialogShown);
        assertSame(BaseCanvas.okCommand, p.getSoftKeyMenu().getLeftCommand());
        assertSame(BaseCanvas.backCommand, p.getSoftKeyMenu().getRightCommand());
        Host.key(Host.DOWN);
        assertSame(p.list.getItem(1), p.list.selected);
        assertEquals(1, p.events.size());
        GameLoop.getInstance().setNextScreen(menu);
        showing(menu);
    }

    @Test
    public void softKeysReachTheScreenUnlessTheMenuIsDisabled() throws Exception {
        selectMenu(4);
        Host.key(Host.SOFT_LEFT); // "Chọn" opens the selected row
        Host.waitFor(Host.screenIs(PanelScreen.class), 3000);
        assertEquals("Hướng dẫn", ((PanelScreen) Host.current()).getTitle());
        Host.key(Host.SOFT_RIGHT); // "Quay lại"
        showing(menu);

        final List<Object> got = new ArrayList<Object>();
        // A bare SoftKeyMenu: -32 and -64 pass the left and right commands to its listener and -16
        // is not handled; once disabled, it handles neither key.
        SoftKeyMenu keys = new SoftKeyMenu();
        keys.addListener(e -> got.add(e.getValue()));
        keys.setLeftCommand(BaseCanvas.okCommand);
        keys.setRightCommand(BaseCanvas.backCommand);
        assertTrue(keys.handleKey(-32));
        assertTrue(keys.handleKey(-64));
        assertFalse(keys.handleKey(-16));
        assertEquals(2, got.size());
        assertSame(BaseCanvas.okCommand, got.get(0));
        assertSame(BaseCanvas.backCommand, got.get(1));
        keys.setEnabled(false);
        assertFalse(keys.handleKey(-32));
        assertFalse(keys.handleKey(-64));
        assertEquals(2, got.size());
    }

    @Test
    public void starHidesTheBarsGrowingTheTextToTheFullScreenAndShowsThemAgain() throws Exception {
        int width = GameLoop.getInstance().getViewportWidth();
        int height = GameLoop.getInstance().getViewportHeight();
        // Bounds with the bars: below the header, and as tall as the viewport less the header and
        // footer.
        int[] barred = {0, UiConfig.headerHeight, width, height - UiConfig.headerHeight - UiConfig.footerHeight};
        int[] full = {0, 0, width, height};
        selectMenu(5);
        Host.key(Host.FIRE);
        Host.waitFor(Host.screenIs(PanelScreen.class), 3000);
        ScrollableText panel = ((PanelScreen) Host.current()).getPanel();
        assertBounds(barred, panel);
        // Each * toggles the bars, resizing the same panel object in place.
        Host.key(Host.STAR);
        assertBounds(full, panel);
        Host.key(Host.STAR);
        assertBounds(barred, panel);
        // The third * leaves the bars hidden as the panel closes.
        Host.key(Host.STAR);
        Host.key(Host.CLEAR);
        showing(menu);

        // * on the menu shows the bars again; the next text screen is laid out with them
        Host.key(Host.STAR);
        // UP from row 5 selects row 4, the help panel.
        Host.key(Host.UP);
        Host.key(Host.FIRE);
        Host.waitFor(Host.screenIs(PanelScreen.class), 3000);
        assertEquals("Hướng dẫn", ((PanelScreen) Host.current()).getTitle());
        assertBounds(barred, panel);
        Host.key(Host.CLEAR);
        showing(menu);
    }

    /**
     * Compares x, y, width and height in that order, naming the field that fails.
     */
    static void assertBounds(int[] expected, ScrollableText panel) {
        assertEquals("x", expected[0], panel.x);
        assertEquals("y", expected[1], panel.y);
        assertEquals("width", expected[2], panel.width);
        assertEquals("height", expected[3], panel.height);
    }
}
