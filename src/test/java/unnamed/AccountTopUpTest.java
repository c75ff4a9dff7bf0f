/*
 * Opens the account screen from the menu and checks its panel text. It sends the top-up SMS
 * through the local SMS centre, then expects a success dialog and a reloaded account that lists
 * the SMS. A second test runs SmsSender directly with an owner that records every state it
 * reports, once for an empty number and once for a send the centre refuses. The @After hook turns
 * delivery off after each test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.talsavel.framework.core.GameLoop;

import com.talsavel.mnews.Host;
import com.talsavel.mnews.SettingsStore;

import stubs.SmsCentre;

/** The account screen and its top-up SMS; the SMS sender's failures. */
public class AccountTopUpTest {
    @BeforeClass
    public static void boot() throws Exception {
        Host.bootWithStandIns();
    }

    @After
    public void refuseSms() {
        SmsCentre.setDelivering(false);
    }

    @Test
    public void topUpSendsNewsPackSmsThenShowsSentAndReloadsAccount() throws Exception {
        Host.openMenuItem(3);
        Host.waitFor(Host.screenIs(TopUpScreen.class), 10000);
        final TopUpScreen screen = (TopUpScreen) Host.current();
        String account = SettingsStore.getInstance().getAccount();
        assertEquals("Tài khoản", screen.getTitle());
        // Spaces are removed before matching, so the check does not depend on how the panel wraps
        // or pads its lines.
        assertTrue(Peek.text(screen.getPanel()).replace(" ", "").contains("Mãthuêbao:" + account + "Loại:thuêbaotintức(1)"));
        assertTrue(Peek.text(screen.getPanel()).replace(" ", "").contains("SMSđãghinhận:0"));
        assertEquals("Nạp tiền", screen.getSoftKeyMenu().getLeftCommand().toString());
        assertEquals(1, Host.requests("/getaccount"));

        SmsCentre.setDelivering(true);
        Host.key(Host.SOFT_LEFT);
        // Done means a second /getaccount request has reached the service and the screen's loader
        // is gone.
        Host.waitFor(() -> Host.requests("/getaccount") == 2 && screen.loadScreen == null, 5000);
        List<String> sent = SmsCentre.getSent();
        // Each sent entry reads number|text, and the text carries the account id.
        assertEquals("8x85|MN TT " + account, sent.get(sent.size() - 1));
        assertTrue(screen.dialogShown);
        assertTrue(Peek.text(screen.dialog).replace(" ", "").startsWith("Bạnđãgiahạnthànhcông"));
        assertTrue(Peek.text(screen.getPanel()).replace(" ", "").contains("SMSđãghinhận:1SMSgầnnhất:MNTT" + account + "(tới8x85)"));

        // The first right soft key only closes the dialog and restores the left command; the
        // second leaves the screen.
        Host.key(Host.SOFT_RIGHT); // closes the dialog
        assertFalse(screen.dialogShown);
        assertEquals("Nạp tiền", screen.getSoftKeyMenu().getLeftCommand().toString());
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(Host.screenIs(MainMenuScreen.class), 3000);
    }

    @Test
    public void smsSenderReportsFailureForEmptyNumberAndRefusedSend() throws Exception {
        final List<Integer> states = new ArrayList<>();
        // The anonymous owner overrides setSmsState so the states are collected in order.
        BaseCanvas owner = new BaseCanvas(GameLoop.getInstance().getViewportWidth(), GameLoop.getInstance().getViewportHeight()) {
            protected void setSmsState(int state) {
                states.add(state);
            }
        };
        int before = SmsCentre.getSent().size();
        new SmsSender(owner, "MN TT C1", "", -1).run();
        // An empty number still reports 0 and then -1, and nothing reaches the centre.
        assertEquals("[0, -1]", states.toString());
        assertEquals("nothing sent", before, SmsCentre.getSent().size());

        states.clear();
        new SmsSender(owner, "MN TT C1", "8x85", 5000).run(); // the centre refuses it
        assertEquals("[0, -1]", states.toString());
        // The refused message is still logged, with the port after the number, at the index
        // counted before the first send.
        assertEquals("8x85:5000|MN TT C1", SmsCentre.getSent().get(before));
    }
}
