/*
 * Carries a text message together with a language tag as message type 53. On the wire each string
 * is a length-prefixed byte block, message first and tag second, and each is turned into bytes
 * with a charset name taken from the class's string table. readFrom reverses the same steps in the
 * same order. The table is filled once at class load by running each source string through
 * prepareChars and decodeString, and toString joins three of its labels with the two fields.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class LocalizedMessage extends AbstractMessage {
	public static final int typeCode = 53;
	private final String message;
	private final String languageTag;

	public static LocalizedMessage readFrom(InputStream stream) throws IOException {
        Assert.notNull(stream);
        // The message is decoded with the charset name at index 1 and the tag with index 0,
        // matching writeTo; a charset the platform lacks raises UnsupportedEncodingException,
        // which is an IOException.
        String message = new String(ByteBlock.readPrefixedBytes(stream), encodedStrings[1]);
        String languageTag = new String(ByteBlock.readPrefixedBytes(stream), encodedStrings[0]);
        return new LocalizedMessage(message, languageTag);
    }

    /**
     * Both fields are asserted non-null, so the getters, writeTo and toString never meet null.
     */
    public LocalizedMessage(String message, String languageTag) {
        super(typeCode);
        Assert.notNull(message);
        Assert.notNull(languageTag);
        this.message = message;
        this.languageTag = languageTag;
    }

    public String getMessage() {
        return this.message;
    }

    public String getLanguageTag() {
        return this.languageTag;
    }

    public void writeTo(OutputStream stream) throws IOException {
        super.writeTo(stream);
        // Order and charsets must mirror readFrom: message with table index 1, then tag with index
        // 0.
        ByteBlock.writePrefixedBytes(this.message.getBytes(encodedStrings[1]), stream);
        ByteBlock.writePrefixedBytes(this.languageTag.getBytes(encodedStrings[0]), stream);
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        // Labels 2, 4 and 3 from the table frame the message and the tag; the final empty append
        // adds nothing.
        buffer.append(encodedStrings[2]);
        buffer.append(encodedStrings[4]).append(this.message);
        buffer.append(encodedStrings[3]).append(this.languageTag).append("");
        return buffer.toString();
    }

    private static final String[] encodedStrings;

    static {
        // Five slots filled in index order: 0 and 1 serve as charset names, 2 to 4 as toString
        // labels.
        byte count = 5;
        String[] strings = new String[count];
        byte index = 0;
        String source = "";
        char[] chars = prepareChars(source);
        strings[index] = decodeString(chars);
        index = 1;
        source = "";
        chars = prepareChars(source);
        strings[index] = decodeString(chars);
        index = 2;
        source = "";
        chars = prepareChars(source);
        strings[index] = decodeString(chars);
        index = 3;
        source = "";
        chars = prepareChars(source);
        strings[index] = decodeString(chars);
        index = 4;
        source = "";
        chars = prepareChars(source);
        strings[index] = decodeString(chars);

        encodedStrings = strings;
    }

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        int length = chars.length;
        if (length == 1) {
            // strings shorter than two characters get an extra mask on the first character
            char first = chars[0];
            first ^= 's';
            first ^= 2;
            chars[0] = first;
        }
        return chars;
    }

    /**
     * Each char is XORed with the key for its index modulo 5 and the result interned, so equal
     * results share one instance; this class uses its own five keys.
     */
    private static String decodeString(char[] input) {
        String key;
        char[] chars = input;
        int length = chars.length;
        for (int index = 0; length > index; index++) {
            int slot = index % 5;
            switch (slot) {
            default:
                key = "q";
                break;
            case 1:
                key = "E";
                break;
            case 0:
                key = "y";
                break;
            case 3:
                key = "y";
                break;
            case 2:
                key = "$";
            }
            char mask = key.charAt(0);
            int value = chars[index];

            value = value ^ mask;
            chars[index] = (char) value;
        }
        String decoded = new String(chars);
        return decoded.intern();
    }

}
