// Stand-in for the phone's "sms://" transport under MicroEmulator's Connector (which looks up
// org.microemu.cldc.<protocol>.Connection). Replaces the WMA implementation MicroEmulator lacks:
// sending hands each text message to stubs.SmsCentre, the billing stand-in that refuses unpaid ones.
package org.microemu.cldc.sms;

import java.io.IOException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;
import org.microemu.microedition.io.ConnectionImplementation;
import stubs.SmsCentre;

public class Connection implements ConnectionImplementation, MessageConnection {
    private String address;
    private boolean closed;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        if (!name.startsWith("sms://")) throw new IllegalArgumentException("not an sms address: " + name);
        Connection c = new Connection();
        c.address = name.substring(6);
        return c;
    }

    public Message newMessage(String type) {
        // Only "text" is accepted here, unlike WMA, where newMessage also creates "binary"
        // messages; this stub rejects every other type with IllegalArgumentException.
        if (!"text".equals(type)) throw new IllegalArgumentException("unsupported message type " + type);
        Text t = new Text();
        t.setAddress("sms://" + address);
        return t;
    }

    public void send(Message m) throws IOException {
        if (closed) throw new IOException("connection closed");
        if (!(m instanceof TextMessage)) throw new IllegalArgumentException("not a text message");
        String a = m.getAddress() != null ? m.getAddress() : address;
        SmsCentre.send(a.startsWith("sms://") ? a.substring(6) : a, ((TextMessage) m).getPayloadText());
    }

    public void close() { closed = true; }

    static class Text implements TextMessage {
        private String address, text;
        public String getAddress() { return address; }
        public void setAddress(String a) { address = a; }
        public String getPayloadText() { return text; }
        public void setPayloadText(String t) { text = t; }
    }
}
