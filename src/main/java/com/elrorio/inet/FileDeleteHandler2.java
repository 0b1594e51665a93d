/*
 * Serves a request that removes a directory named by a binary event's text. handle binds this
 * object on the session under a class resolved by name and registers its two codecs.
 * handleResponse resolves the path through the account's file system session, fires a permission
 * check and deletes the directory. It then replies with a status and dispatches a RecursiveEvent.
 * A non-directory or a thrown error yields a failure status, and the event is marked handled on
 * every path.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.FileTransferRequest;
import com.elrorio.inet.vfs.RecursiveEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

public class FileDeleteHandler2 extends BaseAccountHandler implements ResponseEventHandler {
    /**
     * Codecs registered on each session that handle() sees; one static array shared by all
     * instances.
     */
    private static final MessageCodec5[] handlers = {
            new LongBytesMessageCodec2(),
            new ConnectionMessageCodec()
    };
    static Class cachedClass;
    private static final String className = xorDecode(toXorChars(""));

    public void handle(SourceEvent sourceEvent) {
        Session connection = sourceEvent.getConnection();
        // Binding uses the lazily cached class, so the name is resolved once and then reused.
        connection.bind(cachedClass != null ? cachedClass : (cachedClass = loadClass(className)), this);
        registerAll(connection, handlers);
    }

    public void handleResponse(BinaryEvent2 binaryEvent) {
        Session connection = binaryEvent.getConnection();
        try {
            VirtualFile fileToDelete = getFileSystemSession(connection).getFile(binaryEvent.getText());

            // Plain files are refused with a failure status, and nothing is deleted.
            if (fileToDelete.isDirectory()) {
                // Runs before delete, so if the check throws, the directory stays and the catch
                // sends a failure.
                notifyDirectory(connection, fileToDelete);
                fileToDelete.delete(false);
                // The accepted status is sent only after delete returns without throwing.
                sendAccepted(connection, binaryEvent.getRequestId());
                // Dispatched last, after the reply has been sent.
                new RecursiveEvent(connection, getAccount(connection), fileToDelete, true, true).dispatch();
            } else {
                sendFailure(connection, binaryEvent.getRequestId(), null);
            }
        } catch (Throwable t) {
            // Any Throwable, including errors, becomes a failure status chosen by sendFailure.
            sendFailure(connection, binaryEvent.getRequestId(), t);
            return;
        } finally {
            // Runs after success, after failure and after the return in the catch alike.
            binaryEvent.setHandled();
        }
    }

    /**
     * Overridable; this version fires a FileTransferRequest for the account and directory, which
     * may throw PermissionException.
     */
    protected void notifyDirectory(Session connection, VirtualFile virtualFile) throws PermissionException {
        new FileTransferRequest(connection, getAccount(connection), virtualFile).fire();
    }

    protected void sendAccepted(Session connection, long id) {
        new StatusMessage(connection, id, 0).send();
    }

    /**
     * Status 3 for a HandleException, 4 for anything else, including the null passed for a
     * non-directory.
     */
    protected void sendFailure(Session connection, long id, Throwable throwable) {
        if (throwable instanceof HandleException) {
            new StatusMessage(connection, id, 3).send();
        } else {
            new StatusMessage(connection, id, 4).send();
        }
    }

    /**
     * A missing class becomes a NoClassDefFoundError that keeps the ClassNotFoundException as its
     * cause.
     */
    static Class loadClass(String name) {
        try {
            Class cls = Class.forName(name);
            return cls;
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    /**
     * Only a one-character input changes, XORed with 0x1c, the decode loop's default key.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x1c;
        }
        return chars;
    }

    // Reverses the XOR scrambling of the class name.
    private static String xorDecode(char[] chars) {
        int totalLength = chars.length;
        char[] resultChars = chars;
        int i = 0;
        int bound = totalLength;

        // Each char is XORed in place with a key picked by i % 5; index 6 uses case 1.
        while (i < bound) {
            char[] charArray = resultChars;
            int i1 = i;
            char character = charArray[i1];
            int key;
            switch (i % 5) {
                case 0:
                    key = '\f';
                    break;
                case 1:
                    key = '\u0017';
                    break;
                case 2:
                    key = 'p';
                    break;
                case 3:
                    key = 'g';
                    break;
                default:
                    key = '\u001c';
                    break;
            }
            charArray[i1] = (char) (character ^ key);
            bound = totalLength;
            i++;
        }
        return new String(resultChars).intern();
    }
}
