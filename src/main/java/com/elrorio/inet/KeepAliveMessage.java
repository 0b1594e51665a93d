package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Message without payload.
 *
 */
public class KeepAliveMessage
    extends AbstractMessage
    implements ChannelMessageVisitor {

    public static final int CODE = 82;

    private static final String text = decode(toCharArray(""));

    /**
     * readFrom() implementation.
     *
     * @param input stream to read from
     * @return keep-alive message
     */
    public static KeepAliveMessage readFrom(InputStream input) {
        Assert.notNull(input);

        return new KeepAliveMessage();
    }

    /**
     * Constructs a new instance of class <code>KeepAliveMessage</code>.
     */
    public KeepAliveMessage() {
        super(CODE);
    }

    /** @inheritDoc */
    public void writeTo(OutputStream output)
        throws IOException {

        super.writeTo(output);
        // (nothing to write)
    }

    /** @inheritDoc */
    public void accept(ChannelMessageHandler handler) {

        Assert.notNull(handler);
        handler.visitKeepAlive(this);
    }


    /**
     * Returns a string representation of this object.
     *
     * @return a string representation of this object
     */
    public String toString() {

        return text;
    }

    private static char[] toCharArray(String data) {
        char[] chars = data.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'M';
        }
        return chars;
    }

    private static String decode(final char[] chars) {
        char[] buffer = chars;
        for (int i=0, length; ((length = chars.length) > i); i++) {
            char c = buffer[i];
            int key;
            switch (i % 5) {
                case 0: key = '^'; break;
                case 1: key = ','; break;
                case 2: key = '\u001D'; break;
                case 3: key = '\u0005'; break;
                default: key = 'M';
            }
            buffer[i] = (char) (c ^ key);
        }
        return new String(buffer).intern();
    }

}
