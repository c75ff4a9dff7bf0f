/*
 * Runs one socket session on the shared SocketManager as a small state machine: 0 closed, 1
 * starting, 2 active, 4 delivering, 8 receiving, and 16 counting down to a reconnect.
 * SocketManager events reach onEvent through an EventDispatcher and become state changes and
 * listener.onError calls tagged with instanceId. tick must be called regularly with elapsed
 * milliseconds to run the timeout, idle and send-window timers, which flush queued output or close
 * the socket. resetSession creates both buffers, so it must run before write, flushOutput or any
 * receive event.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import org.talsavel.framework.core.TextResources;

public class NetConnection implements EventListener {

	private static final int SESSION_ACTIVE = 2;

	private static final int SESSION_DELIVERING = 4;

	private static final int SESSION_RECEIVING = 8;

	/**
	 * Milliseconds left in state 16 before tick calls resetSession.
	 */
	private int countdown;
	private String endMarker = "end";
	private String lineSeparator = "\r\n";
	/**
	 * Starts at 0 and counts down only in the active state; at 0 or below each tick tries to flush
	 * output.
	 */
	protected int window;
	private int writeCount, state;

	/**
	 * Static fields are set before any instance exists, so ids run 32, 33, 34 and so on.
	 */
	public int instanceId = nextId++;
	private static int nextId = 32;
	protected EventListener listener;
	private ByteArrayWriter outBuffer;
	protected ByteArrayWriter inBuffer;
	private EventDispatcher dispatcher;
	private int idleMs, timeoutMs;
	protected SocketManager connection;

	public NetConnection(String host, EventListener listener) {
		this.listener = listener;
		this.dispatcher = new EventDispatcher();
		dispatcher.addListener(this);
		connection = SocketManager.getInstance();
		connection.setListener(dispatcher);
		setState(0);
		connection.setHost(host);
		timeoutMs = 30000;
		idleMs = 15000;
	}

	public final void tick(int elapsed) {
		// A gap above 10,000,000 ms is treated as 100 ms, so one stalled frame cannot expire every
		// timer.
		if (elapsed > 10000000) {
			elapsed = 100;
		}

		if (connection != null) {
			connection.closeIfStopRequested();
			// Receiving and delivering count down timeout and idle; active also counts down the send
			// window; 16 counts down to a reconnect attempt.
			switch (state) {
			case SESSION_RECEIVING:
				timeoutMs -= elapsed;
				idleMs -= elapsed;
				break;

			case SESSION_DELIVERING:
				timeoutMs -= elapsed;
				idleMs -= elapsed;
				break;

			case SESSION_ACTIVE:
				timeoutMs -= elapsed;
				idleMs -= elapsed;
				window -= elapsed;
				break;
			case 16:
				countdown -= elapsed;
				if (countdown < 0) {
					resetSession();
				}
				break;
			default:
				break;
			}

			// Once idleMs is negative, onIdle runs on every tick while connected, until a state
			// change restarts the timer.
			if (idleMs < 0 && connection.isConnected()) {
				onIdle();
			}

			// A timeout while not connected reports code 0 to the listener on each tick until the
			// state changes.
			if (timeoutMs < 0 && !connection.isConnected()) {
				if (listener != null)
					listener.onError(instanceId, 0, null);
			}

			// An expired timeout in any non-zero state closes the socket in the background; only
			// otherwise can an empty window flush pending output.
			if (timeoutMs <= 0 && state != 0) {
				closeInBackground();
			} else if (window <= 0) {
				flushOutput();
			}
		}
	}

	public void onIdle() {

	}

	public final void write(byte b[]) {
		// At most 16 writes are queued between flushes; further ones are dropped silently until a
		// flush with data resets the count.
		if (writeCount > 0xF) {
			return;
		} else {
			outBuffer.write(b);
			writeCount++;
			return;
		}
	}

	public final boolean isConnected() {
		if (connection == null) {
			return false;
		} else {
			return connection.isConnected();
		}

	}

	public final int getState() {
		return state;
	}

	public final void setState(int newState) {
		// Only a real change restarts the 30 s timeout and 15 s idle timers; setting the same
		// state leaves them running.
		if (state == newState) {
			return;
		} else {
			timeoutMs = 30000;
			idleMs = 15000;
			state = newState;
			return;
		}
	}

	public final void closeInBackground() {
		(new SocketCloser(this)).start();
	}

	public final void resetSession() {
		// Does nothing while connected or already starting.
		if (isConnected()) {
			return;
		}

		if (state == 1) {
			return;
		} else {
			inBuffer = null;
			inBuffer = new ByteArrayWriter();
			outBuffer = null;
			outBuffer = new ByteArrayWriter();
			setState(1);
			connection.start();
			timeoutMs = 30000;
			idleMs = 15000;
			return;
		}
	}

	protected int consumeUntilMarker(ByteReader buffer)
			throws UnsupportedEncodingException {
		int offset;
		boolean segmentConsumed;
		offset = 0;
		segmentConsumed = false;
		// Returns 0 when the separator is empty or nothing is available; the separator only gates
		// the call, the search uses endMarker.
		if (lineSeparator == null || lineSeparator.length() <= 0
				|| buffer.available() <= 0) {
			return 0;
		}
		byte[] arr = new byte[buffer.available()];
		buffer.read(arr, 0, arr.length);

		do {
			int marker;
			marker = -1;
			if (lineSeparator != null
					&& arr.length >= lineSeparator.length()) {
				if (offset < 0) {
					offset = 0;
				}

				// Segments are found and skipped by endMarker; with "end", "abcend" gives offset
				// 3 + 3 = 6.
				byte[] markerBytes = endMarker.getBytes();
				int i = offset;
				boolean found = false;
				int markerLength = markerBytes.length;
				while (i < arr.length && !found) {
					found = true;

					for (int j = 0; j < markerLength; j++) {
						// a marker cut off at the end of the data does not match
						found = found && i + j < arr.length
								&& markerBytes[j] == arr[(i + j)];
						if (!found) {
							break;
						}
					}

					if (!found) {
						i++;
					}
				}

				if (found) {
					marker = i;
				}
			}

			// E.g. "aendbendc" finds markers at 1 and 5 and returns 8, leaving "c" for the next
			// receive.
			if (marker >= 0) {
				int length = marker - offset;
				int start = offset;
				// decodes the segment; the text itself is not kept
				new String(arr, start, length, TextResources.ENCODING);
				offset = marker
						+ endMarker.length();
				segmentConsumed = true;
				continue;
			}

			if (segmentConsumed) {
				return offset;
			} else {
				return 0;
			}
		} while (true);
	}

	public final void flushOutput() {
		if (connection != null) {
			if (!connection.isConnected()) {
				return;
			}
		} else {
			return;
		}
		// Pending bytes are copied out and outBuffer emptied before sending, so later writes form
		// the next batch.
		synchronized (outBuffer) {
			int length = outBuffer.size();
			if (length > 0) {
				setState(SESSION_DELIVERING);
				ByteArrayWriter bw = new ByteArrayWriter();
				bw.write(outBuffer.toByteArray(), 0, outBuffer.size());
				outBuffer.reset();
				connection.send(bw);
				bw.reset();
				writeCount = 0;
			} else {
				setState(SESSION_ACTIVE);
			}
		}
	}

	public final void onEvent(int eventId, int sessionId, Object data) {

		// Events carrying another session id are stale and ignored.
		if (connection.getSessionId() != sessionId) {
			return;
		}
		// -107 moves delivering back to active; -106 reports 7; -105 goes active and reports 6;
		// -102 and -101 report -1 and 0, then return to state 0; -99 reports -1 and closes in the
		// background; -98 reports 2. Except -106 and -105, reports are made only when the state is
		// not 0.
		switch (eventId) {
		case -107:
			if (state == SESSION_DELIVERING) {
				setState(SESSION_ACTIVE);
				return;
			} else if (state != 0) {
				return;
			}
			break;

		case -106:
			listener.onError(instanceId, 7, null);
			break;

		case -105:
			setState(SESSION_ACTIVE);
			listener.onError(instanceId, 6, null);
			return;

		case -103:
			setState(SESSION_RECEIVING);
			ByteReader br = (ByteReader) data;
			// Received bytes are appended and complete segments are cut from the front; an
			// unfinished tail stays for the next receive.
			synchronized (inBuffer) {
				byte arr[] = new byte[br.available()];
				br.read(arr, 0, arr.length);
				inBuffer.write(arr);
				int index = 0;
				try {
					ByteReader tmpReader = new ByteReader(
							inBuffer.toByteArray());
					index = consumeUntilMarker(tmpReader);
				} catch (UnsupportedEncodingException ignored) {
				}
				if (index > 0) {
					int rest = inBuffer.size() - index;
					if (rest > 0) {
						byte[] inBuff = inBuffer.toByteArray();
						inBuffer.reset();
						inBuffer.write(inBuff, index, rest);
					} else {
						inBuffer.reset();
					}
				}
			}
			// After each receive, queued output is flushed.
			flushOutput();
			return;

		case -102:
			if (state != 0) {
				listener.onError(instanceId, -1, data);
			}
			setState(0);
			return;

		case -101:
			if (state != 0) {
				listener.onError(instanceId, 0, data);
			}
			setState(0);
			return;

		case -99:
			if (state != 0) {
				listener.onError(instanceId, -1, data);
			}
			closeInBackground();
			return;

		case -98:
			if (state != 0) {
				listener.onError(instanceId, 2, data);
				return;
			}
			break;

		default:
			break;
		}
	}

	public final SocketManager getConnection() {
		return connection;
	}

	public final void onError(int id, int retryCommand, Object data) {

	}


}
