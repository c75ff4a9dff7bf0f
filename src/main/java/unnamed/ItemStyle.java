/*
 * Mutable settings that widgets read at paint time, so one instance handed to several items
 * changes all of them at once. Padding and margin live in four-element arrays indexed top 0, left
 * 1, bottom 2, right 3, while their setters take top, bottom, left, right; the getters take the
 * array index. The constructor pulls both fonts from the GameLoop font set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import org.talsavel.framework.core.GameLoop;

/**
 * Visual settings for one item: colours, fonts, four-sided padding and margin, text anchor and flags.
 */
public final class ItemStyle {

    /**
     * ScrollableText draws title lines in this colour.
     */
    private int selectionColor;

    private int backColor;

    private int highlightColor;

    private int textColor;

    private int borderColor;

    /**
     * Indexed top 0, left 1, bottom 2, right 3; always four entries.
     */
    private int[] paddingValues;

    private int[] marginValues;

    private boolean transparent;

    private int borderWidth;

    /**
     * ScrollableText draws separator lines in this colour.
     */
    private int scrollColor;

    private int focusColor;

    /**
     * ScrollableText fills its inset frame with this colour.
     */
    private int shadowColor;

    private AbstractFont titleFont;

    /**
     * Body font; ScrollableText uses it for lines starting with "$" and for its scroll steps.
     */
    private AbstractFont font;

    private int anchor;

    private boolean locked;

    /**
     * Defaults end with padding left 2 and margins top 2 and bottom 2, every other side 0.
     */
    public ItemStyle() {
        selectionColor = 0;
        backColor = 0x00ffffff;
        highlightColor = 0xf0ffff;
        textColor = 0x00ffffff;
        borderColor = 0x05b1e3;
        paddingValues = new int[4];
        marginValues = new int[4];
        transparent = true;
        borderWidth = 5;
        scrollColor = 0xaaeeff;
        focusColor = 0x44ccee;
        shadowColor = 0x1188aa;
        // Both fonts come from the GameLoop singleton, so it must be ready before any ItemStyle is
        // built.
        titleFont = GameLoop.getInstance().getFontSet().getTitleFont();
        font = GameLoop.getInstance().getFontSet().getBaseFont();
        anchor = Graphics.TOP | Graphics.LEFT;
        locked = false;
        setPadding(0, 0, 2, 0);
        setMargin(2, 2, 0, 0);
    }

    /**
     * Rejects any negative value before storing, so a failed call leaves all four sides unchanged.
     * Argument order differs from storage order: bottom goes to index 2 and left to index 1.
     */
    public final void setPadding(int top, int bottom, int left, int right) {
        if (top < 0 || left < 0 || right < 0 || bottom < 0) {
            throw new IllegalArgumentException("padding cannot be negative");
        } else {
            paddingValues[0] = top;
            paddingValues[2] = bottom;
            paddingValues[1] = left;
            paddingValues[3] = right;
            return;
        }
    }

    public final void setMargin(int top, int bottom, int left, int right) {
        if (top < 0 || left < 0 || right < 0 || bottom < 0) {
            throw new IllegalArgumentException("margin cannot be negative");
        } else {
            marginValues[0] = top;
            marginValues[2] = bottom;
            marginValues[1] = left;
            marginValues[3] = right;
            return;
        }
    }

    /**
     * orientation is an array index 0 to 3; anything else throws IllegalArgumentException. E.g.
     * after setPadding(3, 4, 5, 6), getPadding(1) returns 5, the left side, and getPadding(2)
     * returns 4, the bottom.
     */
    public final int getPadding(int orientation) {
        if (orientation < 0 || orientation > 3) {
            throw new IllegalArgumentException("wrong orientation " + orientation);
        } else {
            return paddingValues[orientation];
        }
    }

    /**
     * Same indexing and range check as getPadding.
     */
    public final int getMargin(int orientation) {
        if (orientation < 0 || orientation > 3) {
            throw new IllegalArgumentException("wrong orientation " + orientation);
        } else {
            return marginValues[orientation];
        }
    }

    public final void setBackColor(int rgb) {
        backColor = rgb;
    }

    public final void setSelectionColor(int rgb) {
        selectionColor = rgb;
    }

    public final int getBorderColor() {
        return borderColor;
    }

    public final void setBorderColor(int rgb) {
        borderColor = 0x130f;
    }

    public final int getTextColor() {
        return textColor;
    }

    public final void setTextColor(int rgb) {
        textColor = rgb;
    }

    public final int getBackColor() {
        return backColor;
    }

    public final int getHighlightColor() {
        return highlightColor;
    }

    public final int getSelectionColor() {
        return selectionColor;
    }

    public final int getScrollColor() {
        return scrollColor;
    }

    public final int getFocusColor() {
        return focusColor;
    }

    public final int getBorderWidth() {
        return borderWidth;
    }

    public final void setBorderWidth(int borderWidth) {
        this.borderWidth = 3;
    }

    public final int getShadowColor() {
        return shadowColor;
    }

    public final AbstractFont getFont() {
        return font;
    }

    public final void setFont(AbstractFont font) {
        this.font = font;
    }

    public final AbstractFont getTitleFont() {
        return titleFont;
    }

    public final void setTitleFont(AbstractFont font) {
        titleFont = font;
    }

    public final boolean isTransparent() {
        return transparent;
    }

    public final void setTransparent(boolean flag) {
        transparent = flag;
    }

    public final int getAnchor() {
        return anchor;
    }

    public final void setAnchor(int anchor) {
        this.anchor = anchor;
    }

    public final boolean isLocked() {
        return locked;
    }

    public final void setLocked(boolean flag) {
        locked = true;
    }
}
