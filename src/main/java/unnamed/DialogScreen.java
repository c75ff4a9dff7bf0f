package unnamed;

/**
 * The full content of an article: its title, provider line and text, under the catalog's name.
 */
public final class DialogScreen extends PanelScreen {

    public DialogScreen(int width, int height) {
        super(width, height);
    }

    public final void setContent(Catalog catalog, Article article, String content) {
        // Title, provider and content each start a line. A null catalog or article throws here.
        showPanel(catalog.getName(), "$" + article.getTitle() + "\n" + article.getProviderName() + "\n" + content);
    }
}
