/*
 * When a source event arrives, binds itself in the session under a class looked up by name and
 * registers its two codecs. It later reports status through an AckMessage with the fixed code 8, a
 * value from the caller, and two texts from the strings table, which is built when the class
 * loads.
 */
package com.elrorio.inet;

public class ProtocolStartupHandler extends StartupEventHandler {

    /**
     * One static array, so every session is given the same codec instances.
     */
    private final static MessageCodec5[] codecs = {
        new BytesPacketCodec(), new ExtendedBytesCodec()
    };
    static Class bindClass;
    private final static String[] strings = { xorDecode(xorCodeChars("")), xorDecode(xorCodeChars("")), xorDecode(xorCodeChars("")) };

    public void handle(SourceEvent event) {
        Session context = event.getSession();
        // strings[2] names the bound class, which is looked up once and then kept in bindClass.
        context.bind(bindClass == null ? (bindClass = loadClass2(strings[2])) : bindClass, this);
        registerAll(context, codecs);
    }

    protected void sendStatus(Session context, long code) {
        // The caller's code goes into the slot where FileDeleteStatusHandler passes a request
        // digest; 8 is fixed.
        new AckMessage(context, code, 8, strings[1], strings[0]).send();
    }

    static Class loadClass2(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Rethrown unchecked, with the lookup failure kept as the cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] xorCodeChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            // Only one-character inputs are changed before xorDecode.
            chars[0] = (char) (chars[0] ^ 0x74);
        }
        return chars;
    }

    // Undoes the XOR masking of an encoded string constant.
    private static String xorDecode(char[] chars) {
        char[] obfuscated;
        char o;
        int i;
        obfuscated = chars;
        // The key is chosen by i % 5; index 2 uses 0x58.
        for (i = 0, obfuscated = obfuscated; i < obfuscated.length; i = i + 1) {
            o = obfuscated[i];
            switch (i % 5) {
                case 0: o = (char) (o ^ 0x42);
                        break;
                case 1: o = (char) (o ^ 0x5a);
                        break;
                case 2: o = (char) (o ^ 0x58);
                        break;
                case 3: o = (char) (o ^ 0x12);
                        break;
                default: o = (char) (o ^ 0x74);
                        break;
            }
            obfuscated[i] = o;
        }
        return new String(obfuscated).intern();
    }
}
