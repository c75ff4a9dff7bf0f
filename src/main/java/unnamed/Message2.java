package unnamed;

import java.util.Vector;

public final class Message2 {

	private static Message2 instance;
	private int type;
	private String text;

	private static Vector messages = new Vector();

	public Message2(final int type, final String text) {

		this.type = type;

		this.text = text;

	}

	public Message2() {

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

	public static void addMessage(final Message2 message) {
		System.out.println("ADD MSG: " +  message);
		messages.addElement(message);

	}

	public static Message2 getInstance() {

		if (instance == null) {

			instance = new Message2();

		}

		return instance;

	}

	public final String toString() {

		return "[" + type + "; " + text + "]";

	}

}
