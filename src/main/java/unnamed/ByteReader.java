package unnamed;

/**
 * Reads the first length bytes of an array once, in order.
 */
public final class ByteReader {
	private final byte[] data;
	private final int length;
	private int position;

	public ByteReader(byte[] data) {
		// The whole array is readable.
		this(data, data.length);
	}

	public ByteReader(byte[] data, int length) {
		this.data = data;
		this.length = length;
	}

	public final int available() {
		return length - position;
	}

	/**
	 * Copies up to len bytes into buf at off and returns how many were copied; 0 once empty.
	 */
	public final int read(byte[] buf, int off, int len) {
		// len is clipped, so position never passes length and available never goes below 0.
		if (len > available()) {
			len = available();
		}
		System.arraycopy(data, position, buf, off, len);
		position += len;
		return len;
	}
}
