// Stand-in for the operator's SMS centre and billing: every SMS the MIDlet sends is a payment.
// Replaces real SMS delivery: each message is recorded with the news service (POST /data3/sms) and then
// refused as unpaid (IOException), unless a test's own Java call setDelivering(true).
package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SmsCentre {
    private static volatile boolean delivering;
    private static volatile String newsService;
    private static final List<String> sent = new CopyOnWriteArrayList<>();

    private SmsCentre() { }

    public static void setDelivering(boolean on) { delivering = on; }
    public static boolean isDelivering() { return delivering; }
    /** host:port of the news service; default: system property stubs.newsService, else 127.0.0.1:8090. */
    public static void setNewsService(String hostPort) { newsService = hostPort; }
    public static String getNewsService() {
        String s = newsService;
        return s != null ? s : System.getProperty("stubs.newsService", "127.0.0.1:8090");
    }
    /** Every message handed to send(), as "address|text", oldest first. */
    public static List<String> getSent() { return new ArrayList<>(sent); }

    /** address = number[:port]. Records the message, then refuses it unless delivering. */
    public static void send(String address, String text) throws IOException {
        sent.add(address + "|" + text);
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + getNewsService() + "/data3/sms").openConnection(java.net.Proxy.NO_PROXY);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream o = c.getOutputStream()) {
                o.write(("address=" + URLEncoder.encode(address, "UTF-8") + "&text=" + URLEncoder.encode(text == null ? "" : text, "UTF-8")).getBytes("UTF-8"));
            }
            if (c.getResponseCode() != 200) System.err.println("SmsCentre: news service answered " + c.getResponseCode());
            else try (InputStream i = c.getInputStream()) { while (i.read() != -1) { } }
        } catch (IOException e) {
            System.err.println("SmsCentre: cannot record the SMS: " + e);
        }
        if (!delivering) throw new IOException("payment refused: unpaid");
    }
}
