/*
 * Tests the proxy connection classes by calling their socket-event and tick handlers directly;
 * only the shutdown case uses a real socket. Requests are framed as a six-byte header whose last
 * four bytes hold the body length big-endian, followed by UTF-8 lines. Replies come back in the
 * same framing, possibly gzipped, and are passed to a Recorder only once a whole frame has
 * arrived. Other cases cover the state budgets that tick counts down, the session filter on socket
 * events, and stopping a connection that sits idle on a live socket.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

/**
 * The proxy connection's framing and its state/timeout rules, driven through onEvent and tick
 * without a socket.
 */
public class ConnectionFramingTest {
    /**
     * Address for the constructors; the cases that use it feed events in by hand rather than
     * reading from a socket.
     */
    private static final String HOST = "127.0.0.1:1";

    /** Records what a connection reports, as "event id type data" and "error id code data". */
    static final class Recorder implements EventListener {
        final List<String> log = new ArrayList<String>();
        final List<Object> data = new ArrayList<Object>();

        public void onEvent(int id, int type, Object value) {
            // Only type 1 events put their value in the log line, such as the 25 of a quarter-read
            // frame; every value, including delivered bytes, is kept in data at the same index.
            log.add("event " + id + " " + type + (type == 1 ? " " + value : ""));
            data.add(value);
        }

        public void onError(int id, int code, Object value) {
            log.add("error " + id + " " + code + " " + value);
            data.add(value);
        }
    }

    /**
     * Events tagged with another session id are ignored, so each event fed in uses the current
     * one.
     */
    private static int session() {
        return SocketManager.getInstance().getSessionId();
    }

    /**
     * Reads a private int budget such as timeoutMs or idleMs by reflection.
     */
    private static int budget(NetConnection connection, String name) throws Exception {
        Field field = NetConnection.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(connection);
    }

    /**
     * Builds a reply frame: two fixed bytes, the payload length as four big-endian bytes, then the
     * payload; a length of 400 gives 0, 0, 1, 0x90.
     */
    private static byte[] frame(byte[] payload) {
        byte[] out = new byte[6 + payload.length];
        int n = payload.length;
        out[0] = 16;
        out[1] = 1;
        out[2] = (byte) (n >>> 24);
        out[3] = (byte) (n >> 16);
        out[4] = (byte) (n >> 8);
        out[5] = (byte) n;
        System.arraycopy(payload, 0, out, 6, n);
        return out;
    }

    @Test
    public void requestFramingHeaderAndLines() throws Exception {
        String url = "http://api.news.example/data3/getnews/101";
        // Each 'đ' takes two bytes in UTF-8, so 140 of them push the body past 300 bytes and into
        // header byte 4, which shows the length counts bytes, not characters.
        String form = "copy_id=C1001&token=f3a9c2&q=" + new String(new char[140]).replace('\0', 'đ');
        Hashtable fields = new Hashtable();
        fields.put("Accept-Encoding", "gzip");
        byte[] bytes = new HttpRequest(url, "POST", form, fields).toBytes();
        String body = "url:" + url + "\nmethod:POST\nreq:" + form + "\npar:Accept-Encoding:gzip\n";
        int n = body.getBytes("UTF-8").length;
        assertTrue(n > 300);
        assertArrayEquals(new byte[] {16, 1, 0, 0, (byte) (n >> 8), (byte) n}, Arrays.copyOf(bytes, 6));
        assertEquals(body, new String(bytes, 6, bytes.length - 6, "UTF-8"));

        String bare = "url:" + url + "\nmethod:GET\nreq:\n";
        byte[] none = new HttpRequest(url, "GET", "", null).toBytes();
        assertEquals("no par: without params", bare, new String(none, 6, none.length - 6, "UTF-8"));
        // The bare body is 62 ASCII bytes, so its length fits in the last header byte alone and
        // compares equal as a signed byte.
        assertEquals(bare.length(), none[5]);
        // An empty field table frames the same as null: neither writes a par: line.
        assertArrayEquals(none, new HttpRequest(url, "GET", "", new Hashtable()).toBytes());
    }

    @Test
    public void readerDeliversWholeFramesPlainOrUnzipped() throws Exception {
        Recorder listener = new Recorder();
        CompressedPacketReader reader = new CompressedPacketReader(HOST, listener);
        int id = reader.instanceId;
        // The buffers resetSession makes before it opens the socket.
        reader.inBuffer = new ByteArrayWriter();
        // 400 bytes: length bytes 0, 0, 1, 0x90
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<catalogs></catalogs>";
        byte[] plain = (xml + new String(new char[400 - xml.length()]).replace('\0', ' ')).getBytes("UTF-8");
        byte[] first = frame(plain);
        // The first chunk carries the header and 100 of the 400 payload bytes, so the reader
        // reports progress 25 and delivers nothing yet.
        reader.onEvent(-103, session(), new ByteReader(Arrays.copyOf(first, 6 + 100)));
        assertEquals(Arrays.asList("event " + id + " 1 25"), listener.log);
        // The remaining 300 bytes complete the frame, which is delivered whole as a type 0 event,
        // and the state becomes 8.
        reader.onEvent(-103, session(), new ByteReader(Arrays.copyOfRange(first, 106, first.length)));
        assertEquals("event " + id + " 0", listener.log.get(1));
        assertArrayEquals(plain, (byte[]) listener.data.get(1));
        assertEquals(8, reader.getState());

        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(zipped);
        gzip.write(plain);
        gzip.close();
        // The same payload gzipped arrives in one chunk and is delivered unzipped, with no
        // progress line logged in between.
        reader.onEvent(-103, session(), new ByteReader(frame(zipped.toByteArray())));
        assertEquals(Arrays.asList("event " + id + " 1 25", "event " + id + " 0",
                "event " + id + " 0"), listener.log);
        assertArrayEquals(plain, (byte[]) listener.data.get(2));
    }

