package com.elrorio.inet;

import com.elrorio.inet.message.Packet;

import java.io.IOException;

/**
 * A packet of the file transfer client that a {@link MessageVisitor3} takes.
 */
public interface Visitable {

    /**
     * Calls the visitor's method for this kind of packet.
     *
     * @return the visitor's answer
     */
    Packet accept(MessageVisitor3 visitor) throws IOException;
}
