/*
 * Gives each kind of file transfer packet its own overload, which returns the packet sent back in
 * answer. An implementation must handle all sixteen kinds, and any of them may fail with an I/O
 * exception.
 */
package com.elrorio.inet;

import com.elrorio.inet.message.Packet;

import java.io.IOException;

/**
 * Takes the packets of the file transfer client, each kind by its own method, and gives the packet
 * that answers it.
 */
public interface MessageVisitor3 {

    /**
     * Java picks among these overloads by the argument's compile-time type, so a caller holding
     * only a general packet type must cast first or use double dispatch.
     */
    Packet visit(FileAttributesMessage packet) throws IOException;

    Packet visit(FileHandleMessage packet) throws IOException;

    Packet visit(FileHandleMessage2 packet) throws IOException;

    Packet visit(FileNameMessage packet) throws IOException;

    Packet visit(FileRecord packet) throws IOException;

    Packet visit(HandleMessage packet) throws IOException;

    Packet visit(HandleRequest packet) throws IOException;

    Packet visit(PathAttrsMessage packet) throws IOException;

    Packet visit(PathEntry packet) throws IOException;

    Packet visit(PathMessage packet) throws IOException;

    Packet visit(PathMessage2 packet) throws IOException;

    Packet visit(PathMessage3 packet) throws IOException;

    Packet visit(PathPacket packet) throws IOException;

    Packet visit(ReadBlockRequest packet) throws IOException;

    Packet visit(VersionMessage packet) throws IOException;

    Packet visit(WriteRequest packet) throws IOException;
}
