/*
 * Walks the news screens: the catalog list from main menu item 0, a catalog's article list, the
 * detail screen where left and right step through the catalog, and the full text fetched by
 * getcontent. The helpers press keys and wait for screen classes, and each test goes back to the
 * main menu so the next one starts from the same place. Other cases check that a catalog's news
 * load once and stay cached until the catalog list is built again, and that an unpaid account gets
 * a renewal prompt instead of a content request.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.talsavel.mnews.Host;
import com.talsavel.mnews.SettingsStore;
import java.util.Vector;
import org.junit.BeforeClass;
import org.junit.Test;

/** Reading the news, from the catalog list to the full text and back. */
public class NewsTest {
    /**
     * Titles of the first two articles of catalog 101; the detail panel text starts with them.
     */
    private static final String T1011 = "Hà Nội mở thêm ba tuyến xe buýt điện";
    private static final String T1012 = "Mưa lớn ở miền Trung, nhiều tuyến đường ngập";

    @BeforeClass
    public static void boot() throws Exception {
        Host.bootWithStandIns();
    }

    /** Opens the news catalog list from the main menu. */
    private static CategoryScreen catalogs() throws Exception {
        Host.openMenuItem(0);
        Host.waitFor(Host.screenIs(CategoryScreen.class), 10000);
        return (CategoryScreen) Host.current();
    }

    /** Moves the catalog list's selection to catalog id and presses fire. */
    private static void fire(CategoryScreen screen, String id) throws Exception {
        // Presses up at most four times, the number of catalogs, so an id that is not found cannot
        // loop forever; fire then acts on whatever row is selected.
        for (int i = 0; i < 4 && !id.equals(((Catalog) screen.list.selected.getValue()).getId()); i++) {
            Host.key(Host.UP);
        }
        Host.key(Host.FIRE);
    }

    /**
     * Goes back with the right soft key and returns the current screen once it is of class to.
     */
    private static BaseCanvas back(Class to) throws Exception {
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(Host.screenIs(to), 3000);
        return (BaseCanvas) Host.current();
    }

    /**
     * Opens the catalog, then presses fire on the article list to reach the detail screen of the
     * row selected when the list opens.
     */
    private static ArticleDetailScreen firstArticle(CategoryScreen screen, String catalog) throws Exception {
        fire(screen, catalog);
        Host.waitFor(Host.screenIs(ArticleView.class), 5000);
        Host.key(Host.FIRE);
        Host.waitFor(Host.screenIs(ArticleDetailScreen.class), 3000);
        return (ArticleDetailScreen) Host.current();
    }

    @Test
    public void readsAnArticleFromCatalogToFullTextAndBack() throws Exception {
        CategoryScreen screen = catalogs();
        assertEquals("Tin tức", screen.getTitle());
        assertEquals(4, screen.list.items.size());
        fire(screen, "101");
        Host.waitFor(Host.screenIs(ArticleView.class), 5000);
        ArticleView view = (ArticleView) Host.current();
        assertEquals("Thời sự", view.getTitle());
        assertEquals(5, view.list.items.size());
        Host.key(Host.FIRE);
        Host.waitFor(Host.screenIs(ArticleDetailScreen.class), 3000);
        ArticleDetailScreen detail = (ArticleDetailScreen) Host.current();
        assertEquals("Thời sự", detail.getTitle());
        // Title, source, time and body all come out as one space-joined string.
        assertEquals(T1011 + " Báo Mẫu - 12/05/2024 07:30 Thành phố đưa vào khai thác ba tuyến xe buýt điện mới từ"
                + " đầu tuần. Mỗi tuyến có 20 xe, chạy từ 5 giờ sáng đến 22 giờ. Giá vé giữ nguyên 7.000 đồng mỗi lượt.",
                Peek.text(detail.getPanel()));
        Host.key(Host.RIGHT); // the next item of the same catalog
        assertTrue(Peek.text(detail.getPanel()).startsWith(T1012 + " Tin Nhanh - 12/05/2024 08:15 Mưa kéo dài"));

        // With the account paid at the service and status 0 locally, the left soft key fetches the
        // full text instead of showing the renewal prompt.
        Host.news.setPaid(SettingsStore.getInstance().getAccount());
        SettingsStore.getInstance().setStatus("0"); // as after a renewal
        assertEquals("Chi tiết", detail.getSoftKeyMenu().getLeftCommand().toString());
        Host.key(Host.SOFT_LEFT);
        Host.waitFor(Host.screenIs(DialogScreen.class), 5000);
        DialogScreen content = (DialogScreen) Host.current();
        // The full text is requested once, for 1012, the article shown after the right key.
        assertEquals(1, Host.requests("getcontent/1012"));
        assertEquals("Thời sự", content.getTitle());
        String text = Peek.text(content.getPanel());
        assertTrue(text, text.startsWith(T1012 + " Tin Nhanh - 12/05/2024 08:15 Mưa kéo dài từ đêm qua"));
        assertTrue(text, text.contains(" Các trường học ở vùng ngập đã cho học sinh nghỉ một ngày để đảm bảo an toàn. "));
        assertTrue(text, text.endsWith(" Theo Tin Nhanh, 12/05/2024 08:15."));

        // Clear closes the content dialog and returns to the same detail screen object.
        Host.key(Host.CLEAR);
        Host.waitFor(Host.screenIs(ArticleDetailScreen.class), 3000);
        assertSame(detail, Host.current());
        back(ArticleView.class);
        assertEquals("1012", ((Article) view.list.selected.getValue()).getId()); // the row last read
        assertSame(screen, back(CategoryScreen.class));
        back(MainMenuScreen.class);
    }

