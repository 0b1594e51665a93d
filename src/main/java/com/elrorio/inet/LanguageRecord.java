/*
 * Message of type 60 that holds a prompt and a language tag. On the wire each one is a
 * length-prefixed byte block. readFrom and writeTo encode the two texts with the charset names in
 * strings[0] and strings[1], in the same order, so a write followed by a read gives back equal
 * strings. toString builds a labelled form from the other table entries.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class LanguageRecord extends AbstractMessage {

    public static final int TYPE_LANGUAGE = 60;
    private final String prompt;
    private final String languageTag;

    public static LanguageRecord readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        // Decoding uses a named charset, so an unsupported name raises
        // UnsupportedEncodingException, which is an IOException.
        String prompt = new String(ByteBlock.readPrefixedBytes(in), strings[0]);
        String languageTag = new String(ByteBlock.readPrefixedBytes(in), strings[1]);
        return new LanguageRecord(prompt, languageTag);
    }

    /**
     * Both texts must be non-null, though an empty text is allowed and is written as a zero-length
     * block.
     */
    public LanguageRecord(String prompt, String languageTag) {
        super(TYPE_LANGUAGE);
        Assert.notNull(prompt);
        Assert.notNull(languageTag);
        this.prompt = prompt;
        this.languageTag = languageTag;
    }

    public String getPromt() {
        return prompt;
    }

    public String getLanguageTag() {
        return languageTag;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        // The prompt is written before the tag, the same order in which readFrom consumes them.
        ByteBlock.writePrefixedBytes(prompt.getBytes(strings[0]), out);
        ByteBlock.writePrefixedBytes(languageTag.getBytes(strings[1]), out);
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(strings[2]);
        buffer.append(strings[3]).append(prompt);
        // The trailing empty append adds no characters.
        buffer.append(strings[4]).append(languageTag).append("");
        return buffer.toString();
    }

    private static final String[] strings = decode(new String[] {
        /* [0] */ "",
        /* [1] */ "",
        /* [2] */ "",
        /* [3] */ "",
        /* [4] */ "",
    });
    private static char[] toKeyChars(String s) {
        char[] key = s.toCharArray();
        if (key.length == 1) {
            key[0] ^= 103;
        }
        return key;
    }

    private static final String[] decode(String[] strings) {
        for (int x = strings.length; x-- > 0; strings[x] = decodeString(toKeyChars(strings[x])));
        return strings;
    }

    /**
     * Keys cycle 36, 34, 62, 72, 103 by i % 5. Interning makes repeated equal results share one
     * instance.
     */
    private static String decodeString(char[] chars) {
        final int len = chars.length;
        for (int i = 0; i < len; i++) {
            final char ch = chars[i];
            int key;
            switch (i % 5) {
            case 0 : key = 36; break;
            case 1 : key = 34; break;
            case 2 : key = 62; break;
            case 3 : key = 72; break;
            default : key = 103; break;
            }
            chars[i] = (char) (ch ^ key);
        }
        return new String(chars).intern();
    }

}
