/*
 * Models a Message2 that holds raw key bytes and a FileAttributes value. The id is either given by
 * the caller or taken from nextId(session). getParametersString shows the id, the bytes in hex
 * through HexFormat, and the attributes. accept delivers the message to a BindingListener.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class KeyCommand extends Message2 {

    private final byte[] keyBytes;
    private final FileAttributes keyPair;

    // ------------- constants -------------

    private static final String[] strings = new String[] {
            fromXorChars(toXorChars("")), //$NON-NLS-1$
            fromXorChars(toXorChars("")), //$NON-NLS-1$
            fromXorChars(toXorChars("")), //$NON-NLS-1$
            fromXorChars(toXorChars("")), //$NON-NLS-1$
    };

    // ------------- constructors -------------

    public KeyCommand(final Session session, final long id, final byte[] bytes,
            final FileAttributes keyPair) {
        super(session, id);
        Assert.notNull(bytes);
        // Stored by reference, so getKeyBytes returns this same array.
        this.keyBytes = bytes;
        Assert.notNull(keyPair);
        this.keyPair = keyPair;
    }

    public KeyCommand(final Session session, final byte[] bytes,
            final FileAttributes keyPair) {
        // The id comes from nextId(session) instead of from the caller.
        this(session, nextId(session), bytes, keyPair);
    }

    // ------------- public methods -------------

    public byte[] getKeyBytes() {
        return keyBytes;
    }

    public FileAttributes getKeyPair() {
        return keyPair;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // A new HexFormat is created on each call, and keyPair is added through its toString.
        return new StringBuffer().append(strings[1]).append(id)
                        .append(strings[2])
                        .append(new HexFormat().format(keyBytes))
                        .append(strings[3]).append(keyPair).append("")
                        .toString();
    }

    protected void accept(final EventHandler handler) {
        ((BindingListener) handler).onBinding(this);
    }
    private static char[] toXorChars(String arg) {
        char[] arr = arg.toCharArray();
        if (arr.length == 1) {
            // Only single-character input is XORed, here with 'H'.
            arr[0] = (char) (arr[0] ^ 'H');
        }

        return arr;
    }

    private static String fromXorChars(char[] arr) {
        for (int i = 0, n = arr.length; i < n; ++i) {
            // Each character is XORed with a key character chosen by i % 5, and the result is
            // interned.
            arr[i] = (char) (arr[i] ^ (char) (
                                i % 5 == 0 ? 'V' : i % 5 == 1 ? 'p' :
                                i % 5 == 2 ? '\u0012' : i % 5 == 3 ? 'P' : 'H'));
        }

        return new String(arr).intern();
    }
}
