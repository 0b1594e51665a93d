package com.elrorio.inet;

import com.elrorio.inet.codec.DataReader;
import com.elrorio.inet.codec.StreamWriter;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class represents the reason message.
 * <p>
 * Reason message has a following structure:
 * <p>
 * <code>reason code (4 bytes)<br>
 * description (length-prefixed bytes)<br>
 * language tag (length-prefixed bytes)</code>
 */
public final class ReasonMessage extends AbstractMessage implements EventFilter {
    /**
     * Type code.
     */
    public static final int TYPE_CODE = 1;

    private static final char[] ENCODED_MASKS = { 30, 60, 118, 104, 80 };

    private static final String[] ENCODED_STRINGS;

    private final long reasonCode;

    private final String description;

    private final String languageTag;

    static {
        ENCODED_STRINGS = new String[] {
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars(""))
        };
    }
    
    /**
     * Reads the reason message from the specified stream.
     *
     * @param in         input stream to read data from.
     * @return reason response
     * @throws IOException in case of I/O exception.
     * @throws NullPointerException in case when <code>in</code> is null.
     */
    public static ReasonMessage readFrom(final InputStream in) throws IOException {
        Assert.notNull(in);
        final int reasonCode = UnsignedInt.readInt(in);
        final String description = new String(ByteBlock.readPrefixedBytes(in), ENCODED_STRINGS[4]);
        final String languageTag = new String(ByteBlock.readPrefixedBytes(in), ENCODED_STRINGS[5]);
        return new ReasonMessage(reasonCode, description, languageTag);
    }

    /**
     * Reads the reason message from the specified data reader.
     * @param in source
     * @return reason message
     * @throws IOException in case of I/O failure
     */
    public static AbstractMessage readFrom(DataReader in) throws IOException {
        Assert.notNull(in);
        final long reasonCode = in.readUnsignedInt();
        final String description = in.readString();
        final String languageTag = in.readString();
        return new ReasonMessage(reasonCode, description, languageTag);
    }

    /**
     * Constructs the <code>ReasonMessage</code> object with specified field values.
     *
     * @param reasonCode        reason code.
     * @param description       description.
     * @param languageTag       language tag.
     * @throws NullPointerException in case when either<code>description</code> or <code>languageTag</code> are null.
     */
    public ReasonMessage(final long reasonCode, final String description, final String languageTag) {
        super(TYPE_CODE);
    
        Assert.notNull(description);
        Assert.notNull(languageTag);
        
        this.reasonCode = reasonCode;
        this.description = description;
        this.languageTag = languageTag;
    }

    public long getReasonCode() {
        return reasonCode;
    }

    public String getDescription() {
        return description;
    }

    public String getLanguageTag() {
        return languageTag;
    }

    public void writeTo(final OutputStream out) throws IOException {
        super.writeTo(out);
        UnsignedInt.writeFourBytes(reasonCode, out);
        ByteBlock.writePrefixedBytes(description.getBytes(ENCODED_STRINGS[4]), out);
        ByteBlock.writePrefixedBytes(languageTag.getBytes(ENCODED_STRINGS[5]), out);
    }

    public void writeTo(final StreamWriter out) throws IOException {
        super.writeTo(out);
        out.writeUnsignedInt(reasonCode);
        out.writeString(description);
        out.writeString(languageTag);
    }
    
    public boolean accept(final MessageVisitor h) {
        return h.visit(this);
    }

    public String toString() {
        final StringBuffer buff = new StringBuffer();
        buff.append(ENCODED_STRINGS[3]);
        buff.append(ENCODED_STRINGS[2]).append(reasonCode);
        buff.append(ENCODED_STRINGS[1]).append(description);
        buff.append(ENCODED_STRINGS[0]).append(languageTag).append("");
        return buff.toString();
    }

    private static String decode(final char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= ENCODED_MASKS[i % ENCODED_MASKS.length];
        }

        return new String(chars).intern();
    }

    private static char[] toXorChars(final String s) {
        final char[] chars = s.toCharArray();

        if(chars.length == 1) {
            chars[0] ^= ENCODED_MASKS[4];
        }

        return chars;
    }
}
