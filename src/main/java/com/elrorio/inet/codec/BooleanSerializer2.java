/*
 * Serializes boolean messages as a type-id byte followed by the value 1 or 0 written through
 * UnsignedInt, and reads them back as a BooleanMessage. The message class is looked up by name on
 * first use and cached in a static field. readMessage reads only the value, so a caller must
 * consume the type byte before calling it.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.UnsignedInt;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Performs a serialization/deserialization of a boolean message.
 *
 * @see com.elrorio.inet.codec.BooleanMessage
 * @see com.elrorio.inet.codec.MessageSerializer
 */
public final class BooleanSerializer2 extends MessageSerializer {

    public int getTypeId() {
        return typeId;
    }

    public Class getMessageClass() {
        // The first call loads and caches the class, and later calls return the cached instance.
        if (booleanClass ==null)
            return booleanClass = loadClass(className);
        else
            return booleanClass;
    }

    public void writeMessage(Message message, OutputStream out)
        throws IOException {
        checkType(message);
        BooleanMessage boolMsg = (BooleanMessage)message;
        int value = boolMsg.getValue()?1:0;
        // The type id goes out as a single byte ahead of the value.
        out.write(typeId);
        UnsignedInt.writeInt(value,out);
    }

    /**
     * Read one boolean flag. Returns true if the value read from
     * the stream is not 0, and false otherwise.
     */
    public Message readMessage(InputStream in) throws IOException {
        int res = UnsignedInt.readInt(in);
        // Any nonzero value, for example 7, reads as true.
        return new BooleanMessage(res==0?false:true);
    }

    private static final int typeId = 53;

    static Class booleanClass =null;

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex) {
            // Wraps the checked exception in an Error that keeps it as the cause, so callers need
            // no throws clause.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
        }
    }

    private static final String className;

    static {
        // Runs once at class initialization, before getMessageClass can use className.
        className = decodeString(decodeChars(""));
    }

    private static char[] decodeChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 38;
        }
        return c;
    }

    private static String decodeString(char[] a) {
        // Each char is XORed with a key chosen by its index mod 5, so indexes 0 and 5 share a key.
        for (int count=0,i=a.length; count<i; count++) {
            switch (count%5) {
                case 0 :
                    a[count] ^= 89;
                    break;

                case 1 :
                    a[count] ^= 50;
                    break;

                case 2 :
                    a[count] ^= 34;
                    break;

                case 3 :
                    a[count] ^= 102;
                    break;

                default :
                    a[count] ^= 38;
                    break;
            }
        }
        return new String(a).intern();
    }

}
