/*
 * Exits from the main menu after registering an account. The test checks the confirm dialog, the
 * goodbye dialog with the traffic total, the settings written to the record store, and the MIDlet
 * ending once the goodbye times out.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.talsavel.mnews.Host;
import com.talsavel.mnews.MNEWS;
import com.talsavel.mnews.SettingsStore;

/** Leaving the application from the main menu (ends the MIDlet: its own class). */
public class ExitTest {
    @BeforeClass
    public static void boot() throws Exception {
        Host.bootWithStandIns();
    }

    @Test
    public void exitAsksThenSavesSettingsSaysGoodbyeAndEnds() throws Exception {
        Host.openMenuItem(0); // registers the account
        Host.waitFor(Host.screenIs(CategoryScreen.class), 10000);
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(Host.screenIs(MainMenuScreen.class), 3000);
        MainMenuScreen menu = (MainMenuScreen) Host.current();
        SettingsStore.getInstance().setVolume(67);
        // A short goodbye timeout lets the MIDlet end inside the 4000 ms wait below.
        SplashScreen.timeoutMillis = 1500;

        Host.key(Host.SOFT_RIGHT);
        assertEquals("Bạn có chắc muốn thoát chương trình không?", Peek.dialog(menu));
        assertEquals(BaseCanvas.CONFIRM, menu.getSoftKeyMenu().getLeftCommand());
        Host.key(Host.SOFT_LEFT);
        // The total is whole kilobytes by integer division, so 5000 bytes show as 4 kb.
        assertEquals("Cảm ơn bạn đã sử dụng NewsApp Đã sử dụng: " + HttpDataLoader.totalBytes / 1024 + " kb", Peek.dialog(menu));
        RecordStore store = RecordStore.openRecordStore("baomoi3", false);
        // Confirming writes the account to record 1 and the volume to the first byte of record 3.
        assertEquals(SettingsStore.getInstance().getAccount(), new String(store.getRecord(1)));
        assertEquals(67, store.getRecord(3)[0]);
        store.closeRecordStore();
        assertTrue("still running before the timeout", MIDletBridge.getCurrentMIDlet() instanceof MNEWS);

        Host.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof MNEWS), 4000);
        assertNull("loop stopped", Host.current());
    }
}
