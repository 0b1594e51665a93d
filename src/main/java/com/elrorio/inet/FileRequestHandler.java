/*
 * Serves directory listing requests on connections it binds to, after registering three codecs.
 * For each BinaryEvent it resolves the path in the connection's virtual file system. A missing
 * path gets status 2 and a non-directory gets an error status. Otherwise it checks access, lists
 * entries when subdirectory browsing is allowed, and wraps them in a DirectoryListingBatch. A
 * RequestResponseEvent dispatch turns that batch into bytes, which are sent as a DataCommand;
 * every throwable becomes an error status, and the request is marked handled in all cases.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.FileRemovalRequest;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.FileInfo;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

public class FileRequestHandler extends BaseAccountHandler implements ProgressEventHandler {

    private static final MessageCodec5[] codecs = new MessageCodec5[] {
        new ByteRangeCodec(),
        new LongBytesCodec(),
        new ConnectionMessageCodec()
    };

    static Class sessionClass;
    private static final String strings = xorDecode(toXorChars(""));

    public void handle(SourceEvent sourceEvent) {
        final Session connection = sourceEvent.getConnection();
        connection.bind(sessionClass == null ? (sessionClass = loadClass(strings)) : sessionClass, this);
        registerAll(connection, codecs);
    }

    public void onTransferEvent(BinaryEvent request) {
        final Session connection = request.getConnection();
        try {
            final VirtualFileSystem vfs = getFileSystemSession(connection);
            final VirtualFile file = vfs.getFile(request.getText());

            // For a non-directory, a missing path yields not-found (status 2), while an existing
            // file goes through sendError with null, which maps to status 4.
            if (!file.isDirectory()) {
                if (!file.exists()) {
                    sendNotFound(connection, request.getRequestId());
                    return;
                }
                sendError(connection, request.getRequestId(), null);
                return;
            }

            // A refusal thrown here is caught below and reported through sendError.
            checkAccess(connection, file);

            // Defaults to an empty array, so a directory whose permissions forbid browsing yields
            // an empty listing rather than an error.
            FileInfo[] entries = new FileInfo[0];
            if (file.getAccessPermissions().isSubdirectoriesBrowsingAllowed()){
                entries = vfs.list(file);
            }

            final DirectoryListingBatch batch = new DirectoryListingBatch(connection, getAccount(connection), entries, file);
            // The response bytes come from whichever handler serves the RequestResponseEvent for
            // this batch.
            byte[] response = new RequestResponseEvent(connection, batch).dispatch().getResponse();

            sendListing(connection, request.getRequestId(), response);
        } catch (Throwable e) {
            // Catches every Throwable, including errors, so the client always gets some status
            // reply.
            sendError(connection, request.getRequestId(), e);
        } finally {
            // Runs after the early returns as well, so the request is marked handled on every
            // path.
            request.setHandled();
        }
    }

    protected void checkAccess(Session connection, VirtualFile file) throws PermissionException {
        // Access is checked by firing a FileRemovalRequest, which signals refusal by throwing
        // PermissionException.
        new FileRemovalRequest(connection, getAccount(connection), file).fire();
    }

    protected void sendListing(Session connection, long stamp, byte[] data) {
        new DataCommand(connection, stamp, data).send();
    }

    protected void sendNotFound(Session connection, long stamp) {
        new StatusMessage(connection, stamp, 2).send();
    }

    protected void sendError(Session connection, long stamp, Throwable throwable) {
        // A HandleException maps to status 3; anything else, including a null throwable, maps to
        // status 4.
        if (throwable instanceof HandleException) {
            new StatusMessage(connection, stamp, 3).send();
            return;
        }

        new StatusMessage(connection, stamp, 4).send();
    }

    static Class loadClass(String value) {
        try {
            return Class.forName(value);
        } catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // Only one-character inputs get this extra XOR with 86.
            chars[0] = (char) (((int) chars[0]) ^ 86);
        }
        return chars;
    }

    // Decodes a string stored in XOR-encoded form.
    private static String xorDecode(char[] chars) {
        int i = 0, length = chars.length;
        while (i < length) {
            // XORs each char in place with key entry i % 5.
            chars[i] = (char) (((int) chars[i]) ^ (new int[] { 108, 72, 102, 97, 86 })[i % 5]);
            i = i + 1;
        }
        return new String(chars).intern();
    }

}
