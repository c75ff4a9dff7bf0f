/*
 * Serves UI texts by key from a static table, falling back to the key itself. The table is filled
 * from a bundled UTF-8 resource on the first lookup, by splitting it on newlines, keeping KEY=text
 * pairs and turning each backslash-n pair into a line break.
 */
package org.talsavel.framework.core;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * The UI texts, read once from the UTF-8 resource /texts.txt: one KEY=text line each, "\n" in a
 * text stands for a line break.
 */
public final class TextResources {
    public static final String ENCODING = "UTF-8";
    private static Hashtable texts;

    /**
     * Returns the text for key, or the key itself when the resource has none.
     */
    public static String get(String key) {
        // The table is loaded once; an empty table from a failed read is kept too, so the read is
        // not retried.
        if (texts == null) {
            texts = load("/texts.txt");
        }
        String text = (String) texts.get(key);
        return text == null ? key : text;
    }

    private static Hashtable load(String path) {
        Hashtable table = new Hashtable();
        try {
            InputStream in = TextResources.class.getResourceAsStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            // Reads until read returns 0 or -1, so the whole resource is buffered before it is
            // decoded.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            String all = new String(out.toByteArray(), ENCODING);
            int start = 0;
            while (start < all.length()) {
                int end = all.indexOf('\n', start);
                if (end < 0) {
                    end = all.length();
                }
                String line = all.substring(start, end);
                int eq = line.indexOf('=');
                // Lines without '=' or starting with it are skipped; keys and values are trimmed,
                // which also drops the '\r' of CRLF endings, and a repeated key keeps its last
                // value.
                if (eq > 0) {
                    table.put(line.substring(0, eq).trim(), unescape(line.substring(eq + 1).trim()));
                }
                start = end + 1;
            }
        } catch (Exception e) {
            // Any failure, such as a missing resource, is only printed, and the table is returned
            // as filled so far.
            e.printStackTrace();
        }
        return table;
    }

    private static String unescape(String text) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length() && text.charAt(i + 1) == 'n') {
                buffer.append('\n');
                i++;
            } else {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }
}
