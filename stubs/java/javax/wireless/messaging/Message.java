// Stand-in for the WMA (JSR 120) API javax.wireless.messaging.Message: the subset the MIDlet calls.
package javax.wireless.messaging;

public interface Message {
    String getAddress();
    void setAddress(String address);
}
