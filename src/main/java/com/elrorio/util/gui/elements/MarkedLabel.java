/*
 * Provides a label whose text is always surrounded by two constant pieces built at class
 * initialisation. Marking happens in the overridden `setText`, so it also applies to text given to
 * the constructor. The one-argument constructor then calls `UITools.fixComponentSize` on the
 * label.
 */
package com.elrorio.util.gui.elements;

import com.elrorio.util.gui.tools.UITools;

import javax.swing.JLabel;

public class MarkedLabel extends JLabel {

    /**
     * This constructor does not call `UITools.fixComponentSize`.
     */
    public MarkedLabel() {        
    }

    /**
     * The `JLabel` constructor routes `content` through the overridden `setText`, so the text
     * passed in is already marked.
     */
    public MarkedLabel(String content) {
        super(content);
        UITools.fixComponentSize(this);
    }

    /**
     * Piece 0 goes before the content and piece 1 after it. A null content is concatenated as the
     * text `"null"`.
     */
    public void setText(String content) {
        super.setText(LABELS[0] + content + LABELS[1]);        
    }
    
    /**
     * Static initialisation runs before any instance exists, so this array is ready even though it
     * is declared below the methods that use it.
     */
    private static final String[] LABELS = new String[]{decode(prepareChars("")), decode(prepareChars(""))};

    public static int count = 0;
    
    /**
     * A one-character input is XORed here and again at index 0 by `decode`.
     */
    private static char[] prepareChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0]^0x49);
        }
        return chars;
    }
    
    /**
     * The XOR key depends on the position modulo 5.
     */
    private static String decode(char[] chars) {
        for (int index = 0; chars.length > index; index++) {
            switch (index % 5) {                
                case 0:
                    chars[index] = (char)(chars[index]^0x41);
                    break;
                        
                case 1:
                    chars[index] = (char)(chars[index]^0x2E);
                    break;
                        
                case 2:
                    chars[index] = (char)(chars[index]^0x25);
                    break;
                        
                case 3:
                    chars[index] = (char)(chars[index]^0x5A);
                    break;
                        
                case 4:
                    chars[index] = (char)(chars[index]^0x49);
                    break;                        
            }
        }
        return new String(chars).intern();
    }
}
