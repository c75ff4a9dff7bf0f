package org.talsavel.framework.core;

import unnamed.CommandListener;
import unnamed.EventMessage;
import unnamed.ItemStyle;
import unnamed.SoftKeyMenu;

// Abstract base for all full-screen views in the engine
// Subclasses implement render() (drawing) and may override update() (logic)

public abstract class Screen implements CommandListener {
    protected int screenWidth;
    protected int screenHeight;
    private SoftKeyMenu softKeyMenu;
    private boolean transitionActive = false;
    private int transitionDirection = -1;
    private int transitionOffsetX = 0;
    private int transitionOffsetY = 0;

    // the flag the * key toggles: title and footer bars and soft keys shown or hidden
    protected static boolean barsShown = true;

    /**
     * Each screen builds its own soft-key menu with the font set's current font. The GameLoop
     * font set must therefore be set before any screen is constructed.
     */
    public Screen(int width, int height) {
        new ItemStyle();
        this.screenWidth = width;
        this.screenHeight = height;
        this.softKeyMenu = new SoftKeyMenu();
        this.softKeyMenu.getStyle().setFont(GameLoop.getInstance().getFontSet().getCurrentFont());
        this.softKeyMenu.addListener(this);
    }

    public void show() {
    }

    public void unload() {
        System.gc();
    }

    public void update(int deltaMs) {
    }

    // Renders the screen with slide-in transition effects
    protected final void draw(GraphicsContext g) {
        if (this.transitionActive) {
            // Directions 0 and 1 animate X. Any other direction animates Y.
            if (this.transitionDirection == 0 || this.transitionDirection == 1) {
                if (this.transitionOffsetX / 4 != 0) {
                    this.transitionOffsetX /= 4;
                } else {
                    this.transitionOffsetX = 0;
                    this.transitionActive = false;
                }
            } else if (this.transitionOffsetY / 4 != 0) {
                this.transitionOffsetY /= 4;
            } else {
                this.transitionOffsetY = 0;
                this.transitionActive = false;
            }
            g.translate(this.transitionOffsetX, this.transitionOffsetY);
        }

        this.render(g);

        // The soft-key menu is painted after render so it sits on top, and only while
        // barsShown is true.
        if (barsShown) {
            this.softKeyMenu.paint(g);
        }
    }

    /**
     * The menu gets each key first. onKey runs only when the menu does not consume it.
     */
    protected final void handleKey(int keyCode) {
        if (!this.softKeyMenu.handleKey(keyCode)) {
            this.onKey(keyCode);
        }
    }

    public void onKey(int keyCode) {
    }

    public abstract void render(GraphicsContext g);

    public void pause() {
    }

    public void resume() {
    }

    public final int getScreenWidth() {
        return this.screenWidth;
    }

    public final int getScreenHeight() {
        return this.screenHeight;
    }

    /**
     * Pointer presses follow the same rule: the menu first, onPointerPressed only if it declines.
     */
    public final boolean handlePointerPressed(int x, int y) {
        return this.softKeyMenu.handlePointer(x, y) ? true : this.onPointerPressed(x, y);
    }

    // The soft-key menu state is queried but never consumes drags
    public final boolean handlePointerDragged(int x, int y) {
        if (this.softKeyMenu.isEnabled()) {
            this.softKeyMenu.isOpen();
        }
        return this.onPointerDragged(x, y);
    }

    // The soft-key menu state is queried but never consumes releases
    public final boolean handlePointerReleased(int x, int y) {
        if (this.softKeyMenu.isEnabled()) {
            this.softKeyMenu.isOpen();
        }
        return this.onPointerReleased(x, y);
    }

    public boolean onPointerPressed(int x, int y) {
        return false;
    }

    public boolean onPointerDragged(int x, int y) {
        return false;
    }

    public boolean onPointerReleased(int x, int y) {
        return false;
    }

    public final SoftKeyMenu getSoftKeyMenu() {
        return this.softKeyMenu;
    }

    /**
     * GameLoop calls this when the screen becomes current and on every size change.
     */
    protected final void setScreenSize(int w, int h) {
        this.screenWidth = w;
        this.screenHeight = h;
    }

    public void onEvent(EventMessage event) {
    }

    /**
     * Offsets start one full screen away: 0 from the left, 1 from the right, 2 from the top, 3
     * from the bottom. Any other value sets no offset, so the animation ends on the next frame.
     */
    public final void startTransition(int direction) {
        this.transitionDirection = direction;
        this.transitionActive = true;
        switch (this.transitionDirection) {
            case 0:
                this.transitionOffsetX = -this.screenWidth;
                return;
            case 1:
                this.transitionOffsetX = this.screenWidth;
                return;
            case 2:
                this.transitionOffsetY = -this.screenHeight;
                return;
            case 3:
                this.transitionOffsetY = this.screenHeight;
        }

    }

    public void release() {
    }
}
