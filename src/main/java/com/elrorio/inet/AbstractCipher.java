/*
 * Abstract base for a named cipher: subclasses supply encrypt and encryptRange, and this class
 * keeps the name and a mode. The mode stays zero until setMode is given the encrypt or decrypt
 * constant. Subclasses call checkInitialized to reject work done before a mode was chosen. setMode
 * may also flip the shared Event.flowSwitch. Message texts come from a static table that is
 * XOR-decoded at class load.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

public abstract class AbstractCipher {

    public static final int MODE_ENCRYPT = 0x01;
    public static final int MODE_DECRYPT = 0x02;
    private final String name;
    /**
     * Zero means no mode yet, and isInitialized tests exactly that, so a valid mode constant must
     * never be zero.
     */
    private int mode;
    public static int flowFlag;

    protected AbstractCipher(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    public void setMode(int mode) {
        // A snapshot of the static flag is taken first. If it is non-zero, each accepted mode
        // change flips the global Event.flowSwitch once.
        int flowFlag = AbstractCipher.flowFlag;
        // Only the two constants are accepted, so 0 or 3 (both bits) is rejected with strings[0]
        // followed by the value.
        Assert.isTrue(
                        mode == MODE_ENCRYPT ||
                        mode == MODE_DECRYPT,
                        strings[0] + mode
                        );
        this.mode = mode;
        if (flowFlag != 0) {
            Event.flowSwitch = !Event.flowSwitch;
        }
    }

    public boolean isInitialized() {
        return mode != 0;
    }

    public abstract byte[] encrypt(byte[] buf) throws CodecException;

    public String getName() {
        return name;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Throws IllegalStateException while the mode is still zero.
     */
    protected void checkInitialized() {
        if (!isInitialized()) {
            throw new IllegalStateException(strings[1]);
        }
    }

    public abstract byte[] encryptRange(byte[] buffer, int offset, int length) ;

    /**
     * Built once during static initialisation, before any instance exists.
     */
    private static final String[] strings = decode(new String[] {
        /* [0] */ "",
        /* [1] */ "",
    });
    /**
     * A one-character input is first XORed with 29, the same value the cycle uses at position 4,
     * before the position key is applied.
     */
    private static char[] toKeyChars(String s) {
        char[] key = s.toCharArray();
        if (key.length == 1) {
            key[0] ^= 29;
        }
        return key;
    }

    /**
     * Walks the array from the last index to the first, replacing each entry in place, and returns
     * the same array.
     */
    private static final String[] decode(String[] strings) {
        for (int x = strings.length; x-- > 0; strings[x] = decodeString(toKeyChars(strings[x])));
        return strings;
    }

    /**
     * Each char is XORed with a key picked by i % 5; for example, index 7 gives 2 and so uses 99.
     * The result is interned, so equal texts share one instance.
     */
    private static String decodeString(char[] chars) {
        final int len = chars.length;
        for (int i = 0; i < len; i++) {
            final char ch = chars[i];
            int key;
            switch (i % 5) {
            case 0 : key = 60; break;
            case 1 : key = 33; break;
            case 2 : key = 99; break;
            case 3 : key = 82; break;
            default : key = 29; break;
            }
            chars[i] = (char) (ch ^ key);
        }
        return new String(chars).intern();
    }

    public static int counter;
}
