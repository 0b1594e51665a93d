/*
 * Handles a rename message by resolving source and destination in the session's virtual file
 * system and checking permission for the pair. It then renames the file and renders a list view,
 * reporting success or error keys through the ResponseResult. A MountEvent is dispatched after a
 * successful rename. handle(SourceEvent) must run first to store and bind the message class.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.storage.http.messages.RenameMsg;
import com.elrorio.inet.vfs.ResourceEvent;
import com.elrorio.inet.vfs.MountEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.event.PermissionException;

public class RenameMessageHandler extends AbstractMessageHandler implements RenameMsg.Handler {

	
	private static final String[] messageStrings;
	static Class renameMsgClass;
	/**
	 * Result keys, each computed once at class initialisation.
	 */
	private static final String ERROR_ACCESS_DENIED = decodeString(prepareChars("".toCharArray()));
	private static final String SUCCESS_MSG = decodeString(prepareChars("".toCharArray()));
	private static final String ERROR_EMPTY_FILENAME = decodeString(prepareChars("".toCharArray()));
	private static final String ERROR_IO = decodeString(prepareChars("".toCharArray()));

    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        throw (T) x;
    }

    private static char[] prepareChars(char[] array) {
        if (array.length == 1) {
            array[0] = (char) (array[0] ^ 0x1b);
        }
        return array;
    }



    static {
        // Entry 0 is passed to createListView, entry 1 is the session option key, and entry 2 is
        // the class name passed to loadClass.
        final String[] arrs = new String[3];
        arrs[0] = decodeString(prepareChars("".toCharArray()));
        arrs[1] = decodeString(prepareChars("".toCharArray()));
        arrs[2] = decodeString(prepareChars("".toCharArray()));
        messageStrings = arrs;

    }

    private static String decodeString(char[] arr) {
        // Position-based XOR over five fixed keys, applied in place and then interned.
        for (int i = 0, len = arr.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    arr[i] = (char) (arr[i] ^ (byte) 34);
                    break;
                case 1:
                    arr[i] = (char) (arr[i] ^ (byte) 118);
                    break;
                case 2:
                    arr[i] = (char) (arr[i] ^ (byte) 34);
                    break;
                case 3:
                    arr[i] = (char) (arr[i] ^ (byte) 15);
                    break;
                case 4:
                    arr[i] = (char) (arr[i] ^ (byte) 27);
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
		session.setOption(messageStrings[1],
			(renameMsgClass == null) ? (renameMsgClass = loadClass(messageStrings[2])) : renameMsgClass);
		session.bind((renameMsgClass == null) ? (renameMsgClass = loadClass(messageStrings[2])) : renameMsgClass, this);
	}

	 /**
	 * @inheritDoc
	 */
	public void handle(RenameMsg msg) {
		Session session = msg.getSession();
		String source = msg.getSource();
		String destination = msg.getDestination();
		ResponseResult response = msg.getResult();
		// Only null names are rejected here; empty strings go on to rename, unlike the zero-length
		// check in the make-directory handler. On null, rename still runs only when guardFlag is
		// nonzero.
		if (source == null || destination == null) {
			response.setErrorKey(ERROR_EMPTY_FILENAME);
			if (guardFlag != 0) {
				rename(session, source, destination, response);
			}
		} else {
			rename(session, source, destination, response);
		}
		// Rendering and setHandled follow every outcome that rename reports through the
		// ResponseResult.
		createListView(messageStrings[0], msg).render(msg.getRequest(), msg.getResponse());
		msg.setHandled();
	}

	/**
	 * Performs rename action.
	 *
	 * @param session Session
	 * @param source Original file name
	 * @param destination New file name
	 * @param response Response result
	 */
	private void rename(Session session, String source, String destination, ResponseResult response) {
		try {
			VirtualFileSystem vfs = getVFS(session);
			VirtualFile src = vfs.getFile(source);
			VirtualFile dst = vfs.getFile(destination);
			// Both files are resolved before the check, so the permission decision sees the source
			// and the target together.
			checkOperationPermission(session, src, dst);
			src.rename(dst);
			// The success key's arguments are the source and destination strings as received, not
			// the resolved files' paths.
			response.setSuccessKey(SUCCESS_MSG, new String[] { source, destination });
			new MountEvent(session, getAccount(session), src, dst, true).dispatch();
		} catch(PermissionException ex) {
			response.setErrorKey(ERROR_ACCESS_DENIED);
		} catch (Exception e) {
			response.setErrorKey(ERROR_IO);
		}
	}
    

    /**
     * Checks if the rename operation is permitted for this session.
     *
     * @param session Session
     * @param source  original of the file
     * @param destination new name of the file
     * @throws PermissionException if the operation is not permitted
     */
    protected void checkOperationPermission(Session session, VirtualFile source, VirtualFile destination) throws PermissionException {
        // Dispatches a ResourceEvent carrying both files; a refusal is expected as the declared
        // PermissionException.
        new ResourceEvent(session, getAccount(session), source, destination).dispatch();
    }

    /**
     * Class.forName, with a ClassNotFoundException rethrown as the cause of a
     * NoClassDefFoundError.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw rethrow(new NoClassDefFoundError().initCause(e));
        }
    }


}
