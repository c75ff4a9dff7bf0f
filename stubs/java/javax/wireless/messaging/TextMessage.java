// Stand-in for the WMA (JSR 120) API javax.wireless.messaging.TextMessage: the subset the MIDlet calls.
package javax.wireless.messaging;

public interface TextMessage extends Message {
    String getPayloadText();
    void setPayloadText(String text);
}
