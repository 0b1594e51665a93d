/*
 * A RemoteFileStream opened on a regular file. The public constructor builds an open-handle
 * request through the file's session and passes the request bytes and that session to the
 * protected constructor. The session must be both a RequestFactory and a SessionClient for the
 * casts to succeed.
 */
package com.elrorio.inet;

import com.elrorio.inet.client.ProtocolException;
import com.elrorio.inet.message.RemoteFile2;
import com.elrorio.inet.message.RemoteFileStream;
import com.elrorio.inet.message.SessionClient;
import com.elrorio.inet.filesystem.ConnectionOptions;
import com.elrorio.inet.filesystem.FileAttributes;
import com.elrorio.inet.localfs.FileType;
import com.elrorio.util.Assert;

public class EncryptedMessage extends RemoteFileStream {

    /**
     * Static because it runs inside the this(...) call, before the object exists; it asserts all
     * arguments non-null and marks the request with the REGULAR file type.
     */
    private static byte[] encodeRequest(RemoteFile2 file, FileAttributes attributes, ConnectionOptions options) throws ProtocolException {
        Assert.notNull(file);
        Assert.notNull(attributes);
        Assert.notNull(options);
        ConfigFlags flags = new ConfigFlags();
        flags.setHeader(FileType.REGULAR);
        RequestFactory factory = (RequestFactory) file.getSession();
        return factory.openHandle(file.getPath(), attributes, options, flags);
    }

    public EncryptedMessage(RemoteFile2 file, FileAttributes attributes, ConnectionOptions options) throws ProtocolException {
        this(encodeRequest(file, attributes, options), (SessionClient) file.getSession());
        // file is assigned only after the chained constructors return, so it is unset while they
        // run.
        this.file = file;
    }

    protected EncryptedMessage(byte[] request, SessionClient session) {
        super(request, session);
    }

    public static int counter = 0;
}
