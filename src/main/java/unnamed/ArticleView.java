package unnamed;

import java.util.Vector;

import com.talsavel.mnews.Layout;
import com.talsavel.mnews.ScreenManager;

import org.talsavel.framework.core.Config;
import org.talsavel.framework.core.Device;
import org.talsavel.framework.core.TextUtils;

/**
 * Lists the news items of a channel or of a category.
 */
public final class ArticleView extends BaseScreen {
	private Catalog article;

	public ArticleView(int width, int height) {
		super(width, height);
		getCommandBar().setLeftCommand(this.backCommand);
		getCommandBar().getMiddleCommand().setLabel("Chọn");
		getCommandBar().setRightCommand(BaseCanvas.exitCommand);
		getCommandBar().getIndicator().setVisible(true);
	}

	public final void refresh() {
		super.refresh();
	}

	public final void onResume() {
	}

	/**
	 * The list fills the area between the header and the footer.
	 */
	public final void loadChannel(String title) {
		this.list = new ScrollList(this);
		this.list
				.setBounds(0, Layout.headerHeight, Device.getInstance().getWidth(), Device.getInstance()
						.getHeight()
						- Layout.headerHeight - Layout.footerHeight);
		this.list.showSeparators(true);
		this.list.getStyle().setPadding(0, 1, 0, 0);

		Vector vector = ApiResponseHandler.getInstance().getNews(title);
		MenuStyle style = new MenuStyle();
		style.setTitleFont(Device.getInstance().getFonts().getTitleFont());
		style.setFont(Device.getInstance().getFonts().getTitleFont());
		style.setTextColor(16777215);
		style.setPadding(3, 0, 3, 3);
		style.setMargin(0, 2, 0, 2);
		style.setSpacing(20);
		style.setFocusable(false);
		style.setLocked(true);

		// Each item is wrapped in an Event with -1 and the shared locked, unfocusable style.
		for (int x = 0; x < vector.size(); x++) {
			this.list.addItem(new Event(vector.elementAt(x), -1, style));
		}

		invalidate();

		// Channel "2" gets the second title; every other channel gets the first.
		if (!title.equals("2"))
			setTitle("\u0110i\u1ec3m tin");
		else
			setTitle("Ảnh trong ngày");
	}

	/**
	 * Keeps the category so handleResponse and the detail screen can use it.
	 */
	public final void showCategory(Catalog article) {
		setTitle(article.getTitle());
		this.article = article;
		this.list = new ScrollList(this);
		this.list
				.setBounds(0, Layout.headerHeight, Device.getInstance().getWidth(), Device.getInstance()
						.getHeight()
						- Layout.headerHeight - Layout.footerHeight);
		this.list.showSeparators(true);
		this.list.getStyle().setPadding(0, 1, 0, 0);

		Vector vector = ApiResponseHandler.getInstance().getNews(
				article.getId());
		MenuStyle style = new MenuStyle();
		style.setTitleFont(Device.getInstance().getFonts().getBaseFont());
		style.setFont(Device.getInstance().getFonts().getBaseFont());
		style.setTextColor(16777215);
		style.setPadding(3, 3, 3, 3);
		style.setMargin(0, 0, 0, 0);
		style.setSpacing(20);
		style.setFocusable(false);
		style.setLocked(true);

		for (int x = 0; x < vector.size(); x++) {
			this.list.addItem(new Event(vector.elementAt(x), -1, style));
		}

		invalidate();
	}

	public final void handleEvent(EventMessage message) {
		System.out.println(message.getValue());
		Object value = message.getValue();

		if ((value instanceof Event)) {
			// Event data must be an Article, or this cast throws.
			Article article = (Article) ((Event) value).getData();

			if (article.isNews()) {
				NewsScreen screen = new NewsScreen(Device.getInstance().getWidth(), Device
						.getInstance().getHeight());
				screen.loadNews((Article) ((Event) value).getData());
				ScreenManager.getInstance().showScreen(screen, 1);
			} else if (article.isImage()) {
				ImageViewer image = ScreenManager.getInstance().getImageViewer();
				image.loadArticleAndFetch(article);
				ScreenManager.getInstance().showScreen(image, 1);
				return;
			} else {
				ArticleDetailScreen screen = ScreenManager.getInstance()
						.getArticleDetailScreen();
				screen.showArticle(this.article, (Article) ((Event) value)
						.getData());
				ScreenManager.getInstance().showScreen(screen, 1);
			}
		} else if ((message.getValue() instanceof LabelItem)) {
			LabelItem item = (LabelItem) message.getValue();

			// Exit closes an open sub-screen; otherwise it goes back.
			if (item == BaseCanvas.exitCommand) {
				if (this.active) {
					closeSubScreen();
					getCommandBar().setLeftCommand(this.backCommand);
				} else {
					ScreenManager.getInstance().goBack(false, 0);
					return;
				}
			} else if (item == this.backCommand)
				this.list.handleKey(-16);
		}
	}

	public final void handleKey(int code) 
	{
		if ((this.active) && (this.subScreen != null)) 
		{
			// While a sub-screen is active, key -16 is reposted as -32 instead of being passed on.
			if (code == -16) 
			{
				Device.getInstance().postKeyEvent(-32);
				return;
			}
			this.subScreen.keyPressed(code);
		} 
		else if ((this.popup != null) && (this.popup.isShowing())) 
		{
			this.popup.keyPressed(code);
		} 
		else if (code == -2097152) 
		{
			// Key -2097152 toggles debug mode.
			Config.debugMode = !Config.debugMode;
			invalidate();
		} 
		else 
		{
			super.handleKey(code);
		}
	}

	public final void handleResponse(String requestName, int code, byte[] message) 
	{
		switch (code) 
		{
		case 3:
		case 5:
			System.out.println("I'm hereeeee CANCELED");
			break;
		case 4:
			showMessage(TextUtils.getText("NET_ERROR"),
					this.errorStatus, BaseCanvas.exitCommand);
			break;
		case 7:
			try {
				// Only CHANNEL results are stored. Other names return before the popup and command
				// bar are reset.
				if (!"CHANNEL".equals(requestName))
					return;

				ApiResponseHandler.getInstance().storeNews(message,
						this.article.getId());
				showCategory(this.article);
			} catch (Exception ex) 
			{
			}
			super.handleResponse(requestName, code, message);
			break;
		}

		this.popup = null;
		getCommandBar().setEnabled(true);
	}

	/**
	 * direction is used as an item index: 0 or less selects the first item, size or more selects
	 * the last.
	 */
	public final void moveSelection(int direction) 
	{
		ScrollList scrollList = this.list;
		int index = direction;
		if (index <= 0) 
		{
			scrollList.selected = (Event) scrollList.items.getFirst();
		} 
		else if (index < scrollList.items.size()) 
		{
			int i = 0;
			ListNode currentLabel = scrollList.items.getFirst();
			
			while (currentLabel != null) 
			{
				
				if (i == index) 
				{
					scrollList.selected = (Event) currentLabel;
					break;
				}
				i++;
			
				currentLabel = currentLabel.getNext();
			}
		} 
		else 
		{
			scrollList.selected = (Event) scrollList.items.getLast();
		}
		
		if (scrollList.selected != null)
			scrollList.selected.focus();
		
		scrollList.reset();
	}
}
