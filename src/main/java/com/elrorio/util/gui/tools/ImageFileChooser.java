package com.elrorio.util.gui.tools;

import javax.swing.JFileChooser;

public class ImageFileChooser extends JFileChooser {
    
    public static final String DEFAULT_DESCRIPTION = xorDecode(toXorChars(""));
    public static final String[] DEFAULT_EXTENSIONS = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")) };
    
    
    public ImageFileChooser(String title, String[] extensions, String description) {
        setDialogTitle(title);
        addChoosableFileFilter(
                new ImageFileChooser$ImageFilter(extensions, description));
        ImageFileChooser$PreviewPanel pp = new ImageFileChooser$PreviewPanel();
        setAccessory(pp);
        addPropertyChangeListener(pp);
        setFileSelectionMode(JFileChooser.FILES_ONLY);
        setAcceptAllFileFilterUsed(false);
    }
    
    public ImageFileChooser(String title) {
        this(title, DEFAULT_EXTENSIONS, DEFAULT_DESCRIPTION);
    }
    
    // Applies the single-character key to one-character constants before decoding.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) { chars[0] ^= 19; }
        return chars;
    }
    
    // Decodes an XOR-obfuscated string constant with a repeating five-value key.
    private static String xorDecode(char[] chars) {
        int i = 0;
        int length = chars.length;
        while (length > i) { chars[i] ^= (char) (i % 5 == 0 ? 36 : (i % 5 == 1 ? 117 : (i % 5 == 2 ? 62 : (i % 5 == 3 ? 73 : 19))));
        i++; }
        return (new String(chars)).intern();
        
    }
}
