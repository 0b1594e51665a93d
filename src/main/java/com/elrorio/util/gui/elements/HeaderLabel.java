/*
 * Provides a bold label whose font is enlarged by a fixed number of points over the inherited
 * font. The size is checked and stored, and the font is derived once in the constructor. Text set
 * later through `setText` keeps that font.
 */
package com.elrorio.util.gui.elements;

import com.elrorio.util.Assert;

import java.awt.Font;

import javax.swing.JLabel;

public class HeaderLabel extends JLabel {

    /**
     * Points added to the base font size. The constructor rejects negative values.
     */
    private final int size;
    private static final String MESSAGE = decode(prepareChars(""));

    public HeaderLabel(int size) {
        // `MESSAGE` is passed as the message for the lower-bound check of zero.
        Assert.greaterOrEqual(size, 0L, MESSAGE);
        this.size = size;
        updateFont();
    }

    public HeaderLabel(int size, String text) {
        this(size);
        setText(text);        
    }

    /**
     * The new font is based on the label's current font at construction. For example, a 12-point
     * font with a size of 4 becomes a bold 16-point font of the same family.
     */
    private void updateFont() {
        Font font = getFont();
        setFont(new Font(font.getName(), Font.BOLD, font.getSize() + size));
    }
    
    /**
     * A one-character input gets an extra XOR here, and then `decode` XORs it again at index 0.
     */
    private static char[] prepareChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0]^0x3C);
        }
        return chars;
    }
    
    /**
     * Each character is XORed with a key picked by its position modulo 5, and the pattern repeats
     * every five characters.
     */
    private static String decode(char[] chars) {
        for (int index = 0; chars.length > index; index++) {
            switch (index % 5) {                
                case 0:
                    chars[index] = (char)(chars[index]^0x20);
                    break;
                        
                case 1:
                    chars[index] = (char)(chars[index]^0x05);
                    break;
                        
                case 2:
                    chars[index] = (char)(chars[index]^0x66);
                    break;
                        
                case 3:
                    chars[index] = (char)(chars[index]^0x7D);
                    break;
                        
                case 4:
                    chars[index] = (char)(chars[index]^0x3C);
                    break;                        
            }
        }
        return new String(chars).intern();
    }
}
