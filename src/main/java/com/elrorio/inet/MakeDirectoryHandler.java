package com.elrorio.inet;

import com.elrorio.inet.vfs.FileOperationRequest;
import com.elrorio.inet.vfs.ReadEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

/**
 * <code>MakeDirectoryHandler</code> handles creation of directories on
 * demand. It checks whether the current user may create the directory before
 * creating it and reports the status to the client.
 *
 * @see FileOperationRequest
 */
public class MakeDirectoryHandler extends BaseAccountHandler     
    implements AccountEditorDialog {
    
    private static final MessageCodec5[] handlers = {
        new TransferRequestCodec(),
        new ConnectionMessageCodec()
    };
    
    private static final String strings = decodeString(prepareChars(""));
    static Class gjClass;

    /**
     * Handles logon event.
     * 
     * @param event
     *        the <code>SourceEvent</code> object.
     */
    public void handle(SourceEvent event) {
        Session session = event.getSession();
        session.bind(gjClass == null ? (gjClass = loadClass(strings)) : gjClass, this);
        registerAll(session, handlers);
    }

    /**
     * Handles <code>EncodedRequest</code> event: creates the requested
     * directory.
     * 
     * @param event
     *        the <code>EncodedRequest</code> with the directory path
     */
    public void handle(EncodedRequest event) {
        Session session = event.getSession();
        try {
            String xpath = event.getDecodedText();
            VirtualFile fileSystem = getFileSystemSession(
                    session).getFile(xpath);
            checkPermission(session, fileSystem);
            fileSystem.createDirectory();
            sendSuccess(session, event.getId());
            new ReadEvent(session, getAccount(session), fileSystem, true).dispatch();
        }
        catch (Throwable th) {
            sendFailure(session, event.getId(), th);
        } finally {
            event.setHandled();
        }
    }

    /**
     * Checks permission for make directory file operation.
     *
     * @param session
     *        the <code>Session</code> hosts session
     * @param path
     *        the <code>VirtualFile</code> with directory path
     * @exception PermissionException
     *            when permission is denied
     */
    protected void checkPermission(Session session, VirtualFile path)
            throws PermissionException {
        new FileOperationRequest(session, getAccount(session), path).fire();
    }

    /**
     * Sends success status code to client.
     *
     * @param session
     *        the <code>Session</code> hosts session
     * @param id
     *        the <code>long</code> contains message ID
     */
    protected void sendSuccess(Session session, long id) {
        new StatusMessage(session, id, 0).send();
    }

    /**
     * Sends failure status code to client. Determines error code depending on
     * type of provided <code>Throwable</code> event.
     *
     * @param session
     *        the <code>Session</code> hosts session
     * @param id
     *        the <code>long</code> contains message ID
     * @param failure
     *        the transport <code>Throwable</code> event
     */
    protected void sendFailure(Session session, long id, Throwable failure) {
        if (failure instanceof HandleException) {
            new StatusMessage(session, id, 3).send();
        }
        else {
            new StatusMessage(session, id, 4).send();
        }
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError())
                    .initCause(e);
        }
    }
 
    /**
     * Depending on option used to obfuscate the code prepares encoded characters
     * @param strValue the encoded characters form
     * @return the prepared characters array
     */
    private static char[] prepareChars(String strValue) {
        char[] chars = strValue.toCharArray();
        if (chars.length == 1) {
            chars [0] = (char)((int)chars[0] ^  49);
        }
        return chars;
    }
    
    /**
     * Decodes encoded characters array with XOR obfuscation logic
     * @param chars the encoded characters array
     * @return the decoded internalized string
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;
        for(int i = 0; i < length; i++) {
            switch(i%5) {
    case 0: chars[i] = (char)((int)chars[i] ^  44);
        break;
    case 1: chars[i] = (char)((int)chars[i] ^  1);
        break;
    case 2: chars[i] = (char)((int)chars[i] ^  41);
        break;
    case 3: chars[i] = (char)((int)chars[i] ^  65);
        break;
    default: chars[i] = (char)((int)chars[i] ^  49);
        break;
            }
        }
        return new String(chars).intern();
    }

}
