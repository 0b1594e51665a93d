/*
 * Moves one file to the path given as the destination directory through FileOperations.moveFile,
 * then reports the source's absolute path. Both setters pass their values through
 * Assert.isValidString, and execute only reads the stored fields.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileOperations;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class MoveFileAction extends AbstractAction {
    private static final String DESCRIPTION = decode(toCharArray3(""));
    private static final String[] STRINGS = {
            decode(toCharArray3("")),
            decode(toCharArray3(""))
    };
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(decode(toCharArray3("")), true, new FileField()),
            new PropertyDescriptor(decode(toCharArray3("")), true, new DirectoryField()),
            LOG_ACTION_DESCRIPTOR
    };
    private String file;
    private String destinationDirectory;

    public MoveFileAction() {
    }

    @Override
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
        // The check runs before the store, so if Assert throws, the field keeps its previous
        // value.
        this.file = file;
    }

    public String getDestinationDirectory() {
        return destinationDirectory;
    }

    public void setDestinationDirectory(String destinationDirectory) {
        Assert.isValidString(destinationDirectory);
        this.destinationDirectory = destinationDirectory;
    }

    protected void execute() throws Exception {
        File source = new File(file);
        File destination = new File(destinationDirectory);
        FileOperations operations = new FileOperations();
        // Any exception from moveFile leaves execute before resultMessage is set.
        operations.moveFile(source, destination);
        // STRINGS[1] goes before the absolute path and STRINGS[0] after it, the reverse of the
        // index order.
        resultMessage = new StringBuffer().append(STRINGS[1]).append(source.getAbsolutePath()).append(STRINGS[0]).toString();
    }

    /**
     * Only a one-character input has its character XORed with 0x3e; other lengths pass through
     * unchanged.
     */
    private static char[] toCharArray3(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3e;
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
            // The key is picked by index mod 5, and indexes 3 and 4 share '>'. For example, index
            // 4 gives 4 % 5 = 4 and uses '>'.
            switch (i % 5) {
                case 0:
                    key = '(';
                    break;
                case 1:
                    key = '[';
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = '>';
                    break;
                default:
                    key = '>';
            }
            chars[index] = (char) (current ^ key);
        }

        // The input array is overwritten in place, and the resulting string is interned.
        return new String(buffer).intern();
    }
}
