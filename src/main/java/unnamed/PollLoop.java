package unnamed;

final class PollLoop implements Runnable {

	private final Connection connection;

	PollLoop(final Connection connection) {

		this.connection = connection;

	}

	public final void run() {

		while (this.connection.isConnected() && !Connection.isClosed(connection)

		&& !Connection.isStopped(connection)) {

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
