package unnamed;

import java.io.IOException;

final class ConnectTask implements Runnable {

    private final HttpDataLoader connection;

    ConnectTask(HttpDataLoader c) {
        connection = c;
    }

    /**
     * Any failure marks the connection done and reports state 4 with the message and -1 indices,
     * so the screen shows a network error.
     */
    public void run() {
        try {
            HttpDataLoader.loadOverHttp(connection);
        } catch (IOException exc) {
            HttpDataLoader.markDone(connection, true);
            if (HttpDataLoader.getListener(connection) != null)
                HttpDataLoader.getListener(connection).onConnectionState(4, exc.getMessage(), -1, -1);
        } catch (Exception exc) {
            HttpDataLoader.markDone(connection, true);
            if (HttpDataLoader.getListener(connection) != null)
                HttpDataLoader.getListener(connection).onConnectionState(4, exc.getMessage(), -1, -1);
        }
    }
}
