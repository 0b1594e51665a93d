/*
 * Shows a content string and a key string together in one Swing label. The text is assembled from
 * three constant pieces that are built once, when the class is initialised, by running
 * `prepareChars` and then `decode` over each literal. The no-argument constructor leaves the label
 * without text until `setText(String, String)` is called.
 */
package com.elrorio.util.gui.elements;

import com.elrorio.util.Assert;

import javax.swing.JLabel;

public class ContentLabel extends JLabel {
    
    /**
     * These pieces are built once per class load and then reused by every call to `setText(String,
     * String)`.
     */
    private static final String[] LABELS = new String[]{decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars(""))};

    public ContentLabel() {
    }

    public ContentLabel(String content, String key) {
        setText(content, key);
    }

    @SuppressWarnings("StringConcatenationMissingWhitespace")
    public void setText(String content, String key) {
        Assert.notNull(content);
        Assert.notNull(key);

        // The order is fixed: piece 1, then content, then piece 2, then key, then piece 0.
        // Changing the array order changes the rendered text.
        super.setText(LABELS[1] + content + LABELS[2] + key + LABELS[0]);
    }
    
    private static char[] prepareChars(String value) {
        char[] chars = value.toCharArray();
        // Only a one-character input gets this extra XOR. Its single character is then XORed again
        // at index 0 inside `decode`.
        if (chars.length == 1) {
            chars[0] = (char)(chars[0]^0x23);
        }
        return chars;
    }
    
    private static String decode(char[] chars) {
        for (int index = 0; chars.length > index; index++) {
            // The XOR key depends on the position modulo 5, so the key pattern repeats every five
            // characters. XOR is its own inverse, so each key here must match the one used to
            // produce the literal.
            switch (index % 5) {                
                case 0:
                    chars[index] = (char)(chars[index]^0x5A);
                    break;
                        
                case 1:
                    chars[index] = (char)(chars[index]^0x63);
                    break;
                        
                case 2:
                    chars[index] = (char)(chars[index]^0x3A);
                    break;
                        
                case 3:
                    chars[index] = (char)(chars[index]^0x01);
                    break;
                        
                case 4:
                    chars[index] = (char)(chars[index]^0x23);
                    break;                        
            }
        }
        // `intern` returns the canonical pooled instance of the string.
        return new String(chars).intern();
    }
}
