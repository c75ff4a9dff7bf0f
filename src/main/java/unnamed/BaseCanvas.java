package unnamed;

import javax.microedition.lcdui.Graphics;

import com.talsavel.mnews.ThemeResources;
import com.talsavel.mnews.UiConfig;

import org.talsavel.framework.core.GameLoop;
import org.talsavel.framework.core.GraphicsContext;
import org.talsavel.framework.core.Screen;

/**
 * Base of every screen: title and bars, the shared soft-key commands, a dialog shown over the
 * screen, an optional list, and the load bar of the screen's running download.
 */
public abstract class BaseCanvas extends Screen implements ListNode {
    public static final LabelItem okCommand = new LabelItem(0, "Chọn");
    public static final LabelItem exitCommand = new LabelItem(1, "Thoát");
    public static final LabelItem backCommand = new LabelItem(2, "Quay lại");
    public static final LabelItem CONFIRM = new LabelItem(4, "Đồng ý");
    public static final LabelItem DONE = new LabelItem(11, "Xong");
    public static final LabelItem retryCommand = new LabelItem(13, "Thử lại");
    /**
     * Id -1 and an empty label set it apart from every other command here.
     */
    public static final LabelItem emptyCommand = new LabelItem(-1, "");
    public static final LabelItem CANCEL_COMMAND = new LabelItem(14, "Hủy");

    /**
     * Set once an audio news screen has been opened.
     */
    public static boolean mediaScreenOpened = false;

    protected LoadScreen loadScreen;
    protected boolean dialogShown = false;
    protected ScrollableText dialog;
    protected ScrollList list;
    private String title = "";
    private LabelItem savedLeft;
    private LabelItem savedRight;
    private ListNode next;
    private ListNode previous;

