package com.elrorio.inet;

public class SessionEventHandler8 implements MessageVisitor {

    private final AbstractSecureConnection target;


    protected SessionEventHandler8(AbstractSecureConnection connection) {
        target = connection;
    }

    public boolean handleFlush(ReasonMessage message) {
        target.close();
        return true;
    }


    public boolean handleAck(DataPacket2 message) {
        return true;
    }


    public boolean handleIdle(LanguageMessage message) {
        return true;
    }


    public boolean handleNone(KexInitPacket message) {
        return false;
    }


    public boolean handleReply(DataPacket packet) {
        try {
            target.send(new MessageNumberRecord(packet.getMessageNumber()));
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
