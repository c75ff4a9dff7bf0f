package unnamed;

public class PanelScreen extends BaseScreen {

	protected TextPanel panel;

	public PanelScreen(final int width, final int height) {

		super(width, height);

		this.getCommandBar().setRightCommand(

				BaseScreen.BACK_COMMAND);

	}

	private void configurePanel() {

		this.panel.getStyle().setPaddingX(0);

		this.panel.getStyle().setPaddingY(0);

		this.panel.getStyle().setFont(

				org.talsavel.framework.core.Platform.getInstance().getFonts().getTextFont());

		this.panel.getStyle().setBackgroundVisible(false);

		this.panel.getStyle().setTextColor(0x00ffffff);

	}

	public final void adjustPanel(final int value) {

		if (this.panel != null) {

			this.panel.getStyle().setAlignment(20);

		}

	}

	public final TextPanel getPanel() {

		return this.panel;

	}

	public final void showPanel(final String title, final String textPart) {

		this.setTitle(title);

		if (this.panel == null) {

			this.panel = new TextPanel(

					textPart,

							0, com.talsavel.mnews.Layout.headerHeight,

							org.talsavel.framework.core.Platform.getInstance().getScreenWidth(),

							org.talsavel.framework.core.Platform.getInstance().getScreenHeight()

							- com.talsavel.mnews.Layout.headerHeight

							- com.talsavel.mnews.Layout.footerHeight);

			this.panel.getStyle().setAlignment(17);

			this.configurePanel();

		} else {

			this.panel.clear();

			this.configurePanel();

			this.panel.setText(textPart);

		}

	}

	public void paint(final org.talsavel.framework.core.Painter g2) {

		super.paintBase(g2, true);

		if (this.panel != null) {

			this.panel.paint(g2, false);

		}

		if (this.dialogShown && this.dialog != null) {

			this.dialog.paint(g2, false);

		}

		if (this.downloader != null && this.downloader.isVisible()) {

			this.downloader.paint(g2, true);

		}

	}

	public void onEnter() {

		this.layoutPanel();

		super.onEnter();

	}

	public void onLeave() {

	}

	public void release() {

		this.panel.clear();

		System.gc();

	}

	public void onCommand(final CommandEvent event) {

		if (event.getValue() instanceof Command) {

			final Command command = (Command) event.getValue();

			switch (command.getId()) {

			case 0:

				this.closeDialog();

				break;

			case 2:

				if (this.dialogShown) {

					this.closeDialog();

				} else {

					com.talsavel.mnews.AppController.getInstance()

					.navigate(true, 0);

				}

				break;

			default:

				break;

			}

		}

	}

	public void layoutPanel() {

		if (org.talsavel.framework.core.Config.showBars)

			this.panel.setBounds(0, com.talsavel.mnews.Layout.headerHeight,

					this.screenWidth, this.screenHeight

					- com.talsavel.mnews.Layout.headerHeight

					- com.talsavel.mnews.Layout.footerHeight);

		else

			this.panel.setBounds(0, 0, this.screenWidth, this.screenHeight);

	}

	public void onKey(final int keyCode) {

		this.panel.handleKey(keyCode);

		switch (keyCode) {

		case -256:

		case -4:

			com.talsavel.mnews.AppController.getInstance()

			.navigate(true, 0);

			return;

		case -2097152:

			org.talsavel.framework.core.Config.showBars = !org.talsavel.framework.core.Config.showBars;

			this.layoutPanel();

			break;

		}

	}

	public final boolean onDrag(final int x, final int y) {

		if (super.onDrag(x, y))

			return true;

		return this.panel.drag(y);

	}

	public final boolean onPress(final int x, final int y) {

		if (super.onPress(x, y))

			return true;

		return this.panel.press(x, y);

	}

	public final boolean onRelease(final int x, final int y) {

		if (super.onRelease(x, y))

			return true;

		return this.panel.release(x, y);

	}

}
