/*
 * Feeds hand-built XML documents straight into the shared ApiResponseHandler and reads back what
 * it stored, either in the handler or in SettingsStore. Catalogs are kept per service index and
 * news per channel id, with a new list replacing the old one. Content and getid replies are stored
 * as text and account ids, and message documents set prices, account status, texts and links and
 * add notices to ServerMessage's list. Helpers build catalog, item and notice elements so each
 * test spells out only the fields it checks. State is shared across tests, so message counts are
 * measured from a size taken beforehand.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import com.talsavel.mnews.Host;
import com.talsavel.mnews.SettingsStore;

/**
 * ApiResponseHandler on documents shaped as stubs.NewsService writes them.
 */
public class ServiceXmlTest {
    private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
    private final ApiResponseHandler handler = ApiResponseHandler.getInstance();
    private final SettingsStore store = SettingsStore.getInstance();

    @BeforeClass
    public static void boot() throws Exception {
        Host.boot("127.0.0.1:1");
    }

    /**
     * Encodes as UTF-8, matching the XML declaration, so the Vietnamese text reaches the parser
     * intact.
     */
    private static byte[] utf8(String text) throws Exception {
        return text.getBytes("UTF-8");
    }

    /**
     * p is written as given; the first test shows "1" read as premium and "0" as not.
     */
    private static String catalog(String id, String name, String p) {
        return "<catalog><id>" + id + "</id><name>" + name + "</name><p>" + p + "</p></catalog>";
    }

    /**
     * audio is raw XML, so a test can pass an audio child or leave it out with ""; the description
     * is always built from the id.
     */
    private static String item(String id, String title, String nimage, String audio) {
        return "\n<item><id>" + id + "</id><title>" + title + "</title><des>Tóm tắt " + id + "</des><nimage>" + nimage
                + "</nimage><pname>Báo Mẫu - 12/05/2024 06:00</pname>" + audio + "</item>";
    }

    private static byte[] messages(String body) throws Exception {
        return utf8(XML + "<messages>\n" + body + "</messages>");
    }

    /**
     * Builds a message whose body holds only a notice carrying notify text and a link.
     */
    private static String notice(int type, String notify, String waplink) {
        return "<message type=\"" + type + "\"><body textstr=\"\"><notice notify=\"" + notify + "\" waplink=\"" + waplink
                + "\"/></body></message>\n";
    }

    @Test
    public void catalogsAreKeptPerServiceWithThePremiumFlag() throws Exception {
        // Service 0 gets two catalogs and service 2 one; service 1, never stored, reads back as
        // null rather than an empty list.
        handler.storeCatalogs(utf8(XML + "<catalogs>" + catalog("101", "Thời sự", "0")
                + catalog("104", "Giải trí VIP", "1") + "</catalogs>"), 0);
        handler.storeCatalogs(utf8(XML + "<catalogs>" + catalog("201", "Ảnh trong ngày", "0") + "</catalogs>"), 2);
        Vector news = handler.getCatalogs(0);
        assertEquals(2, news.size());
        Catalog free = (Catalog) news.elementAt(0), premium = (Catalog) news.elementAt(1);
        assertEquals("101|Thời sự|false", free.getId() + "|" + free.getName() + "|" + free.isPremium());
        assertEquals("104|Giải trí VIP|true", premium.getId() + "|" + premium.getName() + "|" + premium.isPremium());
        assertEquals("201", ((Catalog) handler.getCatalogs(2).elementAt(0)).getId());
        assertNull(handler.getCatalogs(1));
    }

    @Test
    public void newsAreKeptPerChannelWithAudioAndChannelTwoFlags() throws Exception {
        // The escaped ampersand in the title comes back decoded; the third item has no audio
        // element at all.
        handler.storeNews(utf8(XML + "<news>" + item("1101", "Điểm tin &amp; thời tiết", "3", "<audio>1</audio>")
                + item("1104", "Điểm tin trưa", "0", "<audio>0</audio>") + item("1105", "Không có tiếng", "1", "")
                + "\n</news>"), "1");
        // Channel 2 is stored apart from channel 1, and its article reports isInChannelTwo.
        handler.storeNews(utf8(XML + "<news>" + item("2011", "Album", "3", "<audio>0</audio>") + "\n</news>"), "2");
        Vector one = handler.getNews("1");
        assertEquals(3, one.size());
        Article audio = (Article) one.elementAt(0);
        assertEquals("1101|Điểm tin & thời tiết|Tóm tắt 1101|3|Báo Mẫu - 12/05/2024 06:00", audio.getId() + "|"
                + audio.getTitle() + "|" + audio.getDescription() + "|" + audio.getImageCount() + "|"
                + audio.getProviderName());
        assertTrue(audio.hasAudio());
        assertFalse(audio.isInChannelTwo());
        assertFalse(((Article) one.elementAt(1)).hasAudio());
        assertFalse("no <audio> child", ((Article) one.elementAt(2)).hasAudio());
        assertTrue(((Article) handler.getNews("2").elementAt(0)).isInChannelTwo());

        // Storing channel 1 again replaces its three articles with one and leaves channel 2 alone.
        handler.storeNews(utf8(XML + "<news>" + item("1104", "Điểm tin trưa", "0", "<audio>0</audio>") + "\n</news>"), "1");
        assertEquals("a new list replaces the channel's", 1, handler.getNews("1").size());
        assertEquals(1, handler.getNews("2").size());
    }

