/*
 * Probe screens write to the shared log on the loop thread. Their onFrame hook queues keys or
 * screen switches at chosen frame numbers, so each expected log entry is tied to a frame. The
 * key-queue and screen-switch tests put the menu screen back at the end.
 */
package com.talsavel.mnews;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.IntConsumer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.talsavel.framework.core.GameLoop;
import org.talsavel.framework.core.GraphicsContext;
import org.talsavel.framework.core.KeyMapper;
import org.talsavel.framework.core.Screen;
import org.talsavel.framework.core.TextResources;

/**
 * The rules the screen framework rests on: key mapping, the loop's key queue and screen switch,
 * and the UI texts.
 */
public class FrameworkRulesTest {
    /** Shared record of what the loop did to the probes, in order. */
    static final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    /** A screen that logs show/unload/keys and runs a hook on the loop thread each frame. */
    static class Probe extends Screen {
        final String name;
        /**
         * Volatile because the loop thread writes it in update and the test thread reads it in
         * waitFor.
         */
        volatile int frame;
        IntConsumer onFrame = f -> { };

        Probe(String name) {
            super(0, 0);
            this.name = name;
        }

        public void update(int deltaMs) {
            // The pre-increment makes the first frame 1, and onKey logs whatever this count is
            // when a key arrives.
            onFrame.accept(++frame);
        }

        public void show() {
            // Logging whether the probe is already current shows that show runs only after the
            // loop has made it the current screen.
            log.add(name + ".show current=" + (Host.current() == this));
        }

        public void unload() {
            log.add(name + ".unload");
        }

        public void onKey(int key) {
            log.add(frame + ":" + key);
        }

        public void render(GraphicsContext g) {
        }
    }

    @BeforeClass
    public static void boot() throws Exception {
        Host.boot("127.0.0.1:1");
    }

    @Test
    public void keyMapperTurnsDeviceCodesIntoAppKeys() {
        KeyMapper mapper = new KeyMapper(GameLoop.getInstance().getCanvas());
        // Each expected app code from -3 on is a negated power of two, so -3 gives -(1<<2) = -4
        // and 35 gives -(1<<20). An unlisted code such as 106 passes through unchanged.
        int[][] pairs = {{-1, -1}, {-2, -2}, {-3, -4}, {-4, -8}, {-5, -16}, {-6, -32}, {-7, -64},
                {-8, -256}, {35, -1048576}, {42, -2097152}, {106, 106}};
        for (int[] pair : pairs) {
            assertEquals("device " + pair[0], pair[1], mapper.mapKey(pair[0]));
        }
        for (int n = 0; n <= 9; n++) {
            // Digits take bits 9 to 18, so '5' maps to -(1<<14) = -16384.
            assertEquals("digit " + n, -(1 << (9 + n)), mapper.mapKey('0' + n));
        }
    }

    @Test
    public void keyQueueTakesOnePressPerFrameAndDropsRepeatsUntilReleaseOrEmptyQueue()
            throws Exception {
        final GameLoop loop = GameLoop.getInstance();
        Screen menu = Host.current();
        final Probe probe = new Probe("p");
        probe.onFrame = f -> {
            if (f == 1) {
                loop.queueKeyPress(-2);
                loop.queueKeyPress(-2); // same key, not released: dropped
                loop.queueKeyPress(-1);
            } else if (f == 4) {
                loop.queueKeyPress(-1); // the queue ran empty at frame 3, so -1 counts again
                loop.queueKeyPress(-16);
                loop.queueKeyRelease(-16);
                loop.queueKeyPress(-16); // released in between: counts
            }
        };
        log.clear();
        loop.setNextScreen(probe);
        Host.waitFor(() -> probe.frame >= 9, 3000);
        // One press is delivered per frame: -2 at frame 1, -1 at frame 2, and nothing at frame 3.
        // The frame-4 batch then gives -1 at 4 and -16 at 5 and 6, because the release between the
        // two -16 presses lets the second one through. Waiting until frame 9 leaves time for any
        // wrongly kept key to appear.
        assertEquals(Arrays.asList("p.show current=true", "1:-2", "2:-1", "4:-1", "5:-16", "6:-16"),
                new ArrayList<String>(log));
        loop.setNextScreen(menu);
        Host.waitFor(() -> Host.current() == menu, 3000);
    }

    @Test
    public void nextScreenIsShownAtTheNextFrameAndTheCurrentOneIsIgnored() throws Exception {
        final GameLoop loop = GameLoop.getInstance();
        Screen menu = Host.current();
        final Probe a = new Probe("a");
        final Probe b = new Probe("b");
        a.onFrame = f -> {
            if (f == 1) {
                loop.setNextScreen(a); // already current: nothing happens
            } else if (f == 3) {
                loop.setNextScreen(b);
                // Logged right after setNextScreen(b) to show that the switch waits for the next
                // frame.
                log.add("a still current=" + (Host.current() == a));
                loop.switchScreen(a, 1); // the current screen again: b stays pending
            }
        };
        log.clear();
        loop.setNextScreen(a);
        Host.waitFor(() -> b.frame >= 2, 3000);
        assertEquals(Arrays.asList("a.show current=true", "a still current=true", "a.unload",
                "b.show current=true"), new ArrayList<String>(log));
        // The loop unloads a and shows b before it runs another update, so a stops at frame 3.
        assertEquals("a gets no frame after the switch", 3, a.frame);
        loop.setNextScreen(menu);
        Host.waitFor(() -> Host.current() == menu, 3000);
    }

    @Test
    public void textsComeFromUtf8ResourceWithLineBreaksAndUnknownKeysGiveTheKey() {
        // The expected strings must match the UTF-8 resource exactly, diacritics included.
        assertEquals("Không tải được dữ liệu. Vui lòng kiểm tra kết nối mạng (GPRS) rồi chọn Thử"
                + " lại.", TextResources.get("DL_ERROR"));
        assertEquals("Lỗi mạng. Không kết nối được tới máy chủ, vui lòng thử lại sau.",
                TextResources.get("NET_ERROR"));
        String about = TextResources.get("ABOUT");
        assertEquals("mNews - Đọc báo trên điện thoại\nPhiên bản 3.0\n\nmNews mang",
                about.substring(0, about.indexOf(" tin ")));
        String help = TextResources.get("HELP");
        assertEquals("Hướng dẫn sử dụng\n\nPhím lên/xuống", help.substring(0, help.indexOf(" (")));
        // The expected prefixes hold real newlines and no backslash may remain, so line breaks
        // reach the caller as characters, not as backslash sequences.
        assertEquals(-1, (about + help).indexOf('\\'));
        // An unknown key comes back as itself, not as null.
        assertEquals("NO_SUCH_TEXT", TextResources.get("NO_SUCH_TEXT"));
    }
}
