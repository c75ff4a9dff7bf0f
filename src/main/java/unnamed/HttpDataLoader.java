package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.HttpConnection;

import javax.microedition.io.Connector;

import org.talsavel.framework.core.GameLoop;

/**
 * Loads a resource, either through the proxy connection or with an
 * HttpConnection on a separate thread. GZIP encoding can be requested;
 * a compressed result is decompressed and kept in a byte array.
 */
public final class HttpDataLoader implements EventListener {

    /**
     * Whether the load runs on its own thread with an HttpConnection
     * instead of through the proxy connection.
     */
    private boolean threaded = false;

    /**
     * When false, releaseConnection() is called after each received response.
     */
    private static boolean closeAfterLoad = true;

    /**
     * Specifies if the content should be decompressed if possible
     */
    public boolean acceptGzip = true;

    /**
     * The active connection
     */
    private NetConnection connection;

    /**
     * The url, method, parameters, listener and proxy address
     */
    private String url, method;
    private Hashtable params;
    private LoadScreen listener;
    private String proxy;


    /**
     *  Indicates if the load operation is over
     */
    private boolean	finished = true;


    /**
     * The request sent through the proxy connection.
     */
    private HttpRequest request;

    /**
     * Data received
     */
    private byte[] data;


    /**
     * Total bytes received
     */
    public static int totalBytes = 0;

    /**
     * Time spent in the loading operation.
     */
    private static int loadTime = 0;

    /**
     * Creates a loader.
     *
     * @param url        The URL to access.
     * @param method     The request method
     * @param params     Name-value pairs to be send to server in the request
     * @param listener   Who to inform about the progress of the load.
     * @param isThreaded Whether to load on a separate thread over HTTP.
     */
    public HttpDataLoader(
            String url,
            String method,
            Hashtable params,
            LoadScreen listener,
            boolean isThreaded) {
        // The proxy address is read from the game loop once here; a later open() reads it again.
        configure(GameLoop.getProxy(), url, method, params, listener, isThreaded);
    }

    /**
     * Sets up this loader for connecting to the specified URL.
     *
     * @param url The URL to access.
     * @param method The request method
     * @param params Name-value pairs to be send to server in the request
     * @param listener Who to inform about the progress of the load.
     * @param threaded Whether to load on a separate thread over HTTP.
     */
    public final void open(
            String url,
            String method,
            java.util.Hashtable params,
            LoadScreen listener,
            boolean threaded) {
        configure(GameLoop.getProxy(), url, method, params, listener, threaded);
    }

    /**
     * Stores the request settings.
     *
     * @param proxy      Proxy to use for connecting
     * @param url        The URL to access
     * @param method     HTTP method to use
     * @param params     Hashtable of parameters
     * @param listener   Who to inform about the progress of the load.
     * @param isThreaded Whether to load on a separate thread over HTTP.
     */
    private void configure(String proxy, String url, String method, Hashtable params, LoadScreen listener, boolean isThreaded) {

        this.url = url;
        this.method = method;
        this.params = params;
        this.listener = listener;
        this.threaded = isThreaded;
        this.proxy = proxy;
        System.out.println("PROXY: " + proxy);

    }

    /**
     * Performs all necessary steps for doing the operation.
     */
    public final void load() {
        try {

            // Cleared before any branch so that error and close events arriving later still report
            // to the listener; they only report while this is false.
            this.finished = false;

            if (!threaded) {

                // The proxy connection is kept between loads and created only on first use,
                // registering this loader for its events.
                if (connection == null) {
                    connection = new CompressedPacketReader(proxy, this);
                }

                // When not yet connected, the request is not sent here; it goes out when the
                // connection reports event 6 to onError.
                if (!connection.isConnected()) {

                    connection.getConnection().setHost(proxy);

                    if (listener != null) {
                        listener.onConnectionState(0,
                                url, -1, -1);
                    }

                    connection.resetSession();
                    return;
                }
                // Already connected, so the request can be written at once.
                sendRequest();
                return;
            }

            // A leftover proxy connection is closed in the background before the HTTP thread takes
            // over.
            if (connection != null) {
                connection.closeInBackground();
            }

            new Thread(new ConnectTask(this)).start();
            return;

        } catch (Exception e) {
            // Any exception while starting is reported as state 4 with no sizes, and load()
            // returns normally.
            if (listener != null) {
                listener.onConnectionState(4,
                        url, -1, -1);
            }
            return;
        }
    }

    /**
     * Passes a time value on to the connection, if there is one.
     *
     * @param value The value passed on
     */
    public final void tick(int value) {
        if (connection != null)
            connection.tick(value);
    }

    /**
     * Marks the load operation as finished and informs the listener.
     */
    public final void cancel() {
        // Set before notifying so a listener that checks isFinished() sees the load as over.
        finished = true;
        if (listener != null) {
            listener.onConnectionState(5, url, -1, -1);
        }
    }

