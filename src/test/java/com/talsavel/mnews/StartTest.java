package com.talsavel.mnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;
import org.talsavel.framework.core.GameLoop;

import unnamed.BaseCanvas;
import unnamed.MainMenuScreen;
import unnamed.PanelScreen;

public class StartTest {
    @BeforeClass
    public static void boot() throws Exception {
        Host.boot("127.0.0.1:1");
    }

    /** The text of the dialog shown over screen, its lines joined by spaces; null if none. */
    private static String dialogText(BaseCanvas screen) throws Exception {
        if (!Boolean.TRUE.equals(field(BaseCanvas.class, "dialogShown").get(screen))) {
            return null;
        }
        Object dialog = field(BaseCanvas.class, "dialog").get(screen);
        StringBuffer text = new StringBuffer();
        for (Object line : (Vector) field(dialog.getClass(), "lines").get(dialog)) {
            text.append(' ').append("#".equals(line) ? "" : line);
        }
        return text.toString().replaceAll("\\s+", " ").trim();
    }

    private static Field field(Class type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    public void startsToMainMenuOpensHelpAndAboutAndExitAsksFirst()
            throws Exception {
        GameLoop loop = GameLoop.getInstance();
        MainMenuScreen menu = (MainMenuScreen) Host.current();
        assertEquals("3.0.0", ((MNEWS) loop.getMidlet()).getVersion());
        assertSame(BaseCanvas.okCommand, menu.getEffects().getLeftCommand());
        assertSame(BaseCanvas.exitCommand, menu.getEffects().getRightCommand());

        for (int i = 0; i < 4; i++) {
            Host.key(Host.DOWN);
        }
        Host.key(Host.FIRE);
        Host.waitFor(Host.screenIs(PanelScreen.class), 3000);
        assertEquals("Hướng dẫn", ((PanelScreen) Host.current()).getTitle());
        Host.key(Host.CLEAR);
        Host.waitFor(() -> Host.current() == menu, 3000);

        Host.key(Host.DOWN);
        Host.key(Host.FIRE);
        Host.waitFor(Host.screenIs(PanelScreen.class), 3000);
        assertEquals("Giới thiệu", ((PanelScreen) Host.current()).getTitle());
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(() -> Host.current() == menu, 3000);

        Host.key(Host.SOFT_RIGHT);
        assertEquals("Bạn có chắc muốn thoát chương trình không?", dialogText(menu));
        assertSame(BaseCanvas.CONFIRM, menu.getEffects().getLeftCommand());
        assertSame(BaseCanvas.backCommand, menu.getEffects().getRightCommand());
        Host.key(Host.SOFT_RIGHT); // changes their mind
        assertNull(dialogText(menu));
        assertSame(BaseCanvas.exitCommand, menu.getEffects().getRightCommand());
    }
}
