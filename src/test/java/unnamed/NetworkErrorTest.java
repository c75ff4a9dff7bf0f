/*
 * Both failures run on the same menu screen. The helper checks the end state they share: the
 * network status on the load bar, the error dialog with retry and back commands, unlocked soft
 * keys, no load screen and the menu still current.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.talsavel.mnews.Host;
import com.talsavel.mnews.SettingsStore;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.talsavel.framework.core.TextResources;

/**
 * The error path of a load: the service rejecting a request, then the proxy refusing the
 * connection; each ends in the download error dialog whose retry command loads again.
 */
public class NetworkErrorTest {
    @BeforeClass
    public static void boot() throws Exception {
        Host.bootWithStandIns();
    }

    private static void assertDownloadErrorShown(MainMenuScreen menu) throws Exception {
        Host.waitFor(() -> menu.dialogShown, 10000);
        assertEquals("Lỗi mạng", Peek.get(Peek.bar(), "statusText"));
        assertEquals(Peek.norm(TextResources.get("DL_ERROR")), Peek.text(menu.dialog));
        assertSame(BaseCanvas.retryCommand, menu.getSoftKeyMenu().getLeftCommand());
        assertSame(BaseCanvas.backCommand, menu.getSoftKeyMenu().getRightCommand());
        assertTrue(menu.getSoftKeyMenu().isEnabled());
        assertNull(menu.loadScreen);
        assertSame(menu, Host.current());
    }

    @Test
    public void rejectedRequestAndRefusedProxyShowRetryDialogAndRetryLoadsAgain() throws Exception {
        final MainMenuScreen menu = (MainMenuScreen) Host.current();
        // An unknown account makes the service reject getmessage, so the load stops before any
        // catalog request.
        SettingsStore.getInstance().setCredentials("C9999", "unknown"); // the service answers 403
        Host.openMenuItem(0);
        assertDownloadErrorShown(menu);
        List<String> log = Host.news.getRequestLog();
        assertTrue(log.toString(), log.size() == 1 && log.get(0).contains("/getmessage")
                && log.get(0).contains(" 403 "));

        SettingsStore.getInstance().setCredentials("", ""); // retry registers afresh
        // The port is kept so that a new proxy can take it over for the last retry.
        int port = Host.proxy.getPort();
        Host.proxy.stop();
        // With empty credentials the retry first registers again through getid.
        Host.key(Host.SOFT_LEFT); // Thử lại: getid and getmessage go direct, the catalogs fail
        assertDownloadErrorShown(menu);
        assertEquals(1, Host.requests("getid"));
        assertEquals(0, Host.requests("getcatalog"));
        // The bytes counted so far let the final check see that the successful retry read new
        // data.
        int bytes = HttpDataLoader.totalBytes;

        // A new proxy on the old port lets the next retry reach the catalogs and open the category
        // screen.
        Host.proxy = new stubs.Proxy("127.0.0.1", Host.news.getPort());
        Host.proxy.start(port);
        Host.key(Host.SOFT_LEFT); // Thử lại
        Host.waitFor(Host.screenIs(CategoryScreen.class), 5000);
        assertFalse(menu.dialogShown);
        assertEquals(1, Host.requests("getcatalog"));
        assertTrue(HttpDataLoader.totalBytes > bytes);
    }
}
