package com.elrorio.inet;

import com.elrorio.inet.codec.DataReader;
import com.elrorio.inet.codec.StreamWriter;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;

/**
 * Base class for protocol messages.
 *
 */
public abstract class AbstractMessage {
    
    /** Name of the static factory method looked up on message classes */
    private static final String typeName = decodeString(decodeChars(""));
    /** Parameter types of the factory method */
    private static final Class[] readerClasses = {
        AbstractMessage.readerClass != null
            ? AbstractMessage.readerClass
            : (AbstractMessage.readerClass = loadClass(decodeString(decodeChars("")))),
    };

    /** @param messageClass of class type AbstractMessage
      * @return An AbstractMessage instance read from the given input
      * stream.
      */
    public static AbstractMessage read(InputStream in, Class messageClass)
        throws WrappedIOException
    {
        try {
            return (AbstractMessage)messageClass.getMethod(typeName,
                readerClasses).invoke(null, new Object[] { in });
        }
        catch (InvocationTargetException e) {
            Throwable cause = e.getTargetException();
            throw new WrappedIOException(
                (cause instanceof Exception) ? (Exception)cause : e);
        }
        catch (Exception e) {
            throw new WrappedIOException(e);
        }
    }

    /**
     * @param reader A DataReader on which the AbstractMessage is to be
     * read.
     * @return AbstractMessage An abstract message from the given
     * DataReader.
     */
    public static AbstractMessage read(DataReader reader, Class messageClass)
        throws WrappedIOException
    {
        try {
            return (AbstractMessage)messageClass.getMethod(typeName,
                readerClasses).invoke(null, new Object[] { reader });
        }
        catch (InvocationTargetException e) {
            Throwable cause = e.getTargetException();
            throw new WrappedIOException(
                (cause instanceof Exception) ? (Exception)cause : e);
        }
        catch (Exception e) {
            throw new WrappedIOException(e);
        }
    }

    /** Length of the message **/
    protected long length = 0;
    protected final int type;

    /**
     * Constructs a new AbstractMessage with the specified type.
     * @param type The packet type of the message.
     */
    protected AbstractMessage(int type) {
        this.type = type;
    }

    /** 
     * Used to see what type of message it is.
     * @return The message byte type
     */
    public int getType() {
        return type;
    }

    /**
     * Returns the length of the message.
     * @return the length of the message.
     */
    public long getLength() {
        return length;
    }

    /**
     * Set the length of this message.
     * @param length the long length of this message.
     */
    public void setLength(long length) {
        this.length = length;
    }

    /**
     * Writes this message to an OutputStream object.
     * @param out an OutputStream object to write to
     * @throws IOException - when an I/O error occurs
     */
    public void writeTo(OutputStream out) throws IOException {
        Assert.notNull(out);
        UnsignedByte.writeUnsigned(type, out);
    }

    /**
     * Writes this message to a StreamWriter object.
     * @param out a StreamWriter object
     * @throws IOException - when an I/O error occurs
     */
    public void writeTo(StreamWriter out) throws IOException {
        Assert.notNull(out);
        out.writeByte(type);
    }

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError)((NoClassDefFoundError)(new NoClassDefFoundError()).
                initCause(classnotfoundexception));
        }
    }

    // Decoding of the obfuscated string constants
    private static char[] decodeChars(final String encodedString) {
        char[] encodedBytes = encodedString.toCharArray();
        if (encodedBytes.length == 1) {
            encodedBytes[0] ^= (char) 0x63;
        }
        return encodedBytes;
    }

    private static String decodeString(char[] encodedString) {
        char[] encodedChars = encodedString;
        for (int i = 0, l = encodedChars.length; i < l; i++) {
            switch (i % 5) {
            case 0:
                encodedChars[i] ^= (char) 0x75;
                break;
            case 1:
                encodedChars[i] ^= (char) 0x24;
                break;
            case 2:
                encodedChars[i] ^= (char) 0x44;
                break;
            case 3:
                encodedChars[i] ^= (char) 0x4e;
                break;
            default:
                encodedChars[i] ^= (char) 0x63;
            }
        }
        return new String(encodedChars).intern();
    }

    static Class readerClass;
}
