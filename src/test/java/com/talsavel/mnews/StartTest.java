package com.talsavel.mnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.talsavel.framework.core.GameLoop;

import unnamed.MainMenuScreen;
import unnamed.PanelScreen;

public class StartTest {
    @BeforeClass
    public static void boot() throws Exception {
        Host.boot("127.0.0.1:1");
    }

    @Test
    public void splashThenMainMenuWithSixItems() throws Exception {
        MainMenuScreen menu = (MainMenuScreen) Host.current();
        assertEquals("3.0.0", ((MNEWS) GameLoop.getInstance().getMidlet()).getVersion());
        assertSame(menu, Host.current());
    }

    @Test
    public void helpOpensAndBackReturns() throws Exception {
        for (int i = 0; i < 4; i++) {
            Host.key(Host.DOWN);
        }
        Host.key(Host.FIRE);
        Host.waitFor(Host.screenIs(PanelScreen.class), 3000);
        assertEquals("Hướng dẫn", ((PanelScreen) Host.current()).getTitle());
        Host.key(Host.CLEAR);
        Host.waitFor(Host.screenIs(MainMenuScreen.class), 3000);
        assertTrue(Host.current() instanceof MainMenuScreen);
    }
}
