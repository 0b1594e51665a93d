/*
 * Abstract base for codecs that tie a type id to one message class and read or write that message
 * on streams. Subclasses implement the four abstract members. They can use readLine to read
 * newline-terminated text decoded with the shared charset, and checkType to assert that a message
 * has exactly the expected class before writing it.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The base class for message codecs.
 */
public abstract class MessageCodec4 {
    protected static final String SPACE = " ";
    /**
     * Charset name shared by all subclasses and used by readLine to turn bytes into text.
     */
    protected static final String charset = xorDecode(toXorChars(""));
    protected static final char NEWLINE = '\n';
    public static boolean debugMode;

    public abstract byte getTypeId();

    public abstract Class getMessageClass();

    public abstract Message readMessage(InputStream input) throws IOException;

    public abstract void writeMessage(Message toWrite, OutputStream writeTo) throws IOException;

    /**
     * Reads bytes until '\n' or end of stream. The newline is consumed but not returned, and end
     * of stream with no bytes gives an empty string rather than null. For input "ab\ncd" it
     * returns "ab" and leaves "cd" unread.
     */
    protected String readLine(InputStream in) throws IOException {
        boolean debug = debugMode;
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        for (int i = in.read(); (i > -1) && (i != NEWLINE); i = in.read()) {
            bout.write(i);
            if (debug) {
                break;
            }
        }
        return new String(bout.toByteArray(), charset);
    }

    /**
     * Compares classes for exact equality, so a subclass of getMessageClass() fails the assertion.
     */
    protected void checkType(Message toWrite) {
        Assert.areEqual(toWrite.getClass(), getMessageClass(), errorText);
    }

    private static char[] toXorChars(String in) {
        char[] chars = in.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 117;
        }
        return chars;
    }

    /**
     * XORs each position with one of five constants by index mod 5 and interns the result.
     */
    private static String xorDecode(char[] chars) {
        int n = chars.length;
        for (int i = 0; i < n; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 7;
                    break;
                case 1:
                    chars[i] ^= 110;
                    break;
                case 2:
                    chars[i] ^= 99;
                    break;
                case 3:
                    chars[i] ^= 58;
                    break;
                default:
                    chars[i] ^= 117;
            }
        }
        return new String(chars).intern();
    }

    /**
     * Message passed to the assertion in checkType when the classes differ.
     */
    private static final String errorText = xorDecode(toXorChars(""));
}
