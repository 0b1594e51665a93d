package com.elrorio.inet;

import com.elrorio.inet.message.Packet;

import java.io.IOException;

/**
 * A packet visitor that also takes the packets of {@link PathMessage4}.
 */
public interface RequestVisitor extends MessageVisitor3 {

    /**
     * Returns the packet the visit yields. I/O failures pass to the caller.
     */
    Packet visit(PathMessage4 packet) throws IOException;
}
