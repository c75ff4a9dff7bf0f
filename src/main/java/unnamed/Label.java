package unnamed;

import java.util.Vector;

import org.talsavel.framework.core.GraphicsContext;
import org.talsavel.framework.core.ImageWrapper;

/**
 * One row of a ScrollList: a value shown as text (wrapped to the row width), laid out with its
 * style's padding and margin.
 */
public final class Label implements ListNode {
    private Object value;
    private ItemStyle style;
    private String text;
    private Vector lines;
    private int x;
    private int y;
    private int width;
    private ImageWrapper highlightImage;
    private ImageWrapper selectedImage;
    private ListNode next;
    private ListNode previous;

    /**
     * index is the row's icon index; -1 means no icon.
     */
    public Label(Object value, int index, ItemStyle style) {
        this.value = value;
        this.style = style;
        // value must be non-null. Its toString is taken once, so later changes to the value show
        // only after setText.
        setText(value.toString());
    }

    public final Object getValue() {
        return this.value;
    }

    public final ItemStyle getStyle() {
        return this.style;
    }

    public final void setText(String text) {
        this.text = text;
        // Clearing the lines makes the next getLines wrap the new text.
        this.lines = null;
    }

    /**
     * Unselected rows draw the highlight image (or nothing) with the text colour if an image is
     * set, else the selection colour; the selected row draws the selected image (or the focus
     * colour) under the text colour.
     */
    public final void paint(GraphicsContext g, boolean selected, int index) {
        // Padding and margin indexes 0 to 3 are used as top, left, bottom and right. For example,
        // font height 12, 2 lines, padding 3 and 3 and margin 2 and 2 give getHeight 34 and
        // rowHeight 30.
        int top = this.y + this.style.getPadding(0);
        int rowHeight = getHeight() - this.style.getMargin(0) - this.style.getMargin(2);
        ImageWrapper image = selected ? this.selectedImage : this.highlightImage;
        if (image != null) {
            g.drawTiledImage(image, this.x, this.y, this.width, rowHeight);
        } else if (selected) {
            g.setColor(this.style.getFocusColor());
            g.fillRect(this.x, this.y, this.width, rowHeight);
        }
        g.setColor(selected || image != null ? this.style.getTextColor() : this.style.getSelectionColor());
        g.setFont(this.style.getFont());
        this.style.getFont().drawLines(g, getLines(), this.x + this.style.getPadding(1), top, this.style.getFont().getHeight());
    }

    private Vector getLines() {
        int textWidth = this.width - this.style.getPadding(1) - this.style.getPadding(3);
        // A row narrower than one font height is not wrapped. For example, width 0 with padding 4
        // and 4 gives -8.
        if (this.lines == null && textWidth < this.style.getFont().getHeight()) {
            // Not laid out yet: one line until the list gives the row its width.
            this.lines = new Vector();
            // This single line is cached like a wrapped result; setWidth clears it once the row
            // gets its width.
            this.lines.addElement(this.text);
        } else if (this.lines == null) {
            this.lines = this.style.getFont().wrapText(this.text, textWidth);
        }
        return this.lines;
    }

    /**
     * The text's lines plus the vertical padding and margin.
     */
    public final int getHeight() {
        // Wraps the text on demand, so the height always matches the current width.
        return getLines().size() * this.style.getFont().getHeight() + this.style.getPadding(0)
                + this.style.getPadding(2) + this.style.getMargin(0) + this.style.getMargin(2);
    }

    public final void onFocus() {
        // Drops the cached lines so the next paint wraps them again.
        this.lines = null;
    }

    public final void setHighlightImage(ImageWrapper image) {
        this.highlightImage = image;
    }

    public final void setSelectedImage(ImageWrapper image) {
        this.selectedImage = image;
    }

    public final int getX() {
        return this.x;
    }

    public final void setX(int x) {
        this.x = x;
    }

    public final int getY() {
        return this.y;
    }

    public final void setY(int y) {
        this.y = y;
    }

    public final int getWidth() {
        return this.width;
    }

    public final void setWidth(int width) {
        this.width = width;
        // A new width invalidates the wrapped lines.
        this.lines = null;
    }

    public final ListNode getNext() {
        return this.next;
    }

    public final void setNext(ListNode node) {
        this.next = node;
    }

    public final ListNode getPrevious() {
        return this.previous;
    }

    public final void setPrevious(ListNode node) {
        this.previous = node;
    }
}
