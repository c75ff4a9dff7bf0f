/*
 * Shows one block of scrolling white text under a title, with a dialog and the load screen layered
 * on top. showPanel either creates the text panel or refills it, and it must run before show,
 * layoutPanel, onKey, release and the pointer handlers, which all use the panel without a null
 * check. The bar toggle key switches the panel between the area from header to footer and the full
 * screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class PanelScreen extends BaseCanvas {

	protected ScrollableText panel;

	public PanelScreen(final int width, final int height) {

		super(width, height);

		this.getSoftKeyMenu().setRightCommand(

				BaseCanvas.backCommand);

	}

	/**
	 * Reapplied after every clear in showPanel, so the style ends with no padding, the base font,
	 * a transparent background and white text.
	 */
	private void configurePanel() {

		this.panel.getStyle().setPadding(0, 0, 0, 0);

		this.panel.getStyle().setFont(

				org.talsavel.framework.core.GameLoop.getInstance().getFontSet().getBaseFont());

		this.panel.getStyle().setTransparent(true);

		this.panel.getStyle().setTextColor(0x00ffffff);

	}

	/**
	 * The value argument is ignored; the call only changes the anchor to top-left from the
	 * top-centre that showPanel sets on creation.
	 */
	public final void adjustPanel(final int value) {

		if (this.panel != null) {

			this.panel.getStyle().setAnchor(Graphics.TOP | Graphics.LEFT);

		}

	}

	public final ScrollableText getPanel() {

		return this.panel;

	}

	public final void showPanel(final String title, final String textPart) {

		this.setTitle(title);

		if (this.panel == null) {

			this.panel = new ScrollableText(

					textPart,

							0, com.talsavel.mnews.UiConfig.headerHeight,

							org.talsavel.framework.core.GameLoop.getInstance().getViewportWidth(),

							org.talsavel.framework.core.GameLoop.getInstance().getViewportHeight()

							- com.talsavel.mnews.UiConfig.headerHeight

							- com.talsavel.mnews.UiConfig.footerHeight);

			this.panel.getStyle().setAnchor(Graphics.TOP | Graphics.HCENTER);

			this.configurePanel();

		} else {

			this.panel.clear();

			this.configurePanel();

			this.panel.addItem(textPart);

		}

	}

	public void render(final org.talsavel.framework.core.GraphicsContext g2) {

		super.paintBase(g2, true);

		if (this.panel != null) {

			this.panel.paintText(g2, false);

		}

		if (this.dialogShown && this.dialog != null) {

			this.dialog.paintText(g2, false);

		}

		if (this.loadScreen != null && this.loadScreen.isVisible()) {

			this.loadScreen.paint(g2, true);

		}

	}

	public void show() {

		// The panel is resized for the current bars setting before the base class shows the
		// screen.
		this.layoutPanel();

		super.show();

	}

	public void unload() {

	}

	public void release() {

		this.panel.clear();

		System.gc();

	}

	public void onEvent(final EventMessage event) {

		if (event.getValue() instanceof LabelItem) {

			final LabelItem command = (LabelItem) event.getValue();

			// Command id 0 closes the dialog; id 2 closes an open dialog, or pops this screen when
			// no dialog is open.
			switch (command.getId()) {

			case 0:

				this.closeDialog();

				break;

			case 2:

				if (this.dialogShown) {

					this.closeDialog();

				} else {

					com.talsavel.mnews.ScreenManager.getInstance()

					.pop(true, 0);

				}

				break;

			default:

				break;

			}

		}

	}

	public void layoutPanel() {

		if (barsShown)

			this.panel.setBounds(0, com.talsavel.mnews.UiConfig.headerHeight,

					this.screenWidth, this.screenHeight

					- com.talsavel.mnews.UiConfig.headerHeight

					- com.talsavel.mnews.UiConfig.footerHeight);

		else

			this.panel.setBounds(0, 0, this.screenWidth, this.screenHeight);

	}

	public void onKey(final int keyCode) {

		// The panel sees every key first, including the keys that then pop the screen.
		this.panel.onKey(keyCode);

		switch (keyCode) {

		case -256:

		case -4:

			com.talsavel.mnews.ScreenManager.getInstance()

			.pop(true, 0);

			return;

		case -2097152:

			barsShown = !barsShown;

			this.layoutPanel();

			break;

		}

	}

	public final boolean onPointerDragged(final int x, final int y) {

		// The base class gets each pointer event first; only an event it does not consume reaches
		// the panel, which scrolls by y alone on drag.
		if (super.onPointerDragged(x, y))

			return true;

		return this.panel.onPointerDragged(y);

	}

	public final boolean onPointerPressed(final int x, final int y) {

		if (super.onPointerPressed(x, y))

			return true;

		return this.panel.onPointerPressed(x, y);

	}

	public final boolean onPointerReleased(final int x, final int y) {

		if (super.onPointerReleased(x, y))

			return true;

		return this.panel.onPointerReleased(x, y);

	}

}
