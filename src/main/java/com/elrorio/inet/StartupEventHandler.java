/*
 * On its source event, this handler binds itself to the session under a class resolved by name and
 * registers two codecs. It then answers every frame event with status 8 for that frame's request
 * id and marks the frame handled. Nothing in the frame is checked before the reply.
 */
package com.elrorio.inet;

public class StartupEventHandler extends BaseAccountHandler implements FrameListener {
    /**
     * Codecs registered on each session that handle() sees; one static array shared by all
     * instances.
     */
    private static final MessageCodec5[] handlers = {
            new BytesPacketCodec(),
            new ConnectionMessageCodec()
    };
    static Class cachedClass;
    private static final String className = xorDecode(toXorChars(""));

    public void handle(SourceEvent sourceEvent) {
        Session connection = sourceEvent.getConnection();
        // The class is resolved on first use and cached in the static field for later bindings.
        connection.bind(cachedClass != null ? cachedClass : (cachedClass = loadClass(className)), this);
        registerAll(connection, handlers);
    }

    public void onFrame(HexDataEvent binaryEvent) {
        sendStatus(binaryEvent.getConnection(), binaryEvent.getRequestId());
        // Marked only after the reply is sent; if sending throws, the frame stays unmarked.
        binaryEvent.setHandled();
    }

    protected void sendStatus(Session connection, long id) {
        new StatusMessage(connection, id, 8).send();
    }

    /**
     * A missing class becomes a NoClassDefFoundError that keeps the ClassNotFoundException as its
     * cause.
     */
    static Class loadClass(String name) {
        try {
            Class cls = Class.forName(name);
            return cls;
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    /**
     * Only a one-character input changes, XORed with 0x16, the decode loop's default key.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x16;
        }
        return chars;
    }

    // Reverses the XOR scrambling of the class name.
    private static String xorDecode(char[] chars) {
        int totalLength = chars.length;
        char[] resultChars = chars;
        int i = 0;
        int bound = totalLength;

        // Each char is XORed in place with a key picked by i % 5; index 4 uses 0x16 and index 5
        // wraps to 'c'.
        while (i < bound) {
            char[] charArray = resultChars;
            int i1 = i;
            char character = charArray[i1];
            int key;
            switch (i % 5) {
                case 0:
                    key = 'c';
                    break;
                case 1:
                    key = 'D';
                    break;
                case 2:
                    key = '<';
                    break;
                case 3:
                    key = '\u001d';
                    break;
                default:
                    key = '\u0016';
                    break;
            }
            charArray[i1] = (char) (character ^ key);
            bound = totalLength;
            i++;
        }
        return new String(resultChars).intern();
    }
}
