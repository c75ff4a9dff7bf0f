/*
 * Translates raw key codes from the canvas into the framework's key values, checking in turn the
 * soft-key and clear codes, # and *, the digit keys, and last the canvas's game action for
 * negative codes.
 */
package org.talsavel.framework.core;

import javax.microedition.lcdui.Canvas;

/**
 * Turns device key codes into the framework's key values: up -1, down -2, left -4, right -8,
 * fire -16, soft keys -32 and -64, clear -256, digit n -(1 << (9 + n)), # -1048576, * -2097152.
 * Any other code passes through unchanged.
 */
public final class KeyMapper {
    private Canvas canvas;

    public KeyMapper(Canvas canvas) {
        this.canvas = canvas;
    }

    public final int mapKey(int keyCode) {
        switch (keyCode) {
            // The soft-key and clear codes are matched first, so they never reach getGameAction.
            case -6:
                return -32;
            case -7:
                return -64;
            case -8:
                return -256;
            case Canvas.KEY_POUND:
                return -1048576;
            case Canvas.KEY_STAR:
                return -2097152;
        }
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            // KEY_NUM3 (51) gives -(1 << 12), that is -4096.
            return -(1 << (9 + keyCode - Canvas.KEY_NUM0));
        }
        // Only negative codes get a game action; a code that getGameAction rejects leaves action
        // at 0, which matches no case, so the code is returned unchanged.
        if (keyCode < 0) {
            int action = 0;
            try {
                action = this.canvas.getGameAction(keyCode);
            } catch (IllegalArgumentException e) {
            }
            switch (action) {
                case Canvas.UP:
                    return -1;
                case Canvas.DOWN:
                    return -2;
                case Canvas.LEFT:
                    return -4;
                case Canvas.RIGHT:
                    return -8;
                case Canvas.FIRE:
                    return -16;
            }
        }
        return keyCode;
    }
}
