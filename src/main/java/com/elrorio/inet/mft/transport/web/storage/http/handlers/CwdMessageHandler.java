/*
 * Handles change-directory messages. On setup it binds itself to the connection for two message
 * classes. For each message it checks the path, moves the virtual file system root to that
 * directory if the parent allows subdirectory browsing, fires an item event, and then renders the
 * shared list view. Errors never stop rendering: they set an error key on the message result, and
 * the view lists whatever root the VFS holds afterwards.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.Connection2;
import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.storage.http.messages.CwdMsg;
import com.elrorio.inet.vfs.ItemEvent2;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.FileException;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.StringTools;

public class CwdMessageHandler extends AbstractMessageHandler implements CwdMsg.Handler {

    /**
     * These hide the base class constants of the same names. changeDirectory and handle use these
     * keys, while createListView still writes the base class's keys.
     */
    private static final String ERROR_ACCESS_DENIED = decodeString(prepareChars(""));
    private static final String ERROR_EMPTY_DIR = decodeString(prepareChars(""));
    private static final String ERROR_IO = decodeString(prepareChars(""));

    /**
     * Cached message classes, loaded on first use through loadClass.
     */
    static Class cdupMsgClass;
    static Class cwdMsgClass;

    private static final String[] strings;

    // decoded string constants
    static
    {
        String values[] = new String[5];
        byte index = -1;
        values[++index] = decodeString(prepareChars(""));
        values[++index] = decodeString(prepareChars(""));
        values[++index] = decodeString(prepareChars(""));
        values[++index] = decodeString(prepareChars(""));
        values[++index] = decodeString(prepareChars(""));
        strings = values;
    }

    public CwdMessageHandler() {
    }

    @Override
    public void handle(SourceEvent originalEvent) {
        Connection2 connection = originalEvent.getConnection();
        connection.setOption(strings[0], cwdMsgClass  == null?  cwdMsgClass = loadClass(strings[1]): cwdMsgClass);
        connection.bind(cwdMsgClass == null? cwdMsgClass = loadClass(strings[1])
                : cwdMsgClass, this);

        connection.setOption(strings[3], cdupMsgClass == null? cdupMsgClass
                = loadClass(strings[2]): cdupMsgClass );
        connection.bind(cdupMsgClass == null? cdupMsgClass = loadClass(strings[2])
                : cdupMsgClass, this);
    }

    @Override
    public void handle(CwdMsg message) {
        Connection2 connection = message.getConnection();
        String directory = message.getPath();
        ResponseResult cwdResult = message.getResult();

        if (StringTools.isValidString(directory)) {
            changeDirectory(connection, directory, cwdResult);
            if (guardFlag != 0) {
                cwdResult.setErrorKey(ERROR_EMPTY_DIR);
            }
        } else {
            cwdResult.setErrorKey(ERROR_EMPTY_DIR);
        }

        // createListView reads the result from this same message, so a listing failure there sets
        // its own key over the one set above.
        View listView = createListView(strings[4], message);
        listView.render(message.getRequest(), message.getResponse());

        message.setHandled();
    }

    /**
     * The root changes only after the permission check passes. The item event is dispatched after
     * setRoot, so if dispatch fails, the new root stays in place but ERROR_IO is reported. A
     * SecurityException maps to access denied; any other Throwable maps to ERROR_IO.
     */
    private void changeDirectory(Connection2 connection, String directory, ResponseResult result) {
        try {
            VirtualFileSystem vfs = getVFS(connection);
            VirtualFile newDir = vfs.getFile(directory);
            VirtualFile previousDir = vfs.getRoot();
            checkOperationPermission(vfs, newDir);
            vfs.setRoot(newDir);
            new ItemEvent2(connection, getAccount(connection), previousDir, newDir, true).dispatch();
        }  catch (SecurityException se ){
            result.setErrorKey(ERROR_ACCESS_DENIED);
        } catch (Throwable e) {
            result.setErrorKey(ERROR_IO);
        }
    }

    private void checkOperationPermission(VirtualFileSystem vfs, VirtualFile file) throws FileException {
        // The target's parent is resolved from the target's internal path. For a target whose
        // parent resolves to a directory P, P's access permissions decide the move.
        VirtualFile currentDir = vfs.getFile(PathUtils.getParentPath(file.getInternalPath()));
        // The check is skipped when there is no parent, or when the parent has the same path as
        // the target, as it can for the root.
        if (currentDir != null && !currentDir.hasSamePath(file)) {
            if (!currentDir.getAccessPermissions().isSubdirectoriesBrowsingAllowed()) {
                throw new SecurityException();
            }
        }
    }

    /**
     * Same lazy-load helper as in the base class, declared here so this class's static fields use
     * their own copy.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
        }
    }

    /**
     * Uses its own XOR constant and key set, so a string built for one class does not decode to
     * the same value in the other.
     */
    private static char[] prepareChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 112;
        return chars;
    }

    private static String decodeString(char chars[]) {
        int length = chars.length;
        for(int i = 0; i < length; i ++) {
            char c = chars[i];
            byte key = 0;
            switch(i % 5) {
                case 0:
                    key = 109;
                    break;

                case 1:
                    key = 114;
                    break;

                case 2:
                    key = 16;
                    break;

                case 3:
                    key = 16;
                    break;

                default:
                    key = 112;
                    break;
            }
            chars[i] = (char)(c ^ key);
        }
        return (new String(chars)).intern();
    }
}
