/*
 * Records a sort request as a column index and a direction. The constructor rejects negative
 * columns, and equals and hashCode compare both fields, so tokens with the same column and
 * direction act as the same map key. The message texts are built at class load by toXorChars and
 * xorDecode.
 */
package com.elrorio.inet.mft.transport.web.tokens;

import com.elrorio.util.Assert;

public class SortOrderToken implements Token {

    private boolean ascending;
    private int column;

    private static final String[] messages = new String[]{
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
    };

    public SortOrderToken(int column, boolean ascending) {
        // Column 0 is allowed; -1 fails the check, with messages[2] as its text.
        Assert.greaterOrEqual(column, 0L, messages[2]);

        this.column = column;
        this.ascending = ascending;
    }

    public boolean isAscending() {
        return ascending;
    }

    public int getColumn() {
        return column;
    }

    @SuppressWarnings("RedundantIfStatement")
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SortOrderToken that = (SortOrderToken) o;

        if (column != that.column) {
            return false;
        }
        if (ascending != that.ascending) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        // Column 2 ascending gives 29 * 2 + 1 = 59 and descending gives 58; tokens equal under
        // equals always get the same value.
        return 29 * column + (ascending ? 1 : 0);
    }

    public String toString() {
        // Prints the runtime class and the direction, joined by messages[1] and messages[0]; the
        // column is not part of the output.
        return messages[1] + this.getClass() + messages[0] + this.isAscending();
    }

    private static char[] toXorChars(final String string){
        final char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2A;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by its index mod 5, so index 0 uses 0x0F and index
     * 1 uses 0x22; the result is interned.
     */
    private static String xorDecode(final char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            final char c = chars[i];
            final int k;
            switch (i % 5) {
                case 0:
                    k = 0x0F;
                    break;
                case 1:
                    k = 0x22;
                    break;
                case 2:
                    k = 0x61;
                    break;
                case 3:
                    k = 0x06;
                    break;
                default:
                    k = 0x2A;
                    break;
            }
            chars[i] = (char) (c ^ k);
        }
        return new String(chars).intern();
    }
}