    @Test
    public void leftAndRightStopAtTheEndsOfTheCatalog() throws Exception {
        ArticleDetailScreen detail = firstArticle(catalogs(), "103");
        // The detail screen steps through this cached news vector of the catalog.
        Vector news = ApiResponseHandler.getInstance().getNews("103");
        String first = Peek.text(detail.getPanel());
        Host.key(Host.LEFT); // on the first item: nothing
        assertEquals(0, detail.articleIndex);
        assertEquals(first, Peek.text(detail.getPanel()));
        // Each right press moves one position and shows that exact element of the vector.
        for (int i = 1; i < news.size(); i++) {
            Host.key(Host.RIGHT);
            assertEquals(i, detail.articleIndex); // the index is the position in the catalog's news
            assertSame(news.elementAt(i), detail.article);
        }
        Host.key(Host.RIGHT); // on the last item: nothing
        assertEquals(news.size() - 1, detail.articleIndex);
        assertEquals("1035", detail.article.getId());
        assertTrue(Peek.text(detail.getPanel()).startsWith("Doanh nghiệp nhỏ được hỗ trợ chuyển đổi số"));
        back(ArticleView.class);
        back(CategoryScreen.class);
        back(MainMenuScreen.class);
    }

    @Test
    public void newsOfACatalogLoadOnceUntilTheCatalogListIsBuiltAgain() throws Exception {
        CategoryScreen screen = catalogs();
        // The request count before this load is the base, because catalog 102 may already have
        // been loaded.
        int loads = Host.requests("getnews/102");
        fire(screen, "102");
        Host.waitFor(Host.screenIs(ArticleView.class), 5000);
        assertEquals(loads + 1, Host.requests("getnews/102"));
        back(CategoryScreen.class);
        fire(screen, "102"); // from the cache
        Host.waitFor(Host.screenIs(ArticleView.class), 3000);
        assertEquals("Thể thao", ((ArticleView) Host.current()).getTitle());
        assertEquals(loads + 1, Host.requests("getnews/102"));
        back(CategoryScreen.class);
        back(MainMenuScreen.class);

        // Building the catalog list again empties the cache, so the next fire on 102 sends a
        // second getnews request.
        catalogs(); // loadCategory again: the cache is cleared
        assertNull(ApiResponseHandler.getInstance().getNews("102"));
        fire(screen, "102");
        Host.waitFor(Host.screenIs(ArticleView.class), 5000);
        assertEquals(loads + 2, Host.requests("getnews/102"));
        back(CategoryScreen.class);
        back(MainMenuScreen.class);
    }

    @Test
    public void unpaidAccountGetsTheRenewalPromptForTheFullText() throws Exception {
        CategoryScreen screen = catalogs();
        // Status 2 set locally is enough to block the full text, while the article list and detail
        // of catalog 101 still open.
        SettingsStore.getInstance().setStatus("2"); // unpaid, as getmessage says
        ArticleDetailScreen detail = firstArticle(screen, "101"); // a free catalog opens
        int contents = Host.requests("getcontent");
        Host.key(Host.SOFT_LEFT);
        Host.waitFor(() -> detail.dialogShown, 3000);
        assertEquals("Gia Hạn", detail.getSoftKeyMenu().getLeftCommand().toString());
        assertSame(BaseCanvas.backCommand, detail.getSoftKeyMenu().getRightCommand());
        assertTrue(Peek.text(detail.dialog).contains("chưa thanh toán, đã hết hạn"));
        assertNull(detail.loadScreen);
        assertSame(detail, Host.current());
        // The prompt needs no request: the getcontent count is unchanged.
        assertEquals(contents, Host.requests("getcontent"));
        Host.key(Host.SOFT_RIGHT); // closes the prompt
        // Closing the prompt puts the full-text command back on the left key.
        assertEquals("Chi tiết", detail.getSoftKeyMenu().getLeftCommand().toString());
        back(ArticleView.class);
        back(CategoryScreen.class);
        back(MainMenuScreen.class);
    }
}
