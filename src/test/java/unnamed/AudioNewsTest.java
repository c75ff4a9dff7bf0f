/*
 * Plays the digest's audio news end to end against the local news service. Then it tests
 * NewsScreen on its own by setting private fields through Peek: the download that a scenario
 * response starts, the per-tick advance of images and subtitles by play position, and the volume
 * keys. Those screens are built directly and not shown by the loop, so the test calls update
 * itself. Times inside the screen are in microseconds, so a 3400 ms frame is 3,400,000.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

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

/** The digest's audio news played frame by frame, its timed pictures/subtitles, volume. */
public class AudioNewsTest {
    @BeforeClass
    public static void boot() throws Exception {
        Host.bootWithStandIns();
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
        Host.waitFor(() -> (Long) Peek.get(news, "playedOffset") == 10200000L
                && Peek.get(news, "player") != null && ((Player) Peek.get(news, "player")).getState() == Player.STARTED, 15000);
        // A played offset of 10,200,000 is three frames of 3,400,000. frameIndex already reads 4
        // while the fourth frame plays, and the duration is 4 × 3,400,000.
        assertEquals(4, Peek.get(news, "frameIndex"));
        assertEquals(13600000L, Peek.get(news, "duration"));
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
        // The service log shows the scenario first, then each audio frame id from 0 to 3 once and
        // in sequence.
        assertEquals("[scenario, 0, 1, 2, 3]", order.toString());

        Player playing = (Player) Peek.get(news, "player");
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(Host.screenIs(ArticleView.class), 3000);
        // Going back closes the player and clears the field, so no audio keeps playing on the list
        // screen.
        assertEquals(Player.CLOSED, playing.getState());
        assertNull(Peek.get(news, "player"));
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(Host.screenIs(MainMenuScreen.class), 3000);
    }

    @Test
    public void theDownloadAResponseStartsKeepsItsLoaderUntilNothingIsLeft() throws Exception {
        final NewsScreen news = new NewsScreen(GameLoop.getInstance().getViewportWidth(), GameLoop.getInstance().getViewportHeight());
        Peek.set(news, "newsId", "1101");
        // A one-frame scenario response makes the screen start fetching frame 0, which shows as
        // the loader key AUDIO0.
        news.onNetworkResponse("SCENARIO", 7, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><scenario title=\"T\""
                + " duration=\"3400\" audiosize=\"10\" frames=\"1\"/>").getBytes("UTF-8"));
        LoadScreen loader = (LoadScreen) Peek.get(news, "loadScreen");
        assertNotNull("the first frame's download keeps its loader", loader);
        assertEquals("AUDIO0", loader.currentKey);
        // the screen's ticks drive that download; once it is in, nothing is left to load
        Host.waitFor(() -> {
            // Each poll ticks the detached screen by 30 ms, because the loop does not drive it;
            // the loader clears once the frame is in.
            news.update(30);
            return Peek.get(news, "loadScreen") == null;
        }, 10000);
        news.unload();
    }

    @Test
    public void updateDropsOnePassedImageAndSubtitlePerTickKeepingFirstPicture() throws Exception {
        Scenario scenario = new Scenario();
        scenario.load(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><scenario title=\"T\" duration=\"3000\""
                + " audiosize=\"10\" frames=\"1\"><audio start=\"0\" end=\"1000\">one</audio>"
                + "<audio start=\"1000\" end=\"3000\">two</audio><image id=\"a\" start=\"0\" end=\"1000\" cache=\"1\"/>"
                + "<image id=\"b\" start=\"1000\" end=\"2000\" cache=\"0\"/><image id=\"c\" start=\"2000\" end=\"3000\"/>"
                + "</scenario>").getBytes("UTF-8"));
        // Images are linked in document order with next and previous pointers, and times scale
        // from ms to µs, so b starts at 1,000,000.
        ImageNode a = scenario.getImageList(), b = (ImageNode) a.getNext(), c = (ImageNode) b.getNext();
        assertEquals(3000000L, scenario.getDuration());
        assertEquals(1000000L, b.getStartTime());
        assertSame(b, c.getPrevious());
        ImageWrapper picture = new ImageWrapper("/hl1.png");
        a.setImage(picture);
        b.setImage(picture);
        c.setImage(picture);

        NewsScreen news = new NewsScreen(GameLoop.getInstance().getViewportWidth(), GameLoop.getInstance().getViewportHeight());
        Peek.set(news, "scenario", scenario);
        Peek.set(news, "duration", Long.valueOf(scenario.getDuration()));
        Peek.set(news, "imageList", a);
        Peek.set(news, "audioList", scenario.getAudioList());
        // a prefetched (paused) player: update keeps the position it is given
        Peek.set(news, "player", java.lang.reflect.Proxy.newProxyInstance(Player.class.getClassLoader(),
                new Class[] {Player.class}, (p, m, args) -> m.getName().equals("getState") ? Player.PREFETCHED : null));

        Peek.set(news, "playPosition", Long.valueOf(1000000L)); // at an end time: still current
        news.update(30);
        assertSame(a, Peek.get(news, "imageList"));
        assertEquals("one", ((PlaybackNode) Peek.get(news, "audioList")).getText());

        Peek.set(news, "subtitleLines", new java.util.Vector());
        Peek.set(news, "playPosition", Long.valueOf(2500000L)); // a and b both passed: one per tick
        news.update(30);
        // Position 2,500,000 has passed both a and b, yet only a is dropped this tick. The audio
        // list moves to "two" and the subtitle lines are cleared so they are wrapped again.
        assertSame(b, Peek.get(news, "imageList"));
        assertEquals("two", ((PlaybackNode) Peek.get(news, "audioList")).getText());
        assertNull("subtitle rewrapped", Peek.get(news, "subtitleLines"));
        assertSame("first picture kept", picture, a.getImage());
        news.update(30);
        assertSame(c, Peek.get(news, "imageList"));
        // Passing b on the next tick releases b's image, while a's stays.
        assertNull(b.getImage());

        Peek.set(news, "playPosition", Long.valueOf(9000000L)); // clamped to the duration
        news.update(30);
        // A position past the end is clamped to the duration, 9,000,000 to 3,000,000, and c stays
        // current with its picture.
        assertEquals(3000000L, Peek.get(news, "playPosition"));
        assertSame(c, Peek.get(news, "imageList"));
        assertSame(picture, c.getImage());
    }

    @Test
    public void volumeKeysStepBy33Within0To100AndShowOverlay() throws Exception {
        NewsScreen news = new NewsScreen(GameLoop.getInstance().getViewportWidth(), GameLoop.getInstance().getViewportHeight());
        SettingsStore settings = SettingsStore.getInstance();
        settings.setVolume(66);
        // A new screen starts with overlay mode 0.
        assertEquals(0, Peek.get(news, "overlayMode"));
        // framework codes: up -1, down -2, key 2 -2048, key 8 -131072
        int[] keys = {-1, -2048, -2048, -2, -131072, -2, -2};
        // Up and key 2 add 33 and cap at 100 (66 to 99 to 100). Down and key 8 subtract 33 and
        // stop at 0 (100 to 67 to 34 to 1 to 0).
        int[] volume = {99, 100, 100, 67, 34, 1, 0};
        for (int i = 0; i < keys.length; i++) {
            news.onKey(keys[i]);
            assertEquals("after key " + i, volume[i], settings.getVolume());
        }
        // At volume 0 a further key 8 leaves the volume at 0, and the overlay mode then reads 1.
        news.onKey(-131072);
        assertEquals(0, settings.getVolume());
        assertEquals(1, Peek.get(news, "overlayMode"));
    }
}
