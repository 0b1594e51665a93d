/*
 * Defines a fixed set of eight severities with codes 0 to 7 and labels built during class
 * initialization. The private constructor limits instances to these constants. LogEntry adds this
 * code to eight times the category code, so the range 0 to 7 keeps every category and severity
 * pair distinct.
 */
package com.elrorio.inet.mft.subsystems;

public final class MessageSeverity {

    public static final MessageSeverity SEVERITY_0;
    public static final MessageSeverity SEVERITY_1;
    public static final MessageSeverity SEVERITY_2;
    public static final MessageSeverity SEVERITY_3;
    public static final MessageSeverity SEVERITY_4;
    public static final MessageSeverity SEVERITY_5;
    public static final MessageSeverity SEVERITY_6;
    public static final MessageSeverity SEVERITY_7;

    static {
        SEVERITY_0 = new MessageSeverity(0, xorToString(toXorChars("")));
        SEVERITY_1 = new MessageSeverity(1, xorToString(toXorChars("")));
        SEVERITY_2 = new MessageSeverity(2, xorToString(toXorChars("")));
        SEVERITY_3 = new MessageSeverity(3, xorToString(toXorChars("")));
        SEVERITY_4 = new MessageSeverity(4, xorToString(toXorChars("")));
        SEVERITY_5 = new MessageSeverity(5, xorToString(toXorChars("")));
        SEVERITY_6 = new MessageSeverity(6, xorToString(toXorChars("")));
        SEVERITY_7 = new MessageSeverity(7, xorToString(toXorChars("")));
    }

    private final int code;
    private final String label;

    private MessageSeverity(int code, String label) {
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
        // The instanceof test also rejects null, so a null argument returns false before the
        // identity check runs.
        if (!(obj instanceof MessageSeverity)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        MessageSeverity that = (MessageSeverity) obj;
        return code == that.code;
    }

    public int hashCode() {
        // A hash based only on the code agrees with equals, which also compares only the code.
        return code;
    }

    private static char[] toXorChars(final String str) { char[] chars = str.toCharArray(); if (chars.length > 0) chars[0] = chars.length < 2 ? (char) (chars[0] ^ 0x38) : chars[0];return chars;}

    private static String xorToString(char[] chars) { int length = chars.length;for (int i = 0; length > i; i = i + 1) {chars[i] ^= i % 5 == 0 ? 0x33 : i % 5 == 1 ? 0x6 : i % 5 == 2 ? 0x77 : i % 5 == 3 ? 0x49 : 0x38;}return new String(chars).intern();}
}
