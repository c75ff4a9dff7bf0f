/*
 * Pairs an id with label text that is drawn at an anchor and measured in a style's title font.
 */
package unnamed;

import org.talsavel.framework.core.GraphicsContext;

public final class LabelItem {
	private int id;

	private String label;

	public LabelItem(int id, String label) {
		this.id = id;
		this.label = label;
	}

	/**
	 * The label, as a list shows it.
	 */
	public final String toString() {
		return this.label;
	}

	public final int getId() {
		return this.id;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public final void draw(GraphicsContext graphics, int x, int y, int anchor) {
		// An empty label draws nothing.
		if (!"".equals(this.label))
			graphics.drawAnchoredText(this.label, x, y, anchor);
	}

	public final int measureWidth(ItemStyle style) {
		// The width comes from the style's title font, whatever font drawing uses.
		return style.getTitleFont().stringWidth(this.label);
	}
}
