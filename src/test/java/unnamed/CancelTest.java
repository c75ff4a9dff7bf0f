/*
 * Checks that the right soft key cancels a running load at once and that the answer arriving
 * afterwards opens nothing. A relay socket takes over the proxy's port, passes the app's requests
 * straight to a second proxy, and holds the reply on a latch until the test has cancelled.
 * Releasing the latch lets the late answer reach the app, and the byte count and bar state show it
 * was read without a next screen being queued.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.talsavel.mnews.Host;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import org.junit.BeforeClass;
import org.junit.Test;
import org.talsavel.framework.core.GameLoop;

/** The right soft key cancels a running load; its late answer opens nothing. */
public class CancelTest {
    @BeforeClass
    public static void boot() throws Exception {
        Host.bootWithStandIns();
    }

    @Test
    public void rightSoftKeyCancelsAndALateAnswerOpensNothing() throws Exception {
        // The app keeps connecting to this port, so the relay must bind it once the first proxy
        // has released it.
        int port = Host.proxy.getPort();
        Host.proxy.stop();
        final stubs.Proxy real = new stubs.Proxy("127.0.0.1", Host.news.getPort());
        real.start(0);
        final ServerSocket gate = new ServerSocket();
        gate.setReuseAddress(true);
        // Binding is retried every 50 ms for up to 3 s; a BindException after that deadline fails
        // the test.
        for (long end = System.currentTimeMillis() + 3000; !gate.isBound(); Thread.sleep(50)) {
            try { // the stopped proxy lets go of its port once its accept thread has left
                gate.bind(new InetSocketAddress("127.0.0.1", port));
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
            }
        }
        final CountDownLatch answer = new CountDownLatch(1);
        Thread relay = new Thread(() -> { // passes requests on at once, answers only when let through
            // Requests run app to proxy on their own thread, while the reply direction starts only
            // after the latch opens.
            try (Socket app = gate.accept(); Socket up = new Socket("127.0.0.1", real.getPort())) {
                new Thread(() -> pipe(app, up)).start();
                answer.await();
                pipe(up, app);
            } catch (Exception e) {
                // gate closed
            }
        });
        relay.start();
        try {
            final MainMenuScreen menu = (MainMenuScreen) Host.current();
            Host.openMenuItem(3);
            Host.waitFor(() -> real.getRequestLog().size() == 1, 10000); // getaccount answered, held
            assertTrue(menu.loadScreen.isVisible());
            assertFalse(menu.getSoftKeyMenu().isEnabled());
            Host.key(Host.SOFT_RIGHT);
            // Cancelling must drop the load screen and unlock the soft keys without waiting for
            // the answer.
            Host.waitFor(() -> menu.loadScreen == null && menu.getSoftKeyMenu().isEnabled(), 3000);
            final LoadScreen bar = Peek.bar();
            assertEquals(Boolean.TRUE, Peek.get(bar, "cancelled"));
            assertFalse(menu.dialogShown);

            // The byte total taken before the release lets the next wait tell that the late answer
            // was read.
            final int bytes = HttpDataLoader.totalBytes;
            answer.countDown();
            Host.waitFor(() -> HttpDataLoader.totalBytes > bytes && bar.getProgress() == -1, 5000);
            assertEquals(null, Peek.get(GameLoop.getInstance(), "nextScreen"));
            assertSame(menu, Host.current());
        } finally {
            // Releasing the latch again frees the relay thread if an assertion failed first, and
            // closing the gate ends an accept still waiting.
            answer.countDown();
            gate.close();
            real.stop();
        }
    }

    /**
     * Copies one way until end of stream or a socket error, flushing after every chunk so nothing
     * sits in a buffer.
     */
    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; out.flush()) {
                out.write(b, 0, n);
            }
        } catch (Exception e) {
            // one side closed
        }
    }
}
