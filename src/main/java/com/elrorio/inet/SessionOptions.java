/*
 * Static accessors that keep three byte-array keys and two sequence counters as options on a
 * Session, each under a name computed at class load. The key getters return whatever the session
 * holds for that name, cast to byte[]. The sequence methods create a Sequence on first use and
 * store it on the session, so later calls on the same session continue from it.
 */
package com.elrorio.inet;

import com.elrorio.util.Sequence;

public class SessionOptions extends ConnectionOptions {

    public static byte[] getPrimaryKey(Session conn) {
        return (byte[]) conn.getOption(primaryKey);
    }

    public static void setPrimaryKey(Session conn, byte[] key) {
        conn.setOption(primaryKey, key);
    }

    public static byte[] getSecondaryKey(Session conn) {
        return (byte[]) conn.getOption(secondaryKey);
    }

    public static void setSecondaryKey(Session conn, byte[] key) {
        conn.setOption(secondaryKey, key);
    }

    public static byte[] getTertiaryKey(Session conn) {
        return (byte[]) conn.getOption(tertiaryKey);
    }

    public static void setTertiaryKey(Session conn, byte[] key) {
        conn.setOption(tertiaryKey, key);
    }

    public static long nextPrimarySequence(Session conn) {
        Sequence seq = (Sequence) conn.getOption(primarySequence);
        // On the first call for a session, no counter is stored yet, so one is created and saved
        // before its first value is taken.
        if(seq == null) {
            // The bounds are 0 and 0x7fffffffL, which is 2147483647, the largest int value.
            seq = new Sequence(0L, 0x7fffffffL);
            conn.setOption(primarySequence, seq);
        }
        return seq.nextValue();
    }

    public static long nextSecondarySequence(Session conn) {

        // Same scheme as the primary counter, but under its own option name, so the two counters
        // advance independently.
        Sequence seq = (Sequence) conn.getOption(secondarySequence);
        if(seq == null) {

            seq = new Sequence(0L, 0x7fffffffL);
            conn.setOption(secondarySequence, seq);
        }
        return seq.nextValue();
    }

    /**
     * Protected, so the class is used through its static methods while still allowing subclasses.
     */
    protected SessionOptions() {
    }

    private static final String primaryKey;
    private static final String secondaryKey;
    private static final String tertiaryKey;
    private static final String primarySequence;
    private static final String secondarySequence;

    static {
        // Each name comes from both helpers; tertiaryKey is assigned before secondaryKey, which
        // changes nothing because each call is independent.
        primaryKey = decodeString(decodeChars(""));
        tertiaryKey = decodeString(decodeChars(""));
        secondaryKey = decodeString(decodeChars(""));
        primarySequence = decodeString(decodeChars(""));
        secondarySequence = decodeString(decodeChars(""));
    }

    /**
     * For a one-char input, the char is first XORed with 83; longer inputs pass through unchanged
     * to decodeString.
     */
    private static char[] decodeChars(String s) {

        char buf[] = s.toCharArray();
        if(buf.length == 1)
            buf[0] ^= (char)83;
        return buf;
    }

    private static String decodeString(char ac[]) {

        char ac1[];
        int i = (ac1 = ac).length;
        for(int j = 0; i > j; j++)
            ac1[j] ^= (char)(j % 5 == 0 ? 8 : j % 5 == 1 ? 21 : j % 5 == 2 ? 21 : j % 5 == 3 ? 18 : 83);

        return (new String(ac1)).intern();
    }
}
