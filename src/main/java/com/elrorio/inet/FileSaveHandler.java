package com.elrorio.inet;

import com.elrorio.inet.transfer.TransferSession;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.Event;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileSaveHandler extends AbstractSerializer
{

    public Class getType()
    {
        return fileClass == null ? (fileClass = classForName(className)) : fileClass;
    }

    public void process(Message message, TransferSession session)
        throws IOException
    {
        int oldToggle = AbstractSerializer.count;
        checkType(message);
        NamedOffset top = (NamedOffset)message;
        session.send(defaultSerializer);
        session.setRemoteName(top.getName());
        File file = new File(session.getDirectory(), top.getName());
        checkInsideDirectory(new File(session.getDirectory(), "."), file);
        FileOutputStream out = new FileOutputStream(file);
        try
        {
            session.receiveStream(out, top.getOffset());
            session.checkResponse(session.receive());
            session.send(defaultSerializer);
        }
        finally
        {
            IOTools.close(out);
        }
        if(session.getConnectorMode() != null)
        {
            file.setLastModified(session.getConnectorMode().getStartTime());
            session.setConnectorMode((ProtocolSettings)null);
        }
        if(oldToggle != 0)
            Event.eventToggle = !Event.eventToggle;
    }

    private static void checkInsideDirectory(File directory, File file)
        throws IOException
    {
        String basePath = directory.getCanonicalPath();
        if(!basePath.endsWith(File.separator))
            basePath = basePath + File.separator;
        if(!file.getCanonicalPath().startsWith(basePath))
            throw new IOException("Invalid file name: " + file.getName());
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toObfuscatedChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xf;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant.
    private static String decodeString(char[] arr) {
        int len = arr.length;
        for (int i = 0; i < len; i++) {
            arr[i] = (char) (arr[i] ^ switch (i % 5) {
                case 0 ->
                        '%';
                case 1 ->
                        'u';
                case 2 ->
                        ')';
                case 3 ->
                        '\u0017';
                default ->
                        '\u000f';
            });
        }
        return new String(arr).intern();
    }

    static Class fileClass;
    private static final String className = decodeString(toObfuscatedChars(""));
}
