package unnamed;

/**
 * Closes the socket of a finished or failed connection off the caller's thread, through the
 * socket manager's own stop path; a socket that is no longer connected is left alone.
 */
final class SocketCloser extends Thread {
	private final NetConnection connection;

	SocketCloser(NetConnection connection) {
		this.connection = connection;
	}

	/**
	 * Only the stop call runs on this thread, so the caller returns as soon as start() is called.
	 */
	public final void run() {
		connection.getConnection().requestStop();
	}
}
