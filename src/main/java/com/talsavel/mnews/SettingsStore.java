package com.talsavel.mnews;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.PriceInfo;
import unnamed.ResponseParser;

/**
 * Lazily created singleton for credentials, quality and server-supplied values. Only account,
 * secret and quality are written to the record store.
 */
public final class SettingsStore {
    private static SettingsStore instance;
    private String account = "";
    private String secret = "";
    private int quality;
    private boolean enableSync = false;
    private boolean enableSomething = false;
    private int numericSetting;
    private String notifyMessage = null;
    private String linkUrl = null;
    private String category = "";
    private PriceInfo cachedParsed;
    private PriceInfo cachedParsed2;
    private String query = null;
    private String sectionTitle = "";
    private String sectionId = "";

    private SettingsStore() {
    }

    public static SettingsStore getInstance() {
        if (instance == null) {
            instance = new SettingsStore();
        }
        return instance;
    }

    public final int getQuality() {
        return quality;
    }

    public final void setQuality(int quality) {
        this.quality = quality;
    }

    /**
     * Records are read by position: 0 is the account, 1 the secret, 2 a one-byte quality. If no
     * store can be read, or it holds fewer than the three records, the credentials are blanked and
     * quality defaults to 100.
     */
    public final void load_settings() {
        byte[][] records;
        if ((records = readRecords()) == null || records.length < 3) {
            this.account = "";
            this.secret = "";
            quality = 100;
            return;
        }

        this.account = ResponseParser.bytesToString(records[0]);
        this.secret = ResponseParser.bytesToString(records[1]);
        // Quality is stored as one signed byte, so it survives a save and load only within
        // -128..127. A value of 200 saves as -56 and loads back as -56.
        quality = records[2][0];
    }

    /**
     * The store is deleted and rebuilt so record ids start again at 1, in the order load_settings
     * reads them. On the first save there is no store to delete, and that exception is only
     * printed.
     */
    public final void save_settings() throws RecordStoreException {
        // The account is trimmed before saving but the secret is not.
        byte[][] records = new byte[][]{this.account.trim().getBytes(), this.secret.getBytes(), new byte[]{(byte) quality}};
        RecordStore store;

        try {
            RecordStore.deleteRecordStore("baomoi3");
        } catch (Exception e) {
            e.printStackTrace();
        }

        store = RecordStore.openRecordStore("baomoi3", true);

        try {
            for (int index = 0; index < records.length; ++index) {
                store.addRecord(records[index], 0, records[index].length);
            }
        } finally {
            store.closeRecordStore();
        }
    }

    public final String getAccount() {
        return this.account.trim();
    }

    private static byte[][] readRecords() {
        RecordStore store = null;

        byte[][] records;
        try {
            // Opening with false does not create the store, so a missing store throws and goes to
            // the catch.
            store = RecordStore.openRecordStore("baomoi3", false);
            byte[][] loaded = new byte[store.getNumRecords()][];

            for (int index = 0; index < loaded.length; ++index) {
                // Record ids start at 1, so array index 0 holds record 1.
                loaded[index] = store.getRecord(index + 1);
            }

            records = loaded;
        } catch (Exception e) {
            // Any read failure deletes the whole store, so a store that cannot be read is not
            // retried on the next launch.
            try {
                RecordStore.deleteRecordStore("baomoi3");
            } catch (Exception deleteError) {
            }

            return null;
        } finally {
            try {
                // If opening failed, store is still null here and the resulting exception is
                // swallowed.
                store.closeRecordStore();
            } catch (Exception closeError) {
            }

        }

        return records;
    }

    public final String getSecret() {
        return this.secret;
    }

    /**
     * Saves at once. A failed save is ignored, and the new values then live only in memory.
     */
    public final void credentials(String account, String secret) {
        this.account = account;
        this.secret = secret;

        try {
            this.save_settings();
        } catch (Exception e) {
        }

    }

    public final boolean isSyncEnabled() {
        return enableSync;
    }

    public final boolean isSomethingEnabled() {
        return enableSomething;
    }

    public final void setNotifyMessage(String notifyMessage) {
        this.notifyMessage = notifyMessage;
    }

    /**
     * Null or non-numeric input stores -1.
     */
    public final void setNumericSetting(String value) {
        try {
            this.numericSetting = Integer.parseInt(value);
        } catch (Exception e) {
            int fallback = -1;
            this.numericSetting = fallback;
        }

    }

    /**
     * 1 enables sync, 2 the other flag, 3 both. Flags are only ever turned on here. Other numbers
     * and unparseable input change nothing.
     */
    public final void setFlags(String value) {
        try {
            int flags;
            if ((flags = Integer.parseInt(value)) == 1) {
                this.enableSync = true;
                return;
            }

            if (flags == 2) {
                this.enableSomething = true;
                return;
            }

            if (flags == 3) {
                this.enableSync = true;
                this.enableSomething = true;
            }
        } catch (Exception e) {
        }

    }

    public final int getNumericSetting() {
        return this.numericSetting;
    }

    public final String getNotifyMessage() {
        return this.notifyMessage;
    }

    public final void setCategory(String category) {
        // Null becomes the literal "unset", so getCategory does not return null after this call.
        if (null == category) {
            this.category = "unset";
        } else {
            this.category = category;
        }
    }

    public final String getCategory() {
        return this.category;
    }

    public final PriceInfo getCachedParsed() {
        return this.cachedParsed;
    }

    /**
     * Also copies the parsed notify text into notifyMessage, so parsed must not be null.
     */
    public final void setCachedParsed(PriceInfo parsed) {
        this.cachedParsed = parsed;
        String notify = this.cachedParsed.getNotify();
        this.notifyMessage = notify;
    }

    public final PriceInfo getCachedParsed2() {
        return this.cachedParsed2;
    }

    /**
     * Like setCachedParsed, except that this result's notify text becomes linkUrl.
     */
    public final void setCachedParsed2(PriceInfo parsed) {
        this.cachedParsed2 = parsed;
        String notify = this.cachedParsed2.getNotify();
        this.linkUrl = notify;
    }

    public final String getLinkUrl() {
        return this.linkUrl;
    }

    public final String getQuery() {
        return this.query;
    }

    public final void setQuery(String query) {
        this.query = query;
    }

    public final String getSectionTitle() {
        return this.sectionTitle;
    }

    public final void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }

    public final String getSectionId() {
        return this.sectionId;
    }

    public final void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }
}
