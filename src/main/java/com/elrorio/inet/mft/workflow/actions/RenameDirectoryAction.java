/*
 * Renames or moves one directory with File.renameTo, from directory to destination. Both
 * properties pass Assert.isValidString in their setters. A failed rename throws an IOException
 * built from messageParts[0] and the source path. On success resultMessage is messageParts[1], the
 * source path and messageParts[2].
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;
import java.io.IOException;

public class RenameDirectoryAction extends AbstractAction {

    private static final PropertyDescriptor[] DESCRIPTORS;
    private static final String DESCRIPTION;

    /**
     * Index 0 is the failure text, and indexes 1 and 2 wrap the source path in the success text.
     */
    private static final String[] messageParts;


    private String directory;
    private String destination;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        Assert.isValidString(directory);
        this.directory = directory;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        Assert.isValidString(destination);
        this.destination = destination;
    }

    protected void execute() throws Exception {
        File currentDirectory = new File(directory);

        // renameTo reports most failures by returning false rather than throwing, and whether it
        // can move across file systems depends on the platform.
        if (!currentDirectory.renameTo(new File(destination))) {
            throw new IOException(new StringBuffer().append(messageParts[0])
                .append(currentDirectory.getAbsolutePath()).toString());
        }

        // currentDirectory still names the old path, so the message shows where the directory came
        // from, not where it went.
        resultMessage = new StringBuffer().append(messageParts[1]).
                append(currentDirectory.getAbsolutePath()).
                append(messageParts[2]).toString();
    }

    /**
     * Only a one-character input is changed, by XOR with 0x61.
     */
    private static char[] toCharArray3(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x61;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Index 2 gives key 22 and index 7 gives 7 % 5 = 2, the same key.
            switch (i % 5) {
                case 0:
                    key = 21;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 97;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        DESCRIPTION = decode(toCharArray3(""));

        messageParts = new String[]{decode(toCharArray3("")),
                              decode(toCharArray3("")),
                              decode(toCharArray3(""))};

        // Both the source and the destination are required and use DirectoryField.
        DESCRIPTORS = new PropertyDescriptor[]{
                new PropertyDescriptor(decode(toCharArray3("")), true, new DirectoryField()),
                new PropertyDescriptor(decode(toCharArray3("")), true, new DirectoryField()),
                LOG_ACTION_DESCRIPTOR
        };
    }
}
