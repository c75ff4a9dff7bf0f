package unnamed;

import org.talsavel.framework.core.GraphicsContext;

/**
 * The part who does the scrolling loader width and the vertical user scroll
 * graphics.
 *
 * @see ItemStyle
 */
public class ProgressBar {

    /**
     * The bounds of this part.
     */
    protected int x, y, width, height;

    /**
     * The style of the scroller: padding, colours and fonts.
     */
    protected ItemStyle style = new ItemStyle();

    /**
     * The attributes of the scroller needed to compute the paint.
     */
    protected int value, thumbOffset, thumbSize;

    /**
     * The total extent the scroller covers.
     */
    protected int maxValue;

    /**
     * Should this be painted?
     */
    protected boolean visible = true;

    /**
     * Clears-up the scroller.
     *
     * @see #paint(GraphicsContext, boolean)
     * @see #setBounds(int, int, int, int)
     */
    protected void reset() {
        // Zero maxValue makes computeThumb hide the bar, since nothing can be smaller than or
        // equal to zero-size content.
        maxValue = 0;
        value = 0;
    }

    /**
     * Sets the bounds of this part of the widget.
     *
     * @param x      The bounding box's x-coord
     * @param y      The bounding box's y-coord
     * @param width  The bounding box's width
     * @param height The bounding box's height
     */
    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;

        // New bounds invalidate the old extent, so value and maxValue start again from zero.
        reset();
    }

    /**
     * Computes the offset of the thumb and the size of the thumb.
     *
     * @see #paint(GraphicsContext, boolean)
     */
    protected final void computeThumb() {
        // The bar is hidden when the content fits within the height minus top and bottom padding.
        if (maxValue <= height
                - (style.getPadding(0)
                + style.getPadding(2))) {
            visible = false;
            return;
        }
        visible = true;

        // Reached only with a negative inner height, where zero extent would otherwise be divided
        // by.
        if (maxValue == 0) {
            return;
        }

        // vg is the scrolled fraction of the hidden part; the divisor is positive because the
        // check above passed.
        int vg = MathUtil.divide(value, maxValue
                - (height - (style.getPadding(0) + style.getPadding(2))));
        // th is the fraction of content visible, which sets the thumb length.
        int th = MathUtil.divide(height, maxValue);

        // The offset scales vg over the track left after the thumb, so the thumb stops at the
        // bottom end.
        thumbOffset = MathUtil.multiply(vg,
                MathUtil.multiply(height - (style.getPadding(0)
                        + style.getPadding(2)), MathUtil.TRACK_MAX - th));

        thumbSize = MathUtil.multiply(height
                - (style.getPadding(0) + style.getPadding(2)), th);

    }

    /**
     * Paints this part as a scroll-bar.
     *
     * @param g The graphics object to draw on.
     */
    protected final void paintDefault(GraphicsContext g) {
        paint(g, false);
    }

    /**
     * Paints this scroll-bar.
     *
     * @param g         The graphics object to draw on.
     * @param showGauge Whether to paint a horizontal gauge instead.
     */
    protected final void paint(GraphicsContext g, boolean showGauge) {
        if (!visible) {
            return;
        }
        if (!showGauge) {
            g.setClip(x, y + style.getPadding(0), width, height);
            g.setColor(style.getScrollColor());
            g.fillRect(
                    x + width - style.getBorderWidth() - style.getPadding(3),
                    y + style.getPadding(0),
                    style.getBorderWidth(),
                    height);

            g.setColor(style.getShadowColor());
            // Drawn two pixels taller than the thumb so it frames the inner focus-coloured fill
            // below.
            g.fillRect(
                    x + width - style.getBorderWidth() - style.getPadding(3),
                    y + style.getPadding(0) + thumbOffset,
                    style.getBorderWidth(),
                    thumbSize + 2);

            g.setColor(style.getFocusColor());
            g.fillRect(
                    x + width - style.getBorderWidth()
                            - style.getPadding(3) + 1,
                    y + style.getPadding(0) + thumbOffset + 1,
                    style.getBorderWidth() - 2,
                    thumbSize);

            g.setColor(style.getShadowColor());
            g.drawLine(
                    x + width - style.getBorderWidth() - style.getPadding(3),
                    y + style.getPadding(0),
                    x + width - style.getBorderWidth() - style.getPadding(3),
                    y + height);

        } else {

            // Counts the shown height as loaded; maxValue must be non-zero here or this divides by
            // zero.
            int loadPercent = (value + height) * 100 / maxValue;

            // A 4 percent floor keeps a sliver visible at the start of loading; for example value
            // 0, height 10, maxValue 1000 gives 1, raised to 4.
            if (loadPercent < 4) {
                loadPercent = 4;
            }
            if (loadPercent > 100) {
                loadPercent = 100;
            }

            final int totalWidth = width;
            final int boxHeight = style.getBorderWidth() + 2;

            g.setClip(x, y + style.getPadding(0) - 1, width, height + 1);
            g.setColor(style.getScrollColor());
            g.fillRect(x, y + height - boxHeight, width, boxHeight);

            g.setColor(style.getShadowColor());
            g.fillRect(x, y + height - boxHeight,
                    (loadPercent * totalWidth) / 100, boxHeight);

            g.setColor(style.getFocusColor());
            // Inset one pixel each side, so the fill is two pixels narrower than the bar drawn
            // before it.
            g.fillRect(x + 1, y + height - boxHeight + 1,
                    (loadPercent * totalWidth) / 100 - 2, boxHeight - 1);

            g.setColor(style.getShadowColor());
            g.drawLine(x, y + height - boxHeight,
                    x + width, y + height - boxHeight);
            g.drawLine(x, y + height - 1,
                    x + width, y + height - 1);
        }
    }

    /**
     * Returns the style of this progress bar.
     *
     * @return The progress bar's style.
     */
    public final ItemStyle getStyle() {
        return style;
    }
}
