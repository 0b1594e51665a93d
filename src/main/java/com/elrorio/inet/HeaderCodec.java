package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Controls encapsulation/extraction of <code>FlaggedMessage2</code> messages.
 *
 * @see FlaggedMessage2
 */
public class HeaderCodec implements MessageCodec5 {

    static Class classRef;

    private static final String strings = decodeString(prepareChars(""));
    
    /**
     * Returns the type of <code>FlaggedMessage2</code> message handled by this codec.
     *
     * @return the type of <code>FlaggedMessage2</code> message handled by this codec.
     */
    public int getTypeCode() {
        return 0x03;
    }

    /**
     * Returns the classes supported by this codec.
     *
     * @return the classes supported by this codec.
     */
    public Class[] getPayloadClasses() {
        return new Class[]{classRef == null ? (classRef =
                loadClass(strings)) : classRef};
    }

    /**
     * Writes to underlying output stream a given event of type
     * <code>getPayloadClasses()</code>.
     *
     * @param event        the event to write
     * @param outputStream output stream onto which specified event should be written
     * @throws java.io.IOException if an IO problem occurs during writing the underlying event
     */
    public void write(Message2 event,
                      OutputStream outputStream) throws IOException {
        FlaggedMessage2 msg = (FlaggedMessage2)event;
        UnsignedInt.writeUnsignedInt(msg.getRequestId(), outputStream);
        ByteBlock.writeBytes(msg.getData(), outputStream);
        UnsignedInt.writeUnsignedInt((long) msg.getFlags(), outputStream);
        FileInfoCodec.write(msg.getTarget(),
                outputStream);
    }

    /**
     * Reads from input stream an event of type <code>getTypeCode()</code>.
     * If another type of payload but the one processed by this codec arrives codec must
     * do nothing at all. It is assumed that underlying stack already marked position in stream
     * that is equal to point in stream from where this codec need to start reading.
     *
     * @param source the session owner of the data event
     * @param in     input stream from which event is read
     * @return event that is read or <code>null</code> if wrong type arrives
     *         from stream.
     * @throws java.io.IOException if an IO problem occurs during creating the underlying event
     */
    public Message2 read(Session source,
                          InputStream in) throws IOException {
        long requestId = UnsignedInt.readUnsignedInt(in);
        byte[] data = ByteBlock.readBytes(in);
        int request = (int)UnsignedInt.readUnsignedInt(in);
        FileAttributes target = FileInfoCodec.read(in);
        return new FlaggedMessage2(source, requestId, data,
                request, target);
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError())
                    .initCause(e);
        }
    }

    /**
     * Depending on option used to obfuscate the code prepares encoded characters
     * @param strValue the encoded characters form
     * @return the prepared characters array
     */
    private static char[] prepareChars(String strValue) {
        char[] chars = strValue.toCharArray();
        if (chars.length == 1) {
            chars [0] = (char)((int)chars[0] ^  66);
        }
        return chars;
    }
    
    /**
     * Decodes encoded characters array with XOR obfuscation logic
     * @param chars the encoded characters array
     * @return the decoded internalized string
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;
        for(int i = 0; i < length; i++) {
            switch(i%5) {
    case 0: chars[i] = (char)((int)chars[i] ^  119);
        break;
    case 1: chars[i] = (char)((int)chars[i] ^  18);
        break;
    case 2: chars[i] = (char)((int)chars[i] ^  52);
        break;
    case 3: chars[i] = (char)((int)chars[i] ^  22);
        break;
    default: chars[i] = (char)((int)chars[i] ^  66);
        break;
            }
        }
        return new String(chars).intern();
    }

}
