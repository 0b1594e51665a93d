/*
 * Handles a SimpleReply by creating the directory it names under the transfer session's current
 * directory. It then makes that directory the session's directory and sends defaultSerializer. The
 * target must resolve strictly inside the current directory and must not be a regular file; an
 * existing directory is reused. Pending ProtocolSettings on the session supply the new directory's
 * modification time and are then cleared.
 */
package com.elrorio.inet;

import com.elrorio.inet.transfer.TransferSession;
import com.elrorio.util.event.Event;

import java.io.File;
import java.io.IOException;

/**
 * Handles a {@link SimpleReply} by creating the directory it names inside the
 * session's current directory and making it the session's directory.
 */
public final class LocalFileCreator extends AbstractSerializer {

    /**
     * Null until the first getType call, which loads it by the name in messages[1].
     */
    static Class handlerClass;
    
    private static final String[] messages;

    static {
        // messages[0] is the text of every IOException that process throws, and messages[1] is the
        // name of the handled message class.
        messages = new String[] {
            decodeString(toObfuscatedChars("")),
            decodeString(toObfuscatedChars(""))
        };
    }

    public Class getType() {
        if (handlerClass == null) {
            handlerClass = loadClass(messages[1]);
        }
        return handlerClass;
    }

    /**
     * Creates the directory named by the message under the session's directory.
     *
     * @param message the message naming the directory
     * @param transferSession: TransferSession instance to be acted upon
     * @throws IOException if a file of that name exists or the directory cannot be created
     */
    public void process(Message message, TransferSession transferSession) throws IOException {
        int _count = count;
        // Must run before the cast below, so a message of the wrong type is rejected by checkType
        // instead of failing with a ClassCastException.
        checkType(message);
        SimpleReply reply = (SimpleReply) message;
        File newFile = new File(transferSession.getDirectory(), reply.getValue());
        // With base /t, the value "../x" resolves to /x and is rejected, and "." resolves to /t
        // itself and is rejected too.
        if (!isInside(transferSession.getDirectory(), newFile))
            throw new IOException(messages[0]);
        if (newFile.isFile())
            throw new IOException(messages[0]);

        // An existing directory is kept. mkdir creates only one level, so "a/b" fails with an
        // IOException when "a" does not exist yet.
        if (!newFile.exists() && !newFile.mkdir())
            throw new IOException(messages[0]);

        ProtocolSettings parameters = transferSession.getConnectorMode();
        if (parameters != null) {
            // The settings are cleared right after use, so the start time is applied to only one
            // created directory.
            newFile.setLastModified(parameters.getStartTime());
            transferSession.setConnectorMode((ProtocolSettings) null);
        }
        transferSession.setDirectory(newFile);
        transferSession.send(defaultSerializer);
        if(Event.eventToggle) {
            count = ++_count;
        }
    }

    private static boolean isInside(File base, File file) throws IOException {
        // A null base falls back to the canonical current working directory. Canonical paths
        // resolve ".." and symbolic links before the comparison.
        String basePath = (base != null ? base : new File("")).getCanonicalPath();
        String path = file.getCanonicalPath();
        // The trailing separator stops base /t from matching /tx. The length test excludes the
        // base directory itself.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return path.startsWith(prefix) && path.length() > prefix.length();
    }

    /**
     * Wraps ClassNotFoundException in a NoClassDefFoundError that keeps it as the cause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause(e);
            throw error;
        }
    }

    private static char[] toObfuscatedChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x32;
        return chars;
    }

    /**
     * Each character is XORed in place with a key chosen by i % 5; index 6 gives 1, so key 58.
     */
    private static String decodeString(char[] message) {
        char[] chars = message;
        for (int i = 0;  i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0: key = 103; break;
                case 1: key = 58; break;
                case 2: key = 13; break;
                case 3: key = 57; break;
                default: key = 50; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }


}