    @Test
    public void plainConnectionDropsEachSegmentWithItsEndMarkerAndKeepsTheTail() throws Exception {
        NetConnection connection = new NetConnection(HOST, new Recorder());
        connection.inBuffer = new ByteArrayWriter();
        // Each segment ending in "end" is consumed, and the unterminated "xyz" stays buffered for
        // the next chunk.
        connection.onEvent(-103, session(), new ByteReader("abcenddefendxyz".getBytes("UTF-8")));
        assertEquals("xyz", new String(connection.inBuffer.toByteArray(), "UTF-8"));
    }

    @Test
    public void stopWhileTheReaderWaitsForDataClosesTheSocketAndEndsBothWorkers() throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(5000);
        NetConnection connection = new NetConnection("127.0.0.1:" + server.getLocalPort(), new Recorder());
        SocketManager socket = connection.getConnection();
        // resetSession opens the socket and starts the send and poll threads that are read below
        // by reflection.
        connection.resetSession();
        Socket peer = server.accept(); // connected, and it never sends
        for (int i = 0; i < 100 && !socket.isConnected(); i++) {
            Thread.sleep(20);
        }
        Thread sender = (Thread) Peek.get(socket, "sendThread"), reader = (Thread) Peek.get(socket, "pollThread");
        Thread.sleep(200); // the reader blocks in read, the sender waits for data
        connection.closeInBackground(); // the stop a finished load asks for
        sender.join(5000);
        reader.join(5000);
        assertFalse("the reader ends", reader.isAlive());
        assertFalse("the sender ends", sender.isAlive());
        assertFalse(socket.isConnected());
        // End of stream at the peer shows that the app side closed the socket, not just that its
        // threads stopped.
        assertEquals(-1, peer.getInputStream().read());
        peer.close();
        server.close();
    }

    @Test
    public void stateChangesRestartTheBudgetsAndTimeoutReportsError() throws Exception {
        Recorder listener = new Recorder();
        NetConnection connection = new NetConnection(HOST, listener);
        int id = connection.instanceId;
        connection.setState(8);
        // Both budgets start at 30000 and 15000, and a tick of 10000001 ms takes only 100 from
        // each.
        connection.tick(10000001);
        assertEquals("a clock jump counts as 100 ms", 29900, budget(connection, "timeoutMs"));
        assertEquals(14900, budget(connection, "idleMs"));
        // Another 19900 brings timeoutMs to 10000 and idleMs to -5000, and the idle budget going
        // below zero reports nothing.
        connection.tick(19900);
        connection.setState(8);
        assertEquals("the same state keeps the budgets", 10000, budget(connection, "timeoutMs"));
        assertEquals(-5000, budget(connection, "idleMs"));
        // Moving to a different state restores both full budgets.
        connection.setState(4);
        assertEquals(30000, budget(connection, "timeoutMs"));
        assertEquals(15000, budget(connection, "idleMs"));
        // Using up exactly 30000 leaves timeoutMs at 0 with nothing reported; one more millisecond
        // takes it below zero and reports error code 0 with no data.
        connection.tick(30000);
        assertEquals(0, listener.log.size());
        connection.tick(1);
        assertEquals(Arrays.asList("error " + id + " 0 null"), listener.log);
    }

    @Test
    public void socketEventsOfItsOwnSessionChangeStateAndReportErrors() throws Exception {
        Recorder listener = new Recorder();
        NetConnection connection = new NetConnection(HOST, listener);
        String id = "error " + connection.instanceId + " ";
        // Events tagged with the next session id change no state and log nothing.
        connection.onEvent(-105, session() + 1, null);
        connection.onEvent(-101, session() + 1, null);
        assertEquals(0, connection.getState());
        assertEquals(0, listener.log.size());

        // In its own session -105 moves the state to 2 and reports code 6, -99 reports -1 with its
        // text, -101 returns the state to 0 with code 0, and -102 reports -1 with its text and
        // leaves the state at 0.
        connection.onEvent(-105, session(), null);
        assertEquals(2, connection.getState());
        connection.onEvent(-99, session(), "connection error");
        connection.onEvent(-101, session(), null);
        assertEquals(0, connection.getState());
        connection.onEvent(-105, session(), null);
        connection.onEvent(-102, session(), "Network is unavailable. Please try again later!");
        assertEquals(0, connection.getState());
        assertEquals(Arrays.asList(id + "6 null", id + "-1 connection error", id + "0 null", id + "6 null",
                id + "-1 Network is unavailable. Please try again later!"), listener.log);
    }
}
