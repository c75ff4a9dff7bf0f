/*
 * Cuts incoming bytes into packets, each with a six-byte header whose last four bytes give the
 * payload length. Each payload is inflated and handed to the listener, and progress is reported
 * while a packet is incomplete.
 */
package unnamed;

public final class CompressedPacketReader extends NetConnection {

	public CompressedPacketReader(final String site, final EventListener listener) {

		super(site, listener);

	}

	protected final int consumeUntilMarker(final ByteReader queue) {

		if (queue.available() < 6)

			return 0;

		final byte[] dataHeader = new byte[6];

		queue.read(dataHeader, 0, 6);

		// bytes 2..5 hold the big-endian payload length
		final int length = dataHeader[2] << 24 & 0xff000000

		| dataHeader[3] << 16 & 0xff0000

		| dataHeader[4] << 8 & 0xff00 | dataHeader[5] & 0xff;

		// When the whole payload has arrived, event 0 carries it and the return value is the
		// number of bytes consumed. Otherwise event 1 carries the percentage received, so 300 of
		// 1200 bytes gives 25, and 0 is returned.
		if (queue.available() >= length) {

			final int consumed = 6 + length;

			byte[] payload = null;

			if (length > 0) {

				payload = new byte[length];

				queue.read(payload, 0, length);

			}

			try {

				payload = Decompressor.decompress(payload);

			} catch (final Exception e) {

				// fall back to the raw bytes
			}

			listener.onEvent(this.instanceId, 0, payload);

			return consumed;

		} else {

			listener.onEvent(this.instanceId,

					1, new Integer(

							(queue.available() * 100) / length));

			return 0;

		}

	}

	public final void onIdle() {

		try {

			final ContentRequest request = new ContentRequest();

			consumeUntilMarker(request.execute());

		} catch (final Exception e) {

		}

	}

}
