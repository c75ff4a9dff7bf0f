/*
 * Full-screen LCDUI canvas that passes device events to the GameLoop and paints by asking it to
 * render. Key codes go through the KeyMapper before they are queued, while pointer events are
 * queued raw. Because of the active flag, a hide pauses the loop and a show resumes it only once
 * per change of visibility. Each paint wraps the platform Graphics in one shared GraphicsContext,
 * so drawing through it only works inside paint.
 */
package org.talsavel.framework.core;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {
    private boolean active = true;
    private GameLoop gameLoop;
    private GraphicsContext graphicsContext;
    private KeyMapper keyMapper;
    private int frameCounter = 0;

    public GameCanvas(GameLoop gameLoop) {
        this.gameLoop = gameLoop;
        this.setFullScreenMode(true);
        // The context starts without a Graphics; paint attaches the real one before every render.
        this.graphicsContext = new GraphicsContext((Graphics) null);
        this.keyMapper = new KeyMapper(this);
    }

    protected final void paint(Graphics g) {
        this.graphicsContext.setGraphics(g);
        this.gameLoop.render(this.graphicsContext);

        ++this.frameCounter;
        // The counter passes 100 once every 101 paints, which triggers a garbage collection and
        // restarts the count at 0.
        if (this.frameCounter > 100) {
            System.gc();
            this.frameCounter = 0;
        }

    }

    protected final void keyPressed(int keyCode) {
        int mappedKey = this.keyMapper.mapKey(keyCode);
        this.gameLoop.queueKeyPress(mappedKey);
    }

    protected final void keyReleased(int keyCode) {
        if (this.active) {
            int mappedKey = this.keyMapper.mapKey(keyCode);
            this.gameLoop.queueKeyRelease(mappedKey);
        }
    }

    /**
     * A repeat is queued as a release followed by a press. The release clears GameLoop's lastKey,
     * so the repeated press is not dropped as a duplicate.
     */
    protected final void keyRepeated(int keyCode) {
        if (this.active) {
            int mappedKey = this.keyMapper.mapKey(keyCode);
            this.gameLoop.queueKeyRelease(mappedKey);
            this.gameLoop.queueKeyPress(mappedKey);
        }
    }

    protected final void hideNotify() {
        if (this.active) {
            this.active = false;
            this.gameLoop.pause();
        }
    }

    protected final void showNotify() {
        if (!this.active) {
            this.active = true;
            this.gameLoop.resumeLoop();
        }
    }

    protected final void pointerDragged(int x, int y) {
        this.gameLoop.queuePointerDrag(x, y);
    }

    protected final void pointerPressed(int x, int y) {
        this.gameLoop.queuePointerPress(x, y);
    }

    protected final void pointerReleased(int x, int y) {
        this.gameLoop.queuePointerRelease(x, y);
    }

    protected final void sizeChanged(int width, int height) {
        this.gameLoop.onSizeChanged(width, height);
    }
}
