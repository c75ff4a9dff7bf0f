/*
 * Sends one text SMS on its own thread and reports progress to the owner through setSmsState: 0
 * when it starts, 1 after sending, and -1 on any exception, including a blank number.
 */
package unnamed;

import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import javax.microedition.io.Connector;

final class SmsSender extends Thread {
	private final String messageText;

	private final BaseCanvas owner;

	private final String phoneNumber;

	private final int port;

	SmsSender(BaseCanvas owner, String messageText, String phoneNumber,
			int port) {
		this.owner = owner;
		this.messageText = messageText;
		this.phoneNumber = phoneNumber;
		this.port = port;
	}

	public final void run() {
		this.owner.setSmsState(0);
		try {
			System.out.println("Send SMS: [" + this.messageText + "; "
					+ this.phoneNumber + "; " + this.port + "]");

			if (this.phoneNumber == null || "".equals(this.phoneNumber.trim())) {
				throw new IllegalArgumentException("Phone number is invalid");
			}
			String address;
			if (this.port != -1) {
				address = "sms://" + this.phoneNumber + ":" + this.port;
			} else {
				address = "sms://" + this.phoneNumber;
			}
			MessageConnection connection = (MessageConnection) Connector.open(address);
			TextMessage message = (TextMessage) connection.newMessage("text");
			message.setAddress(address);
			message.setPayloadText(this.messageText);
			connection.send(message);
			// A failed close is ignored, so a message that was sent still reports 1.
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (Exception closeException) {
			}
			this.owner.setSmsState(1);
		} catch (Exception sendException) {
			this.owner.setSmsState(-1);
		}
	}
}
