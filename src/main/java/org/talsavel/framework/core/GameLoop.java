/*
 * A single thread owns the current screen. On each frame while not paused, it swaps in a requested
 * next screen, passes the elapsed time to update, and handles at most one queued key press plus
 * the newest pointer press, drag and release. It then repaints and waits for the paint to finish.
 * Input arrives from GameCanvas on the event thread into Vectors guarded by synchronizing on each
 * Vector, and this thread drains them. Screens are requested through setNextScreen or
 * switchScreen, but the swap happens only on the loop thread, which unloads the old screen before
 * showing the new one.
 */
package org.talsavel.framework.core;

import java.util.Vector;

import unnamed.FontSet;

// Main game loop thread — drives all screen updates, input processing,
// and rendering with a fixed delay between frames.

public class GameLoop extends Thread {
    /**
     * Set by the constructor; getInstance and getProxy read it, and run and startLoop act through
     * it.
     */
    private static GameLoop instance = null;
    private xMidlet midlet;
    private GameCanvas canvas;
    private FontSet fontSet;
    private int viewportWidth;
    private int viewportHeight;
    private boolean paused;
    private Screen nextScreen;
    private Screen currentScreen = null;
    private int frameDelay = 30;
    private ImageWrapper pendingImage = null;
    private GraphicsContext graphicsContext = null;
    public int frameCount = 0;
    /**
     * 999 means no key is held. queueKeyPress drops a press equal to this value, so a held key is
     * queued once, until a release or an empty press queue resets the value.
     */
    private int lastKey = 999;
    private Vector keyPressQueue = new Vector(5);
    private Vector keyReleaseQueue = new Vector(5);
    private Vector dragQueue = new Vector(2);
    private Vector pressQueue = new Vector(2);
    private Vector releaseQueue = new Vector(2);
    /**
     * Volatile so that a stopLoop call from another thread is seen by run's while test.
     */
    private volatile boolean stopped = false;
    private long lastFrameTime = 0L;
    private long lastDragTime = 0L;

    public GameLoop(xMidlet midlet) {
        this.midlet = midlet;
        this.canvas = new GameCanvas(this);
        this.viewportWidth = this.canvas.getWidth();
        this.viewportHeight = this.canvas.getHeight();
        // The viewport size is taken from the canvas at construction; onSizeChanged updates it
        // later.
        instance = this;
    }

