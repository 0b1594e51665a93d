/*
 * A visitor that reacts to messages on one secure connection. dispatch lets an EventFilter message
 * call back the matching visit method and passes on the boolean it returns; a message that is not
 * a filter gets false.
 */
package com.elrorio.inet;

public class SessionEventHandler8 implements MessageVisitor {

    private final AbstractSecureConnection target;


    protected SessionEventHandler8(AbstractSecureConnection connection) {
        target = connection;
    }

    public boolean visit(ReasonMessage message) {
        // A ReasonMessage closes the whole connection.
        target.close();
        return true;
    }


    public boolean visit(DataPacket2 message) {
        return true;
    }


    public boolean visit(LanguageMessage message) {
        return true;
    }


    public boolean handleNone(KexInitPacket message) {
        return false;
    }


    public boolean visit(DataPacket packet) {
        try {
            // Sends back a MessageNumberRecord holding the packet length. Any send failure is
            // dropped, and the packet is still reported as processed.
            target.send(new MessageNumberRecord(packet.getLength()));
        } catch (Exception e) {
        }
        return true;
    }

    public boolean dispatch(AbstractMessage message) {
        if (!(message instanceof EventFilter)) {
            return false;
        }

        return ((EventFilter)message).accept(this);
    }
}
