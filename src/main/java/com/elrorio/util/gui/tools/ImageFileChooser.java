/*
 * A file chooser limited to image files, with a live preview. The constructor installs one filter
 * built from the given extensions and description, removes the accept-all filter, allows files
 * only, and adds a preview panel as accessory. The preview panel listens to the chooser's property
 * changes and loads the newly chosen path as an icon. The default constants and the preview's keys
 * are built at class load by the XOR helpers, and the nested panel has its own helpers with
 * different keys.
 */
package com.elrorio.util.gui.tools;

import javax.swing.JFileChooser;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class ImageFileChooser extends JFileChooser {
    
    /**
     * Used by the single-argument constructor together with DEFAULT_EXTENSIONS.
     */
    public static final String DEFAULT_DESCRIPTION = xorDecode(toXorChars(""));
    public static final String[] DEFAULT_EXTENSIONS = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")) };
    
    
    public ImageFileChooser(String title, String[] extensions, String description) {
        setDialogTitle(title);
        addChoosableFileFilter(
                new ImageFileChooser.ImageFilter(extensions, description));
        ImageFileChooser.PreviewPanel pp = new ImageFileChooser.PreviewPanel();
        setAccessory(pp);
        // The panel is both the accessory and a property listener: the first shows it, and the
        // second feeds it selection changes.
        addPropertyChangeListener(pp);
        setFileSelectionMode(JFileChooser.FILES_ONLY);
        // Without the accept-all filter, the image filter is the only choice, so files that do not
        // match stay hidden.
        setAcceptAllFileFilterUsed(false);
    }
    
    public ImageFileChooser(String title) {
        this(title, DEFAULT_EXTENSIONS, DEFAULT_DESCRIPTION);
    }
    
    // Applies the single-character key to one-character constants before decoding.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // One-character strings get this extra XOR with 19, and then xorDecode applies 36 at index
        // 0. Other lengths pass through unchanged.
        if (chars.length == 1) { chars[0] ^= 19; }
        return chars;
    }
    
    // Decodes an XOR-obfuscated string constant with a repeating five-value key.
    private static String xorDecode(char[] chars) {
        int i = 0;
        // For i = 6, 6 % 5 = 1, so that char is XORed with 117.
        int length = chars.length;
        while (length > i) { chars[i] ^= (char) (i % 5 == 0 ? 36 : (i % 5 == 1 ? 117 : (i % 5 == 2 ? 62 : (i % 5 == 3 ? 73 : 19))));
        i++; }
        return (new String(chars)).intern();
        
    }

    /**
     * File filter of the image file chooser: directories and files with one of the image extensions.
     */
    public static class ImageFilter extends SimpleFileFilter {

        public ImageFilter(String[] extensions, String description) {
            // The superclass takes the description first, then the extensions.
            super(description, extensions);
        }
    }

    public static class PreviewPanel extends JPanel implements PropertyChangeListener {

        private final JLabel viewLabel = new JLabel();

        /**
         * Inside this class, xorDecode and toXorChars resolve to the panel's own helpers, not the
         * outer ones. The first key serves as the BorderLayout constraint for the scroll pane, and
         * the second as the property name whose changes carry the selected file.
         */
        private static final String[] resourceKeys = {
            xorDecode(toXorChars("")), xorDecode(toXorChars("")) };


        public PreviewPanel() {
            setLayout(new BorderLayout());
            // The 200 by 200 preferred size fixes the accessory's area, and larger images scroll
            // inside the JScrollPane.
            setPreferredSize(new Dimension(200, 200));
            add(new JScrollPane(viewLabel), resourceKeys[0]);
        }

        public void propertyChange(PropertyChangeEvent e) {
            String prop = e.getPropertyName();
            // Other properties, and a null new value such as a cleared selection, are ignored, and
            // the last preview stays.
            if (!resourceKeys[1].equals(prop)) {
                return;
            } else if (e.getNewValue() == null) {
                return;
            }
            String path = e.getNewValue().toString();
            // A file that is not a readable image gives an icon with no image rather than an
            // exception.
            viewLabel.setIcon(new ImageIcon(path));
        }

        // Applies the single-character key to one-character constants before decoding.
        private static char[] toXorChars(String s) {
            char[] chars = s.toCharArray();
            // One-character strings get this extra XOR with 57, and then xorDecode applies 91 at
            // index 0.
            if (chars.length == 1) { chars[0] ^= 57; }
            return chars;
        }

        // Decodes an XOR-obfuscated string constant with a repeating five-value key.
        private static String xorDecode(char[] chars) {
            int i = 0;
            // For i = 2 the key is 23; for i = 8, 8 % 5 = 3, giving 5.
            int length = chars.length;
            while (length > i) { chars[i] ^= (char) (i % 5 == 0 ? 91 : (i % 5 == 1 ? 14 : (i % 5 == 2 ? 23 : (i % 5 == 3 ? 5 : 57))));
            i++; }
            return (new String(chars)).intern();

        }
    }
}
