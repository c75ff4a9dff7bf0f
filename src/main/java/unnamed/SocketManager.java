/*
 * Runs the program's single socket connection. start opens the socket, its two streams and a send
 * buffer, and on success starts two threads running SendLoop and PollLoop with this manager. send
 * appends bytes to the shared buffer, flushSend writes up to 1536 bytes of it per call, and
 * readIncoming reads up to 4096 bytes and hands them to the listener. Every state change goes
 * through dispatchState, which calls the listener, so setListener must come before start.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.SocketConnection;

import javax.microedition.io.Connector;

public final class SocketManager {
	private static SocketManager instance = new SocketManager();

	private SocketConnection socket;

	private DataOutputStream outputStream;

	private DataInputStream inputStream;

	protected ByteArrayWriter sendBuffer;

	private ByteReader packet;

	/**
	 * Rebuilt from host on each open.
	 */
	private String url = "socket://localhost:8989";

	/**
	 * Starts empty, so the constructor's setHost sees a different value and stores the default.
	 */
	private String host = "";

	private boolean connected = false;

	/**
	 * Set to 2 while opening, 3 when open, 1 while closing, 0 when closed and -1 after an error;
	 * openConnection returns early while it is 2.
	 */
	private int state;

	/**
	 * Set during closeConnection; it stops re-entry there and makes start skip opening.
	 */
	private boolean closing = false;

	/**
	 * Set by requestStop and cleared after the close; openConnection checks it after opening the
	 * streams.
	 */
	private boolean stopRequested = false;

	private EventDispatcher listener;

	private Thread sendThread;

	private Thread pollThread;

	/**
	 * Raised only in the constructor, and the manager is built once, so every event carries 1.
	 */
	private int sessionId = 0;

	private long connectedAt = 0L;

	/**
	 * Milliseconds connected, added at each close that had a socket, held in an int.
	 */
	public static int totalOnlineTime = 0;

	/**
	 * Static, set after the first read of available bytes and not cleared here. Once it is set,
	 * readIncoming no longer blocks on a single byte when nothing is available.
	 */
	private static boolean readPending = false;

	/**
	 * Only "samsung" selects the single blocking read in readIncoming.
	 */
	private String platform = "nokia";

	private Runnable sendTask;

	private Runnable pollTask;

	/**
	 * A new host stops the current connection but does not reopen it; start must be called.
	 */
	public final void setHost(String host) {
		if (this.host.equals(host))
			return;
		requestStop();
		this.host = host;
	}

	public static SocketManager getInstance() {
		return instance;
	}

	private SocketManager() {
		this.sendTask = new SendLoop(this);
		this.pollTask = new PollLoop(this);
		setHost("localhost:8989"); // default host is localhost
		this.state = 0;
		sessionId++;
	}

	/**
	 * Closes any open connection, then opens a new one unless a close is still running.
	 */
	public final synchronized void start() {
		requestStop();
		this.stopRequested = false;
		if (this.closing)
			return;
		openConnection();
	}

	/**
	 * Does nothing while not connected; otherwise it closes at once through closeIfStopRequested.
	 */
	public final void requestStop() {
		if (!this.connected)
			return;
		this.stopRequested = true;
		closeIfStopRequested();
	}

	private synchronized void closeConnection() {
		if ((!this.connected) || (this.closing))
			return;
		// Events fire in order: 3 before the socket closes, then 6 after, which clears connected.
		this.closing = true;
		if (this.socket != null) {
			dispatchState(3, null);
			try {
				this.socket.close();
				// The 500 ms wait comes before the thread references are dropped; any exception
				// skips those two assignments.
				Thread.sleep(500L);
				this.sendThread = null;
				this.pollThread = null;
			} catch (Exception closeException) {
			}
			this.socket = null;
			this.state = 0;
			dispatchState(6, null);
			if (this.connectedAt > 0L)
				totalOnlineTime += (int) (System.currentTimeMillis() - this.connectedAt);
		}
		this.closing = false;
		// When a socket existed, connected is already false here, so the requestStop inside an
		// error dispatch returns at once.
		if (this.outputStream != null)
			synchronized (this.outputStream) {
				try {
					this.outputStream.close();
				} catch (IOException outputException) {
					dispatchState(-1, outputException.getMessage());
				}
			}
		if (this.inputStream != null) {
			synchronized (this.inputStream) {
				try {
					this.inputStream.close();
				} catch (IOException inputException) {
					dispatchState(-1, inputException.getMessage());
				}
			}
		}
		if (this.sendBuffer != null)
			synchronized (this.sendBuffer) {
				this.sendBuffer.reset();
				// wakes the send loop waiting for data, so it sees the connection closed and ends
				this.sendBuffer.notifyAll();
			}
		this.sendBuffer = null;
		this.packet = null;
		this.state = 0;
	}

	public final boolean isConnected() {
		return this.connected;
	}

	private byte[] readAll() {
		int i = this.packet.available();
		byte[] bytes = new byte[i];
		for (int j = 0; j < i;) {
			int k = this.packet.read(bytes, j, i - j);
			j += k;
			if (k <= 0)
				break;
		}
		return bytes;
	}

	/**
	 * The output stream is locked before the buffer. 4000 buffered bytes go out as 1536, 1536 and
	 * 928 over three calls, with the rest kept in the buffer each time. Each flush fires event 4
	 * while connected, and any failure dispatches -1, which stops the connection.
	 */
	protected final void flushSend() {
		try {
			synchronized (this.outputStream) {
				synchronized (this.sendBuffer) {
					if (this.sendBuffer.size() > 0) {
						byte[] buffer = this.sendBuffer.toByteArray();
						if ((buffer.length > 0) && (buffer.length <= 1536)) {
							this.outputStream.write(buffer);
							this.sendBuffer.reset();
						} else {
							this.outputStream.write(buffer, 0, 1536);
							byte[] rest = new byte[buffer.length - 1536];
							System.arraycopy(buffer, 1536, rest, 0, rest.length);

							this.sendBuffer.reset();

							this.sendBuffer.write(rest);
						}
						// Try to flush
						this.outputStream.flush();
						if (this.connected)
							dispatchState(4, null);
					}
				}
			}
		} catch (Exception e) {
			dispatchState(-1, e.getMessage());
		}
	}

	/**
	 * Exceptions are dropped; if the close throws, stopRequested stays set.
	 */
	public final void closeIfStopRequested() {
		try {
			if (!this.stopRequested)
				return;
			closeConnection();
			this.stopRequested = false;
		} catch (Exception ignored) {
		}
	}

	private boolean openConnection() 
	{
		// Already being connected or mid-open counts as success, without opening a new socket.
		if ((this.connected) || (this.state == 2))
			return true;
		try 
		{
			// Event 1 marks the open as started before Connector.open is called.
			dispatchState(1, null);
			this.url = "socket://" + this.host;
			this.socket = ((SocketConnection) Connector.open(this.url));
		} 
		catch (Exception openException) 
		{
			dispatchState(-2, openException.getMessage());
			return false;
		}
		if (this.socket != null) 
		{
			try {
				// Streams left from an earlier socket are closed before new ones are opened.
				if (this.outputStream != null)
					synchronized (this.outputStream) {
						this.outputStream.close();
					}
			} catch (Exception ignored) {
			}
			try {
				if (this.inputStream != null)
					synchronized (this.inputStream) {
						this.inputStream.close();
					}
			} catch (Exception ignored) {
			}
			try {
				this.outputStream = this.socket.openDataOutputStream();
				this.inputStream = this.socket.openDataInputStream();
				this.sendBuffer = new ByteArrayWriter();
			} catch (IOException streamException) {
				try {
					this.socket.close();
				} catch (IOException ignored) {
				}
				dispatchState(-2, streamException.getMessage());
				return false;
			}
			// A stop requested during the open returns false without firing event 0, so no threads
			// start.
			if (this.stopRequested)
				return false;
			dispatchState(0, null);
			return true;
		}
		return false;
	}

	/**
	 * Works under the input stream's lock and does nothing once disconnected. Outside the samsung
	 * branch it reads at most 4096 of the available bytes and leaves the rest for the next call,
	 * so 6000 available gives 4096 now. Non-empty data is copied into a fresh ByteReader and sent
	 * as event 5.
	 */
	protected final void readIncoming() 
	{
		Throwable failure = null;
		synchronized (this.inputStream) 
		{
			if (!this.connected) 
			{
				return;
			}
			try 
			{
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				int readLength = 0;
				if ("samsung".equals(platform)) 
				{
					byte[] buff = new byte[4096];
					readLength = inputStream.read(buff);
					if (readLength > 0)
						buffer.write(buff, 0, readLength);
				} 
				else 
				{
					int available = inputStream.available();
					int MAX_READLENGTH = 4096;
					if (available > MAX_READLENGTH)
						available = MAX_READLENGTH;
					if (available > 0) 
					{
						this.readPending = true;
						byte[] data = new byte[available];
						int totalRead = 0;
						int need = available;
						while (totalRead < available) {
							if (totalRead + need > available) {
								need = available - totalRead;
							}
							// Each read lands at offset 0 of data and is copied out straight away,
							// so the bytes keep their order.
							readLength = this.inputStream.read(data, 0, need);
							if (readLength >= 0) {
								totalRead += readLength;
								buffer.write(data, 0, readLength);
							}
						}
					} else if (!this.readPending) 
					{
						// With nothing available, this read blocks for one byte.
						readLength = this.inputStream.read();
						if (readLength >= 0) 
						{
							buffer.write(readLength);
						}
					}
				}
				byte[] received = buffer.toByteArray();
				buffer.close();
				if ((received != null ? received.length : 0) > 0) {
					this.packet = new ByteReader(received, received.length);
					byte[] data = readAll();
					int length = data.length;
					if (length < 0) {
						requestStop();
						dispatchState(-1, "This can not happen!");
					} else {
						byte[] copy = new byte[length];
						System.arraycopy(data, 0, copy, 0, length);
						ByteReader message = new ByteReader(copy);
						try {
							dispatchState(5, message);
						} catch (Exception ex) {
							dispatchState(-1, ex.getMessage());
						}
					}
					this.packet = null;
				}
				return;
			} catch (Throwable e) {
				failure = e;
			}
		}
		// Reported outside the stream's lock: the stop it requests takes this object's lock and
		// then the stream's, as closeConnection does.
		if (failure != null)
			dispatchState(-1, failure.getMessage());
	}

	/**
	 * Maps internal codes to listener events: 0 marks connected and starts new send and poll
	 * threads, 1 opening, 3 closing, 4 after a flush, 5 received data and 6 closed. -2 reports an
	 * open failure and any other code a general error; both request a stop first and use a default
	 * message when param is null.
	 */
	private void dispatchState(int stateCode, Object param) 
	{
		String message;
		switch (stateCode) {
		case 0:
			this.state = 3;
			this.connected = true;
			this.sendThread = new Thread(this.sendTask);
			this.sendThread.start();
			this.pollThread = new Thread(this.pollTask);
			this.pollThread.start();
			this.connectedAt = System.currentTimeMillis();
			this.listener.fireEvent(-105, this.sessionId);
			break;
		case 1:
			this.state = 2;
			this.connected = false;
			this.listener.fireEvent(-106, this.sessionId);
			break;
		case 3:
			this.state = 1;
			this.listener.fireEventWith(-98, this.sessionId,
					"Connection closed. Please try again!");
			break;
		case 4:
			this.listener.fireEvent(-107, this.sessionId);
			break;
		case 5:
			this.listener.fireEventWith(-103, this.sessionId, param);
			break;
		case 6:
			this.connected = false;
			this.listener.fireEvent(-101, this.sessionId);
			break;
		case -2:
			requestStop();
			this.state = -1;
			this.connected = false;
			message = param == null ? "Network is unavailable. Please try again later!"
					: param.toString();
			this.listener.fireEventWith(-102, this.sessionId, message);
			break;
		default:
			requestStop();
			this.state = -1;
			this.connected = false;
			message = param == null ? "connection error" : param
					.toString();
			this.listener.fireEventWith(-99, this.sessionId, message);
		}
	}

	/**
	 * When not connected, the data is dropped. Otherwise it is appended under the buffer's lock
	 * and one waiting thread is woken.
	 */
	public final void send(ByteArrayWriter data) {
		if (!this.connected) {
			requestStop();
			return;
		}
		synchronized (this.sendBuffer) {
			this.sendBuffer.write(data.toByteArray());
			this.sendBuffer.notify();
		}
	}

	public final int getSessionId() {
		return this.sessionId;
	}

	public final void setListener(EventDispatcher listener) {
		this.listener = listener;
	}

	/**
	 * Gives package-level read access to the closing and stop flags.
	 */
	static boolean isClosing(SocketManager manager) {
		return manager.closing;
	}

	static boolean isStopRequested(SocketManager manager) {
		return manager.stopRequested;
	}
}
