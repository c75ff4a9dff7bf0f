/*
 * Wraps the current LCDUI Graphics and adds font-aware text and tiled image drawing. GameCanvas
 * sets the Graphics before each paint, so methods that draw or read the clip only work during a
 * paint call. setFont stores the font and passes it to Graphics only for TextRenderer fonts.
 * drawAnchoredText uses the same test to choose native or bitmap drawing.
 */
package org.talsavel.framework.core;

import javax.microedition.lcdui.Graphics;

import unnamed.AbstractFont;
import unnamed.BitmapFont;
import unnamed.TextRenderer;

// high-level drawing context wrapping J2ME Graphics
// handles text alignment, images, primitives, and font selection
// renders either TextRenderer or BitmapFont depending on the font type

public final class GraphicsContext {
    private Graphics graphics = null;
    private AbstractFont currentFont;

    /**
     * The argument is not kept; the context has no Graphics until setGraphics runs.
     */
    public GraphicsContext(Graphics g) {
    }

    /**
     * clipRect narrows the existing clip to its intersection with this rectangle, so only setClip
     * can widen it again.
     */
    public final void intersectClip(int x, int y, int w, int h) {
        this.graphics.clipRect(x, y, w, h);
    }

    public final void drawImage(ImageWrapper image, int x, int y, int anchor) {
        this.graphics.drawImage(image.getImage(), x, y, anchor);
    }

    public final void drawLine(int x1, int y1, int x2, int y2) {
        this.graphics.drawLine(x1, y1, x2, y2);
    }

    public final void drawText(String text, int x, int y) {
        this.drawAnchoredText(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    // draws text with alignment, delegating to native or bitmap font rendering
    public final void drawAnchoredText(String text, int x, int y, int alignment) {
        // TextRenderer fonts draw with native drawString. Any other font must be a BitmapFont,
        // which first takes the current Graphics color.
        if (this.currentFont instanceof TextRenderer) {
            this.graphics.drawString(text, x, y, alignment);
        } else {
            ((BitmapFont) this.currentFont).setColor(this.getColor());
            this.currentFont.drawStringAligned(this, text, x, y, alignment);
        }
    }

    public final void fillRect(int x, int y, int w, int h) {
        this.graphics.fillRect(x, y, w, h);
    }

    public final void fillRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
        this.graphics.fillRoundRect(x, y, w, h, arcW, arcH);
    }

    public final int getClipHeight() {
        return this.graphics.getClipHeight();
    }

    public final int getClipWidth() {
        return this.graphics.getClipWidth();
    }

    public final int getClipX() {
        return this.graphics.getClipX();
    }

    public final int getClipY() {
        return this.graphics.getClipY();
    }

    public final int getColor() {
        return this.graphics.getColor();
    }

    public final AbstractFont getCurrentFont() {
        return this.currentFont;
    }

    public final int getTranslateX() {
        return this.graphics.getTranslateX();
    }

    public final void setClip(int x, int y, int w, int h) {
        this.graphics.setClip(x, y, w, h);
    }

    public final void setColor(int color) {
        this.graphics.setColor(color);
    }

    /**
     * With a bitmap font, Graphics keeps its previous native font, and only drawAnchoredText uses
     * the bitmap font.
     */
    public final void setFont(AbstractFont font) {
        this.currentFont = font;
        if (this.currentFont instanceof TextRenderer) {
            this.graphics.setFont(((TextRenderer) this.currentFont).getFont());
        }

    }

    public final void translate(int x, int y) {
        this.graphics.translate(x, y);
    }

    public final void setGraphics(Graphics g) {
        this.graphics = g;
    }

    // draws image tiled across a region, respects current clip bounds
    public final void drawTiledImage(ImageWrapper image, int x, int y, int w, int h) {
        // The clip is saved so it can be restored after tiling.
        int clipX = this.graphics.getClipX();
        int clipY = this.graphics.getClipY();
        int clipW = this.graphics.getClipWidth();
        int clipH = this.graphics.getClipHeight();
        // The left and top edges of the area are moved inside the clip, with w and h shrunk to
        // match, so the tile count starts from the visible part. For example, x 0 and w 100 with a
        // clip x of 30 become x 30 and w 70.
        if (x < clipX) {
            w -= clipX - x;
            x = clipX;
        }

        if (y < clipY) {
            h -= clipY - y;
            y = clipY;
        }

        // intersected with the clip on entry, so no tile is drawn outside it
        this.graphics.clipRect(x, y, w, h);
        // Counts round up so that a partial tile still covers the edge. A 70 by 25 area with 16 by
        // 16 tiles gives 4 plus 1 = 5 columns and 1 plus 1 = 2 rows, and the clip cuts off the
        // overhang.
        int cols = w / image.getWidth();
        int rows = h / image.getHeight();
        if (h - rows * image.getHeight() != 0) {
            ++rows;
        }

        if (w - cols * image.getWidth() != 0) {
            ++cols;
        }

        for (int col = 0; col < cols; ++col) {
            for (int row = 0; row < rows; ++row) {
                this.graphics.drawImage(image.getImage(), x + col * image.getWidth(),
                        y + row * image.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        }

        // Restores the clip saved on entry, undoing the clipRect above.
        this.graphics.setClip(clipX, clipY, clipW, clipH);
    }
}
