/*
 * Describes a choice field type that offers an array of string variants and may be marked
 * optional, and createRangeChoice builds those variants from a run of integers. The optional flag
 * is fixed at construction. The variants array can be replaced later through setVariants, and
 * every constructor also passes through setVariants, so the same Assert.notNull check guards both
 * paths.
 */
package com.elrorio.util.reflection.types;

import com.elrorio.util.Assert;
import com.elrorio.util.reflection.FieldType;

import java.util.ArrayList;
import java.util.List;

public final class ChoiceField implements FieldType {

    private String[] variants;
    private final boolean optional;
    public static boolean enabledFlag = false;
    private static final String errorMessage = xorToString(toXorChars(""));

    /**
     * Same as the three-argument form with optional set to false.
     */
    public static ChoiceField createRangeChoice(int from, int to) {
        return createRangeChoice(from, to, false);
    }

    /**
     * Builds one variant per integer from from to to inclusive, as decimal strings: from 3 and to
     * 5 give "3", "4", "5", and equal bounds give a single variant. The from <= to check runs
     * before the loop.
     */
    public static ChoiceField createRangeChoice(int from, int to, boolean optional) {
        Assert.isTrue(from <= to, errorMessage);
        List values = new ArrayList();
        for (int i = from; i <= to; i++) {
            values.add(String.valueOf(i));
        }
        // The raw List is turned into a String array sized to its contents, which becomes the
        // variants.
        return new ChoiceField((String[]) values.toArray(new String[values.size()]), optional);
    }

    public ChoiceField(String[] variants, boolean optional) {
        setVariants(variants);
        this.optional = optional;
    }

    public ChoiceField(String[] variants) {
        this(variants, false);
    }

    /**
     * Starts with an empty variants array, which setVariants can replace later.
     */
    public ChoiceField(boolean optional) {
        this(new String[] { }, optional);
    }

    public ChoiceField() {
        this(new String[] { });
    }

    /**
     * Returns the stored array itself, so a caller's changes to its elements show in this field.
     */
    public String[] getVariants() {
        return variants;
    }

    public void setVariants(String[] variants) {
        Assert.notNull(variants);
        this.variants = variants;
    }

    public boolean isOptional() {
        return optional;
    }

    /**
     * Only a one-character string has its char XORed with a fixed key. A string of any other
     * length comes back as its plain char array.
     */
    private static char[] toXorChars(String str) {
        char[] arr = str.toCharArray();
        if (arr.length == 1) {
            arr[0] = (char)(arr[0] ^ 0x76);
        }
        return arr;
    }

    /**
     * XORs every char with a key picked by its index modulo 5, then returns the interned string.
     */
    private static String xorToString(char[] arr) {
        int j = arr.length;
        for (int i = 0; i < j; i++) {
            int k = 0;
            switch (i % 5) {
                case 1:
                    k = 0x79;
                    break;
                case 2:
                    k = 0x1f;
                    break;
                case 3:
                    k = 0x1a;
                    break;
                case 0:
                    k = 0x6b;
                    break;
                default:
                    k = 0x76;
            }
            arr[i] = (char)(arr[i] ^ k);
        }
        return new String(arr).intern();
    }

}
