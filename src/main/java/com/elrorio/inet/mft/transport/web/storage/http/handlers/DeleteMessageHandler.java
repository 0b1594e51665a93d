/*
 * Handles delete requests from the web storage interface. It binds itself to a session for
 * DeleteMsg, deletes each requested path in the session's virtual file system, and then renders
 * the list view from the same message. For each path, a FileTransferRequest is fired and the VFS
 * root and the file system root directories are refused. Only then is the file removed and a
 * RecursiveEvent dispatched. Outcomes go to the message's ResponseResult as success or error keys,
 * and the message keys and class name come from a static string table built at class load by
 * prepare and decode.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.storage.http.messages.DeleteMsg;
import com.elrorio.inet.vfs.FileTransferRequest;
import com.elrorio.inet.vfs.RecursiveEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.event.PermissionException;

public class DeleteMessageHandler extends AbstractMessageHandler implements DeleteMsg.Handler {

    /**
     * Registers this handler on the session behind the event: it stores the DeleteMsg class under
     * a table key, then binds that class to this instance so later DeleteMsg messages reach
     * handle(DeleteMsg).
     */
    public void handle(SourceEvent event) {
        Session session = event.getSource();

        // The Class is loaded by name on first use and cached in the static field, so later calls
        // reuse it.
        session.setOption(STRINGS[0], class$com$elrorio$inet$mft$transport$web$storage$http$messages$DeleteMsg != null ? class$com$elrorio$inet$mft$transport$web$storage$http$messages$DeleteMsg : (class$com$elrorio$inet$mft$transport$web$storage$http$messages$DeleteMsg = class$(STRINGS[1])));
        session.bind(class$com$elrorio$inet$mft$transport$web$storage$http$messages$DeleteMsg != null ? class$com$elrorio$inet$mft$transport$web$storage$http$messages$DeleteMsg : (class$com$elrorio$inet$mft$transport$web$storage$http$messages$DeleteMsg = class$(STRINGS[1])), this);
    }

    /**
     * Always renders the list view and marks the message handled, whether the deletion succeeded,
     * failed or was never tried.
     */
    public void handle(DeleteMsg deleteMsg) {
        Session session = deleteMsg.getSession();
        String[] pathes = deleteMsg.getPathes();
        ResponseResult result = deleteMsg.getResult();

        // A null path array skips deletion entirely and only sets the error key.
        if (pathes != null) {
            delete(session, pathes, result);

            // When AbstractMessageHandler.guardFlag is nonzero, the error key is set even after
            // delete has run.
            if (AbstractMessageHandler.guardFlag != 0)
                result.setErrorKey(STRINGS[2]);
        }
        else {
            result.setErrorKey(STRINGS[2]);
        }

        createListView(STRINGS[3], deleteMsg).render(deleteMsg.getRequest(), deleteMsg.getResponse());
        deleteMsg.setHandled();
    }

    /**
     * Stops at the first path that throws, so paths earlier in the array stay deleted and keep
     * their per-path success key, while the error key for the failure is set afterwards.
     */
    private void delete(Session session, String[] pathes, ResponseResult result) {
        int i = AbstractMessageHandler.guardFlag;

        try {
            VirtualFileSystem vfs = getVFS(session);

            for (int j = 0; j < pathes.length; j++) {
                String currentPath = pathes[j];
                delete(session, currentPath, vfs, result);

                // With a nonzero guardFlag, captured once before the loop, only the first path is
                // processed.
                if (i != 0) {
                    break;
                }
            }

            // With two or more paths, a separate summary success key is set after every path has
            // been deleted.
            if (pathes.length > 1) {
                result.setSuccessKey(STRINGS[6]);
            }
        }
        catch (PermissionException e) {
            result.setErrorKey(STRINGS[8]);
        }
        catch (Exception e) {
            result.setErrorKey(STRINGS[7]);
        }
    }

    /**
     * Permission is checked before delete(true), so a refused path is left untouched.
     */
    private void delete(Session session, String filePath, VirtualFileSystem vfs, ResponseResult result) throws Exception {
        VirtualFile file = vfs.getFile(filePath);
        checkOperationPermission(session, file, vfs);
        // Read before deletion, so the event and the success message use the type the file had
        // before it was removed.
        boolean directory = file.isDirectory();
        file.delete(true);

        new RecursiveEvent(session, getAccount(session), file, directory, true).dispatch();

        // The key differs for directories and plain files, and the path is passed along with it.
        result.setSuccessKey(directory ? STRINGS[5] : STRINGS[4], filePath);
    }

    /**
     * Fires a FileTransferRequest, which may throw a PermissionException, then also refuses any
     * directory that is the VFS root or one of its file system roots.
     */
    private void checkOperationPermission(Session session, VirtualFile file, VirtualFileSystem vfs) throws PermissionException {
        new FileTransferRequest(session, getAccount(session), file).fire();

        // the root and the file system directories themselves may not be deleted
        if (file.isDirectory()) {
            if (vfs.getRoot().hasSamePath(file) || isFileSystemDirectory(vfs, file)) {
                throw new PermissionException("");
            }
        }
    }

    /**
     * Compares the file's path against each entry of vfs.getRoots() and returns true on the first
     * match.
     */
    private boolean isFileSystemDirectory(VirtualFileSystem vfs, VirtualFile file) {
        int i = AbstractMessageHandler.guardFlag;
        VirtualFile[] fileSystemDirectories = vfs.getRoots();

        for (int j = 0; j < fileSystemDirectories.length; j++) {
            if (fileSystemDirectories[j].hasSamePath(file)) {
                return true;
            }
            if (i != 0) {
                break;
            }
        }

        return false;
    }

    /**
     * Loads a class by name and rethrows ClassNotFoundException as NoClassDefFoundError, keeping
     * the original exception as the cause.
     */
    static Class class$(String string) {
        try {
            return Class.forName(string);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Lazily filled cache for the DeleteMsg class, shared by both registration calls.
     */
    static Class class$com$elrorio$inet$mft$transport$web$storage$http$messages$DeleteMsg;
    private static final String[] STRINGS = {
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))};

    /**
     * Only a string of exactly one character is changed here: its character is XORed with 0x72
     * before decode XORs it again.
     */
    private static char[] prepare(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x72;
        }
        return chars;
    }

    // Decodes an entry of the obfuscated string table
    private static String decode(char[] chars) {
        int length = chars.length;

        // The key cycles every five characters: index 7 gives 7 % 5 = 2 and key 21, index 10 gives
        // 0 and key 103. The result is interned, so equal entries share one instance.
        for (int j = 0; length > j; j++) {
            char c = chars[j];
            int key;
            switch (j % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 21;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 114;
                    break;
            }
            chars[j] = (char) (c ^ key);
        }

        return new String(chars).intern();
    }
}
