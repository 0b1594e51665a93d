/*
 * Packet carrying an int protocol version. readFrom reads only the int, so the caller must already
 * have consumed the type byte. writeTo writes the inherited type field, then the int. Every
 * instance passes VERSION (1) to the Packet constructor, which is separate from the version value
 * it carries. accept returns whatever the visitor's visit returns.
 */
package com.elrorio.inet;

import com.elrorio.inet.message.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Packet carrying a protocol version.
 */
public class VersionMessage extends Packet implements Visitable {
    public static final int VERSION = 1;
    private final int version;

    /**
     * The declared return type is Packet, so callers need a cast to reach getVersion.
     */
    public static Packet readFrom(InputStream input) throws IOException {
        int version = UnsignedInt.readInt(input);
        return new VersionMessage(version);
    }

    public VersionMessage(int version) {
        super(VERSION);
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Writes the type as one unsigned byte, then the version as a signed int, the layout readFrom
     * expects after the type.
     */
    public void writeTo(OutputStream output) throws IOException {
        Assert.notNull(output);
        UnsignedByte.writeUnsigned(type, output);
        UnsignedInt.writeInt(version, output);
    }

    public Packet accept(MessageVisitor3 visitor) throws IOException {
        Assert.notNull(visitor);
        return visitor.visit(this);
    }

    /**
     * Returns versionPrefix followed by the number.
     */
    public String toString() {
        return versionPrefix + version;
    }

    /**
     * Only single-character input is altered, XORed with 89.
     */
    private static char[] toKeyChars(String in) {
        char[] chars = in.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 89;
        }
        return chars;
    }

    /**
     * XORs each char in place with a constant chosen by index mod 5, then interns the string.
     */
    private static String decodeChars(char[] chars) {
        int n = chars.length;
        for (int i = 0; i < n; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 86;
                    break;
                case 1:
                    chars[i] ^= 126;
                    break;
                case 2:
                    chars[i] ^= 103;
                    break;
                case 3:
                    chars[i] ^= 111;
                    break;
                default:
                    chars[i] ^= 89;
            }
        }
        return new String(chars).intern();
    }

    private static final String versionPrefix = decodeChars(toKeyChars(""));
}
