package com.talsavel.mnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.Test;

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
        assertFalse("".equals(SettingsStore.getInstance().getAccount()));
        assertEquals(1, Host.proxy.getRequestLog().size());
    }
}
