// Stand-in for the mNews back end (api.news.example, news.example, images.example: the "/data3/..." HTTP API).
// Replaces the real news servers: every answer is computed from the request, the data folder and the
// accounts registered here (id|rid|token lines kept in a state file). Reached as an HTTP proxy
// (absolute URI on the request line) or with plain /data3/... paths.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import java.util.zip.GZIPOutputStream;
import javax.imageio.ImageIO;

public class NewsService implements HttpHandler {
    static final Charset U = StandardCharsets.UTF_8;
    static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

    static class Item { String cat, id, nimage, audio, prov, date, title, des; List<String> body = new ArrayList<>(); }
    static class Acct { String id, rid, token; volatile boolean paid; }
    static class Fail extends RuntimeException { final int code; Fail(int c, String m) { super(m); code = c; } }

    final File state;
    final List<String[]> catalogs;                          // service|id|name|p
    final Map<String, String[]> prices = new HashMap<>();   // type -> type|label|number|price|unit|syntax|arg
    final Map<String, Item> items = new LinkedHashMap<>();
    final File[] images;
    final Map<String, Acct> accounts = new ConcurrentHashMap<>();
    final List<String[]> notices = new CopyOnWriteArrayList<>();
    final List<String[]> sms = new CopyOnWriteArrayList<>(); // address, text, account id or null
    final List<String> log = new CopyOnWriteArrayList<>();
    final Random rnd = new Random();
    int next = 1001;
    HttpServer server;
    ExecutorService pool;

    public NewsService(File dataDir, File stateFile) throws IOException {
        state = stateFile;
        catalogs = rows(new File(dataDir, "catalogs.txt"));
        for (String[] r : rows(new File(dataDir, "prices.txt"))) prices.put(r[0], r);
        Item it = null;
        for (String l : Files.readAllLines(new File(dataDir, "news.txt").toPath(), U)) {
            if (l.startsWith("#")) continue;
            if (l.trim().isEmpty()) { it = null; continue; }
            if (it == null) {
                String[] h = l.split("\\|");
                it = new Item();
                it.cat = h[0]; it.id = h[1]; it.nimage = h[2]; it.audio = h[3]; it.prov = h[4]; it.date = h[5]; it.title = h[6];
                items.put(it.id, it);
            } else if (it.des == null) it.des = l.trim();
            else it.body.add(l.trim());
        }
        images = new File(dataDir, "img").listFiles((d, n) -> n.endsWith(".png"));
        Arrays.sort(images);
        if (state.exists())
            for (String[] r : rows(state)) {
                Acct a = new Acct();
                a.id = r[0]; a.rid = r[1]; a.token = r[2];
                accounts.put(a.id, a);
                next = Math.max(next, Integer.parseInt(a.id.substring(1)) + 1);
            }
    }

    static List<String[]> rows(File f) throws IOException {
        List<String[]> out = new ArrayList<>();
        for (String l : Files.readAllLines(f.toPath(), U))
            if (!l.trim().isEmpty() && !l.startsWith("#")) out.add(l.split("\\|", -1));
        return out;
    }

