// Stand-in for the WMA (JSR 120) API javax.wireless.messaging.MessageConnection: the subset the MIDlet calls.
package javax.wireless.messaging;

import java.io.IOException;

public interface MessageConnection extends javax.microedition.io.Connection {
    Message newMessage(String type);
    void send(Message message) throws IOException;
}
