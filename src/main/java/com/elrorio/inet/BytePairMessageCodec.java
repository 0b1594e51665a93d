/*
 * Serializes a credentials command as two length-prefixed byte blocks, the user bytes and then the
 * password bytes, and rebuilds it from a stream by reading them back in that order. The packet
 * type code is fixed. The payload class is looked up by name the first time it is asked for and
 * then kept in a static field.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final  class BytePairMessageCodec
    implements PacketSerializer
{
    /**
     * Holds the Class that loadClass returns; it is null until getPayloadClasses first runs.
     */
    static Class payloadClass = null;
    
    private static final String payloadClassName;
    
    static {
        payloadClassName = decodeString(decodeChars(""));
    }
    
    
    public int getMessageType() {
        return 0x35;
    }

    
    /**
     * On the first call this loads the class named by payloadClassName, and later calls reuse the
     * cached Class. Each call returns a new one-element array, and a failed lookup surfaces as
     * NoClassDefFoundError.
     */
    public Class[] getPayloadClasses() {
        return new Class[] {
            payloadClass == null
                ? (payloadClass = loadClass(payloadClassName))
                : payloadClass,
        };
    }

    
    /**
     * The cast throws ClassCastException if t is not a CredentialsCommand. The write order here
     * must match the read order in readPacket.
     */
    public void writePacket(Message3 t, OutputStream out)
        throws IOException
    {
        CredentialsCommand pair = (CredentialsCommand)t;
        ByteBlock.writeBytes(pair.getUserBytes(), out);
        ByteBlock.writeBytes(pair.getPasswordBytes(), out);
        
    }
    
    
    /**
     * The first block read becomes the user bytes and the second the password bytes, and the
     * command is bound to the given session.
     */
    public Message3 readPacket(Session session, InputStream in)
        throws IOException
    {
        byte[] fd = ByteBlock.readBytes(in);
        byte[] fd1 = ByteBlock.readBytes(in);
        return new CredentialsCommand(session, fd, fd1);
    }

    //------------------------------------------------------------------------------
    // Decoding of the obfuscated string constants
    private static char[] decodeChars(final String encodedString) {
        char[] encodedBytes = encodedString.toCharArray();
        if (encodedBytes.length == 1) {
            encodedBytes[0] ^= (char) 0x7d;
        }
        return encodedBytes;
    }

    /**
     * Each char is XORed in place with one of five masks picked by its index mod 5, so the
     * caller's array is changed. The result is interned.
     */
    private static String decodeString(char[] encodedString) {
        char[] encodedChars = encodedString;
        for (int i = 0, l = encodedChars.length; i < l; i++) {
            switch (i % 5) {
            case 0:
                encodedChars[i] ^= (char) 0x6a;
                break;
            case 1:
                encodedChars[i] ^= (char) 0x3f;
                break;
            case 2:
                encodedChars[i] ^= (char) 0x8;
                break;
            case 3:
                encodedChars[i] ^= (char) 0x57;
                break;
            default:
                encodedChars[i] ^= (char) 0x7d;
            }
        }
        return new String(encodedChars).intern();
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that keeps
     * the original as its cause. This lets the lookup run inside expressions and static
     * initializers.
     */
    static Class loadClass(String s)
    {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
    }
    
}
