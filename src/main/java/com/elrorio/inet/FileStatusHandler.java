/*
 * Binds each session to a looked-up class and registers three codecs on it, and serves file status
 * requests. onEvent resolves the request text to a file through the session's file system session,
 * then replies with the file's attributes when it exists. If the file is missing it sends status
 * code 2, and if any step throws it sends code 4. The bound class is cached statically after the
 * first lookup.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.VirtualFile;

/**
 * Answers file status requests with the file's information, or with a
 * status message when the file is missing or the lookup fails.
 */
public class FileStatusHandler extends BaseAccountHandler  implements ClientEventHandler {

    /**
     * Class name resolved by loadClass on the first handle call.
     */
    private static final String name = xorDecode(toXorChars(""));
    private static final MessageCodec5 handlers[] = {
        new TypeCodec(),
        new CommonCodec(),
        new ConnectionMessageCodec()
    };

    /**
     * Binds the session before registering codecs. The class lookup only runs while sessionClass
     * is still null.
     */
    public void handle(SourceEvent sourceEvent) {
        Session session = sourceEvent.getSession();
        Class boundClass;
        if (sessionClass != null) {
            boundClass = sessionClass;
        } else {
            boundClass = sessionClass = loadClass(name);
        }
        session.bind(boundClass, this);
        registerAll(session, handlers);
    }

    public void onEvent(PayloadEvent event) {
        Session sess = event.getSession();
        // Catching Throwable means a failure inside sendFileInfo also ends in a code 4 reply, in
        // addition to lookup errors.
        try {
            VirtualFile targetFile = getFileSystemSession(sess).getFile(event.getText());
            if (targetFile.exists()) {
                sendFileInfo(sess, event.getId(), targetFile);
            } else {
                sendMissing(sess, event.getId());
            }
        } catch (Throwable th) {
            sendFailure(sess, event.getId());
        } finally {
            // Runs on every path, so the event is marked handled even after a failure reply.
            event.setHandled();
        }
    }

    protected void sendFileInfo(Session session, long id, VirtualFile file) {
        // Converts the file's info into FileAttributes and sends them in a reply tied to the
        // request id.
        FileAttributes attributes = new FileAttributes(file.asFileInfo());
        TargetedCommand reply = new TargetedCommand(session, id, attributes);
        reply.send();
    }

    protected void sendMissing(Session session, long id) {
        // Code 2 is the reply used when the resolved file does not exist.
        StatusMessage status = new StatusMessage(session, id, 2);
        status.send();
    }

    protected void sendFailure(Session session, long id) {
        // Code 4 is the reply used when resolving the file or sending its info threw.
        StatusMessage status = new StatusMessage(session, id, 4);
        status.send();
    }

    static Class sessionClass;

    static Class loadClass(String class_name) {
        try {
            return Class.forName(class_name);
        } catch (ClassNotFoundException classnotfoundexception) {
            // Wraps the checked exception in an unchecked NoClassDefFoundError, keeping the
            // original as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
        }
    }


    // XOR-decodes an obfuscated string constant with a five-byte key.
    private static String xorDecode(char[] c) {
        for (int i = 0, len = c.length; len > i; i++) {
            // The key index is i % 5. For example, i = 3 gives 0x62.
            c[i] ^= ((i % 5 == 0) ?
                0x000b :
                (i % 5 == 1) ?
                0x0015 :
                (i % 5 == 2) ?
                0x007d :
                (i % 5 == 3) ? 0x0062 : 0x0028);
        }

        return new String(c).intern();
    }

    private static char[] toXorChars(String s) {
        char c[] = s.toCharArray();
        // Only one-character input is XORed here, with the position-4 key value. Other lengths are
        // returned unchanged.
        if (1 == c.length) {
            c[0] ^= 0x0028;
        }
        return c;
    }
}