    // ---- the API for Services and for tests ----
    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "news-service"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.createContext("/", this);
        server.start();
    }
    public int getPort() { return server.getAddress().getPort(); }
    public synchronized void stop() { if (server != null) { server.stop(0); pool.shutdownNow(); server = null; } }
    public void setPaid(String copyId) {
        Acct a = accounts.get(copyId);
        if (a == null) throw new IllegalArgumentException("no account " + copyId);
        a.paid = true;
    }
    public void addNotice(int type, String notify, String waplink) { notices.add(new String[] {"" + type, notify, waplink}); }
    public void clearNotices() { notices.clear(); }
    public List<String> getRequestLog() { return new ArrayList<>(log); }
    public List<String> getAccountIds() { return new ArrayList<>(new TreeSet<>(accounts.keySet())); }

    void log(String line) { log.add(line); System.out.println(line); }

    // ---- HTTP ----
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), q = ex.getRequestURI().getRawQuery();
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        copy(ex.getRequestBody(), in);
        String form = (q == null ? "" : q) + (in.size() > 0 ? (q == null ? "" : "&") + new String(in.toByteArray(), U) : "");
        int code = 200;
        Object res;
        try {
            res = route(path, params(form));
        } catch (RuntimeException e) { // a Fail, or a malformed number or path: bad request
            code = e instanceof Fail ? ((Fail) e).code : 400;
            res = code + " " + e.getMessage();
        }
        byte[] body = res instanceof byte[] ? (byte[]) res : ((String) res).getBytes(U);
        String type = res instanceof String ? (((String) res).startsWith("<?xml") ? "text/xml" : "text/plain") + "; charset=UTF-8"
                : body[0] == 'R' ? "audio/x-wav" : "image/png";
        String ae = ex.getRequestHeaders().getFirst("Accept-Encoding");
        boolean gz = ae != null && ae.contains("gzip");
        if (gz) {
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (GZIPOutputStream g = new GZIPOutputStream(z)) { g.write(body); }
            body = z.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
        log(ex.getRequestMethod() + " " + path + " [" + form + "] " + code + " " + body.length + "B" + (gz ? " gzip" : ""));
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) != -1; ) out.write(b, 0, n);
    }

    /** Splits a form on & and the first = (the app does not encode), decoding %XX and + when well-formed. */
    static Map<String, String> params(String form) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String kv : form.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            m.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
        }
        return m;
    }

    static String decode(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (IllegalArgumentException | UnsupportedEncodingException e) { return s; }
    }

    static String need(Map<String, String> p, String k) {
        String v = p.get(k);
        if (v == null || v.isEmpty()) throw new Fail(400, "missing " + k);
        return v;
    }

    /** The account named by copy_id whose rid or token (key) matches, else 403. */
    Acct acct(Map<String, String> p, String key) {
        Acct a = accounts.get(need(p, "copy_id"));
        if (a == null || !need(p, key).equals(key.equals("rid") ? a.rid : a.token)) throw new Fail(403, "bad copy_id or " + key);
        return a;
    }

    Item item(String id) {
        Item it = items.get(id);
        if (it == null) throw new Fail(404, "no item " + id);
        return it;
    }

    Object route(String path, Map<String, String> p) throws IOException {
        String[] s = (path.startsWith("/data3/") ? path.substring(7) : path.substring(1)).split("/");
        switch (s[0]) {
            case "getid": need(p, "build_id"); need(p, "version"); return register();
            case "getmessage": return messages(acct(p, "rid"));
            case "getcatalog": case "getalbumlist": return catalogs(need(p, "service"));
            case "getnews": acct(p, "token"); return news(s[1]);
            case "getalbums": need(p, "copy_id");
                for (String[] c : catalogs) if (c[0].equals(need(p, "service"))) return news(c[1]);
                throw new Fail(404, "no album list");
            case "getcontent": acct(p, "token"); return XML + "<content>" + esc(fullText(item(s[1]))) + "</content>";
            case "getaccount": return XML + "<account>" + esc(accountText(acct(p, "rid"))) + "</account>";
            case "getimage": {
                Item it = item(s[1]);
                int k = Integer.parseInt(s[2]);
                if (k < 0 || k >= Integer.parseInt(it.nimage)) throw new Fail(404, "no picture " + k);
                return png(picture(it.id, k), Integer.parseInt(s[3]), Integer.parseInt(s[4]));
            }
            case "getmasimage": {
                acct(p, "token");
                Item it = audioItem(s[1]);
                int k = s[2].startsWith(it.id) ? Integer.parseInt(s[2].substring(it.id.length())) : 0;
                if (k < 1 || k > imageCount(it)) throw new Fail(404, "no scenario image " + s[2]);
                return png(picture(it.id, k + 4), Integer.parseInt(s[3]), Integer.parseInt(s[4]));
            }
            case "getscenario": acct(p, "token"); return scenario(audioItem(need(p, "news_id")));
            case "getaudioframe": {
                acct(p, "token");
                Item it = audioItem(need(p, "news_id"));
                int f = Integer.parseInt(need(p, "frame_id")), n = frames(it);
                if (f < 0 || f >= n) throw new Fail(404, "no frame " + f);
                return wav(frameStart(it, f + 1) - frameStart(it, f), f);
            }
            case "sms": return recordSms(need(p, "address"), need(p, "text"));
            default: throw new Fail(404, "not found");
        }
    }

    // ---- accounts and messages ----
    synchronized String register() throws IOException {
        Acct a = new Acct();
        a.id = "C" + next++;
        a.rid = String.valueOf(10000000 + rnd.nextInt(90000000));
        a.token = Long.toHexString(rnd.nextLong() | Long.MIN_VALUE);
        accounts.put(a.id, a);
        if (state.getParentFile() != null) state.getParentFile().mkdirs();
        try (Writer w = new OutputStreamWriter(new FileOutputStream(state, true), U)) { w.write(a.id + "|" + a.rid + "|" + a.token + "\n"); }
        return XML + "<getid id=\"" + a.id + "\" rid=\"" + a.rid + "\"/>";
    }

    static String money(String v) {
        for (int i = v.length() - 3; i > 0; i -= 3) v = v.substring(0, i) + "." + v.substring(i);
        return v;
    }

    /** "Gói tin tức 1.000đ/ngày. Soạn MN TT gửi 8x85", with the id in place of the argument when given. */
    String howTo(String type, String id) {
        String[] r = prices.get(type);
        String arg = r[6].isEmpty() ? "" : " " + (id != null && r[6].equals("<mã thuê bao>") ? id : r[6]);
        return r[1] + " " + money(r[3]) + "đ/" + r[4] + ". Soạn " + r[5] + arg + " gửi " + r[2];
    }

    String messages(Acct a) {
        String b = XML + "<messages>\n";
        for (String t : new String[] {"3", "7"}) {
            String[] r = prices.get(t);
            b += "<message type=\"" + t + "\"><body textstr=\"" + esc(r[1]) + "\"><price number=\"" + esc(r[2]) + "\" price=\"" + r[3]
                    + "\" notify=\"" + esc(howTo(t, null)) + "\" syntax=\"" + esc(r[5]) + "\"/></body></message>\n";
        }
        String[] top = prices.get("8");
        b += "<message type=\"5\"><body textstr=\"Tài khoản\"><account notify=\"" + esc(status(a)) + "\" type=\"1\" token=\"" + a.token
                + "\" expired=\"" + (a.paid ? 0 : 2) + "\"/></body></message>\n<message type=\"4\"><body textstr=\"Mã thuê bao: " + a.id
                + "\"/></message>\n<message type=\"8\"><body textstr=\"" + esc(top[1] + ": soạn " + top[5] + " gửi " + top[2]) + "\"/></message>\n";
        for (String[] n : notices)
            b += "<message type=\"" + n[0] + "\"><body textstr=\"\"><notice notify=\"" + esc(n[1]) + "\" waplink=\"" + esc(n[2]) + "\"/></body></message>\n";
        return b + "</messages>";
    }

    String status(Acct a) {
        return "Tài khoản " + a.id + ": thuê bao tin tức, " + (a.paid ? "đang hoạt động." : "chưa thanh toán, đã hết hạn. " + howTo("5", a.id) + ".");
    }

    String accountText(Acct a) {
        int n = 0;
        String last = "chưa có";
        for (String[] m : sms) if (a.id.equals(m[2])) { n++; last = m[1] + " (tới " + m[0] + ")"; }
        return "Mã thuê bao: " + a.id + "\nLoại: thuê bao tin tức (1)\nTrạng thái: " + (a.paid ? "đang hoạt động" : "chưa thanh toán, đã hết hạn")
                + "\nSMS đã ghi nhận: " + n + "\nSMS gần nhất: " + last + "\n" + howTo("8", a.id) + "\n" + howTo("5", a.id);
    }

    String recordSms(String address, String text) {
        String id = null;
        for (String w : text.trim().split("\\s+")) if (accounts.containsKey(w.toUpperCase())) id = w.toUpperCase();
        sms.add(new String[] {address, text, id});
        log("SMS to " + address + ": \"" + text + "\" account " + id);
        return "recorded";
    }

    // ---- news ----
    String catalogs(String service) {
        String b = "";
        for (String[] c : catalogs)
            if (c[0].equals(service)) b += "<catalog><id>" + c[1] + "</id><name>" + esc(c[2]) + "</name><p>" + c[3] + "</p></catalog>";
        if (b.isEmpty()) throw new Fail(404, "no service " + service);
        return XML + "<catalogs>" + b + "</catalogs>";
    }

    String news(String catalog) {
        String b = "";
        for (String[] c : catalogs)
            if (c[1].equals(catalog)) b = XML + "<news>";
        if (b.isEmpty()) throw new Fail(404, "no catalog " + catalog);
        for (Item it : items.values())
            if (it.cat.equals(catalog))
                b += "\n<item><id>" + it.id + "</id><title>" + esc(it.title) + "</title><des>" + esc(it.des) + "</des><nimage>" + it.nimage
                        + "</nimage><pname>" + esc(it.prov + " - " + it.date) + "</pname><audio>" + it.audio + "</audio></item>";
        return b + "\n</news>";
    }

    static String fullText(Item it) { return it.des + "\n" + String.join("\n", it.body) + "\nTheo " + it.prov + ", " + it.date + "."; }

    File picture(String id, int k) { return images[((id.hashCode() & 0x7fffffff) + k) % images.length]; }

    static byte[] png(File f, int w, int h) throws IOException {
        if (w < 1 || h < 1 || w > 2000 || h > 2000) throw new Fail(400, "bad size " + w + "x" + h);
        BufferedImage src = ImageIO.read(f);
        double s = Math.min((double) w / src.getWidth(), (double) h / src.getHeight());
        int nw = Math.max(1, (int) (src.getWidth() * s)), nh = Math.max(1, (int) (src.getHeight() * s));
        BufferedImage dst = new BufferedImage(nw, nh, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = dst.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, 0, 0, nw, nh, null);
        g.dispose();
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ImageIO.write(dst, "png", o);
        return o.toByteArray();
    }

    // ---- audio news: scenario and frames, all derived from the item's summary ----
    Item audioItem(String id) {
        Item it = item(id);
        if (!"1".equals(it.audio)) throw new Fail(404, "no audio for " + id);
        return it;
    }

    static long duration(Item it) { return Math.max(12000, Math.min(16000, it.des.length() * 100L)) / 100 * 100; }
    static int frames(Item it) { return duration(it) > 13000 ? 4 : 3; }
    static long frameStart(Item it, int i) { return duration(it) * i / frames(it); }
    static int imageCount(Item it) { return Math.max(1, Integer.parseInt(it.nimage)); }
    static long wavSize(long ms) { return 44 + ms * 8; }

    String scenario(Item it) {
        long d = duration(it), size = 0, done = 0, t0 = 0;
        int n = frames(it), m = imageCount(it);
        for (int i = 0; i < n; i++) size += wavSize(frameStart(it, i + 1) - frameStart(it, i));
        String[] sent = it.des.split("(?<=[.!?])\\s+");
        String b = XML + "<scenario title=\"" + esc(it.title) + "\" duration=\"" + d + "\" audiosize=\"" + size + "\" frames=\"" + n + "\">";
        for (int i = 0; i < sent.length; i++) {
            done += sent[i].length();
            long t1 = i == sent.length - 1 ? d : d * done / it.des.length();
            b += "\n<audio start=\"" + t0 + "\" end=\"" + t1 + "\">" + esc(sent[i]) + "</audio>";
            t0 = t1;
        }
        for (int k = 0; k < m; k++)
            b += "\n<image id=\"" + it.id + (k + 1) + "\" start=\"" + d * k / m + "\" end=\"" + d * (k + 1) / m + "\" cache=\"" + (k == 0 ? 1 : 0) + "\"/>";
        return b + "\n</scenario>";
    }

    /** RIFF WAVE, PCM 8000 Hz, 8-bit unsigned, mono: a quiet tone, its pitch set by the frame number. */
    static byte[] wav(long ms, int frame) {
        int n = (int) (ms * 8);
        byte[] b = new byte[44 + n];
        java.nio.ByteBuffer h = java.nio.ByteBuffer.wrap(b).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes(U)).putInt(36 + n).put("WAVEfmt ".getBytes(U)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes(U)).putInt(n);
        for (int i = 0; i < n; i++) b[44 + i] = (byte) (128 + 6 * Math.sin(2 * Math.PI * (330 + 110 * frame) * i / 8000));
        return b;
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
