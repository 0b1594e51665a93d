/*
 * Packet of type 9 that carries a file path and a RecordSet of attributes. readFrom reads a
 * sequence number, then the path string, then the record set. writeTo emits the Packet header
 * through super, then the path and the attributes, so the field order on both sides must stay
 * matched. accept hands the record to a MessageVisitor3 and returns its result.
 */
package com.elrorio.inet;

import com.elrorio.inet.message.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileRecord extends Packet implements Visitable {

    public static final int TYPE_FILE = 9;
    private final String path;
    private final RecordSet attrs;

    /**
     * The sequence number is read before the body fields but applied after construction, because
     * the constructor takes only the path and attributes.
     */
    public static Packet readFrom(InputStream in) throws IOException {
        long seqNo = UnsignedInt.readUnsignedInt(in);
        FileRecord response = new FileRecord(ByteBlock.readString(in), RecordSet.readFrom(in));
        response.setSequence(seqNo);
        return response;
    }

    /**
     * Both arguments are asserted non-null, so getPath and getAttrs never return null.
     */
    public FileRecord(String filePath, RecordSet attrs) {
        super(TYPE_FILE);
        Assert.notNull(filePath);
        Assert.notNull(attrs);
        this.path = filePath;
        this.attrs = attrs;
    }

    public String getPath() {
        return path;
    }

    public RecordSet getAttrs() {
        return attrs;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        ByteBlock.writeString(path, out);
        attrs.writeTo(out);
    }

    /**
     * Double dispatch: the visitor's overload for FileRecord is chosen at compile time, and the
     * packet it returns is passed back to the caller.
     */
    public Packet accept(MessageVisitor3 visitor) throws IOException {
        Assert.notNull(visitor);
        return visitor.visit(this);
    }

    /**
     * The labels go in this order: strings[0] as a header, strings[2] before the path, and
     * strings[1] before the attributes.
     */
    public String toString() {
        final StringBuffer buffer = new StringBuffer();
        buffer.append(strings[0]);
        buffer.append(strings[2]).append(path);
        buffer.append(strings[1]).append(attrs);
        return buffer.toString();
    }

    private static final String[] strings = decode(new String[] {
        /* [0] */ "",
        /* [1] */ "",
        /* [2] */ "",
    });
    private static char[] toKeyChars(String s) {
        char[] key = s.toCharArray();
        if (key.length == 1) {
            key[0] ^= 72;
        }
        return key;
    }

    private static final String[] decode(String[] strings) {
        for (int x = strings.length; x-- > 0; strings[x] = decodeChars(toKeyChars(strings[x])));
        return strings;
    }

    /**
     * Keys cycle 120, 24, 91, 59, 72 by i % 5. A single-char input was already XORed with 72 by
     * toKeyChars.
     */
    private static String decodeChars(char[] chars) {
        final int len = chars.length;
        for (int i = 0; i < len; i++) {
            final char ch = chars[i];
            int key;
            switch (i % 5) {
            case 0 : key = 120; break;
            case 1 : key = 24; break;
            case 2 : key = 91; break;
            case 3 : key = 59; break;
            default : key = 72; break;
            }
            chars[i] = (char) (ch ^ key);
        }
        return new String(chars).intern();
    }

}
