/*
 * Renames or moves one file with File.renameTo, from file to destinationFile, and each setter
 * checks its value with Assert.isValidString. A false result from renameTo becomes an IOException
 * made from messageParts[0] and the source's absolute path. On success resultMessage joins
 * messageParts[1], the source path and messageParts[2].
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;
import java.io.IOException;

public class RenameFileAction extends AbstractAction {

    private static final PropertyDescriptor[] DESCRIPTORS;
    private static final String DESCRIPTION;

    /**
     * Index 0 is the failure text, and indexes 1 and 2 surround the source path in the success
     * text.
     */
    private static final String[] messageParts;

    private String file;
    private String destinationFile;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        Assert.isValidString(file);
        this.file = file;
    }

    public String getDestinationFile() {
        return destinationFile;
    }

    public void setDestinationFile(String destinationFile) {
        Assert.isValidString(destinationFile);
        this.destinationFile = destinationFile;
    }

    protected void execute() throws Exception {
        File currentFile = new File(file);

        // renameTo can return false when the target exists or the move crosses file systems,
        // depending on the platform.
        if (!currentFile.renameTo(new File(destinationFile))) {
            throw new IOException(new StringBuffer().
                    append(messageParts[0]).
                    append(currentFile.getAbsolutePath()).toString());
        }

        // currentFile still holds the old path after the rename, so the message names the source.
        resultMessage = new StringBuffer().append(messageParts[1]).
                append(currentFile.getAbsolutePath()).
                append(messageParts[2]).toString();
    }

    /**
     * Only a one-character input is changed, by XOR with 0x48.
     */
    private static char[] toCharArray3(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x48;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Index 0 and index 5 both use key 28, because the key repeats every five positions.
            switch (i % 5) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 66;
                    break;
                case 3:
                    key = 117;
                    break;
                default:
                    key = 72;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        DESCRIPTION = decode(toCharArray3(""));

        messageParts = new String[] { decode(toCharArray3("")),
                              decode(toCharArray3("")),
                              decode(toCharArray3("")) };

        // Both descriptors are required and use FileField, for the source and then the
        // destination.
        DESCRIPTORS = new PropertyDescriptor[] {
                new PropertyDescriptor(decode(toCharArray3("")), true, new FileField()),
                new PropertyDescriptor(decode(toCharArray3("")), true, new FileField()),
                LOG_ACTION_DESCRIPTOR
        };
    }
}
