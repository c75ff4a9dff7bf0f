package unnamed;

/**
 * The idle poll of a packet reader. No content is waiting outside the socket, so execute gives
 * an empty reader and the poll consumes nothing.
 */
final class ContentRequest extends Request {
	final ByteReader execute() {
		// Returns a fresh empty reader on each call: available is 0 and read copies nothing.
		return new ByteReader(new byte[0]);
	}
}
