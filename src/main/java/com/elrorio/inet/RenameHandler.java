/*
 * Handles rename requests against a session's virtual file system. handle binds the session to a
 * class named by a decoded string and registers two codecs; handleStatus then resolves both paths,
 * dispatches a ResourceEvent that may veto the move, renames, replies with a status, and
 * dispatches a MountEvent.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.MountEvent;
import com.elrorio.inet.vfs.ResourceEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.event.PermissionException;

public class RenameHandler extends BaseAccountHandler implements StatusEventHandler3 {


    public void handle(SourceEvent sourceEvent) {
        Session connection = sourceEvent.getSession();
        // The bound class is looked up by name on first use and cached in the static field for
        // every instance.
        connection.bind(cachedClass != null ? cachedClass : (cachedClass = loadClass(command)), this);
        registerAll(connection, replyHandlers);
    }

    public void handleStatus(EncodedPairCommand encodedPairCommand) {
        Session connection = encodedPairCommand.getSession();
        try {
            VirtualFileSystem     fileSystem = getFileSystemSession(connection);
            VirtualFile  source = fileSystem.getFile(encodedPairCommand.getKeyText());
            VirtualFile  target = fileSystem.getFile(encodedPairCommand.getValueText());

            // This check runs before the rename, so a PermissionException thrown by a listener
            // stops the move and becomes an error reply.
            performRename(connection, source, target);

            source.rename(target);

            sendOk(connection, encodedPairCommand.getRequestId());

            // Dispatched only after the OK status has been sent, so listeners see a rename that
            // has already happened.
            new MountEvent(connection, getAccount(connection), source, target, true).dispatch();
        } catch (Throwable throwable){
            // Any failure, including one from path lookup or the rename itself, is turned into an
            // error status.
            sendError(connection, encodedPairCommand.getRequestId(), throwable);
        } finally {
            // Marks the command handled on every path, success or failure.
            encodedPairCommand.setHandled();
        }
    }

    protected void performRename(Session connection, VirtualFile source, VirtualFile target) throws PermissionException {
        new ResourceEvent(connection, getAccount(connection), source, target).dispatch();
    }

    protected void sendOk(Session channel, long key) {
        new StatusMessage(channel, key, 0).send();
    }

    protected void sendError(Session channel, long key, Throwable t) {
        // SecurityException maps to status 3; every other throwable maps to status 4.
        if (t instanceof SecurityException) {
            new StatusMessage(channel, key, 3).send();
        } else {
            new StatusMessage(channel, key, 4).send();
        }
    }

    /**
     * Codec instances shared by all sessions this handler registers.
     */
    private static final MessageCodec5[] replyHandlers  = {
            new PayloadCodec(),
            new ConnectionMessageCodec()
    };


    static Class loadClass(String name){
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }


    static Class cachedClass;

    private static final String command = xorDecode(toXorChars(""));

    private static char[] toXorChars(String name) {
        char[] aChar = name.toCharArray();
        if (aChar.length == 1)
            aChar[0] ^= '[';
        return aChar;
    }

    private static String xorDecode(char[] name){
        int len = name.length;
        for (int i = 0; i < len; i++){
            switch (i % 5){
                case 0:
                    name[i] ^= 'R';
                    break;
                case 1:
                    name[i] ^= 'Z';
                    break;
                case 2:
                    name[i] ^= '2';
                    break;
                case 3:
                    name[i] ^= '\003';
                    break;
                default:
                    name[i] ^= '[';
            }
        }
        return new String(name).intern();
    }

}
