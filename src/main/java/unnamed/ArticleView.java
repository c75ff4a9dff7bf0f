/*
 * Builds a scrolling list of article labels from news that ApiResponseHandler already holds, for
 * either a channel id or a category, and sends a chosen article to one of three screens pushed on
 * ScreenManager. Soft keys give back and exit; exit first closes an open dialog, otherwise pops
 * this screen. A network response named "CHANNEL" with code 7 stores the received bytes under the
 * kept category's id and rebuilds the list through showCategory, so showCategory must have run
 * first to set that category.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.talsavel.mnews.UiConfig;
import com.talsavel.mnews.ScreenManager;

import org.talsavel.framework.core.GameLoop;
import org.talsavel.framework.core.TextResources;

public final class ArticleView extends BaseCanvas {
	/**
	 * Null until showCategory runs; loadChannel leaves it as it was, so the detail screen then
	 * gets the last category shown, or null.
	 */
	private Catalog catalog;

	public ArticleView(int width, int height) {
		super(width, height);
		// The left soft key is this screen's back command and the right one is the shared exit
		// command; the soft-key bar is drawn transparent.
		getSoftKeyMenu().setLeftCommand(this.backCommand);
		getSoftKeyMenu().setRightCommand(BaseCanvas.exitCommand);
		getSoftKeyMenu().getStyle().setTransparent(true);
	}

	public final void refresh() {
		super.refresh();
	}

	public final void resume() {
	}

	public final void loadChannel(String channelId) {
		// Each call replaces the list. Its height is the viewport minus header and footer: a
		// 320-pixel viewport with a 30-pixel header and footer gives 260.
		this.list = new ScrollList(this);
		this.list
				.setBounds(0, UiConfig.headerHeight, GameLoop.getInstance().getViewportWidth(), GameLoop.getInstance().getViewportHeight()
						- UiConfig.headerHeight - UiConfig.footerHeight);
		this.list.showSeparators(true);
		this.list.getStyle().setPadding(0, 1, 0, 0);

		// No request is made here; the list shows whatever ApiResponseHandler has stored for this
		// id.
		Vector vector = ApiResponseHandler.getInstance().getNews(channelId);
		// One style object serves every label. This one uses the title font, while showCategory
		// uses the base font, even padding and no margin.
		ItemStyle style = new ItemStyle();
		style.setTitleFont(GameLoop.getInstance().getFontSet().getTitleFont());
		style.setFont(GameLoop.getInstance().getFontSet().getTitleFont());
		style.setTextColor(16777215);
		style.setPadding(3, 0, 3, 3);
		style.setMargin(0, 2, 0, 2);
		style.setAnchor(Graphics.TOP | Graphics.LEFT);
		style.setTransparent(false);
		style.setLocked(true);

		// Each item is wrapped in a Label with -1 and the shared locked, opaque style.
		for (int x = 0; x < vector.size(); x++) {
			this.list.addItem(new Label(vector.elementAt(x), -1, style));
		}

		// Refresh runs after the items are added, so it sees the full list.
		refresh();

		// channelId must not be null, because equals is called on it; only channel "2" gets the
		// second title.
		if (!channelId.equals("2"))
			setTitle("\u0110i\u1ec3m tin");
		else
			setTitle("Ảnh trong ngày");
	}

	/**
	 * Keeps the category so onNetworkResponse and the detail screen can use it.
	 */
	public final void showCategory(Catalog catalog) {
		// Same list building as loadChannel, but the title comes from the catalog and the catalog
		// is kept.
		setTitle(catalog.getName());
		this.catalog = catalog;
		this.list = new ScrollList(this);
		this.list
				.setBounds(0, UiConfig.headerHeight, GameLoop.getInstance().getViewportWidth(), GameLoop.getInstance().getViewportHeight()
						- UiConfig.headerHeight - UiConfig.footerHeight);
		this.list.showSeparators(true);
		this.list.getStyle().setPadding(0, 1, 0, 0);

		Vector vector = ApiResponseHandler.getInstance().getNews(
				catalog.getId());
		ItemStyle style = new ItemStyle();
		style.setTitleFont(GameLoop.getInstance().getFontSet().getBaseFont());
		style.setFont(GameLoop.getInstance().getFontSet().getBaseFont());
		style.setTextColor(16777215);
		style.setPadding(3, 3, 3, 3);
		style.setMargin(0, 0, 0, 0);
		style.setAnchor(Graphics.TOP | Graphics.LEFT);
		style.setTransparent(false);
		style.setLocked(true);

		for (int x = 0; x < vector.size(); x++) {
			this.list.addItem(new Label(vector.elementAt(x), -1, style));
		}

		refresh();
	}

	/**
	 * Values are either list labels, whose value is cast to Article, or soft-key LabelItems; any
	 * other value is only printed. Audio is checked first, so an audio article in channel two
	 * opens NewsScreen, not the image viewer.
	 */
	public final void onEvent(EventMessage message) {
		System.out.println(message.getValue());
		Object value = message.getValue();

		if ((value instanceof Label)) {
			Article article = (Article) ((Label) value).getValue();

			if (article.hasAudio()) {
				NewsScreen screen = new NewsScreen(GameLoop.getInstance().getViewportWidth(), GameLoop
						.getInstance().getViewportHeight());
				screen.loadNews((Article) ((Label) value).getValue());
				ScreenManager.getInstance().push(screen, 1);
			} else if (article.isInChannelTwo()) {
				ImageViewer image = ScreenManager.getInstance().getImageViewer();
				image.loadArticleAndFetch(article);
				ScreenManager.getInstance().push(image, 1);
				return;
			} else {
				ArticleDetailScreen screen = ScreenManager.getInstance()
						.getArticleDetailScreen();
				screen.showArticle(this.catalog, (Article) ((Label) value)
						.getValue());
				ScreenManager.getInstance().push(screen, 1);
			}
		} else if ((message.getValue() instanceof LabelItem)) {
			LabelItem item = (LabelItem) message.getValue();

			// Exit closes an open dialog and makes back the left command again; with no dialog
			// open, it pops this screen. The back command forwards key -16 to the list.
			if (item == BaseCanvas.exitCommand) {
				if (this.dialogShown) {
					closeDialog();
					getSoftKeyMenu().setLeftCommand(this.backCommand);
				} else {
					ScreenManager.getInstance().pop(false, 0);
					return;
				}
			} else if (item == this.backCommand)
				this.list.handleKey(-16);
		}
	}

	public final void onKey(int code) 
	{
		// Keys go to the first match: an open dialog, then a visible load screen, then the bar
		// toggle key, then the base class. Inside a dialog, -16 is not passed on but queued again
		// as -32.
		if ((this.dialogShown) && (this.dialog != null)) 
		{
			if (code == -16) 
			{
				GameLoop.getInstance().queueKeyPress(-32);
				return;
			}
			this.dialog.onKey(code);
		} 
		else if ((this.loadScreen != null) && (this.loadScreen.isVisible())) 
		{
			this.loadScreen.handleKey(code);
		} 
		else if (code == -2097152) 
		{
			// Key -2097152 (*) hides or shows the bars.
			barsShown = !barsShown;
			refresh();
		} 
		else 
		{
			super.onKey(code);
		}
	}

	public final void onNetworkResponse(String requestName, int code, byte[] message) 
	{
		// Codes 3 and 5 only log, 4 shows the network error dialog with retry and exit, and 7
		// rebuilds the list; any other code only reaches the reset at the end.
		switch (code) 
		{
		case 3:
		case 5:
			System.out.println("I'm hereeeee CANCELED");
			break;
		case 4:
			showDialog(TextResources.get("NET_ERROR"),
					this.retryCommand, BaseCanvas.exitCommand);
			break;
		case 7:
			try {
				// A code 7 response for any other request name returns here, before the base
				// handler and the reset below run.
				if (!"CHANNEL".equals(requestName))
					return;

				// Any exception while storing or rebuilding is dropped, and the base handler still
				// runs.
				ApiResponseHandler.getInstance().storeNews(message,
						this.catalog.getId());
				showCategory(this.catalog);
			} catch (Exception ex) 
			{
			}
			super.onNetworkResponse(requestName, code, message);
			break;
		}

		// Every path except the early return above drops the load screen and re-enables the soft
		// keys.
		this.loadScreen = null;
		getSoftKeyMenu().setEnabled(true);
	}

	/**
	 * Selects the item at index: 0 or less selects the first item, size or more selects the last.
	 */
	public final void moveSelection(int index) 
	{
		// Middle indexes walk the linked nodes from the first one, counting from 0, so index 2
		// selects the third label. After selecting, the new item gets focus and the list is reset.
		if (index <= 0) 
		{
			this.list.selected = (Label) this.list.items.getFirst();
		} 
		else if (index < this.list.items.size()) 
		{
			int i = 0;
			ListNode currentLabel = this.list.items.getFirst();
			
			while (currentLabel != null) 
			{
				
				if (i == index) 
				{
					this.list.selected = (Label) currentLabel;
					break;
				}
				i++;
			
				currentLabel = currentLabel.getNext();
			}
		} 
		else 
		{
			this.list.selected = (Label) this.list.items.getLast();
		}
		
		if (this.list.selected != null)
			this.list.selected.onFocus();
		
		this.list.reset();
	}
}
