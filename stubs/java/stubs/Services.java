// Stand-in launcher: runs the news service (stand-in for the mNews servers) and the framed proxy
// (stand-in for the operator proxy) in one process. Options: --port N (news service, 8090),
// --proxy-port N (8989), --data DIR (stubs/data), --state FILE (/tmp/mnews-stubs-accounts.txt),
// --notice10 "text|link" and --notice9 "text|link" (a notice shown in getmessage; repeatable).
package stubs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Services {
    public static void main(String[] args) throws Exception {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        int port = 8090, proxyPort = 8989;
        String data = "stubs/data", state = "/tmp/mnews-stubs-accounts.txt";
        List<String[]> notices = new ArrayList<>();
        for (int i = 0; i < args.length; i += 2) {
            String a = args[i], v = i + 1 < args.length ? args[i + 1] : usage(a);
            if (a.equals("--port")) port = Integer.parseInt(v);
            else if (a.equals("--proxy-port")) proxyPort = Integer.parseInt(v);
            else if (a.equals("--data")) data = v;
            else if (a.equals("--state")) state = v;
            else if (a.matches("--notice\\d+")) notices.add(new String[] {a.substring(8), v});
            else usage(a);
        }
        NewsService svc = new NewsService(new File(data), new File(state));
        for (String[] n : notices) {
            int bar = n[1].lastIndexOf('|');
            svc.addNotice(Integer.parseInt(n[0]), bar < 0 ? n[1] : n[1].substring(0, bar), bar < 0 ? "" : n[1].substring(bar + 1));
        }
        svc.start(port);
        Proxy proxy = new Proxy("127.0.0.1", svc.getPort());
        proxy.start(proxyPort);
        System.out.println("news service on 127.0.0.1:" + svc.getPort() + ", proxy on port " + proxy.getPort() + ", data " + data + ", accounts " + state);
    }

    static String usage(String bad) {
        System.err.println("bad option " + bad + "\nusage: stubs.Services [--port N] [--proxy-port N] [--data DIR] [--state FILE] [--notice10 \"text|link\"] [--notice9 \"text|link\"]");
        System.exit(2);
        return null;
    }
}
