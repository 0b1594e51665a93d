package com.elrorio.inet;

/**
 * Status code category identified by a short string value.
 */
public final class StatusCode {

    public static final StatusCode TYPE_ONE = new StatusCode("1");

    public static final StatusCode TYPE_TWO = new StatusCode("2");

    public static final StatusCode TYPE_THREE = new StatusCode(decodeString(decodeChars("")));

    private final String value;

    /**
     * Returns the status code whose value equals the given code.
     * @param code code
     * @return {@link #TYPE_ONE}, {@link #TYPE_TWO} or {@link #TYPE_THREE} if its value matches,
     * {@code null} otherwise.
     */
    public static StatusCode fromCode(String code) {
        return TYPE_ONE.value.equals(code) ? TYPE_ONE :
               TYPE_TWO.value.equals(code) ? TYPE_TWO :
               TYPE_THREE.value.equals(code) ? TYPE_THREE : null;
    }
    
    
    private StatusCode(String value) {
        this.value = value;
    }


    public String getCode() {
        return value;
    }


    /** {@inheritDoc} */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || !getClass().equals(o.getClass())) {
            return false;
        } else {
            StatusCode that = (StatusCode) o;
            return value.equals(that.value);
        }
    }

    /** {@inheritDoc} */
    public int hashCode() {
        return value.hashCode();
    }

    /** {@inheritDoc} */
    public String toString() {
        return value;
    }

    
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 124);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 20 : i % 5 == 1 ? 12 : i % 5 == 2 ? 47 : i % 5 == 3 ? 22 : 124));
        }
        return new String(chars).intern();
    }
    
}
