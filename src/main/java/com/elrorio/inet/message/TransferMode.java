package com.elrorio.inet.message;

import com.elrorio.inet.client.ProtocolException;
import com.elrorio.inet.filesystem.Request2;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * How file data is moved: byte for byte, as text lines, or chosen by content type.
 */
interface TransferMode {

    /**
     * The mode code this transfer was built with.
     */
    int getCode();

    /**
     * Remote to local, starting at position in both files.
     */
    void copyFile(Request2 source, Request2 target, long position) throws ProtocolException;

    void download(Request2 source, OutputStream target, long position) throws ProtocolException;

    /**
     * Local to remote, starting at position in both files.
     */
    void moveFile(Request2 source, Request2 target, long position) throws ProtocolException;

    void upload(InputStream source, Request2 target, long position) throws ProtocolException;
}