    // Main update cycle — processes input, updates screen, renders frame
    public void run() {
        while (!this.stopped) {
            try {
                int deltaTime = 0;
                // While paused, nothing updates or repaints, but the thread still sleeps each
                // frame and keeps running.
                if (!instance.paused) {
                    if (this.nextScreen != null) {
                        // Transition to a new screen: unload old, show new
                        if (this.currentScreen != null) {
                            this.currentScreen.unload();
                        }

                        this.currentScreen = this.nextScreen;
                        // The screen gets the current viewport size before show, since it may have
                        // been built at an older size.
                        this.currentScreen.setScreenSize(this.viewportWidth, this.viewportHeight);
                        this.nextScreen = null;
                        this.currentScreen.show();
                    }

                    // deltaTime is 0 on the very first frame. After a pause it includes the paused
                    // time, because lastFrameTime is not refreshed while paused.
                    if (this.lastFrameTime > 0L) {
                        deltaTime = (int) (System.currentTimeMillis() - this.lastFrameTime);
                    }

                    this.lastFrameTime = System.currentTimeMillis();

                    if (this.currentScreen != null && !this.paused) {
                        this.currentScreen.update(deltaTime);

                        // Process queued key-press events
                        int keyCode;
                        // The size test runs without the lock. Only this thread removes elements,
                        // so a queue found non-empty stays non-empty until the removal below. One
                        // press is handled per frame, oldest first.
                        if (this.keyPressQueue.size() > 0) {
                            synchronized (this.keyPressQueue) {
                                keyCode = ((Integer) this.keyPressQueue.elementAt(0)).intValue();
                                this.keyPressQueue.removeElementAt(0);
                                if (this.currentScreen != null) {
                                    this.currentScreen.handleKey(keyCode);
                                }
                            }
                        } else {
                            this.lastKey = 999;
                        }

                        // Process queued key-release events
                        if (this.keyReleaseQueue.size() > 0) {
                            // One release is removed per frame, oldest first.
                            synchronized (this.keyReleaseQueue) {
                                keyCode = ((Integer) this.keyReleaseQueue.elementAt(0)).intValue();
                                this.keyReleaseQueue.removeElementAt(0);
                            }
                        }

                        IntPair point;

                        // Process queued pointer-press events
                        if (this.pressQueue.size() > 0) {
                            synchronized (this.pressQueue) {
                                // Only the newest queued press is dispatched, and then the whole
                                // queue is cleared, so two taps within one frame count as one at
                                // the later point.
                                point = (IntPair) this.pressQueue.elementAt(this.pressQueue.size() - 1);
                                int pointX = point.x;
                                int pointY = point.y;
                                if (this.currentScreen != null) {
                                    this.currentScreen.handlePointerPressed(pointX, pointY);
                                }

                                this.pressQueue.removeAllElements();
                            }
                        }

                        // Process queued pointer-drag events (only last position)
                        while (this.dragQueue.size() > 0) {
                            // Only the newest drag position is dispatched, and then the queue is
                            // emptied. The enclosing while repeats only if a drag is queued after
                            // the clear.
                            synchronized (this.dragQueue) {
                                point = (IntPair) this.dragQueue.elementAt(this.dragQueue.size() - 1);
                                int pointX = point.x;
                                int pointY = point.y;
                                if (this.currentScreen != null) {
                                    this.currentScreen.handlePointerDragged(pointX, pointY);
                                }

                                this.dragQueue.removeAllElements();
                            }
                        }

                        // Process queued pointer-release events
                        if (this.releaseQueue.size() > 0) {
                            synchronized (this.releaseQueue) {
                                point = (IntPair) this.releaseQueue.elementAt(this.releaseQueue.size() - 1);
                                int pointX = point.x;
                                int pointY = point.y;
                                if (this.currentScreen != null) {
                                    this.currentScreen.handlePointerReleased(pointX, pointY);
                                }

                                this.releaseQueue.removeAllElements();
                            }
                        }
                    }

                    // Trigger repaint and flush graphics
                    instance.canvas.repaint();
                    // repaint schedules paint on the canvas, and serviceRepaints blocks until it
                    // has run, so render finishes before the sleep.
                    instance.canvas.serviceRepaints();
                }

                // Sleep between frames (at least 20 ms)
                if (this.frameDelay < 20) {
                    // frameDelay is clamped up to 20 ms. With the default of 30, each frame takes
                    // 30 ms plus its work, so the loop runs at under about 33 frames per second.
                    this.frameDelay = 20;
                }

                try {
                    Thread.sleep(this.frameDelay);
                } catch (Exception sleepError) {
                }

                Thread.yield();
            } catch (Exception e) {
                // An exception in a frame is printed and the loop goes on to the next frame, so
                // one failing screen call does not end the thread.
                e.printStackTrace();
            }
        }

    }

    public static GameLoop getInstance() {
        return instance;
    }

    /**
     * Starts the thread. AppLoop overrides this and loads settings, sets fonts and requests the
     * first screen after the thread is running.
     */
    public void startLoop() {
        instance.start();
    }

    /**
     * Setting stopped ends run at its next loop test. The current screen is unloaded here, on the
     * caller's thread.
     */
    public final void stopLoop() {
        this.stopped = true;
        if (this.currentScreen != null) {
            this.currentScreen.unload();
            this.currentScreen = null;
        }

    }

    public final void render(GraphicsContext graphics) {
        if (this.currentScreen != null) {
            this.currentScreen.draw(graphics);
        }

    }

    public final void pause() {
        if (!this.paused) {
            this.paused = true;
            if (this.currentScreen != null) {
                this.currentScreen.pause();
            }
        }

    }

