package com.elrorio.inet;

import com.elrorio.inet.message.Packet;

import java.io.IOException;

/**
 * A packet visitor that also takes rename packets.
 */
public interface ExtendedMessageVisitor extends MessageVisitor3 {

    /**
     * Visits a rename packet; reading or writing may fail with an I/O error.
     */
    Packet visit(RenameMessage packet) throws IOException;
}
