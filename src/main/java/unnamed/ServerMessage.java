package unnamed;

import java.util.Vector;

/**
 * A message of the service's getmessage document: its type and text. handleMessages keeps the
 * notices among them, in order, in the shared list.
 */
public final class ServerMessage {

	private int type;
	private String text;

	/**
	 * One list shared by the whole program. Vector methods are synchronized, so threads can add to
	 * it without extra locking.
	 */
	private static Vector messages = new Vector();

	public ServerMessage(final int type, final String text) {

		this.type = type;

		this.text = text;

	}

	public final String getText() {

		return text;

	}

	public final int getType() {

		return type;

	}

	public final void setText(final String text) {

		this.text = text;

	}

	// --statics--

	public static Vector getMessages() {

		return messages;

	}

	public static void addMessage(final ServerMessage message) {
		// Each added message is printed to standard output in toString's form, for example [2;
		// text].
		System.out.println("ADD MSG: " +  message);
		messages.addElement(message);

	}

	public final String toString() {

		return "[" + type + "; " + text + "]";

	}

}
