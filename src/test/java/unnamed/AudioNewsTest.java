package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;
import org.talsavel.framework.core.GameLoop;
import org.talsavel.framework.core.ImageWrapper;

import com.talsavel.mnews.Host;
import com.talsavel.mnews.SettingsStore;

/** Issue 8: the digest's audio news played frame by frame, its timed pictures/subtitles, volume. */
public class AudioNewsTest {
    @BeforeClass
    public static void boot() throws Exception {
        Host.bootWithStandIns();
    }

    static Object get(Object o, String name) throws Exception {
        Field f = NewsScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void set(Object o, String name, Object value) throws Exception {
        Field f = NewsScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    @Test
    public void digestAudioNewsPlaysFramesInOrderAndBackStopsIt() throws Exception {
        Host.openMenuItem(1);
        Host.waitFor(Host.screenIs(ArticleView.class), 10000);
        ArticleView digest = (ArticleView) Host.current();
        assertEquals("Điểm tin", digest.getTitle());
        assertEquals("1101", ((Article) digest.list.selected.getValue()).getId());
        assertEquals(1, Host.requests("getnews/1 ["));

        Host.key(Host.FIRE);
        Host.waitFor(Host.screenIs(NewsScreen.class), 3000);
        final NewsScreen news = (NewsScreen) Host.current();
        assertTrue(news.getTitle().startsWith("Điểm tin sáng: thời tiết và giao thông"));
        // 4 frames of 3.4 s: wait until three have ended and the fourth is playing
        Host.waitFor(() -> (Long) get(news, "playedOffset") == 10200000L
                && get(news, "player") != null && ((Player) get(news, "player")).getState() == Player.STARTED, 15000);
        assertEquals(4, get(news, "frameIndex"));
        assertEquals(13600000L, get(news, "duration"));
        List<String> order = new ArrayList<>();
        Pattern audio = Pattern.compile("frame_id=(\\d+)");
        for (String line : Host.news.getRequestLog()) {
            Matcher m = audio.matcher(line);
            if (line.contains("/getscenario")) {
                order.add("scenario");
            } else if (line.contains("/getaudioframe") && m.find()) {
                order.add(m.group(1));
            }
        }
        assertEquals("[scenario, 0, 1, 2, 3]", order.toString());

        Player playing = (Player) get(news, "player");
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(Host.screenIs(ArticleView.class), 3000);
        assertEquals(Player.CLOSED, playing.getState());
        assertNull(get(news, "player"));
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(Host.screenIs(MainMenuScreen.class), 3000);
    }

    @Test
    public void updateDropsOnePassedImageAndSubtitlePerTickKeepingFirstPicture() throws Exception {
        Scenario scenario = new Scenario();
        scenario.load(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><scenario title=\"T\" duration=\"3000\""
                + " audiosize=\"10\" frames=\"1\"><audio start=\"0\" end=\"1000\">one</audio>"
                + "<audio start=\"1000\" end=\"3000\">two</audio><image id=\"a\" start=\"0\" end=\"1000\" cache=\"1\"/>"
                + "<image id=\"b\" start=\"1000\" end=\"2000\" cache=\"0\"/><image id=\"c\" start=\"2000\" end=\"3000\"/>"
                + "</scenario>").getBytes("UTF-8"));
        ImageNode a = scenario.getImageList(), b = (ImageNode) a.getNext(), c = (ImageNode) b.getNext();
        assertEquals(3000000L, scenario.getDuration());
        assertEquals(1000000L, b.getStartTime());
        assertSame(b, c.getPrevious());
        ImageWrapper picture = new ImageWrapper("/hl1.png");
        a.setImage(picture);
        b.setImage(picture);
        c.setImage(picture);

        NewsScreen news = new NewsScreen(GameLoop.getInstance().getViewportWidth(), GameLoop.getInstance().getViewportHeight());
        set(news, "scenario", scenario);
        set(news, "duration", Long.valueOf(scenario.getDuration()));
        set(news, "imageList", a);
        set(news, "audioList", scenario.getAudioList());
        // a prefetched (paused) player: update keeps the position it is given
        set(news, "player", java.lang.reflect.Proxy.newProxyInstance(Player.class.getClassLoader(),
                new Class[] {Player.class}, (p, m, args) -> m.getName().equals("getState") ? Player.PREFETCHED : null));

        set(news, "playPosition", Long.valueOf(1000000L)); // at an end time: still current
        news.update(30);
        assertSame(a, get(news, "imageList"));
        assertEquals("one", ((PlaybackNode) get(news, "audioList")).getText());

        set(news, "subtitleLines", new java.util.Vector());
        set(news, "playPosition", Long.valueOf(2500000L)); // a and b both passed: one per tick
        news.update(30);
        assertSame(b, get(news, "imageList"));
        assertEquals("two", ((PlaybackNode) get(news, "audioList")).getText());
        assertNull("subtitle rewrapped", get(news, "subtitleLines"));
        assertSame("first picture kept", picture, a.getImage());
        news.update(30);
        assertSame(c, get(news, "imageList"));
        assertNull(b.getImage());

        set(news, "playPosition", Long.valueOf(9000000L)); // clamped to the duration
        news.update(30);
        assertEquals(3000000L, get(news, "playPosition"));
        assertSame(c, get(news, "imageList"));
        assertSame(picture, c.getImage());
    }

    @Test
    public void volumeKeysStepBy33Within0To100AndShowOverlay() throws Exception {
        NewsScreen news = new NewsScreen(GameLoop.getInstance().getViewportWidth(), GameLoop.getInstance().getViewportHeight());
        SettingsStore settings = SettingsStore.getInstance();
        settings.setQuality(66);
        assertEquals(0, get(news, "overlayMode"));
        // framework codes: up -1, down -2, key 2 -2048, key 8 -131072
        int[] keys = {-1, -2048, -2048, -2, -131072, -2, -2};
        int[] volume = {99, 100, 100, 67, 34, 1, 0};
        for (int i = 0; i < keys.length; i++) {
            news.onKey(keys[i]);
            assertEquals("after key " + i, volume[i], settings.getQuality());
        }
        news.onKey(-131072);
        assertEquals(0, settings.getQuality());
        assertEquals(1, get(news, "overlayMode"));
    }
}
