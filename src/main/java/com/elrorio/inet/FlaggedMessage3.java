package com.elrorio.inet;

import com.elrorio.inet.message.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A path entry with associated flags.
 */
public class FlaggedMessage3 extends PathEntry {
    private final FlaggedMessage flags;
    private static final String label;

    /**
     * Create an instance from the given stream.
     *
     * @param inputStream the stream from which to create the instance
     * @return the new instance
     * @throws IOException if an I/O error occurs
     */
    public static Packet readFrom(InputStream inputStream) throws IOException {
        final long sequence = UnsignedInt.readUnsignedInt(inputStream);
        String path = ByteBlock.readString(inputStream);
        final FlaggedMessage flags = (FlaggedMessage) FlaggedMessage.readFrom3(inputStream);
        Packet message = new FlaggedMessage3(path, flags);
        message.setSequence(sequence);
        return message;
    }

    /**
     * Create an instance.
     *
     * @param message the entry path
     * @param flags   the entry flags
     */
    public FlaggedMessage3(String message, FlaggedMessage flags) {
        super(message);
        Assert.notNull(flags);
        this.flags = flags;
    }

    /**
     * Get the flags for this entry.
     *
     * @return the entry flags
     */
    public FlaggedMessage getFlags() {
        return this.flags;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        super.writeTo(outputStream);
        this.flags.writeTo(outputStream);
    }

    static {
        label = decodeChars(toKeyChars(""));
    }

    @Override
    public String toString() {
        return new StringBuffer().append(super.toString()).append(label).append(this.flags).toString();
    }

    private static char[] toKeyChars(String keyString) {
        char[] chars = keyString.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x65;
        }
        return chars;
    }

    private static String decodeChars(char[] chars) {
        char[] decoded = chars;
        for (int i = 0, len = chars.length; i < len; i++) {
            int mask;
            switch (i % 5) {
                case 0: {
                    mask = 18;
                    break;
                }
                case 1: {
                    mask = 19;
                    break;
                }
                case 2: {
                    mask = 112;
                    break;
                }
                case 3: {
                    mask = 118;
                    break;
                }
                default: {
                    mask = 101;
                    break;
                }
            }
            decoded[i] ^= mask;
        }
        return (new String(decoded)).intern();
    }
}