    /**
     * The screen resumes before paused is cleared, so the loop does not update it until resume has
     * returned.
     */
    public final void resumeLoop() {
        if (this.paused) {
            if (this.currentScreen != null) {
                this.currentScreen.resume();
            }

            this.paused = false;
        }

    }

    public final void queueKeyPress(int keyCode) {
        // A press equal to the last queued key is dropped until a release or an empty queue resets
        // lastKey. For example, press 5, press 5, release 5, press 5 within one frame queues only
        // two presses.
        if (keyCode != this.lastKey) {
            synchronized (this.keyPressQueue) {
                this.keyPressQueue.addElement(new Integer(keyCode));
            }

            this.lastKey = keyCode;
        }
    }

    public final void queueKeyRelease(int keyCode) {
        this.lastKey = 999;
        synchronized (this.keyReleaseQueue) {
            this.keyReleaseQueue.addElement(new Integer(keyCode));

        }
    }

    public final void setNextScreen(Screen screen) {
        // A request for the screen already shown is ignored, and a second request before the loop
        // runs replaces the first.
        if (screen != this.currentScreen) {
            this.nextScreen = screen;

        }
    }

    public final void switchScreen(Screen nextScreen, int transitionDirection) {
        this.setNextScreen(nextScreen);
        // A transition starts only for a pending screen that is not current. If this request names
        // the current screen, it is ignored, and any earlier pending screen still gets this
        // direction.
        if (this.nextScreen != null && this.nextScreen != this.currentScreen) {
            this.nextScreen.startTransition(transitionDirection);
        }
    }

    public final void exitApp() {
        this.midlet.exit();
    }

    public final int getViewportWidth() {
        return this.viewportWidth;
    }

    public final int getViewportHeight() {
        return this.viewportHeight;
    }

    public final xMidlet getMidlet() {
        return this.midlet;
    }

    public final GameCanvas getCanvas() {
        return this.canvas;
    }

    // Queue a pointer drag (with debounce to avoid rapid duplicate events)
    public final void queuePointerDrag(int x, int y) {
        // Drags are rate limited to one per 250 ms. With drags at 1000, 1100 and 1260 ms, the
        // first and the third are queued.
        if (this.lastDragTime <= 0L || (System.currentTimeMillis() - this.lastDragTime >= 250L)) {
            this.lastDragTime = System.currentTimeMillis();
            synchronized (this.dragQueue) {
                IntPair point = new IntPair(x, y);
                this.dragQueue.addElement(point);
            }
        }
    }

    // Queue a pointer press event
    public final void queuePointerPress(int x, int y) {
        // Presses are queued without limit; run keeps only the newest one per frame.
        synchronized (this.pressQueue) {
            IntPair point = new IntPair(x, y);
            this.pressQueue.addElement(point);

        }
    }

    // Queue a pointer release event
    public final void queuePointerRelease(int x, int y) {
        synchronized (this.releaseQueue) {
            IntPair point = new IntPair(x, y);
            this.releaseQueue.addElement(point);
        }
    }

    public final void onSizeChanged(int width, int height) {
        // The size is stored for screens shown later, and the current screen is resized at once.
        this.viewportWidth = width;
        this.viewportHeight = height;
        if (this.currentScreen != null) {
            this.currentScreen.setScreenSize(this.viewportWidth, this.viewportHeight);
        }

    }

    /**
     * The proxy's host:port from the Proxy-Host app property (the JAD points it at this machine).
     */
    public static String getProxy() {
        // Reads through the static instance, so a GameLoop must have been constructed first.
        return instance.midlet.getAppProperty("Proxy-Host");
    }

    public final FontSet getFontSet() {
        return this.fontSet;
    }

    /**
     * AppLoop sets this before it creates the splash screen. While it is null, Screen's
     * constructor fails when it asks for the current font.
     */
    public final void setFontSet(FontSet fontSet) {
        this.fontSet = fontSet;
    }
}
