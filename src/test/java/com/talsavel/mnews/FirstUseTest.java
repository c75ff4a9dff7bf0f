/*
 * Runs the news item for the first time against the local news service and proxy, then runs the
 * digest item on the same booted MIDlet. It checks which requests went direct and which went
 * through the proxy, and that the new account's id and rid reach the service and come back from
 * the record store. Request counts cover the whole run, so the second step's numbers include the
 * first step's.
 */
package com.talsavel.mnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.ArticleView;
import unnamed.CategoryScreen;

public class FirstUseTest {
    @BeforeClass
    public static void boot() throws Exception {
        Host.bootWithStandIns();
    }

    @Test
    public void newsRegistersLoadsMessagesThenCatalogsOverProxy() throws Exception {
        Host.openMenuItem(0);
        Host.waitFor(Host.screenIs(CategoryScreen.class), 10000);
        assertEquals(1, Host.requests("getid"));
        assertEquals(1, Host.requests("getmessage"));
        assertEquals(1, Host.requests("getcatalog"));
        assertEquals(1, Host.proxy.getRequestLog().size()); // getid and getmessage went direct
        SettingsStore settings = SettingsStore.getInstance();
        String id = settings.getAccount(), rid = settings.getSecret();
        assertEquals(Collections.singletonList(id), Host.news.getAccountIds());
        String messages = Host.news.getRequestLog().get(1); // getmessage names the new account
        assertTrue(messages, messages.contains("/getmessage") && messages.contains("copy_id=" + id)
                && messages.contains("rid=" + rid));
        settings.load(); // the id and rid were saved in the record store
        assertEquals(id, settings.getAccount());
        assertEquals(rid, settings.getSecret());

        Host.key(Host.SOFT_RIGHT);
        Host.openMenuItem(1); // a second use: digest, straight to its news
        Host.waitFor(Host.screenIs(ArticleView.class), 5000);
        // Both counts stay at one: a second use neither registers again nor fetches messages
        // again.
        assertEquals(1, Host.requests("getid"));
        assertEquals(1, Host.requests("getmessage"));
        // Three proxy requests in all: the catalog from the first use and two from the digest
        // step, the last one being its news.
        assertEquals(3, Host.proxy.getRequestLog().size());
        assertTrue(Host.proxy.getRequestLog().get(2).contains("/getnews/1 -> 200"));
    }
}
