/*
 * Drives the booted host by keys to open the catalog with id 104 while the stored status is 2, and
 * checks that a renewal prompt appears instead of a news fetch. The first renewal SMS is pointed
 * at a local socket that is accepted only late and then closed, so the dialog stays on its sending
 * text, ignores both soft keys, and then reports the failure with the status unchanged. Once
 * SmsCentre delivers, a second renewal succeeds, the status becomes 0, and OK opens the catalog's
 * articles with exactly one news request.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.talsavel.mnews.Host;
import com.talsavel.mnews.SettingsStore;

import stubs.SmsCentre;

/** An unpaid account renews by SMS before a premium catalog opens. */
public class RenewalTest {
    @BeforeClass
    public static void boot() throws Exception {
        Host.bootWithStandIns();
    }

    @After
    public void refuseSms() {
        // Resets delivery after each test, since the test below switches delivery on before its
        // second renewal and would otherwise leave it on.
        SmsCentre.setDelivering(false);
    }

    @Test
    public void premiumCatalogAsksRenewalAndOpensOnceTheRenewalSmsIsSent() throws Exception {
        Host.openMenuItem(0);
        Host.waitFor(Host.screenIs(CategoryScreen.class), 10000);
        final CategoryScreen catalogs = (CategoryScreen) Host.current();
        // Three DOWN presses from the first catalog select id 104, the premium catalog used
        // throughout.
        for (int i = 0; i < 3; i++) {
            Host.key(Host.DOWN);
        }
        assertEquals("104", ((Catalog) catalogs.list.selected.getValue()).getId());
        String account = SettingsStore.getInstance().getAccount();
        // The status starts at 2, and only the delivered renewal further down changes it, to 0.
        assertEquals(2, SettingsStore.getInstance().getStatus());

        Host.key(Host.FIRE);
        assertTrue(String.valueOf(Peek.dialog(catalogs)).replace(" ", "").startsWith("Tàikhoản" + account + ":thuêbaotintức,chưathanhtoán"));
        assertEquals("Gia hạn", catalogs.getSoftKeyMenu().getLeftCommand().toString());
        // The prompt stands in front of the fetch, so no request for this catalog has gone out;
        // the last check expects exactly one.
        assertEquals(0, Host.requests("getnews/104"));

        try (ServerSocket held = new ServerSocket(0)) { // the SMS is recorded there: it stays sending
            // Nothing accepts on this port yet, so the send cannot complete, which gives the test
            // time to press both soft keys mid-send.
            SmsCentre.setNewsService("127.0.0.1:" + held.getLocalPort());
            Host.key(Host.SOFT_LEFT);
            Host.waitFor(() -> String.valueOf(Peek.dialog(catalogs)).replace(" ", "").startsWith("Đanggửitin"), 5000);
            Host.key(Host.SOFT_LEFT); // both soft keys do nothing while it is sent
            Host.key(Host.SOFT_RIGHT);
            assertTrue(String.valueOf(Peek.dialog(catalogs)).replace(" ", "").startsWith("Đanggửitin"));
            assertEquals(1, SmsCentre.getSent().size());
            held.accept().close(); // refused by the centre
        } finally {
            // Restores the news server's real port even if an assertion inside fails, so the retry
            // and the article fetch reach it.
            SmsCentre.setNewsService("127.0.0.1:" + Host.news.getPort());
        }
        Host.waitFor(() -> String.valueOf(Peek.dialog(catalogs)).replace(" ", "").startsWith("Khônggửiđượctinnhắn"), 5000);
        assertEquals(2, SettingsStore.getInstance().getStatus());
        List<String> sent = SmsCentre.getSent();
        // The refused SMS was still recorded: the number, then the syntax followed by the account.
        assertEquals("8x85|MN TT " + account, sent.get(sent.size() - 1));

        SmsCentre.setDelivering(true);
        Host.key(Host.SOFT_RIGHT); // closes the dialog
        Host.key(Host.FIRE);
        assertEquals("Gia hạn", catalogs.getSoftKeyMenu().getLeftCommand().toString());
        Host.key(Host.SOFT_LEFT);
        Host.waitFor(() -> String.valueOf(Peek.dialog(catalogs)).replace(" ", "").startsWith("Bạnđãgiahạnthànhcông"), 5000);
        assertEquals(0, SettingsStore.getInstance().getStatus());
        // Two sends in total: the refused one and this delivered one.
        assertEquals(2, SmsCentre.getSent().size());

        Host.key(Host.SOFT_LEFT); // OK
        Host.waitFor(Host.screenIs(ArticleView.class), 5000);
        assertEquals("Giải trí VIP", ((ArticleView) Host.current()).getTitle());
        assertEquals(1, Host.requests("getnews/104"));
    }
}
