package com.talsavel.mnews;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;
import org.talsavel.framework.core.GameCanvas;
import org.talsavel.framework.core.GameLoop;
import org.talsavel.framework.core.Screen;

/**
 * Test host: starts the MIDlet inside MicroEmulator without a window, the way the emulator's
 * headless launcher does, with the MIDlet's classes on the system class loader so tests can
 * look at them. One MIDlet per JVM: surefire forks a JVM per test class.
 */
public final class Host {
    /**
     * STAR and POUND are the character codes of '*' and '#'. The other keys use negative device
     * codes.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6,
            SOFT_RIGHT = -7, CLEAR = -8, STAR = 42, POUND = 35;

    public static stubs.NewsService news;
    public static stubs.Proxy proxy;

    private Host() {
    }

    /**
     * Starts the news service and the proxy on free ports, points the emulator's HTTP and the
     * SMS centre at the news service and the JAD at the proxy, then boots the MIDlet.
     */
    public static void bootWithStandIns() throws Exception {
        // Only the unique path is kept. The file is deleted so the service starts without any
        // accounts.
        File accounts = File.createTempFile("accounts", ".txt");
        accounts.delete();
        accounts.deleteOnExit();
        news = new stubs.NewsService(new File("stubs/data"), accounts);
        // Port 0 asks for a free port; getPort reads back the one chosen.
        news.start(0);
        proxy = new stubs.Proxy("127.0.0.1", news.getPort());
        proxy.start(0);
        // The standard JVM proxy properties send HTTP that does not use the JAD's proxy straight
        // to the news service.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(news.getPort()));
        stubs.SmsCentre.setNewsService("127.0.0.1:" + news.getPort());
        boot("127.0.0.1:" + proxy.getPort());
    }

    /**
     * From the main menu, moves to item index (0 news .. 5 about) and presses fire.
     */
    public static void openMenuItem(int index) throws Exception {
        waitFor(screenIs(unnamed.MainMenuScreen.class), 5000);
        // The list is a private field of BaseCanvas, read by reflection from the current screen.
        Field field = unnamed.BaseCanvas.class.getDeclaredField("list");
        field.setAccessible(true);
        unnamed.ScrollList list = (unnamed.ScrollList) field.get(current());
        // Moves up until the item with id 0 is selected, so index counts from the first item
        // whatever was selected before. This never ends if no item has id 0.
        while (((unnamed.LabelItem) list.selected.getValue()).getId() != 0) {
            key(UP);
        }
        for (int i = 0; i < index; i++) {
            key(DOWN);
        }
        key(FIRE);
    }

    /**
     * The news service's log lines whose path contains part.
     */
    public static int requests(String part) {
        int count = 0;
        java.util.Iterator lines = news.getRequestLog().iterator();
        while (lines.hasNext()) {
            if (((String) lines.next()).indexOf(part) >= 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Boots the MIDlet with a JAD whose Proxy-Host is proxyHost, and waits for the main menu.
     */
    public static void boot(String proxyHost) throws Exception {
        File jad = File.createTempFile("mnews", ".jad");
        jad.deleteOnExit();
        FileWriter out = new FileWriter(jad);
        // Proxy-Host is set for each boot. MIDlet-Version is what getVersion reports in StartTest.
        out.write("MIDlet-Name: mNews\nMIDlet-Vendor: Talsavel\nMIDlet-Version: 3.0.0\n"
                + "MIDlet-1: mNews,/logo.png,com.talsavel.mnews.MNEWS\nBuild-id: test_build\n"
                + "Build-type: jad\nProxy-Host: " + proxyHost + "\n");
        out.close();
        Headless headless = new Headless();
        // Headless keeps its emulator in a private field, so parameters are passed to it directly
        // instead of through its main.
        Field field = Headless.class.getDeclaredField("emulator");
        field.setAccessible(true);
        Common emulator = (Common) field.get(headless);
        List args = new ArrayList();
        // "--rms memory" gives each JVM an empty record store. "--usesystemclassloader" lets tests
        // see the same classes as the MIDlet.
        String[] given = {"--rms", "memory", "--usesystemclassloader", "--propertiesjad",
                jad.getAbsolutePath(), MNEWS.class.getName()};
        for (int i = 0; i < given.length; i++) {
            args.add(given[i]);
        }
        emulator.initParams(args, new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        emulator.initMIDlet(true);
        waitFor(new Callable() {
            public Object call() {
                return Boolean.valueOf(current() instanceof unnamed.MainMenuScreen);
            }
        }, 10000);
    }

    public static Screen current() {
        GameLoop loop = GameLoop.getInstance();
        // Before the MIDlet starts there is no loop, and this returns null.
        if (loop == null) {
            return null;
        }
        try {
            Field field = GameLoop.class.getDeclaredField("currentScreen");
            field.setAccessible(true);
            return (Screen) field.get(loop);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Presses and releases a device key on the MIDlet's canvas, then lets the loop take it.
     */
    public static void key(int deviceCode) throws Exception {
        GameCanvas canvas = GameLoop.getInstance().getCanvas();
        invoke(canvas, "keyPressed", deviceCode);
        invoke(canvas, "keyReleased", deviceCode);
        // Gives the loop time to take the key. It takes only one press per frame and drops a
        // repeat that has not been released.
        Thread.sleep(150);
    }

    /**
     * Sends a pointer event (pointerPressed, pointerDragged, pointerReleased) to the MIDlet's
     * canvas at x, y, then lets the loop take it.
     */
    public static void pointer(String name, int x, int y) throws Exception {
        Method method = GameCanvas.class.getDeclaredMethod(name, int.class, int.class);
        method.setAccessible(true);
        method.invoke(GameLoop.getInstance().getCanvas(), x, y);
        Thread.sleep(150);
    }

    private static void invoke(Object target, String name, int code) throws Exception {
        // Looked up on GameCanvas itself, because getDeclaredMethod does not search a subclass's
        // superclasses.
        Method method = GameCanvas.class.getDeclaredMethod(name, int.class);
        method.setAccessible(true);
        method.invoke(target, code);
    }

    /**
     * Waits until condition returns TRUE; fails the test after timeoutMs.
     */
    public static void waitFor(Callable condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            // A null or non-Boolean result counts as not yet.
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(50);
        }
        // Names the current screen, to show where the flow stopped.
        throw new AssertionError("timed out after " + timeoutMs + " ms; screen " + current());
    }

    public static Callable screenIs(final Class type) {
        return new Callable() {
            public Object call() {
                return Boolean.valueOf(type.isInstance(current()));
            }
        };
    }
}
