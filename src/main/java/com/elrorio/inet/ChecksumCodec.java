/*
 * Serializes type-4 messages as a boolean followed by two byte blocks and reads them back into a
 * NoopEvent; its payload class is looked up by a name decoded when the class loads.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ChecksumCodec implements PacketSerializer {

    public int getMessageType() {
        return 4;
    }

    /**
     * Loads the payload class on first use and keeps it in cachedClass for later calls.
     */
    public Class[] getPayloadClasses() {
        return new Class[]{
                !(cachedClass == null) ? cachedClass : (cachedClass = loadClass(encodedName))
        };
    }

    public void writePacket(Message3 message, OutputStream outputStream) throws IOException {
        // Field order here, boolean, message bytes, language bytes, must match the order
        // readPacket reads them.
        NoopEvent acceptMessage = (NoopEvent)message;
        BooleanValue.writeValue(acceptMessage.isAlwaysDisplay(), outputStream);
        ByteBlock.writeBytes(acceptMessage.getMessage(), outputStream);
        ByteBlock.writeBytes(acceptMessage.getLanguage(), outputStream);
    }

    public Message3 readPacket(Session session, InputStream inputStream) throws IOException {
        // The three values are read in the same order writePacket writes them and passed
        // positionally to NoopEvent.
        boolean hashIncluded = BooleanValue.readValue(inputStream);
        byte[] expectedSha1 = ByteBlock.readBytes(inputStream);
        byte[] expectedPublicKey = ByteBlock.readBytes(inputStream);
        return new NoopEvent(session, hashIncluded, expectedSha1, expectedPublicKey);
    }

    static Class loadClass(String name){
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Wraps the checked lookup failure as an unchecked error, keeping the original
            // exception as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    static Class cachedClass;

    private static final String encodedName = decodeString(encodeChars(""));

    private static char[] encodeChars(String name) {
        char[] aChar = name.toCharArray();
        if (aChar.length == 1)
            aChar[0] ^= '\003';
        return aChar;
    }

    /**
     * Applies a five-key XOR cycle by position and interns the result.
     */
    private static String decodeString(char[] name){
        int len = name.length;
        for (int i = 0; i < len; i++){
            switch (i % 5){
                case 0:
                    name[i] ^= '\030';
                    break;
                case 1:
                    name[i] ^= 'R';
                    break;
                case 2:
                    name[i] ^= 'M';
                    break;
                case 3:
                    name[i] ^= 'i';
                    break;
                default:
                    name[i] ^= '\003';
            }
        }
        return new String(name).intern();
    }

}
