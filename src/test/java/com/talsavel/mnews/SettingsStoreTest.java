/*
 * Checks that credentials and volume reach the record store only when setCredentials runs. Load
 * reads them back, and it falls back to blank credentials and volume 100 when the store is missing
 * or incomplete. The store is in memory, so it starts empty for this JVM.
 */
package com.talsavel.mnews;

import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SettingsStore in MicroEmulator's record store ("baomoi3").
 */
public class SettingsStoreTest {
    @BeforeClass
    public static void boot() throws Exception {
        Host.boot("127.0.0.1:1");
    }

    @Test
    public void credentialsSaveAtOnceAndLoadBackOrBlankWithoutAStore() throws Exception {
        SettingsStore store = SettingsStore.getInstance();
        // The MIDlet loaded its settings at start, when the emulator had no store yet.
        assertEquals("", store.getAccount());
        assertEquals("", store.getSecret());
        assertEquals(100, store.getVolume());

        store.setVolume(200);
        // The 200 is saved together with these credentials, so load replaces the later 7 with it.
        // The account comes back trimmed and the rid comes back as given.
        store.setCredentials(" C1001 ", "rid 42 ");
        store.setVolume(7);
        store.load();
        assertEquals("C1001", store.getAccount());
        assertEquals("rid 42 ", store.getSecret());
        // 200 kept in one signed byte reads back as 200 - 256 = -56.
        assertEquals("the volume is saved as one signed byte", -56, store.getVolume());

        RecordStore.deleteRecordStore("baomoi3");
        store.load();
        assertEquals("", store.getAccount());
        assertEquals("", store.getSecret());
        assertEquals(100, store.getVolume());

        // a save that failed midway left two of the three records
        RecordStore broken = RecordStore.openRecordStore("baomoi3", true);
        broken.addRecord("C1001".getBytes(), 0, 5);
        broken.addRecord("rid".getBytes(), 0, 3);
        broken.closeRecordStore();
        // Setting 7 first shows that an incomplete store makes load reset the volume as well.
        store.setVolume(7);
        store.load();
        assertEquals("", store.getAccount());
        assertEquals(100, store.getVolume());
    }
}
