package org.talsavel.framework.core;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Base MIDlet of the framework: builds the game loop once, shows its canvas and runs the loop.
 */
public abstract class xMidlet extends MIDlet {
    private GameLoop gameLoop;

    protected abstract GameLoop createGameLoop();

    protected void startApp() {
        // The loop is built only once. Later startApp calls, after pauseApp, resume it.
        if (this.gameLoop == null) {
            this.gameLoop = createGameLoop();
            Display.getDisplay(this).setCurrent(this.gameLoop.getCanvas());
            this.gameLoop.startLoop();
        } else {
            this.gameLoop.resumeLoop();
        }
    }

    protected void pauseApp() {
        if (this.gameLoop != null) {
            this.gameLoop.pause();
        }
    }

    protected void destroyApp(boolean unconditional) {
        if (this.gameLoop != null) {
            this.gameLoop.stopLoop();
        }
    }

    /**
     * Called by GameLoop.exitApp: stops the loop and ends the MIDlet.
     */
    public void exit() {
        // destroyApp is not called for a MIDlet that ends itself through notifyDestroyed, so exit
        // stops the loop first.
        destroyApp(true);
        notifyDestroyed();
    }
}
