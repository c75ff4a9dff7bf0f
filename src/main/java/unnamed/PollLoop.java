/*
 * Polls a socket connection for incoming data about every 50 milliseconds, until it disconnects,
 * starts closing or is asked to stop.
 */
package unnamed;

final class PollLoop implements Runnable {

	private final SocketManager connection;

	PollLoop(final SocketManager connection) {

		this.connection = connection;

	}

	public final void run() {

		while (this.connection.isConnected() && !SocketManager.isClosing(connection)

		&& !SocketManager.isStopRequested(connection)) {

			this.connection.readIncoming();

			Thread.yield();

			try {

				Thread.sleep(50L);

			} catch (final InterruptedException e) {

				e.printStackTrace();

			}

		}

	}

}
