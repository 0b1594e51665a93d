/*
 * Defines a fixed set of twenty-four categories with codes 0 to 23, each with a label built once
 * during class initialization. The private constructor makes the static constants the only
 * instances, and equality and hashing go by code alone. LogEntry multiplies the code by eight and
 * adds a severity code, so the largest pair, 23 and 7, gives 191.
 */
package com.elrorio.inet.mft.subsystems;

public final class MessageCategory {

    public static final MessageCategory CATEGORY_0;
    public static final MessageCategory CATEGORY_1;
    public static final MessageCategory CATEGORY_2;
    public static final MessageCategory CATEGORY_3;
    public static final MessageCategory CATEGORY_4;
    public static final MessageCategory CATEGORY_5;
    public static final MessageCategory CATEGORY_6;
    public static final MessageCategory CATEGORY_7;
    public static final MessageCategory CATEGORY_8;
    public static final MessageCategory CATEGORY_9;
    public static final MessageCategory CATEGORY_10;
    public static final MessageCategory CATEGORY_11;
    public static final MessageCategory CATEGORY_12;
    public static final MessageCategory CATEGORY_13;
    public static final MessageCategory CATEGORY_14;
    public static final MessageCategory CATEGORY_15;
    public static final MessageCategory CATEGORY_16;
    public static final MessageCategory CATEGORY_17;
    public static final MessageCategory CATEGORY_18;
    public static final MessageCategory CATEGORY_19;
    public static final MessageCategory CATEGORY_20;
    public static final MessageCategory CATEGORY_21;
    public static final MessageCategory CATEGORY_22;
    public static final MessageCategory CATEGORY_23;

    static {
        // Each code matches its constant's suffix, from 0 here up to 23 below.
        CATEGORY_0 = new MessageCategory(0, xorToString(toXorChars("")));
        CATEGORY_1 = new MessageCategory(1, xorToString(toXorChars("")));
        CATEGORY_2 = new MessageCategory(2, xorToString(toXorChars("")));
        CATEGORY_3 = new MessageCategory(3, xorToString(toXorChars("")));
        CATEGORY_4 = new MessageCategory(4, xorToString(toXorChars("")));
        CATEGORY_5 = new MessageCategory(5, xorToString(toXorChars("")));
        CATEGORY_6 = new MessageCategory(6, xorToString(toXorChars("")));
        CATEGORY_7 = new MessageCategory(7, xorToString(toXorChars("")));
        CATEGORY_8 = new MessageCategory(8, xorToString(toXorChars("")));
        CATEGORY_9 = new MessageCategory(9, xorToString(toXorChars("")));
        CATEGORY_10 = new MessageCategory(10, xorToString(toXorChars("")));
        CATEGORY_11 = new MessageCategory(11, xorToString(toXorChars("")));
        CATEGORY_12 = new MessageCategory(12, xorToString(toXorChars("")));
        CATEGORY_13 = new MessageCategory(13, xorToString(toXorChars("")));
        CATEGORY_14 = new MessageCategory(14, xorToString(toXorChars("")));
        CATEGORY_15 = new MessageCategory(15, xorToString(toXorChars("")));
        CATEGORY_16 = new MessageCategory(16, xorToString(toXorChars("")));
        CATEGORY_17 = new MessageCategory(17, xorToString(toXorChars("")));
        CATEGORY_18 = new MessageCategory(18, xorToString(toXorChars("")));
        CATEGORY_19 = new MessageCategory(19, xorToString(toXorChars("")));
        CATEGORY_20 = new MessageCategory(20, xorToString(toXorChars("")));
        CATEGORY_21 = new MessageCategory(21, xorToString(toXorChars("")));
        CATEGORY_22 = new MessageCategory(22, xorToString(toXorChars("")));
        CATEGORY_23 = new MessageCategory(23, xorToString(toXorChars("")));
    }

    /**
     * The numeric code used by LogEntry and by equals and hashCode.
     */
    private final int code;
    /**
     * The text returned by both getLabel and toString.
     */
    private final String label;

    private MessageCategory(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    public String toString() {
        return label;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires exactly the same runtime class. Because the class is final, this is the same as
        // an instanceof check, and null returns false.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        MessageCategory that = (MessageCategory) obj;
        return code == that.code;
    }

    public int hashCode() {
        // Equal categories always share a code, so using the code as the hash keeps hashCode
        // consistent with equals.
        return code;
    }

    /**
     * Changes the first char with one constant only when the string is exactly one char long;
     * empty and longer strings pass through unchanged.
     */
    private static char[] toXorChars(final String str) { char[] chars = str.toCharArray(); if (chars.length > 0) chars[0] = chars.length < 2 ? (char) (chars[0] ^ 0x52) : chars[0];return chars;}

    /**
     * XORs each char with one of five constants chosen by its position mod 5, then interns the
     * result so equal labels share one String instance.
     */
    private static String xorToString(char[] chars) { int length = chars.length;for (int i = 0; length > i; i = i + 1) {chars[i] ^= i % 5 == 0 ? 0x71 : i % 5 == 1 ? 0x71 : i % 5 == 2 ? 0x43 : i % 5 == 3 ? 0x73 : 0x52;}return new String(chars).intern();}
}