    /**
     * Drops the connection unless it exists and is not connected.
     */
    private void releaseConnection() {

        // Nothing is dropped while a connection exists but is not connected; only a connected or
        // absent one is cleared.
        if (connection != null && !connection.isConnected()) {
            return;
        }

        if (connection != null) {
            connection.closeInBackground();
        }
        // we don't need the connection anymore
        connection = null;
    }

    /**
     * Returns the resource loaded.
     *
     * @return The loaded resource
     */
    public final byte[] getData() {
        return data;
    }

    /**
     * Replaces all spaces in the url with %20.
     *
     * @param url The url to escape
     * @return The url with spaces replaced
     */
    private static String escapeSpaces(String url) {

        StringBuffer escapedUrl = new StringBuffer();

        // Only spaces are escaped; for example "a b" becomes "a%20b" while other characters pass
        // unchanged.
        for (int i = 0; i < url.length(); i++) {

            if (url.charAt(i) == ' ') {
                escapedUrl.append("%20");
            } else {
                escapedUrl.append(url.charAt(i));
            }
        }

        return escapedUrl.toString();
    }

    /**
     * Handles data (type 0) and progress (type 1) events of the connection.
     */
    public final void onEvent(int handle, int type, Object source) {

        if (connection == null)
            return;

        // Events from another connection instance are ignored, so a replaced connection cannot
        // deliver into this loader.
        if (handle != connection.instanceId) {
            return;
        }

        switch (type) {

            case 0:

                // Without a listener the received data is not even stored.
                if (listener == null)
                    break;

                data = (byte[]) source;

                if (acceptGzip && data != null)
                    try {
                        // A failed decompression is swallowed, which keeps the raw bytes as the
                        // result.
                        data = Decompressor.decompress(data);
                    } catch (Exception e) {
                    }

                int dataLength = 0;

                if (data != null)
                    dataLength = data.length;

                finished = true;

                // The flag is true by default, so the connection stays open unless the flag is
                // changed.
                if (!closeAfterLoad) {
                    releaseConnection();
                }

                // The decompressed length is counted, so the total may exceed the bytes actually
                // received.
                totalBytes += dataLength;

                // Assigned rather than added, unlike the HTTP path which accumulates.
                loadTime = SocketManager.totalOnlineTime;

                // An array length is never negative, so this path always reports state 7.
                boolean err = dataLength < 0;

                if (err) {
                    listener.onConnectionState(4,
                            url, dataLength, dataLength);
                }
                else {
                    listener.onConnectionState(7,
                            url, dataLength, dataLength);
                }
                break;

            case 1:

                // Unboxing fails with a NullPointerException if the event carries no Integer.
                final int total = (Integer) source;
                if (listener != null) {
                    listener.onConnectionState(2,
                            url, 100, total);
                }
                break;
        }


    }

    /**
     * Creates the HTTP request and writes it to the proxy connection.
     */
    private void sendRequest() {

        if (listener != null) {
            listener.onConnectionState(1,
                    url, 0, 0);
        }

        StringBuffer allParameters = new StringBuffer("");

        if (params != null && params.size() > 0) {
            Enumeration enumeration = params.keys();

            while (enumeration.hasMoreElements()) {

                String key = (String) enumeration.nextElement();
                // Keys and values are appended without URL encoding; Hashtable order decides
                // parameter order.
                allParameters.append(key).append('=').append(params.get(key));

                if (enumeration.hasMoreElements()) {
                    allParameters.append('&');
                }
            }
        }

        // The escaped url is stored back, so later reports use the escaped form.
        url = escapeSpaces(url);

        Hashtable requestFields = new Hashtable();

        if (acceptGzip) {
            requestFields.put("Accept-Encoding", "gzip");
        }
        requestFields.put("Content-Type",
                "application/x-www-form-urlencoded");

        request = new HttpRequest(
                url,
                method,
                allParameters.toString(),
                requestFields);

        System.out.println(url + "\n" + request.toString());

        try {
            // Write failures are swallowed; the caller only learns of them through later error
            // events.
            connection.write(request.toBytes());
        } catch (Exception e) {
        }
    }

    /**
     * Handles status and error events of the connection.
     */
    public final void onError(int handle, final int type, Object source) {

        if (connection == null)
            return;

        if (handle != connection.instanceId) {
            return;
        }

        switch (type) {

            case -1:

                releaseConnection();

                if (!finished && listener != null)
                    listener.onConnectionState(4,
                            source.toString(), 0, 0);

                // Any later close or error event is then silent, since reporting depends on
                // finished being false.
                finished = true;
                break;

            // Send away the request
            case 6:
                // Event 6 means the connection is ready, so the request held back by load() is
                // sent now.
                sendRequest();
                break;

            case 7:
                if (listener != null)
                    listener.onConnectionState(0, "", 0, 0);
                break;

            case 0:

                releaseConnection();

                if (!finished && listener != null)
                    listener.onConnectionState(3, url, 0, 0);

                finished = true;
                break;

            case 2:
                // Returns directly, leaving the finished flag untouched.
                return;

            case 3:
            case 5:

                releaseConnection();

                if (!finished && listener != null) {
                    listener.onConnectionState(4, url, 0, 0);
                }

                finished = true;
                break;
        }
    }

