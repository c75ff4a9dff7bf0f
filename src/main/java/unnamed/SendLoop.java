/*
 * Flushes a socket connection's send buffer, then waits on that buffer while it is empty until
 * another thread notifies it, repeating until disconnect, close or stop.
 */
package unnamed;

final class SendLoop implements Runnable {

	private final SocketManager connection;

	SendLoop(final SocketManager connection) {

		this.connection = connection;

	}

	public final void run() {

		while (this.connection.isConnected() && !SocketManager.isClosing(connection)

		&& !SocketManager.isStopRequested(connection)) {

			this.connection.flushSend();

			if (this.connection.sendBuffer != null) {

				synchronized (this.connection.sendBuffer) {

					if (this.connection.sendBuffer.size() == 0) {

						try {

							this.connection.sendBuffer.wait();

						} catch (final Exception e) {

						}

					}

				}

			}

		}

	}

}
