/*
 * On a source event, binds itself in the session under a class looked up by name and registers two
 * codecs; it then answers requests with AckMessage results. Acceptance sends code 0 with empty
 * texts. A HandleException failure sends code 3 and any other failure sends code 4, each with its
 * own text plus a second text that both failure replies share.
 */
package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

public class FileDeleteStatusHandler extends FileDeleteHandler2 {

    /**
     * Static, so every session is registered with the same two codec instances.
     */
    private final static MessageCodec5[] codecs = { new LongBytesMessageCodec2(), new ExtendedBytesCodec() };
    static Class boundClass;
    /**
     * Built once when the class loads: index 0 names the bound class, indexes 1 and 2 are the
     * failure texts, and index 3 is shared by both failure replies.
     */
    private final static String[] strings = { xorDecode(xorCodeChars("")), xorDecode(xorCodeChars("")), xorDecode(xorCodeChars("")), xorDecode(xorCodeChars("")) };

    public void handle(SourceEvent event) {
        Session context = event.getSession();
        // The class is looked up only on the first call and then kept in boundClass.
        context.bind(boundClass == null ? (boundClass = loadClass3(strings[0])) : boundClass, this);
        registerAll(context, codecs);
    }

    protected void sendAccepted(Session context, long digest) {
        new AckMessage(context, digest, 0, "", "").send();
    }

    protected void sendFailure(Session context, long digest, Throwable t) {
        // HandleException is told apart from other throwables, so a request a handler rejects gets
        // code 3 rather than 4.
        if (t instanceof HandleException) {
            new AckMessage(context, digest, 3, strings[2], strings[3]).send();
        } else {
            new AckMessage(context, digest, 4, strings[1], strings[3]).send();
        }
    }

    static Class loadClass3(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Rethrown unchecked, with the ClassNotFoundException kept as the cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] xorCodeChars(String str) {
        char[] chars = str.toCharArray();
        // Only single-character inputs are changed here; longer ones reach xorDecode as they are.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x38);
        }
        return chars;
    }

    // Undoes the XOR masking of an encoded string constant.
    private static String xorDecode(char[] chars) {
        char[] obfuscated;
        char o;
        int i;
        obfuscated = chars;
        // The key cycles with i % 5; index 6 gives 1 and uses 0x5d.
        for (i = 0, obfuscated = obfuscated; i < obfuscated.length; i = i + 1) {
            o = obfuscated[i];
            switch (i % 5) {
                case 0: o = (char) (o ^ 0x4a);
                        break;
                case 1: o = (char) (o ^ 0x5d);
                        break;
                case 2: o = (char) (o ^ 0x26);
                        break;
                case 3: o = (char) (o ^ 0x23);
                        break;
                default: o = (char) (o ^ 0x38);
                        break;
            }
            obfuscated[i] = o;
        }
        return new String(obfuscated).intern();
    }
}
