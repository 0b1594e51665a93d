/*
 * Handles a make-directory message by checking the requested path, creating the directory through
 * the session's virtual file system after a permission check, and rendering a list view. Outcomes
 * are recorded as success or error keys in the message's ResponseResult. handle(SourceEvent) must
 * run for a session first, because it loads the message class, stores it as a session option and
 * binds this handler to it.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.storage.http.messages.MakeDirMsg;
import com.elrorio.inet.vfs.ReadEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.inet.vfs.FileOperationRequest;
import com.elrorio.util.event.PermissionException;

public class MakeDirMessageHandler extends AbstractMessageHandler implements MakeDirMsg.Handler {


    /**
     * Lazily filled cache of the message class. Each use tests for null and calls loadClass, so
     * the first handle(SourceEvent) loads it and later calls reuse it.
     */
    static Class makeDirMsgClass;
	private static final String[] messageStrings;

	private static final String ERROR_EMPTY_DIR_NAME = decodeString(prepareChars("".toCharArray()));
	private static final String ERROR_IO = decodeString(prepareChars("".toCharArray()));
	private static final String ERROR_ACCESS_DENIED = decodeString(prepareChars("".toCharArray()));
	private static final String SUCCESS_MSG = decodeString(prepareChars("".toCharArray()));

    /**
     * Throws any Throwable without declaring it, because the cast to T is erased. The
     * RuntimeException return type lets callers write throw rethrow(...) so the compiler sees that
     * path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        throw (T) x;
    }

    private static char[] prepareChars(char[] array) {
        if (array.length == 1) {
            array[0] = (char) (array[0] ^ 0x31);
        }
        return array;
    }



    static {
        // Entry 0 is passed to createListView, entry 1 is the option key set in
        // handle(SourceEvent), and entry 2 is the class name handed to loadClass.
        final String[] arrs = new String[3];
        arrs[0] = decodeString(prepareChars("".toCharArray()));
        arrs[1] = decodeString(prepareChars("".toCharArray()));
        arrs[2] = decodeString(prepareChars("".toCharArray()));
        messageStrings = arrs;

    }

    private static String decodeString(char[] arr) {
        // Each character is XORed in place with one of five fixed keys chosen by its index modulo
        // 5, and the result is interned.
        for (int i = 0, len = arr.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    arr[i] = (char) (arr[i] ^ (byte) 65);
                    break;
                case 1:
                    arr[i] = (char) (arr[i] ^ 127);
                    break;
                case 2:
                    arr[i] = (char) (arr[i] ^ (byte) 85);
                    break;
                case 3:
                    arr[i] = (char) (arr[i] ^ (byte) 30);
                    break;
                case 4:
                    arr[i] = (char) (arr[i] ^ (byte) 49);
                    break;
            }
        }
        return new String(arr).intern();
    }

	/**
	 * @inheritDoc
	 */
	public void handle(SourceEvent source) {
		Session session = source.getSource();
		session.setOption(
			messageStrings[1],
			(makeDirMsgClass == null) ? (makeDirMsgClass = loadClass(messageStrings[2])) : makeDirMsgClass);
		session.bind((makeDirMsgClass == null) ? (makeDirMsgClass = loadClass(messageStrings[2])) : makeDirMsgClass, this);
	} 

	/**
	 * @inheritDoc
	 */
	public void handle(MakeDirMsg msg) {
		Session session = msg.getSession();
		String path = msg.getPath();
		ResponseResult result = msg.getResult();
		// A null or zero-length path records the empty-name error, and the list view is still
		// rendered below. The directory is then attempted only when guardFlag is nonzero.
		if (path == null || path.length() == 0) {
			result.setErrorKey(ERROR_EMPTY_DIR_NAME);
			if (guardFlag != 0) {
				makeDirectory(session, path, result);
			}
		} else {
			makeDirectory(session, path, result);
		}
		createListView(messageStrings[0], msg).render(msg.getRequest(), msg.getResponse());
		msg.setHandled();
	}

	/**
	 * Creates a new directory.
	 *
	 * @param session Session instance
	 * @param path Path of directory which must be created
	 * @param response Response result
	 */
	private void makeDirectory(Session session, String path, ResponseResult response) {
		try {
			VirtualFileSystem vfs = getVFS(session);
			VirtualFile file = vfs.getFile(path);
			// The permission check runs before createDirectory, so a denial leaves the file system
			// unchanged and maps to the access-denied key.
			checkOperationPermission(session, file);
			file.createDirectory();
			response.setKey(SUCCESS_MSG, new String[] {file.getInternalPath()}, true);
			new ReadEvent(session, getAccount(session), file, true).dispatch();
		} catch (PermissionException e) {
			response.setErrorKey(ERROR_ACCESS_DENIED);
		} catch (Throwable e) {
			// Any other Throwable becomes the I/O error key. This includes one raised by the
			// ReadEvent dispatch after the success key was already set.
			response.setErrorKey(ERROR_IO);
		}
	}
    

    /**
     * Checks if the file operation is permitted for this session.
     *
     * @param session Session
     * @param file    File to be checked
     * @throws PermissionException if the operation is not permitted
     */
    protected void checkOperationPermission(Session session, VirtualFile file) throws PermissionException {
        new FileOperationRequest(session, getAccount(session), file).fire();
    }

    /**
     * Resolves a class by name; a ClassNotFoundException is wrapped as the cause of a
     * NoClassDefFoundError and thrown through rethrow.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw rethrow(new NoClassDefFoundError().initCause(e));
        }
    }



}
