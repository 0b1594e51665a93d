package com.elrorio.util.cli;

import com.elrorio.util.Assert;

/**
 * Concrete implementation of an Option that matches combined options, i.e. groups of single
 * character flags together in free order.
 * <p/>
 * <br> Example: Given a string &quot;rwat&quot; passed to a CombinedOption, <code>found(String)</code> will return true
 * when called with 'r','w','a','t', 'ra' , 'tr' , 'wa' , etc ... A character not in the name fails an assertion.
 */
public class CombinedOption extends SingleOption {

    private static final String message = decodeString(stringToChars(""));

    public CombinedOption(String name, int position) {
        super(name, true, position);
    }

    protected boolean found(String text) {
        int guard = AbstractOption.guardFlag;
        for (int i = 0; i < text.length(); i++) {
            Assert.isTrue(!(name.indexOf(text.charAt(i)) < 0), message);
            if (guard != 0) {
                break;
            }
        }
        return true;
    }

    private static char[] stringToChars(String str) {
        final char chars[] = str.toCharArray();
        if(chars.length == 1) chars[0] = (char)(chars[0] ^ 79);
        return chars;
    }

    private static String decodeString(final char[] chars) {
        for( int i =0 ,length =chars.length ;i <length ;i ++) {
            chars[i] = (char)(chars[i] ^ (i % 5 == 0 ? 51 : (i % 5 == 1 ? 118 : (i % 5 == 2 ? 40 : (i % 5 == 3 ? 57 : 79)))));
        }
        return new String(chars).intern();
    }

}
