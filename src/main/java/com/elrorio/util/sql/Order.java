/*
 * Renders the text of a sort order: the field names are joined with fragments[3], and a single
 * direction piece follows the whole list. That piece is fragments[2] when ascending is true and
 * fragments[1] otherwise, so one direction covers every field. Select appends this text after its
 * criterion.
 */
package com.elrorio.util.sql;

import com.elrorio.util.Assert;

public class Order {

    private final Field fields[];
    private final boolean ascending;

    /**
     * Text pieces are decoded once, when the class loads. fragments[0] is only the message used
     * when the field check fails.
     */
    private static final String fragments[] = { xorDecode(toKeyedChars("")), xorDecode(toKeyedChars("")), xorDecode(toKeyedChars("")), xorDecode(toKeyedChars("")) };

    public Order(Field fields[], boolean ascending) {
        // An empty field array fails this check; a null array throws NullPointerException on
        // .length.
        Assert.greater(fields.length, 0L, fragments[0]);
        this.fields = fields;
        this.ascending = ascending;
    }

    public String toString() {
        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                buff.append(fragments[3]);
            }
            buff.append(fields[i].getName());
        }

        buff.append(ascending ? fragments[2] : fragments[1]);
        return buff.toString();
    }

    private static char[] toKeyedChars(String s) {
        char temp[] = s.toCharArray();
        // Only a one-character literal gets this XOR.
        if ( temp.length == 1 )
            temp[0] ^= 0x78;
        return temp;
    }

    @SuppressWarnings("all")
	private static String xorDecode(char[] chars) {
        // Each char is XORed with a key picked by index mod 5; for example, index 6 gives 6 % 5 =
        // 1, so the key is 88.
        for (int i = 0, length = chars.length; i < (length = length); i++)
            chars[i] ^= (i % 5 == 0 ? 67 : i % 5 == 1 ? 88 : i % 5 == 2 ? 117 : i % 5 == 3 ? 107 : 120);
        return new String(chars).intern();
    }
}
