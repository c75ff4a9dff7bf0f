/*
 * Scrolling text view drawn over the inherited ProgressBar, whose value is the scroll offset in
 * pixels and whose maxValue is the total content height. addItem wraps a string into lines and
 * stores them with markers: "#" for a separator, a leading "$" for a body-font line, anything else
 * for a title-font line; images are stored as they are. Each entry adds its height plus lineGap to
 * maxValue, and reset uses the same rules. paintText draws only entries in view, while the key and
 * pointer handlers move value and set scrollShift, which paintText halves on every paint to
 * animate the jump.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import org.talsavel.framework.core.GameLoop;
import org.talsavel.framework.core.GraphicsContext;
import org.talsavel.framework.core.ImageWrapper;

public final class ScrollableText extends ProgressBar {

    private boolean centered;

    /**
     * Holds String lines and ImageWrapper entries in display order.
     */
    private Vector lines;

    /**
     * Index of the first entry paintText looks at; reset to 0 by setBounds and clear.
     */
    private int firstVisible;

    /**
     * Extra pixel offset drawn on top of value for animation; its sign follows the direction the
     * content slides from.
     */
    private int scrollShift;

    /**
     * Pixels added after every entry, including separators and images.
     */
    private int lineGap;

    private boolean drawSeparatorLine;

    private int separatorHeight;

    private int borderInset;

    /**
     * When false, "#" entries take only lineGap and draw nothing.
     */
    private boolean hasSeparators;

    /**
     * Last pointer y; 0 means no drag origin, so a first drag event only records the position.
     */
    private int dragStart;

    private boolean dragging;

    public ScrollableText() {
        scrollShift = 0;
        lineGap = 5;
        drawSeparatorLine = false;
        separatorHeight = 10;
        borderInset = 0;
        hasSeparators = false;
        dragStart = 0;
        dragging = false;
        lines = new Vector();
    }

    private ScrollableText(int x, int y, int width, int height) {
        scrollShift = 0;
        lineGap = 5;
        drawSeparatorLine = false;
        separatorHeight = 10;
        borderInset = 0;
        hasSeparators = false;
        dragStart = 0;
        dragging = false;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        lines = new Vector();
    }

    public ScrollableText(String text, int x, int y, int width, int height) {
        this(x, y, width, height);
        clear();
        getStyle().setSelectionColor(0);
        getStyle().setTextColor(0);
        // Style is set before addItem, since wrap width and line heights come from the style's
        // padding, border width and fonts.
        getStyle().setFont(GameLoop.getInstance().getFontSet().getBaseFont());
        getStyle().setTransparent(false);
        getStyle().setBackColor(0x00ffffff);
        getStyle().setBorderWidth(3);
        addItem(text);
    }

    public final boolean isScrollbarShown() {
        return visible;
    }

    public final void setScrollbarShown(boolean flag) {
        visible = flag;
    }

    /**
     * The copy gets its own line list holding the same entries, but shares this style object, so a
     * style change on either affects both; its scrollbar flag starts false.
     */
    public final ScrollableText copy() {
        ScrollableText st = new ScrollableText(this.x, this.y, width, height);
        st.borderInset = borderInset;
        st.dragStart = dragStart;
        st.dragging = dragging;
        st.drawSeparatorLine = drawSeparatorLine;
        st.maxValue = maxValue;
        st.lineGap = lineGap;
        st.separatorHeight = separatorHeight;
        st.visible = false;
        st.firstVisible = firstVisible;
        st.value = value;
        st.scrollShift = scrollShift;
        st.thumbSize = thumbSize;
        st.thumbOffset = thumbOffset;
        st.style = style;
        for (int ictr = 0; ictr < lines.size(); ictr++) {
            st.lines.addElement(lines.elementAt(ictr));
        }

        return st;
    }

    public final void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        firstVisible = 0;
    }

    /**
     * Phương thức vẽ UI.
     * 
     * @param g2d Context để vẽ.
     */
    public final void paintText(GraphicsContext g2d, boolean isFocused) {
        // Everything is clipped to the widget's bounds.
        g2d.setClip(this.x, this.y, width, height);
        // The background is painted only when the style is not transparent; a borderInset above 0
        // draws a frame in the shadow colour.
        if (!style.isTransparent()) {
            if (borderInset > 0) {
                g2d.setColor(style.getShadowColor());
                g2d.fillRect(this.x, this.y, width, height);
                g2d.setColor(style.getBackColor());
                g2d.fillRect(this.x + borderInset, this.y + borderInset, width - 2 * borderInset, height - 2 * borderInset);
            } else {
                g2d.setColor(style.getBackColor());
                g2d.fillRect(this.x, this.y, width, height);
            }
        }
        // Content is shifted up by the scroll offset plus the animation shift; both return paths
        // undo this translation.
        g2d.translate(0, -scrollShift - value);
        if (lines == null || lines.size() == 0) {
            g2d.translate(0, scrollShift + value);
            return;
        }
        int size = lines.size();
        int x = this.x + style.getPadding(1);
        // An anchor with HCENTER (odd) moves the start x to the middle.
        if ((style.getAnchor() & Graphics.HCENTER) > 0) {
            x += width / 2;
        }
        int y = this.y + style.getPadding(0);
        // fh is the current entry's height: its font height, or separatorHeight for "#" when
        // hasSeparators is set, plus lineGap. With a 14 px title font and lineGap 5, a title line
        // takes 19 px.
        int fh = 0;
        g2d.setColor(style.getSelectionColor());
        for (int ictr = firstVisible; ictr < size; ictr++) {
            Object o = lines.elementAt(ictr);
            if (o instanceof String) {
                String s = (String) o;
                if (s != null) {
                    fh = 0;
                    if (s.equals("#")) {
                        if (hasSeparators) {
                            fh += separatorHeight;
                        }
                    } else {
                        // measured with the font the line is drawn in, as addItem counts it
                        fh += (s.startsWith("$") ? style.getFont() : style.getTitleFont()).getHeight();
                    }
                    fh += lineGap;
                    // Entries ending above the visible top only advance y and are not drawn.
                    if ((y + fh < value + scrollShift)) {
                    	y += fh;
                    	continue;
                    }
                    if (s.equals("#")) {
                        if (hasSeparators && drawSeparatorLine) {
                            g2d.setColor(style.getScrollColor());
                            g2d.drawLine(this.x, y + separatorHeight / 2, this.x + width, y + separatorHeight / 2);
                        }
                    } else if (s.startsWith("$")) {
                        g2d.setFont(style.getFont());
                        g2d.setColor(style.getTextColor());
                        g2d.drawAnchoredText(s.substring(1), x, y, style.getAnchor());
                    } else {
                        g2d.setFont(style.getTitleFont());
                        g2d.setColor(style.getSelectionColor());
                        g2d.drawAnchoredText(s, x, y, style.getAnchor());
                    }
                    y += fh;
                }
            } else if (o instanceof ImageWrapper) {
                ImageWrapper img = (ImageWrapper) o;
                if (img != null) {
                    // Images are centred on half of the width less the border width.
                    g2d.drawImage(img, this.x + (width - style.getBorderWidth()) / 2, y, Graphics.TOP | Graphics.HCENTER);
                    y += img.getHeight() + lineGap;
                }
            }
            // Stops once y passes the bottom edge, so entries below view are never visited.
            if (y - value - this.y - style.getPadding(0) > height + scrollShift) {
                break;
            }
        }
        
        g2d.translate(0, scrollShift + value);
        // Halving lets the shift decay toward 0 over several paints, e.g. -40, -20, -10, -5, -2,
        // -1, 0.
        scrollShift /= 2;
        super.paint(g2d, isFocused);
    }
    
    /**
     * Them mot cai dong vao danh sach va tinh toan vi tri ve no.
     * 
     * @param obj cai dong hien tai co the la String hoac image
     */
    public final void addItem(Object obj) {
    	/*Neu la String*/
        if (obj instanceof String) {
        	Vector textLines = null;
            AbstractFont titleFont = style.getTitleFont(), bodyFont = style.getFont();
            String text = (String) obj;
            /* tru padding hai ben va do day vien*/
            LineBreakEnumeration lbe = new LineBreakEnumeration(titleFont, bodyFont, text, width - style.getPadding(1) - style.getPadding(3) - style.getBorderWidth());
            textLines = new Vector(); /* danh sach cac dong */
            while (lbe.hasMoreElements()) {
            	String line = lbe.nextElement().toString();
            	// A line ending in a newline is trimmed and followed by a "#" separator entry.
            	if (line != null && line.endsWith("\n"))	{
            		line = line.substring(0, line.length() - 1);
            		textLines.addElement(line.trim());
            		textLines.addElement("#");
            	} else {
            		textLines.addElement(line);
            	}
            }
            // Heights follow the same rules as reset and paintText. E.g. with a 14 px title font,
            // 12 px body font, lineGap 5 and separators off, the entries "Title", "#", "$body" add
            // 19 + 5 + 17 = 41 to maxValue.
            for (int ictr = 0; ictr < textLines.size(); ictr++) {
            	String s = (String) (textLines.elementAt(ictr));
            	if (s != null) {
	                if (s.equals("#")) {
	                	if (hasSeparators) {
	                		if (drawSeparatorLine) {
	                			maxValue += separatorHeight;
	                		} else {
	                			maxValue += separatorHeight;
	                		}
	                	}
	                } else if (s.startsWith("$")) {
	                	maxValue += style.getFont().getHeight();
	                } else {
	                	maxValue += style.getTitleFont().getHeight();
	                }	               
	            	maxValue += lineGap;
            	}
            	// null lines are stored too, but add no height.
            	lines.addElement(s);
            }
        /* Neu la mot anh*/	
        } else if (obj instanceof ImageWrapper) {
        	lines.addElement(obj);
            // An image adds its height plus lineGap.
            maxValue += ((ImageWrapper) obj).getHeight() + lineGap;
        }
        setCentered(centered); /* can giua theo chieu doc neu can*/
        computeThumb(); /* vi tri thumb cho moi lan them or remove*/
    }

    /** tinh lai tong chieu cao noi dung*/
    public final void reset() {
        // Rebuilds maxValue from scratch with the current fonts; value and the thumb are left as
        // they are.
        maxValue = 0;
        for (int ictr = 0; ictr < lines.size(); ictr++) {
            Object o = lines.elementAt(ictr);
            if (o instanceof String) {
                String s = (String) o;
                if (s == null) {
                    continue;
                }

                if (s.equals("#")) {
                    if (hasSeparators) {
                        if (drawSeparatorLine) {
                            maxValue += separatorHeight;
                        } else {
                            maxValue += separatorHeight;
                        }
                    }
                } else if (s.startsWith("$")) {
                    maxValue += style.getFont().getHeight();
                } else {
                    maxValue += style.getTitleFont().getHeight();
                }
                maxValue += lineGap;
            } else if (o instanceof ImageWrapper) {
                maxValue += ((ImageWrapper) o).getHeight() + lineGap;
            }
        }
    }

    /*xoa bo het du lieu*/
    public final void clear() {
        if (lines != null) {
            lines.removeAllElements();
        }
        // Scroll position and content height go to 0 and the thumb is recomputed.
        maxValue = 0;
        firstVisible = 0;
        value = 0;
        computeThumb();
    }
    
  
    /**
     * -2 and -1 page down and up, keeping one line and gap of overlap; -131072 and -2048 move two
     * lines. scrollShift is set so paintText can animate the jump. Always returns false.
     */
    public final boolean onKey(int key) {
        switch (key) {
	        case -2:
	        	// Scroll down by a page
	        	if (value + height < maxValue) {
	        		// The step is one page less a body line and a gap. E.g. height 100, 12 px font
	        		// and lineGap 5 give 83; at value 0 with maxValue 150 it is cut to 50, so
	        		// value lands on the last page.
	        		int incr = height - style.getFont().getHeight() - lineGap;
                    if (value + height + incr > maxValue) {
                        incr = maxValue - height - value;
                    }
                    value += incr;
                    scrollShift = -incr;
	        	}
	        	break;
	        case -1:
	        	// Scroll up by a page
	        	if (value > 0) {
	        		int incr = height - style.getFont().getHeight() - lineGap;	
	        		// Check if not enough space
	        		if (value - incr < 0) {
                        incr = value;
                    }
                    value -= incr;
                    scrollShift = incr;
	        	}
	        	break;
	        case -131072:
	        	// Scroll down by two lines
	        	if (value + height < maxValue) {
	        		// Two body lines and one gap: 29 px with a 12 px font and lineGap 5.
	        		int incr = 2 * style.getFont().getHeight() + lineGap;
                    if (value + height + incr > maxValue) {
                        incr = maxValue - height - value;
                    }
                    value += incr;
                    scrollShift = -incr;
	        	}   
	        	break;
	        case -2048:
	        	// Scroll up by two lines
	        	if (value > 0) {
	        		int incr = 2 * style.getFont().getHeight() + lineGap;
                    // Clamped so value never goes below 0.
                    if (value - incr < 0) {
                    	incr = value;
                    }
                    value -= incr;
                    scrollShift = incr;
	        	}	        	
	        	break;
	        default:
        }
        computeThumb();
        return false;
    }

    public final boolean onPointerDragged(int y) {
        dragging = true;
        // Moving the pointer down by 10 px lowers value by 10, so the content follows the finger;
        // value is not clamped until release.
        if (dragStart > 0) {
            scrollShift = y - dragStart;
            value -= y - dragStart;
        }
        dragStart = y;
        computeThumb();
        return true;
    }

    public final boolean onPointerPressed(int x, int y) {
        // Returns false whether the press is inside or outside the bounds.
        dragStart = y;
        dragging = false;
        if (y >= this.y && y <= this.y + height && x >= this.x && x <= this.x + width) {
            return false;
        }
        return false;
    }

    public final boolean onPointerReleased(int x, int y) {
        // The final movement is applied before clamping.
        if (dragging && dragStart > 0) {
            scrollShift = y - dragStart;
            value -= y - dragStart;
        }
        dragStart = 0;
        // Above the top snaps to 0, content shorter than the view snaps to 0, and past the end
        // pulls back so the content bottom meets the view, allowing for top and bottom padding;
        // scrollShift takes the jump for animation.
        if (value < 0) {
            scrollShift = value;
            value = 0;
        } else if (value > 0) {
            if (maxValue < height) {
                scrollShift = value;
                value = 0;
            } else if (value + height > maxValue) {
                // E.g. maxValue 300, height 100, value 250 and no padding give diff -50, so value
                // becomes 200 and scrollShift 50.
                int diff = maxValue - (height + value - (style.getPadding(0) + style.getPadding(2)));
                value += diff;
                scrollShift = -diff;
            }
        }
        computeThumb();
        // Returns true only for a release outside the bounds that ends a drag.
        if (y >= this.y && y <= this.y + height && x >= this.x && x <= this.x + width) {
            return false;
        }
        if (dragging) {
            dragging = false;
            return true;
        }
        return false;
    }

    public final void setCentered(boolean flag) {
        centered = flag;
        // Only content shorter than the view is centred, using top padding (height less body font
        // height times entry count) / 2, floored at 0; the other three paddings become 0. E.g.
        // height 100, 12 px font and 3 entries give 32.
        if (maxValue < height && flag) {
            int topPadding;
            if ((topPadding = (height - style.getFont().getHeight() * lines.size()) / 2) < 0) {
                topPadding = 0;
            }
            style.setPadding(topPadding, 0, 0, 0);
        }
    }

    public final void disableSeparators(boolean flag) {
        hasSeparators = false;
    }
}
