/*
 * Resolves a path named by an incoming event to a virtual file and fires a listing event on it for
 * the session's account. It then sets the file's modification time when one is given and sends a
 * status message tagged with the request id. handle binds this object to the session and registers
 * the codecs that handleReply relies on. The status is 0 on success, 3 for a HandleException and 4
 * for any other throwable.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.ListingEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;

public class FileMoveHandler extends BaseAccountHandler implements ReplyEventHandler2
{

    public void handle(SourceEvent event)
    {
        Session session = event.getSource();
        // The binding class is loaded on first use and cached in handlerClass for later sessions.
        session.bind(handlerClass == null ? (handlerClass = classForName(className)) : handlerClass, this);
        registerAll(session, defaultHandlers);
    }

    public void handleReply(BytesEvent bytesEvent)
    {
        Session source = bytesEvent.getSession();
        try
        {
            // The event text is used as the path within the session's file system.
            VirtualFile file = getFileSystemSession(source).getFile(bytesEvent.getText());
            moveFile(source, file);
            // This runs only if the listing event returned without throwing, so a rejected request
            // leaves the time unchanged.
            applyModificationTime(file, bytesEvent);
            reportSuccess(source, bytesEvent.getRequestId());
        }
        catch(Throwable throwable)
        {
            // Catching Throwable means errors as well as exceptions still produce a failure status
            // for the client.
            reportFailure(source, bytesEvent.getRequestId(), throwable);
        }
        finally
        {
            // The event is marked handled on every path, after the status message has been sent.
            bytesEvent.setHandled();
        }
    }

    protected void moveFile(Session source, VirtualFile file)
        throws PermissionException
    {
        ListingEvent listEvent = new ListingEvent(source, getAccount(source), file);
        listEvent.fire();
    }

    protected void applyModificationTime(VirtualFile file, BytesEvent bytesEvent)
        throws IOException
    {
        // The origin carries seconds, and multiplying by 1000 gives milliseconds, so 90 becomes
        // 90000. A null time leaves the file untouched.
        Long timestamp = bytesEvent.getOrigin().getModificationTime();
        if(timestamp != null)
            file.setModificationTime(timestamp * 1000L);
    }

    protected void reportSuccess(Session source, long sequence)
    {
        StatusMessage statusMessage = new StatusMessage(source, sequence, 0);
        statusMessage.send();
    }

    protected void reportFailure(Session source, long sequence, Throwable throwable)
    {
        if(throwable instanceof HandleException)
        {
            StatusMessage statusMessage = new StatusMessage(source, sequence, 3);
            statusMessage.send();
        } else
        {
            StatusMessage statusMessage = new StatusMessage(source, sequence, 4);
            statusMessage.send();
        }
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // The checked ClassNotFoundException becomes the cause of an unchecked
            // NoClassDefFoundError.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        // Only a one-character input is changed here, XORed with 0x71; longer input passes through
        // unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x71;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant.
    private static String xorDecode(char[] arr) {
        int len = arr.length;
        for (int i = 0; i < len; i++) {
            // Each character is XORed with one of five key characters chosen by position, so index
            // 7 uses the key for 7 % 5 = 2. The array is changed in place and the result is
            // interned.
            arr[i] = (char) (arr[i] ^ switch (i % 5) {
                case 0 ->
                        '/';
                case 1 ->
                        'G';
                case 2 ->
                        '7';
                case 3 ->
                        'j';
                default ->
                        'q';
            });
        }
        return new String(arr).intern();
    }

    static Class handlerClass;
    private static final String className = xorDecode(toXorChars(""));
    private static final MessageCodec5 defaultHandlers[] = {new SizedMessageCodec(), new ConnectionMessageCodec()};

}
