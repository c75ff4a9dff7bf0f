// Stand-in for the operator's framed HTTP proxy that the MIDlet's JAD points at (localhost:8989).
// Replaces the real proxy: reads frames [16, 1, len32] + "url:/method:/req:/par:" text, performs each
// request against the news service and answers with a frame holding the raw (maybe gzipped) body.
// A failed or non-2xx request closes the client connection without an answer.
package stubs;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

public class Proxy {
    final String newsHost;
    final int newsPort;
    final List<String> log = new CopyOnWriteArrayList<>();
    final Set<Socket> clients = Collections.synchronizedSet(new HashSet<Socket>());
    ServerSocket server;

    public Proxy(String newsHost, int newsPort) { this.newsHost = newsHost; this.newsPort = newsPort; }

    public synchronized void start(int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(port));
        final ServerSocket ss = server;
        daemon(() -> {
            while (!ss.isClosed()) {
                try {
                    final Socket s = ss.accept();
                    clients.add(s);
                    daemon(() -> serve(s));
                } catch (IOException e) { /* closed */ }
            }
        });
    }

    public int getPort() { return server.getLocalPort(); }
    public List<String> getRequestLog() { return new ArrayList<>(log); }

    public synchronized void stop() {
        try { if (server != null) server.close(); } catch (IOException e) { /* ignore */ }
        synchronized (clients) { for (Socket s : clients) close(s); clients.clear(); }
    }

    static void daemon(Runnable r) { Thread t = new Thread(r, "proxy"); t.setDaemon(true); t.start(); }
    static void close(Socket s) { try { s.close(); } catch (IOException e) { /* ignore */ } }

    void log(String line) { log.add(line); System.out.println(line); }

    void serve(Socket s) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            OutputStream out = s.getOutputStream();
            byte[] h = new byte[6];
            while (true) {
                try { in.readFully(h); } catch (EOFException e) { break; }
                int len = (h[2] & 255) << 24 | (h[3] & 255) << 16 | (h[4] & 255) << 8 | h[5] & 255;
                if (len < 0 || len > 1 << 20) { log("proxy: bad frame length " + len); break; }
                byte[] body = new byte[len];
                in.readFully(body);
                byte[] answer = forward(new String(body, StandardCharsets.UTF_8));
                if (answer == null) break;
                int n = answer.length;
                out.write(new byte[] {16, 1, (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
                out.write(answer);
                out.flush();
            }
        } catch (IOException e) {
            log("proxy: connection error " + e);
        } finally {
            clients.remove(s);
            close(s);
        }
    }

    /** Performs one framed request; null when it failed (the connection is then closed). */
    byte[] forward(String frame) {
        String url = null, method = null, req = null;
        Map<String, String> headers = new LinkedHashMap<>();
        for (String l : frame.split("\r?\n")) {
            if (l.startsWith("url:")) url = l.substring(4).trim();
            else if (l.startsWith("method:")) method = l.substring(7).trim();
            else if (l.startsWith("req:")) req = l.substring(4);
            else {
                if (l.startsWith("par:")) l = l.substring(4);
                int i = l.indexOf(':');
                if (i > 0) headers.put(l.substring(0, i).trim(), l.substring(i + 1).trim());
            }
        }
        if (url == null) { log("proxy: frame without url"); return null; }
        if (method == null) method = req != null ? "POST" : "GET";
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(
                    new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(newsHost, newsPort)));
            c.setRequestMethod(method);
            c.setInstanceFollowRedirects(false);
            for (Map.Entry<String, String> e : headers.entrySet()) c.setRequestProperty(e.getKey(), e.getValue());
            if (req != null && method.equals("POST")) {
                c.setDoOutput(true);
                try (OutputStream o = c.getOutputStream()) { o.write(req.getBytes(StandardCharsets.UTF_8)); }
            }
            int code = c.getResponseCode();
            if (code / 100 != 2) throw new IOException("status " + code);
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            try (InputStream i = c.getInputStream()) { NewsService.copy(i, b); }
            log("proxy " + method + " " + url + " -> " + code + " " + b.size() + "B");
            return b.toByteArray();
        } catch (IOException | RuntimeException e) {
            log("proxy " + method + " " + url + " -> " + e + ", closing");
            return null;
        }
    }
}
