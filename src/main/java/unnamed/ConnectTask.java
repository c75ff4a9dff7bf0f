package unnamed;

import java.io.IOException;

final class ConnectTask implements Runnable {

    private final HttpDataLoader loader;

    ConnectTask(HttpDataLoader c) {
        loader = c;
    }

    /**
     * Any failure marks the loader done and reports state 4 with the message and -1 indices,
     * so the screen shows a network error.
     */
    public void run() {
        try {
            HttpDataLoader.loadOverHttp(loader);
        } catch (IOException exc) {
            HttpDataLoader.markDone(loader, true);
            if (HttpDataLoader.getListener(loader) != null)
                HttpDataLoader.getListener(loader).onConnectionState(4, exc.getMessage(), -1, -1);
        } catch (Exception exc) {
            HttpDataLoader.markDone(loader, true);
            if (HttpDataLoader.getListener(loader) != null)
                HttpDataLoader.getListener(loader).onConnectionState(4, exc.getMessage(), -1, -1);
        }
    }
}
