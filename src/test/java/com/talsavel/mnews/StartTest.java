/*
 * Boots to the main menu and checks the version from the JAD and the menu's soft-key commands. It
 * then opens help and about by moving down and returns from each, and checks that exit asks first
 * and that a second right soft key cancels. Returns are checked against the same menu instance.
 */
package com.talsavel.mnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;


import org.junit.BeforeClass;
import org.junit.Test;
import org.talsavel.framework.core.GameLoop;

import unnamed.BaseCanvas;
import unnamed.Peek;
import unnamed.MainMenuScreen;
import unnamed.PanelScreen;

public class StartTest {
    @BeforeClass
    public static void boot() throws Exception {
        Host.boot("127.0.0.1:1");
    }

    @Test
    public void startsToMainMenuOpensHelpAndAboutAndExitAsksFirst()
            throws Exception {
        GameLoop loop = GameLoop.getInstance();
        MainMenuScreen menu = (MainMenuScreen) Host.current();
        // The version comes from the MIDlet-Version line of the JAD that Host.boot writes.
        assertEquals("3.0.0", ((MNEWS) loop.getMidlet()).getVersion());
        assertSame(BaseCanvas.okCommand, menu.getSoftKeyMenu().getLeftCommand());
        assertSame(BaseCanvas.exitCommand, menu.getSoftKeyMenu().getRightCommand());

        // Four downs from the first item reach help, and one more down later reaches about.
        for (int i = 0; i < 4; i++) {
            Host.key(Host.DOWN);
        }
        Host.key(Host.FIRE);
        Host.waitFor(Host.screenIs(PanelScreen.class), 3000);
        assertEquals("Hướng dẫn", ((PanelScreen) Host.current()).getTitle());
        // CLEAR here and the right soft key below both return to the same menu instance.
        Host.key(Host.CLEAR);
        Host.waitFor(() -> Host.current() == menu, 3000);

        Host.key(Host.DOWN);
        Host.key(Host.FIRE);
        Host.waitFor(Host.screenIs(PanelScreen.class), 3000);
        assertEquals("Giới thiệu", ((PanelScreen) Host.current()).getTitle());
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(() -> Host.current() == menu, 3000);

        // The right soft key on the menu does not exit at once. It opens a confirm dialog and
        // swaps the soft keys to CONFIRM and back.
        Host.key(Host.SOFT_RIGHT);
        assertEquals("Bạn có chắc muốn thoát chương trình không?", Peek.dialog(menu));
        assertSame(BaseCanvas.CONFIRM, menu.getSoftKeyMenu().getLeftCommand());
        assertSame(BaseCanvas.backCommand, menu.getSoftKeyMenu().getRightCommand());
        Host.key(Host.SOFT_RIGHT); // changes their mind
        assertNull(Peek.dialog(menu));
        assertSame(BaseCanvas.exitCommand, menu.getSoftKeyMenu().getRightCommand());
    }
}