    public BaseCanvas(int width, int height) {
        super(width, height);
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getTitle() {
        return this.title;
    }

    /**
     * Fills the background when asked, then paints the title bar with the title and the footer,
     * unless the * key has hidden the bars.
     */
    protected final void paintBase(GraphicsContext g, boolean background) {
        // Resets the clip so the background and bars are never cut by a clip left from earlier
        // painting.
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        if (background) {
            g.setColor(0x5A8AC6);
            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        }
        // With the bars hidden, the background is still filled, but no title or footer is drawn.
        if (!barsShown) {
            return;
        }
        // The font set must be a ThemeResources, or this cast throws.
        ThemeResources theme = (ThemeResources) GameLoop.getInstance().getFontSet();
        if (theme.titleImage != null) {
            g.drawTiledImage(theme.titleImage, 0, 0, this.screenWidth, UiConfig.headerHeight);
        }
        if (theme.footerImage != null) {
            g.drawTiledImage(theme.footerImage, 0, this.screenHeight - UiConfig.footerHeight, this.screenWidth, UiConfig.footerHeight);
        }
        g.setColor(0xFFFFFF);
        g.setFont(theme.getTitleFont());
        g.drawAnchoredText(this.title, this.screenWidth / 2, UiConfig.headerHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * The dialog and, while visible, the load bar go over everything else.
     */
    protected final void paintOverlays(GraphicsContext g) {
        if (this.dialogShown && this.dialog != null) {
            this.dialog.paintText(g, false);
        }
        if (this.loadScreen != null && this.loadScreen.isVisible()) {
            this.loadScreen.paint(g, true);
        }
    }

    public void render(GraphicsContext g) {
        // Base first, then the list, then the overlays, so the dialog and load bar end up on top.
        paintBase(g, true);
        if (this.list != null) {
            this.list.paintItems(g);
        }
        paintOverlays(g);
    }

    /**
     * The load screen drives its connection, so it is updated while the screen holds it, shown or
     * not.
     */
    public void update(int deltaMs) {
        if (this.loadScreen != null) {
            this.loadScreen.update(deltaMs);
        }
    }

    /**
     * An open dialog takes the keys (fire acts as its left soft key), then a visible load bar
     * (the right soft key cancels), then the list.
     */
    public void onKey(int keyCode) {
        if (this.dialogShown && this.dialog != null) {
            // Fire is queued as a left soft-key press (-32), so it reaches the dialog's left
            // command the same way the soft key does.
            if (keyCode == -16) {
                GameLoop.getInstance().queueKeyPress(-32);
            } else {
                this.dialog.onKey(keyCode);
            }
            // Returning here keeps keys from the list behind an open dialog.
            return;
        }
        if (this.loadScreen != null && this.loadScreen.isVisible()) {
            this.loadScreen.handleKey(keyCode);
            // While the load bar shows, the list gets no keys.
            return;
        }
        if (this.list != null) {
            this.list.handleKey(keyCode);
        }
    }

    /**
     * The pointer goes to the list, if the screen has one: a press picks the row under it, a drag
     * scrolls, a release that was no drag fires the row.
     */
    public boolean onPointerPressed(int x, int y) {
        // Without a list, pointer events return false.
        return this.list != null && this.list.selectItemAt(x, y);
    }

    public boolean onPointerDragged(int x, int y) {
        return this.list != null && this.list.handlePointerDragged(y);
    }

    public boolean onPointerReleased(int x, int y) {
        return this.list != null && this.list.handlePointerReleased(x, y);
    }

    /**
     * LoadScreen reports here: 7 done with data, 3 and 5 cancelled, 4 network error. The base
     * hides the load bar and turns the soft keys back on once the screen has handled a result.
     */
    public void onNetworkResponse(String key, int status, byte[] data) {
        // Subclasses that override this should call it, or the load bar stays shown and the soft
        // keys stay off.
        if (this.loadScreen != null) {
            this.loadScreen.setVisible(false);
        }
        getSoftKeyMenu().setEnabled(true);
    }

    /**
     * SmsSender reports here: 0 sending, 1 sent, -1 failed.
     */
    protected void setSmsState(int state) {
    }

    /**
     * Shows text over the screen with the given soft keys; closeDialog puts back the soft keys
     * the screen had before.
     */
    public final void showDialog(String text, LabelItem left, LabelItem right) {
        // The soft keys are saved only for the first dialog, so a dialog replacing another still
        // restores the screen's own keys.
        if (!this.dialogShown) {
            this.savedLeft = getSoftKeyMenu().getLeftCommand();
            this.savedRight = getSoftKeyMenu().getRightCommand();
        }
        // The dialog fills the area between the bars, or the whole screen when they are hidden.
        // For example, height 320 with a 30 header and a 30 footer gives 260.
        int top = barsShown ? UiConfig.headerHeight : 0;
        int bottom = barsShown ? UiConfig.footerHeight : 0;
        this.dialog = new ScrollableText(text, 0, top, this.screenWidth, this.screenHeight - top - bottom);
        this.dialogShown = true;
        getSoftKeyMenu().setLeftCommand(left);
        getSoftKeyMenu().setRightCommand(right);
    }

    public final void closeDialog() {
        // With no dialog open, the soft keys are left as they are.
        if (this.dialogShown) {
            getSoftKeyMenu().setLeftCommand(this.savedLeft);
            getSoftKeyMenu().setRightCommand(this.savedRight);
        }
        this.dialogShown = false;
        this.dialog = null;
    }

    public final void sendSms(String text, String number, int port) {
        new SmsSender(this, text, number, port).start();
    }

    /**
     * Lays the list out again.
     */
    public void refresh() {
        if (this.list != null) {
            this.list.reset();
        }
    }

    /**
     * Back to the plain screen: no dialog, no load, soft keys on.
     */
    public final void resetScreen() {
        closeDialog();
        // Once the reference is dropped, update no longer drives that load's connection.
        this.loadScreen = null;
        getSoftKeyMenu().setEnabled(true);
    }

    /**
     * Hands a link (a server notice's WAP link) to the phone's browser.
     */
    public static void openLink(String link) {
        try {
            // Any failure, such as an unsupported link, is only printed.
            GameLoop.getInstance().getMidlet().platformRequest(link);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * next and previous link this screen into an ItemList, the screen stack.
     */
    public ListNode getNext() {
        return this.next;
    }

    public void setNext(ListNode node) {
        this.next = node;
    }

    public ListNode getPrevious() {
        return this.previous;
    }

    public void setPrevious(ListNode node) {
        this.previous = node;
    }
}
