/*
 * Defines a Swing action that opens a file chooser and writes the absolute path of the approved
 * file into a given text field. It remembers the last approved file and, on the next run, starts
 * the chooser from that file if it still exists. The mnemonic property key is produced when the
 * class loads, using the position-keyed XOR in toXorChars and xorDecode.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

public class ColumnChooserAction
        extends AbstractAction {

    private final JFileChooser fileChooser;
    private final JTextField pathField;
    private File selectedFile;    
    public static int count = 0;
    private static final String mnemonicKey = xorDecode(toXorChars(""));

    public ColumnChooserAction(String name, char mnemonic, JFileChooser chooser, JTextField pathField) {
        super(name);

        // Stores the mnemonic character as its integer code, so 'O' becomes 79. This happens
        // before the null checks below.
        putValue(mnemonicKey, new Integer(mnemonic));
        Assert.notNull(chooser);
        Assert.notNull(pathField);
        fileChooser = chooser;
        this.pathField = pathField;
        selectedFile = null;
    }

    public void actionPerformed(ActionEvent e) {
        if (selectedFile != null && selectedFile.exists()) {
            // When given a file that is not a directory, JFileChooser uses that file's parent
            // directory.
            fileChooser.setCurrentDirectory(selectedFile);
        }
        // Cancel or error leaves both the remembered file and the text field unchanged, so the
        // next run starts from the same place.
        if (fileChooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
            selectedFile = fileChooser.getSelectedFile();
            pathField.setText(selectedFile.getAbsolutePath());
        }
    }
    
    /**
     * A single character is XORed with 88 here and then with 120 at index 0 in xorDecode, a net
     * XOR of 32.
     */
    private static char[] toXorChars(String text) {
        char[] buf = text.toCharArray();
        if (buf.length == 1) {
            buf[0] ^= (88 & 0xFF);
        }
        return buf;
    }

    private static String xorDecode(char[] text) {
        char[] buf = text;
        int length = buf.length;
        for (int i = 0; length > i; i++) {
            char[] target = buf;
            int index = i;
            char c = buf[i];
            int key;
            switch (i % 5) {
            case 0:
                key = 120;
                break;
            case 1:
                key = 67;
                break;
            case 2:
                key = 115;
                break;
            case 3:
                key = 64;
                break;
            default:
                key = 88;
                break;
            }
            target[index] = (char)(c ^ key);
        }
        return new String(buf).intern();
    }
}
