package com.talsavel.mnews;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.PriceInfo;
import unnamed.ResponseParser;

/**
 * Lazily created singleton for credentials, volume and server-supplied values. Only account,
 * secret and volume are written to the record store.
 */
public final class SettingsStore {
    private static SettingsStore instance;
    private String account = "";
    private String secret = "";
    private int volume;
    private boolean registered = false;
    private boolean enableSomething = false;
    private int status;
    private String notifyMessage = null;
    private String downloadPriceText = null;
    private String token = "";
    private PriceInfo newsPackPrice;
    private PriceInfo downloadPrice;
    private String accountInfo = null;
    private String wapLink = "";
    private String altWapLink = "";

    private SettingsStore() {
    }

    public static SettingsStore getInstance() {
        if (instance == null) {
            instance = new SettingsStore();
        }
        return instance;
    }

    public final int getVolume() {
        return volume;
    }

    public final void setVolume(int volume) {
        this.volume = volume;
    }

    /**
     * Records are read by position: 0 is the account, 1 the secret, 2 a one-byte volume. If no
     * store can be read, or it holds fewer than the three records, the credentials are blanked and
     * volume defaults to 100.
     */
    public final void load() {
        byte[][] records;
        if ((records = readRecords()) == null || records.length < 3) {
            this.account = "";
            this.secret = "";
            volume = 100;
            return;
        }

        this.account = ResponseParser.bytesToString(records[0]);
        this.secret = ResponseParser.bytesToString(records[1]);
        // The volume is stored as one signed byte, so it survives a save and load only within
        // -128..127. A value of 200 saves as -56 and loads back as -56.
        volume = records[2][0];
    }

    /**
     * The store is deleted and rebuilt so record ids start again at 1, in the order load
     * reads them. On the first save there is no store to delete, and that exception is only
     * printed.
     */
    public final void save() throws RecordStoreException {
        // The account is trimmed before saving but the secret is not.
        byte[][] records = new byte[][]{this.account.trim().getBytes(), this.secret.getBytes(), new byte[]{(byte) volume}};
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
    public final void setCredentials(String account, String secret) {
        this.account = account;
        this.secret = secret;

        try {
            this.save();
        } catch (Exception e) {
        }

    }

    public final boolean isRegistered() {
        return registered;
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
    public final void setStatus(String value) {
        try {
            this.status = Integer.parseInt(value);
        } catch (Exception e) {
            this.status = -1;
        }

    }

    /**
     * 1 marks the account registered, 2 sets the other flag, 3 both. Flags are only ever turned on here. Other numbers
     * and unparseable input change nothing.
     */
    public final void setAccountType(String value) {
        try {
            int flags;
            if ((flags = Integer.parseInt(value)) == 1) {
                this.registered = true;
                return;
            }

            if (flags == 2) {
                this.enableSomething = true;
                return;
            }

            if (flags == 3) {
                this.registered = true;
                this.enableSomething = true;
            }
        } catch (Exception e) {
        }

    }

    public final int getStatus() {
        return this.status;
    }

    public final String getNotifyMessage() {
        return this.notifyMessage;
    }

    public final void setToken(String token) {
        // Null becomes the literal "unset", so getToken does not return null after this call.
        if (null == token) {
            this.token = "unset";
        } else {
            this.token = token;
        }
    }

    public final String getToken() {
        return this.token;
    }

    public final PriceInfo getNewsPackPrice() {
        return this.newsPackPrice;
    }

    /**
     * Also copies the parsed notify text into notifyMessage, so parsed must not be null.
     */
    public final void setNewsPackPrice(PriceInfo parsed) {
        this.newsPackPrice = parsed;
        this.notifyMessage = this.newsPackPrice.getNotify();
    }

    public final PriceInfo getDownloadPrice() {
        return this.downloadPrice;
    }

    /**
     * Like setNewsPackPrice, except that this result's notify text becomes downloadPriceText.
     */
    public final void setDownloadPrice(PriceInfo parsed) {
        this.downloadPrice = parsed;
        this.downloadPriceText = this.downloadPrice.getNotify();
    }

    public final String getDownloadPriceText() {
        return this.downloadPriceText;
    }

    public final String getAccountInfo() {
        return this.accountInfo;
    }

    public final void setAccountInfo(String accountInfo) {
        this.accountInfo = accountInfo;
    }

    public final String getWapLink() {
        return this.wapLink;
    }

    public final void setWapLink(String wapLink) {
        this.wapLink = wapLink;
    }

    public final String getAltWapLink() {
        return this.altWapLink;
    }

    public final void setAltWapLink(String altWapLink) {
        this.altWapLink = altWapLink;
    }
}
