package com.elrorio.inet.codec;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes a message to a stream and reads it back
 */
public abstract class MessageSerializer {

    /** Header length */
    protected static final int headerLength = 5;

    /**
     * Return the message type constant
     *
     * @return the number that identifies this message type
     */
    public abstract int getTypeId();

    /**
     * Return the message class instance
     *
     * @return the message class handled by this class
     */
    public abstract Class getMessageClass();

    /**
     * Write the specified message to the stream
     *
     * @param message Message to write out
     * @param out     OutputStream being written to
     * @throws IOException if the OutputStream cannot be written to
     */
    public abstract void writeMessage(Message message, OutputStream out)
        throws IOException;

    /**
     * Read a message from the InputStream
     *
     * @param in InputStream to read from
     * @return Message object
     * @throws IOException if there is an error reading from the InputStream
     */
    public abstract Message readMessage(InputStream in) throws IOException;

    /**
     * Check the message.
     *
     * @param message message to check
     */
    protected void checkType(Message message) {
        Assert.areEqual(message.getClass(), getMessageClass(), mismatchMessage);
    }

    private static final String mismatchMessage;

    static {
        mismatchMessage = decodeString(decodeChars(""));
    }

    private static char[] decodeChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 62;
        }
        return c;
    }

    private static String decodeString(char[] a) {
        for (int count=0,i=a.length; count<i; count++) {
            switch (count%5) {
                case 0 :
                    a[count] ^= 33;
                    break;

                case 1 :
                    a[count] ^= 25;
                    break;

                case 2 :
                    a[count] ^= 13;
                    break;

                case 3 :
                    a[count] ^= 30;
                    break;

                default :
                    a[count] ^= 62;
                    break;
            }
        }
        return new String(a).intern();
    }

}
