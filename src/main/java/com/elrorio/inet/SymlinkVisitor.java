package com.elrorio.inet;

import com.elrorio.inet.message.Packet;

import java.io.IOException;

/**
 * A packet visitor that also takes symbolic link packets.
 */
public interface SymlinkVisitor extends MessageVisitor3 {

    /**
     * Returns the packet that visiting a symbolic link packet yields. I/O failures pass to the
     * caller.
     */
    Packet visit(SymlinkMessage packet) throws IOException;
}