    /**
     * Returns whether the load operation is over.
     */
    public final boolean isFinished() {
        return finished;
    }

    /**
     * Static accessors used by ConnectTask.
     */
    static LoadScreen getListener(HttpDataLoader loader) {
        return loader.listener;
    }

    static void markDone(HttpDataLoader loader, boolean done) {
        loader.finished = done;
    }


    /**
     * Loads the resource with an HttpConnection on the calling thread.
     */
    static void loadOverHttp(HttpDataLoader loader) throws java.io.IOException {
        HttpConnection connection = null;
        DataInputStream inputStream = null;
        try {
            System.out.println("load using HTTP");

            StringBuffer allParameters = new StringBuffer("");

            if (loader.params != null && loader.params.size() > 0) {

                Enumeration ennum = loader.params.keys();

                while (ennum.hasMoreElements()) {
                    String key = (String) ennum.nextElement();
                    allParameters.append(key).append('=').append(loader.params.get(key));

                    if (ennum.hasMoreElements()) {
                        allParameters.append('&');
                    }
                }
            }

            loader.url = escapeSpaces(loader.url);

            System.out.println("http URL:" + loader.url);

            String parameters = allParameters.toString();

            if (loader.listener != null) {
                loader.listener.onConnectionState(0, loader.url, -1, -1);
            }

            // Only the exact string "POST" sends a body; any other method is sent as GET with a
            // query string.
            if ("POST".equals(loader.method)) {

                connection =
                        (HttpConnection) Connector.open(loader.url);

                if (loader.acceptGzip) {
                    connection.setRequestProperty("Accept-Encoding", "gzip");
                }
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");

                connection.setRequestMethod(HttpConnection.POST);

                // An empty body skips opening the output stream altogether.
                if (!"".equals(parameters)) {
                    DataOutputStream dos = connection.openDataOutputStream();

                    dos.write(parameters.getBytes("UTF-8"));

                    dos.flush();
                    dos.close();
                }
            } else {

                // The query separator is added even when there are no parameters, giving a url
                // ending in "?".
                loader.url = loader.url + "?" + parameters;
                loader.url = escapeSpaces(loader.url);

                connection = (HttpConnection) (Connector.open(loader.url));

                if (loader.acceptGzip) {
                    connection.setRequestProperty("Accept-Encoding", "gzip");
                }
                connection.setRequestMethod(HttpConnection.GET);
            }

            inputStream = connection.openDataInputStream();

            ByteArrayOutputStream ba = new ByteArrayOutputStream();

            Thread.yield();

            long st = System.currentTimeMillis();

            // getLength() is -1 when the length is unknown, and that value is passed to the
            // listener.
            int totalLength = (int) connection.getLength();

            int i = 0;

            int next;

            while ((next = inputStream.read()) != -1) {
                i++;
                // Progress is reported every 512 bytes, and the short sleep lets other threads run
                // during long reads.
                if (i % 512 == 0) {
                    if (loader.listener != null) {
                        loader.listener.onConnectionState(
                                2, loader.url, totalLength, i);
                    }
                    try {
                        Thread.sleep(1);
                    } catch (Exception e) {
                    }
                }
                ba.write(next);
            }

            try {
                ba.close();
            } catch (Exception e) {
            }

            loader.data = ba.toByteArray();

            // The raw, still-compressed length is counted here, unlike onEvent which counts after
            // decompression.
            totalBytes += loader.data.length;

            loadTime += (System.currentTimeMillis() - st);

            if (loader.acceptGzip) {
                try {
                    loader.data = Decompressor.decompress(loader.data);
                } catch (Exception e) {
                }
            }

            loader.finished = true;

            if (loader.listener != null)
                loader.listener.onConnectionState(
                        7,
                        loader.url, totalLength, totalLength);
        } catch (Throwable thrown) {
            // Checked exceptions escape unchanged; only IOException is declared, so callers must
            // catch Throwable to see any other.
            throw rethrowUnchecked(thrown);
        } finally {
            // The stream and the connection are closed after every load, done or failed.
            try {
                if (inputStream != null)
                    inputStream.close();
                if (connection != null)
                    connection.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Throws the given throwable without declaring it.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable is thrown as is; the return
        // type only lets callers write "throw".
        throw (T) thrown;
    }

}
