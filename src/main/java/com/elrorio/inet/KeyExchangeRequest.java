/*
 * Holds one block, p1, plus ten encoded token lists p2 to p11, a flag and a timestamp for dispatch
 * to a KeyExchangeRequestHandler. The String-array constructor fills p1 with BLOCK_SIZE random
 * bytes from SecureRandom. It encodes each list with TokenList.encode and delegates to the
 * byte-array constructor, which rejects any null array. Each list has a raw getter and a Strings
 * getter that decodes with TokenList.decodeTokens on every call. getParametersString prints p2 to
 * p11 in order with labels and leaves p1 out.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.security.SecureRandom;

public final class KeyExchangeRequest extends Message3 {

    /**
     * This sets the length of p1 only when the String-array constructor generates it. The
     * byte-array constructor accepts a p1 of any length.
     */
    public static final int BLOCK_SIZE = 16;
    private static final String[] strings = {
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars(""))
    };
    private final byte[] p1;
    private final byte[] p2;
    private final byte[] p3;
    private final byte[] p4;
    private final byte[] p5;
    private final byte[] p6;
    private final byte[] p7;
    private final byte[] p8;
    private final byte[] p9;
    private final byte[] p10;
    private final byte[] p11;
    private final boolean flag;
    private final long timestamp;

    /**
     * Parameter names are shifted from field names. Parameter p10 goes to field p1, p21 to p2, and
     * so on, up to p101 to field p10 and p111 to p11.
     */
    public KeyExchangeRequest(Session connection, byte[] p10, byte[] p21, byte[] p31, byte[] p41, byte[] p51, byte[] p61, byte[] p71, byte[] p81, byte[] p91,
        byte[] p101, byte[] p111, boolean p122, long time
    ) {
        super(connection);
        Assert.notNull(p10);
        p1 = p10;
        Assert.notNull(p21);
        p2 = p21;
        Assert.notNull(p31);
        p3 = p31;
        Assert.notNull(p41);
        p4 = p41;
        Assert.notNull(p51);
        p5 = p51;
        Assert.notNull(p61);
        p6 = p61;
        Assert.notNull(p71);
        p7 = p71;
        Assert.notNull(p81);
        p8 = p81;
        Assert.notNull(p91);
        p9 = p91;
        Assert.notNull(p101);
        // The parameter p10 shadows the field p10 here, so the this. prefix is needed. Without it,
        // the assignment would overwrite the parameter and leave the field unset.
        this.p10 = p101;
        Assert.notNull(p111);
        p11 = p111;
        // flag and time are stored without any check.
        flag = p122;
        timestamp = time;
    }

    private static byte[] randomBytes() {
        byte[] bytes = new byte[BLOCK_SIZE];
        // A new SecureRandom is created for every call, and all BLOCK_SIZE bytes are filled.
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }

    public KeyExchangeRequest(Session connection, String[] p21, String[] p31, String[] p41, String[] p51, String[] p61, String[] p71, String[] p81, String[] p91,
        String[] p101, String[] p111, boolean p122, long time
    ) {
        // randomBytes() supplies field p1. The ten encoded arrays land in fields p2 to p11 in
        // argument order, so p21 becomes p2.
        this(
            connection, randomBytes(), TokenList.encode(p21), TokenList.encode(p31), TokenList.encode(p41), TokenList.encode(p51), TokenList.encode(p61),
            TokenList.encode(p71), TokenList.encode(p81), TokenList.encode(p91), TokenList.encode(p101), TokenList.encode(p111), p122, time
        );
    }

    public byte[] getP1() {
        return p1;
    }

    public byte[] getP2() {
        return p2;
    }

    /**
     * Decoding is not cached, and each call builds a fresh array from the stored bytes.
     */
    public String[] getP2Strings() {
        return TokenList.decodeTokens(p2);
    }

    public byte[] getP3() {
        return p3;
    }

    public String[] getP3Strings() {
        return TokenList.decodeTokens(p3);
    }

    public byte[] getP4() {
        return p4;
    }

    public String[] getP4Strings() {
        return TokenList.decodeTokens(p4);
    }

    public byte[] getP5() {
        return p5;
    }

    public String[] getP5Strings() {
        return TokenList.decodeTokens(p5);
    }

    public byte[] getP6() {
        return p6;
    }

    public String[] getP6Strings() {
        return TokenList.decodeTokens(p6);
    }

    public byte[] getP7() {
        return p7;
    }

    public String[] getP7Strings() {
        return TokenList.decodeTokens(p7);
    }

    public byte[] getP8() {
        return p8;
    }

    public String[] getP8Strings() {
        return TokenList.decodeTokens(p8);
    }

    public byte[] getP9() {
        return p9;
    }

    public String[] getP9Strings() {
        return TokenList.decodeTokens(p9);
    }

    public byte[] getP10() {
        return p10;
    }

    public String[] getP10Strings() {
        return TokenList.decodeTokens(p10);
    }

    public byte[] getP11() {
        return p11;
    }

    public String[] getP11Strings() {
        return TokenList.decodeTokens(p11);
    }

    public boolean isFlag() {
        return flag;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // The labels are not in index order. strings[3] precedes the id, and the following pairs
        // use indices 4, 6, 9, 13, 1, 2, 10, 11, 12, 5, 8 and 7. Each of indices 1 to 13 appears
        // once, and strings[0] is kept for getName.
        return new StringBuffer()
            .append(strings[3])
            .append(id)
            .append(strings[4])
            .append(TokenList.decode(p2))
            .append(strings[6])
            .append(TokenList.decode(p3))
            .append(strings[9])
            .append(TokenList.decode(p4))
            .append(strings[13])
            .append(TokenList.decode(p5))
            .append(strings[1])
            .append(TokenList.decode(p6))
            .append(strings[2])
            .append(TokenList.decode(p7))
            .append(strings[10])
            .append(TokenList.decode(p8))
            .append(strings[11])
            .append(TokenList.decode(p9))
            .append(strings[12])
            .append(TokenList.decode(p10))
            .append(strings[5])
            .append(TokenList.decode(p11))
            .append(strings[8])
            .append(flag)
            .append(strings[7])
            .append(timestamp)
            .toString();
    }

    /**
     * The handler must implement KeyExchangeRequestHandler, otherwise the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((KeyExchangeRequestHandler)eventHandler).onKeyExchangeRequest(this);
    }

    // XOR helpers for the obfuscated string literals
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {

            // A one-character input is XORed with 2, which matches the position-4 key.
            char key = (char) (2 ^ chars[0]);
            chars[0] = key;
        }
        return chars;
    }

    private static String fromXorChars(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            char key;
            // The key is chosen by position modulo 5, for example position 6 (6 % 5 = 1) uses 102.
            switch (i % 5) {
                case 0: key = 52; break;
                case 1: key = 102; break;
                case 2: key = 106; break;
                case 3: key = 119; break;
                default: key = 2;
            }
            char aChar = chars[i];
            char encoded = (char)(aChar ^ key);
            chars[i] = encoded;
        }
        return new String(chars).intern();
    }

}
