package com.elrorio.inet;

import com.elrorio.inet.vfs.ListingEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;

public class FileCopyHandler extends BaseAccountHandler implements BindingListener
{

    public void handle(SourceEvent event)
    {
        Session session = event.getSource();
        session.bind(handlerClass == null ? (handlerClass = classForName(className)) : handlerClass, this);
        registerAll(session, defaultHandlers);
    }

    public void onBinding(KeyCommand command)
    {
        Session source = command.getSession();
        try
        {
            ByteDataEvent keyEvent = new ByteDataEvent(source, command.getKeyBytes());
            VfsTransferStream vfsStream = (VfsTransferStream)keyEvent.dispatchHandlers().getResponse();
            VirtualFile file = vfsStream.getFile();
            copyFile(source, file);
            applyModificationTime(file, command);
            reportSuccess(source, command.getRequestId());
        }
        catch(Throwable throwable)
        {
            reportFailure(source, command.getRequestId(), throwable);
        }
        finally
        {
            command.setHandled();
        }
    }

    protected void copyFile(Session source, VirtualFile file)
        throws PermissionException
    {
        ListingEvent listEvent = new ListingEvent(source, getAccount(source), file);
        listEvent.fire();
    }

    protected void applyModificationTime(VirtualFile file, KeyCommand command)
        throws IOException
    {
        Long timestamp = command.getKeyPair().getModificationTime();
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
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5f;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant.
    private static String xorDecode(char[] arr) {
        int len = arr.length;
        for (int i = 0; i < len; i++) {
            arr[i] = (char) (arr[i] ^ switch (i % 5) {
                case 0 ->
                        '\u001d';
                case 1 ->
                        '\u0015';
                case 2 ->
                        '\u000e';
                case 3 ->
                        '@';
                default ->
                        '_';
            });
        }
        return new String(arr).intern();
    }

    static Class handlerClass;
    private static final String className = xorDecode(toXorChars(""));
    private static final MessageCodec5 defaultHandlers[] = {new MessageCodec(), new ConnectionMessageCodec()};

}
