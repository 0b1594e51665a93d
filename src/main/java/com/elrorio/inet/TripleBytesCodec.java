package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec for messages carrying three byte arrays.
 */
public final class TripleBytesCodec implements PacketSerializer {
    private static final String className;

    /**
     * Returns the message type code specified for this codec.
     *
     * @return message type code
     */
    public int getMessageType() {
        return 31;
    }

    /**
     * Returns an array of classes encoded/decoded by this codec.
     *
     * @return array of message classes
     */
    public Class[] getPayloadClasses() {
        Class v;
        if (targetClass == null) {
            v = TripleBytesCodec.loadClass(className);
            targetClass = v;
        }
        return new Class[]{targetClass};
    }

    /**
     * Write the given message to the specified output stream using the format
     * of this codec.
     *
     * @param message      the message to write
     * @param outputStream the stream to write to
     * @throws IOException if an I/O error occurs
     */
    public void writePacket(Message3 message, OutputStream outputStream) throws IOException {
        final BinaryTripletCommand sshMessage = (BinaryTripletCommand) message;

        ByteBlock.writeBytes(sshMessage.getFirstBytes(), outputStream);
        ByteBlock.writeBytes(sshMessage.getSecondBytes(), outputStream);
        ByteBlock.writeBytes(sshMessage.getThirdBytes(), outputStream);
    }

    public Message3 readPacket(Session connection, InputStream inputStream) throws IOException {
        final byte[] value1 = ByteBlock.readBytes(inputStream);
        final byte[] value2 = ByteBlock.readBytes(inputStream);
        final byte[] value3 = ByteBlock.readBytes(inputStream);

        return new BinaryTripletCommand(connection, value1, value2, value3);
    }

    static Class loadClass(String name) {
        try {
            Class v;
            try {
                v = Class.forName(name);
            } catch (ClassNotFoundException v1) {
                throw new NoClassDefFoundError().initCause(v1);
            }
            return v;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    static {
        className = fromXorChars(toXorChars(""));
    }

    static Class targetClass;

    private static char[] toXorChars(String s) {
        char[] a = s.toCharArray();
        if (a.length == 1) {
            a[0] ^= 0x43;
        }
        return a;
    }

    private static String fromXorChars(char[] cipherText) {
        char[] xorChars = cipherText;
        for (int i = 0, len = cipherText.length; i < len; i++) {
            int mask;
            int index = i % 5;
            switch (index) {
                case 0: {
                    mask = 3;
                    break;
                }
                case 1: {
                    mask = 90;
                    break;
                }
                case 2: {
                    mask = 91;
                    break;
                }
                case 3: {
                    mask = 66;
                    break;
                }
                default: {
                    mask = 67;
                    break;
                }
            }
            xorChars[i] ^= mask;
        }
        return (new String(xorChars)).intern();
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
