/*
 * Moves one directory to a destination through FileOperations.moveFile and reports the source's
 * absolute path in the result message. Both paths pass through Assert.isValidString in their
 * setters before execute reads them.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileOperations;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;

public class MoveDirectoryAction extends AbstractAction {
    private static final String DESCRIPTION = decode(toCharArray3(""));
    private static final String[] STRINGS = {
            decode(toCharArray3("")),
            decode(toCharArray3(""))
    };
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(decode(toCharArray3("")), true, new DirectoryField()),
            new PropertyDescriptor(decode(toCharArray3("")), true, new DirectoryField()),
            LOG_ACTION_DESCRIPTOR
    };
    private String directory;
    private String destinationDirectory;

    public MoveDirectoryAction() {
    }

    @Override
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
        // The check runs first, so if Assert throws, the previous path is kept.
        this.directory = directory;
    }

    public String getDestinationDirectory() {
        return destinationDirectory;
    }

    public void setDestinationDirectory(String destinationDirectory) {
        Assert.isValidString(destinationDirectory);
        this.destinationDirectory = destinationDirectory;
    }

    protected void execute() throws Exception {
        File source = new File(directory);
        File destination = new File(destinationDirectory);
        FileOperations operations = new FileOperations();
        // Any exception from moveFile leaves execute before resultMessage is set.
        operations.moveFile(source, destination);
        // A relative directory is resolved against the working directory by getAbsolutePath.
        // STRINGS[0] goes before the path and STRINGS[1] after it.
        resultMessage = new StringBuffer().append(STRINGS[0]).append(source.getAbsolutePath()).append(STRINGS[1]).toString();
    }

    /**
     * Only a one-character input has its character XORed with 0x73; other lengths pass through
     * unchanged.
     */
    private static char[] toCharArray3(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x73;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        int length = chars.length;
        char[] buffer = chars;

        for (int i = 0; length > i; ++i) {
            int index = i;
            char current = buffer[i];
            char key;
            // The key is picked by index mod 5. For example, index 5 gives 5 % 5 = 0 and uses 17.
            switch (i % 5) {
                case 0:
                    key = 17;
                    break;
                case 1:
                    key = 127;
                    break;
                case 2:
                    key = '6';
                    break;
                case 3:
                    key = 'S';
                    break;
                default:
                    key = 's';
            }
            chars[index] = (char) (current ^ key);
        }

        // The input array holds the result, which is interned.
        return new String(buffer).intern();
    }
}
