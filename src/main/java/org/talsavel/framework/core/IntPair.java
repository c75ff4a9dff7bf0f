package org.talsavel.framework.core;

// x,y pair queued for pointer events
final class IntPair {
    public int x;
    public int y;

    /**
     * A new instance is made for each event. GameLoop reads only the newest one in each queue.
     */
    public IntPair(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
