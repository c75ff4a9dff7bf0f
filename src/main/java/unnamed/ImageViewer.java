/*
 * Shows an article's pictures one at a time on a black canvas, fetching each through the load
 * screen. Two keys step the picture index, the zoom keys fetch a larger copy of the same picture
 * up to MAX_ZOOM, and once zoomed, keys and pointer drags pan the scroll offset. Back undoes state
 * in layers: first a dialog, then zoom, then the screen itself. The left soft key offers a paid
 * download, confirmed by a dialog and sent as an SMS, and the hint and arrow overlays disappear as
 * update counts their timers down.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class ImageViewer extends BaseCanvas {

	private Article article;

	/**
	 * The picture at zoom level 1; it is kept while zoomed so Back can return to it without a
	 * fetch.
	 */
	private org.talsavel.framework.core.ImageWrapper image;

	/**
	 * A strip of four equal frames: render uses frames 0 and 1 for the left marker and frames 2
	 * and 3 for the right one.
	 */
	private org.talsavel.framework.core.ImageWrapper navIcon;

	/**
	 * Zero-based position of the shown picture among the article's imageCount pictures.
	 */
	private int index = 0;

	private LabelItem downloadCommand =

	new LabelItem(1, "T\u1ea3i \u1ea3nh");

	/**
	 * Size of whichever picture is on screen, used to centre it and to limit panning.
	 */
	private int imageWidth;

	private int imageHeight;

	/**
	 * Top-left position of the picture on screen; panning keeps these at zero or below.
	 */
	private int scrollX;

	private int scrollY;

	/**
	 * Level 1 is the base picture; each zoom press adds one and requests a new picture for that
	 * level.
	 */
	private int zoomLevel = 1;

	// each level asks for a picture one screen larger again, so the levels stop here
	private static final int MAX_ZOOM = 3;

	/**
	 * Set only once a picture for a level above 1 has arrived, so render and vertical panning wait
	 * for that fetch.
	 */
	private boolean zoomed = false;

	private org.talsavel.framework.core.ImageWrapper zoomImage;

	/**
	 * Counts down by each update's elapsed value; the hint is drawn only while this is positive.
	 */
	private int hintTimer = 0;

	private String hintText = "";

	private org.talsavel.framework.core.ImageWrapper loadingImage;

	private org.talsavel.framework.core.ImageWrapper arrowImage;

	/**
	 * The same countdown for the pan arrows; any key pressed while zoomed resets it.
	 */
	private int arrowTimer = 0;

	private boolean fullScreen = false;

	/**
	 * Last pointer position of a drag; zero means there is no earlier point, so the first drag
	 * event only records the position.
	 */
	private int lastDragY = 0;

	private int lastDragX = 0;

	private boolean dragging = false;

	public ImageViewer(final int width, final int height) {

		super(width, height);

		this.getSoftKeyMenu().setRightCommand(

				BaseCanvas.backCommand);

		try {

			navIcon = new org.talsavel.framework.core.ImageWrapper("/ab_navi.png");

			new org.talsavel.framework.core.ImageWrapper("/dl.png");

		} catch (final Exception e) {

		}

	}

	/**
	 * Paints the layers in order: the base, then either the open dialog alone or the picture,
	 * counter, navigation markers, load screen, hint and arrows. In windowed mode the picture is
	 * clipped above the footer.
	 */
	public final void render(final org.talsavel.framework.core.GraphicsContext g2) {

		super.paintBase(g2, false);

		if (this.dialogShown && this.dialog != null) {

			this.dialog.paintText(g2, false);

			return;

		}

		if (fullScreen) {

			g2.setClip(0, 0, this.screenWidth, this.screenHeight);

			g2.setColor(0);

			g2.fillRect(0, 0, this.screenWidth, this.screenHeight);

		} else {

			g2.setClip(0, 0, this.screenWidth, this.screenHeight

			- com.talsavel.mnews.UiConfig.footerHeight);

			g2.setColor(0);

			g2.fillRect(0, 0, this.screenWidth, this.screenHeight

			- com.talsavel.mnews.UiConfig.footerHeight);

		}

		if (zoomed && zoomImage != null) {

			g2.drawImage(zoomImage, scrollX, scrollY, Graphics.TOP | Graphics.LEFT);

		} else if (image != null) {

			g2.drawImage(image, scrollX, scrollY, Graphics.TOP | Graphics.LEFT);

		}

		g2.setClip(0, 0, this.screenWidth, this.screenHeight);

		g2.setColor(0x00ffffff);

		g2.setFont(org.talsavel.framework.core.GameLoop.getInstance().getFontSet().getCurrentFont());

		// A counter such as "2/5" at the top right, built from the zero-based index.
		if (article != null)

			g2.drawAnchoredText("" + (index + 1) + "/" + article.getImageCount(),

					this.getScreenWidth(), 0, Graphics.TOP | Graphics.RIGHT);

		if (!zoomed && article != null) {

			// The clip window is one frame wide, and the strip is shifted so the wanted frame
			// lands inside it. The left marker shows frame 0 when an earlier picture exists and
			// frame 1 otherwise; the right marker shows frame 2 when a later picture exists and
			// frame 3 otherwise.
			final int iconWidth = navIcon.getWidth() / 4;

			g2.setClip(this.getScreenWidth() / 2 - iconWidth, this.getScreenHeight()

			- navIcon.getHeight() - 3, iconWidth, navIcon.getHeight());

			if (index > 0)

				g2.drawImage(navIcon, this.getScreenWidth() / 2 - iconWidth, this.getScreenHeight()

				- navIcon.getHeight() - 3, Graphics.TOP | Graphics.LEFT);

			else

				g2.drawImage(navIcon, this.getScreenWidth() / 2 - iconWidth - iconWidth, this.getScreenHeight()

				- navIcon.getHeight() - 3, Graphics.TOP | Graphics.LEFT);

			g2.setClip(this.getScreenWidth() / 2 + iconWidth, this.getScreenHeight()

			- navIcon.getHeight() - 3, iconWidth, navIcon.getHeight());

			if (index < article.getImageCount() - 1)

				g2.drawImage(navIcon, this.getScreenWidth() / 2 + iconWidth - iconWidth * 2, this.getScreenHeight()

				- navIcon.getHeight() - 3, Graphics.TOP | Graphics.LEFT);

			else

				g2.drawImage(navIcon, this.getScreenWidth() / 2 + iconWidth - iconWidth * 3, this.getScreenHeight()

				- navIcon.getHeight() - 3, Graphics.TOP | Graphics.LEFT);

		}

		if (this.loadScreen != null && this.loadScreen.isVisible()) {

			this.loadScreen.paint(g2, true);

		}

		if (hintTimer > 0) {

			g2.setClip(0, 0, this.screenWidth, this.screenHeight);

			if (loadingImage == null) {

				try {

					loadingImage = new org.talsavel.framework.core.ImageWrapper("/loadbg.png");

				} catch (final IOException e) {

					e.printStackTrace();

				}

			}

			// The hint bar sits one footer height above the footer, inset 5 pixels at each side.
			g2.drawTiledImage(loadingImage, 5, this.screenHeight

					- com.talsavel.mnews.UiConfig.footerHeight - com.talsavel.mnews.UiConfig.footerHeight

					- 5, this.screenWidth - 10,

					com.talsavel.mnews.UiConfig.footerHeight);

			g2.setColor(0x00ffffff);

			g2.setFont(org.talsavel.framework.core.GameLoop.getInstance().getFontSet().getCurrentFont());

			g2.drawText(hintText, 10, this.screenHeight

					- com.talsavel.mnews.UiConfig.footerHeight - com.talsavel.mnews.UiConfig.footerHeight);

		}

		if (arrowTimer > 0) {

			if (zoomLevel > 1) {

				g2.setClip(0, 0, this.screenWidth, this.screenHeight);

				int arrowSize = 16;

				if (arrowImage == null) {

					try {

						arrowImage = new org.talsavel.framework.core.ImageWrapper(

								"/arrow.png");

					} catch (final IOException e) {

						e.printStackTrace();

					}

				}

				// The arrow strip also holds four frames: left shows frame 2, top frame 3, right
				// frame 0 and bottom frame 1, each clipped to one arrowSize square.
				arrowSize = arrowImage.getWidth() / 4;

				// left-middle

				g2.setClip(0, this.getScreenHeight() / 2 - arrowSize

				/ 2, arrowSize, arrowSize);

				g2.drawImage(arrowImage, arrowSize * -2, this.getScreenHeight() / 2

						- arrowSize / 2, Graphics.TOP | Graphics.LEFT);

				// middle-top

				g2.setClip(this.getScreenWidth() / 2 - arrowSize

						/ 2, 0, arrowSize, arrowSize);

				g2.drawImage(arrowImage, this.getScreenWidth() / 2

						- arrowSize / 2 - arrowSize * 3, 0,

						Graphics.TOP | Graphics.LEFT);

				// right-middle

				g2.setClip(this.screenWidth - arrowSize, this.getScreenHeight() / 2

				- arrowSize / 2, arrowSize, arrowSize);

				g2.drawImage(arrowImage, this.screenWidth - arrowSize, this.getScreenHeight() / 2

						- arrowSize / 2, Graphics.TOP | Graphics.LEFT);

				// In full screen the bottom arrow sits at the screen edge; otherwise it sits just
				// above the footer.
				if (fullScreen) {

					// middle-bottom

					g2.setClip(this.getScreenWidth() / 2 - arrowSize

							/ 2, this.screenHeight - arrowSize,

							arrowSize, arrowSize);

					g2.drawImage(arrowImage, this.getScreenWidth() / 2

							- arrowSize / 2 - arrowSize,

							this.screenHeight - arrowSize, Graphics.TOP | Graphics.LEFT);

				} else {

					// middle-bottom

					g2.setClip(this.getScreenWidth() / 2 - arrowSize

							/ 2, this.screenHeight

							- com.talsavel.mnews.UiConfig.footerHeight - arrowSize,

							arrowSize, arrowSize);

					g2.drawImage(arrowImage, this.getScreenWidth() / 2

							- arrowSize / 2 - arrowSize,

							this.screenHeight - com.talsavel.mnews.UiConfig.footerHeight

									- arrowSize,

							Graphics.TOP | Graphics.LEFT);

				}

			}

		}

	}

	/**
	 * Back closes an open dialog; failing that it drops the zoom and re-centres the base picture;
	 * failing that it pops this screen.
	 */
	public final void onEvent(final EventMessage event) {

		if (event.getValue() instanceof LabelItem) {

			final LabelItem command = (LabelItem) event.getValue();

			if (command == BaseCanvas.backCommand) {

				if (this.dialogShown) {

					this.dialogShown = false;

					dialog = null;

					this.getSoftKeyMenu().setLeftCommand(null);

					this.getSoftKeyMenu().setRightCommand(

							BaseCanvas.backCommand);

				}

				else if (zoomLevel > 1) {

					zoomLevel = 1;

					zoomed = false;

					zoomImage = null;

					if (image != null) {

						imageWidth = image.getWidth();

						imageHeight = image.getHeight();

						scrollX = (screenWidth - imageWidth) / 2;

						scrollY = (screenHeight - imageHeight

						- com.talsavel.mnews.UiConfig.footerHeight) / 2;

					}

				} else {

					com.talsavel.mnews.ScreenManager.getInstance()

					.pop(true, 0);

				}

			} else if (command == downloadCommand) {

				// Asks for confirmation with the download price text; OK or Cancel then restore
				// the download and back soft keys.
				showDialog(com.talsavel.mnews.SettingsStore.getInstance().getDownloadPriceText(),

						BaseCanvas.okCommand,

						BaseCanvas.CANCEL_COMMAND);

			} else if (command == BaseCanvas.okCommand) {

				// send the download request by SMS

				getSoftKeyMenu().setLeftCommand(downloadCommand);

				getSoftKeyMenu().setRightCommand(BaseCanvas.backCommand);

				// The SMS body is the download price's description, a space and the article id,
				// sent to that price's number.
				sendSms(com.talsavel.mnews.SettingsStore.getInstance().getDownloadPrice()

						.getDescription()

						+ " " + article.getId(),

						com.talsavel.mnews.SettingsStore.getInstance()

						.getDownloadPrice()

						.getNumber(), -1);

			} else if (command == BaseCanvas.CANCEL_COMMAND) {

				getSoftKeyMenu().setLeftCommand(downloadCommand);

				getSoftKeyMenu().setRightCommand(BaseCanvas.backCommand);

			}

		}

	}

	/**
	 * Maps SMS states to dialogs. States -1 and 1 give a back command to dismiss the dialog, 0
	 * shows a dialog with no commands while sending, and other states change nothing.
	 */
	protected final void setSmsState(final int status) {

		switch (status) {

		case -1:

			showDialog("Kh\u00f4ng g\u1eedi \u0111\u01b0\u1ee3c tin nh\u1eafn, vui l\u00f2ng th\u1eed l\u1ea1i.",

					emptyCommand,

					BaseCanvas.backCommand);

			break;

		case 0:

			showDialog("\u0110ang g\u1eedi tin, vui l\u00f2ng ch\u1edd.",

					emptyCommand,

					emptyCommand);

			break;

		case 1:

			showDialog("B\u1ea1n \u0111\u00e3 g\u1eedi y\u00eau c\u1ea7u th\u00e0nh c\u00f4ng, vui l\u00f2ng ch\u1edd h\u1ec7 th\u1ed1ng tr\u1ea3 l\u1eddi.",

					emptyCommand,

					BaseCanvas.backCommand);

			break;

		default:

			break;

		}

	}

	public final void onKey(final int keyCode) {

		// While a load screen exists it takes every key; onNetworkResponse clears it, so keys are
		// blocked until the fetch answers.
		if (this.loadScreen != null) {

			this.loadScreen.handleKey(keyCode);

			return;

		}

		if (this.dialogShown && dialog != null) {

			dialog.onKey(keyCode);

			return;

		}

		if (zoomLevel > 1) {

			// Any key pressed while zoomed shows the pan arrows again.
			arrowTimer = 1000;

		}

		switch (keyCode) {

		// When zoomed, key -4 moves the picture right by 10, but scrollX never goes above 0. When
		// not zoomed, it steps back one picture and fetches it at level 1.
		case -4:

			if (zoomLevel > 1) {

				scrollX += 10;

				if (scrollX > 0)

					scrollX = 0;

			} else {

				if (index > 0) {

					index--;

					requestImage(1);

				}

			}

			break;

		// When zoomed, key -8 pans left by 10 while the right edge lies beyond the screen. With
		// width 720, a 240 screen and scrollX -470, 710 < 720 so scrollX moves to -480, and there
		// it stops. When not zoomed, the key steps to the next picture.
		case -8:

			if (zoomLevel > 1) {

				// don't go outside this screen

				if (-scrollX + screenWidth < imageWidth) {

					scrollX -= 10;

				}

			} else {

				if (article != null && index < article.getImageCount() - 1) {

					index++;

					requestImage(1);

				}

			}

			break;

		// Vertical panning works only after a zoomed picture has arrived. It stops at the top
		// edge, and at the bottom it uses the visible height, which excludes the footer unless in
		// full screen.
		case -1:

			if (!zoomed)

				return;

			scrollY += 10;

			if (scrollY > 0)

				scrollY = 0;

			break;

		case -2:

			if (!zoomed)

				return;

			if (fullScreen) {

				if (-scrollY + screenHeight < imageHeight) {

					scrollY -= 10;

				}

			} else {

				if (-scrollY + screenHeight

						- com.talsavel.mnews.UiConfig.footerHeight < imageHeight) {

					scrollY -= 10;

				}

			}

			break;

		// Both codes only leave full screen; they never enter it.
		case -64:

		case -32:

			// leave full screen

			if (fullScreen) {

				getSoftKeyMenu().setEnabled(true);

				fullScreen = !fullScreen;

			}

			break;

		case -1048576:

		case 74:

		case 106:

			// Each press raises the level by one up to MAX_ZOOM and hides the arrows until the new
			// picture arrives; no zoom happens while dialogShown is set.
			if (!dialogShown && zoomLevel < MAX_ZOOM) {

				// zoom

				zoomLevel++;

				arrowTimer = 0;

				requestImage(zoomLevel);

			}

			break;

		case -2097152:

		case 117:

		case 85:

			// Toggles full screen; the soft key menu stays disabled while it is on.
			fullScreen = !fullScreen;

			getSoftKeyMenu().setEnabled(!fullScreen);

			break;

		}

	}

	/**
	 * Shows a picture that is already loaded: resets index, zoom and scroll, then centres it. A
	 * 200x150 picture on a 240x320 screen with a 40 pixel footer lands at (20, 65).
	 */
	public final void loadArticle(final Article item,

			final org.talsavel.framework.core.ImageWrapper picture) {

		// button => download
		article = item;

		image = picture;

		index = 0;

		zoomLevel = 1;

		scrollX = 0;

		scrollY = 0;

		if (image != null) {

			imageWidth = image.getWidth();

			imageHeight = image.getHeight();

			scrollX = (screenWidth - imageWidth) / 2;

			scrollY = (screenHeight - imageHeight

			- com.talsavel.mnews.UiConfig.footerHeight)

			/ 2;

		}

		if (article != null)

			this.getSoftKeyMenu().setLeftCommand(

					downloadCommand);

		else

			this.getSoftKeyMenu().setLeftCommand(null);

	}

	/**
	 * The same reset without a picture, then a fetch of picture 0 at level 1; nothing is drawn
	 * until onNetworkResponse stores the result.
	 */
	public final void loadArticleAndFetch(final Article item) {

		// button => download
		article = item;

		image = null;

		index = 0;

		zoomLevel = 1;

		scrollX = 0;

		scrollY = 0;

		requestImage(zoomLevel);

		if (article != null)

			this.getSoftKeyMenu().setLeftCommand(

					downloadCommand);

		else

			this.getSoftKeyMenu().setLeftCommand(null);

	}

	// send a download request
	private void requestImage(final int zoom) {

		// Requests the current index at the given zoom, with each axis sized as (screen minus 20)
		// times zoom, so a 240x320 screen at level 2 asks for 440x600. The soft keys stay disabled
		// until onNetworkResponse enables them again.
		if (article == null)

			return;

		this.getSoftKeyMenu().setEnabled(false);

		final Hashtable params = new Hashtable();

		if (loadScreen == null)

			loadScreen = LoadScreen

			.getInstance(this);

		loadScreen.load(

				"img",

						"http://images.example/data3/getimage/"

						+ article.getId() + "/" + index

						+ "/" + (screenWidth - 20) * zoom

						+ "/" + (screenHeight - 20) * zoom

						+ "/" + zoom,

						"POST", true, true, params);

	}

	// hint for press key #
	public final void show() {

		// Each time the screen is shown, the key hint reappears for 3000 units of elapsed time.
		super.show();

		hintText = "# zoom, * full";

		hintTimer = 3 * 1000;

	}

	public final void update(final int elapsed) {

		super.update(elapsed);

		// The timers may drop below zero; only positive values are drawn.
		if (hintTimer > 0)

			hintTimer -= elapsed;

		if (arrowTimer > 0)

			arrowTimer -= elapsed;

	}

	/**
	 * Skips statuses 5 and 3 and any key other than "img". Otherwise it decodes the bytes as the
	 * zoom picture when the level is above 1, else as the base picture, and centres the result; a
	 * decode failure is printed and the previous picture stays.
	 */
	public final void onNetworkResponse(final String key, final int status, final byte[] data) {

		try {

			if (status != 5

					&& status != 3

					&& "img".equals(key)) {

				if (zoomLevel > 1) {

					zoomed = true;

					zoomImage = new org.talsavel.framework.core.ImageWrapper(

							data);

					imageWidth = zoomImage.getWidth();

					imageHeight = zoomImage.getHeight();

				} else {

					image = new org.talsavel.framework.core.ImageWrapper(

							data);

					imageWidth = image.getWidth();

					imageHeight = image.getHeight();

					zoomed = false;

				}

				scrollX = (screenWidth - imageWidth) / 2;

				scrollY = (screenHeight - imageHeight

				- com.talsavel.mnews.UiConfig.footerHeight)

				/ 2;

			}

		} catch (final Exception e) {

			e.printStackTrace();

		}

		// Cleared on every response, so keys reach the viewer again, and the soft keys come back
		// unless in full screen.
		loadScreen = null;

		super.onNetworkResponse(key, status, data);

		getSoftKeyMenu().setEnabled(!fullScreen);

	}

	/**
	 * Moves the picture by the pointer's change since the last event; no bounds are applied here,
	 * only on release.
	 */
	public final boolean onPointerDragged(final int x, final int y) {

		dragging = true;

		if (this.lastDragY > 0)

			scrollY += y - this.lastDragY;

		if (this.lastDragX > 0)

			scrollX += x - this.lastDragX;

		this.lastDragY = y;

		this.lastDragX = x;

		return true;

	}

	/**
	 * Starts a drag at the pressed point and returns false, so the press is not treated as
	 * consumed.
	 */
	public final boolean onPointerPressed(final int x, final int y) {

		this.lastDragY = y;

		this.lastDragX = x;

		dragging = false;

		return false;

	}

	public final boolean onPointerReleased(final int x, final int y) {

		if (dragging) {

			if (lastDragY > 0)

				scrollY += y - lastDragY;

			if (lastDragX > 0)

				scrollX += x - lastDragX;

		}

		this.lastDragY = 0;

		this.lastDragX = 0;

		// clamp the scroll position to the image
		if (scrollY > 0)

			scrollY = 0;

		else if (scrollY < 0) {

			// A picture shorter than the screen snaps back to the top. If the view ran past the
			// bottom, dY pulls it back: a picture 600 tall on a 320 screen with a 40 footer at
			// scrollY -400 gives dY -120 and scrollY -280, which puts the bottom edge at the
			// screen bottom.
			if (imageHeight < this.screenHeight)

				scrollY = 0;

			else if (-scrollY + this.screenHeight

					+ com.talsavel.mnews.UiConfig.footerHeight > imageHeight) {

				final int dY = imageHeight

				- (this.screenHeight - scrollY);

				scrollY -= dY;

			}

		}

		if (scrollX > 0)

			scrollX = 0;

		else if (scrollX < 0) {

			// The same rule across the screen: a narrower picture snaps to the left edge, and a
			// wider one stops with its right edge at the screen edge.
			if (imageWidth < this.screenWidth)

				scrollX = 0;

			else if (-scrollX + this.screenWidth > imageWidth) {

				final int dX = imageWidth

				- (this.screenWidth - scrollX);

				scrollX -= dX;

			}

		}

		// Returns true only when the gesture was a drag, so a plain tap stays unconsumed.
		if (dragging) {

			dragging = false;

			return true;

		} else {

			return false;

		}

	}

}