    @Test
    public void contentTextAndRegisteredIdsAreStored() throws Exception {
        // Entities are decoded and newlines are kept in the stored content.
        handler.storeContent(utf8(XML + "<content>Đoạn một &amp; &lt;hai&gt;\nĐoạn ba\nTheo Báo Mẫu, 12/05/2024 07:30.</content>"));
        assertEquals("Đoạn một & <hai>\nĐoạn ba\nTheo Báo Mẫu, 12/05/2024 07:30.", handler.getContent());

        // The static handler writes id to the account and rid to the secret in SettingsStore.
        ApiResponseHandler.handleGetId(utf8(XML + "<getid id=\"C1001\" rid=\"12345678\"/>"));
        assertEquals("C1001", store.getAccount());
        assertEquals("12345678", store.getSecret());
    }

    @Test
    public void serviceMessagesSetPricesAccountTextsAndNotices() throws Exception {
        // ServerMessage's list is shared across tests, so only the entries added after this size
        // are compared.
        int before = ServerMessage.getMessages().size();
        assertFalse(store.isRegistered());
        String status = "Tài khoản C1001: thuê bao tin tức, chưa thanh toán, đã hết hạn. Gia hạn 1.000đ/ngày. Soạn MN GH C1001 gửi 8x85.";
        // Types 3 and 7 set the news-pack and download prices, 5 sets the account notify text,
        // token and status (from expired), and 4 and 8 both write the account info, with the later
        // one kept. Type 10 stores the wap link and adds a notice.
        ApiResponseHandler.handleMessages(messages("<message type=\"3\"><body textstr=\"Gói tin tức\"><price number=\"8x85\" "
                + "price=\"1000\" notify=\"Gói tin tức 1.000đ/ngày. Soạn MN TT gửi 8x85\" syntax=\"MN TT\"/></body></message>\n"
                + "<message type=\"7\"><body textstr=\"Tải ảnh\"><price number=\"8x86\" price=\"500\" notify=\"Tải ảnh "
                + "500đ/ảnh. Soạn MN ANH &lt;mã ảnh&gt; gửi 8x86\" syntax=\"MN ANH\"/></body></message>\n"
                + "<message type=\"5\"><body textstr=\"Tài khoản\"><account notify=\"" + status + "\" type=\"1\" "
                + "token=\"f3a9c2\" expired=\"2\"/></body></message>\n"
                + "<message type=\"4\"><body textstr=\"Mã thuê bao: C1001\"/></message>\n"
                + "<message type=\"8\"><body textstr=\"Nạp tiền: soạn MN NAP gửi 8x85\"/></message>\n"
                + notice(10, "Bản mới 3.1", "http://wap.news.example/tai")));

        PriceInfo daily = store.getNewsPackPrice(), picture = store.getDownloadPrice();
        assertEquals("8x85|MN TT|Gói tin tức 1.000đ/ngày. Soạn MN TT gửi 8x85",
                daily.getNumber() + "|" + daily.getDescription() + "|" + daily.getNotify());
        assertEquals("8x86|MN ANH", picture.getNumber() + "|" + picture.getDescription());
        assertEquals("Tải ảnh 500đ/ảnh. Soạn MN ANH <mã ảnh> gửi 8x86", store.getDownloadPriceText());
        assertEquals(status, store.getNotifyMessage());
        assertTrue(store.isRegistered());
        assertEquals("f3a9c2", store.getToken());
        assertEquals(2, store.getStatus());
        assertEquals("Nạp tiền: soạn MN NAP gửi 8x85", store.getAccountInfo());
        assertEquals("http://wap.news.example/tai", store.getWapLink());
        // This batch added exactly one entry: the type 10 notice, as its type and notify text.
        assertEquals("[[10; Bản mới 3.1]]", ServerMessage.getMessages().subList(before, before + 1).toString());

        // Type 4 alone now rewrites the account info, 9 sets the alternate link, and 6 adds a
        // notice without its notify text.
        ApiResponseHandler.handleMessages(messages("<message type=\"4\"><body textstr=\"Mã thuê bao: C1002\"/></message>\n"
                + notice(9, "Khuyến mãi", "http://wap.news.example/km") + notice(6, "Khác", "http://wap.news.example/k")));
        assertEquals("Mã thuê bao: C1002", store.getAccountInfo());
        assertEquals("http://wap.news.example/km", store.getAltWapLink());
        assertEquals("[[10; Bản mới 3.1], [9; Khuyến mãi], [6; ]]",
                ServerMessage.getMessages().subList(before, ServerMessage.getMessages().size()).toString());
    }

    @Test
    public void accountMessageWithoutTokenOrChildKeepsWhatItCan() throws Exception {
        // With no token attribute the token reads "unset", while the status and notify text still
        // come from expired and notify.
        ApiResponseHandler.handleMessages(messages("<message type=\"5\"><body textstr=\"Tài khoản\"><account "
                + "notify=\"Đang hoạt động.\" expired=\"1\"/></body></message>\n"));
        assertEquals("unset", store.getToken());
        assertEquals(1, store.getStatus());
        assertEquals("Đang hoạt động.", store.getNotifyMessage());

        int before = ServerMessage.getMessages().size();
        // A type 5 message with no account child changes none of these values and adds no notice.
        ApiResponseHandler.handleMessages(messages("<message type=\"5\"><body textstr=\"Tài khoản\"/></message>\n"));
        assertEquals("unset", store.getToken());
        assertEquals(1, store.getStatus());
        assertEquals("Đang hoạt động.", store.getNotifyMessage());
        assertEquals(before, ServerMessage.getMessages().size());
    }
}
