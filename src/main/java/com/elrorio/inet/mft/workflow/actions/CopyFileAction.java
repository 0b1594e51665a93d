/*
 * Copies a single file into a destination directory via FileOperations.copyPath, with both paths
 * supplied through setters that first pass them to Assert.isValidString. execute builds File
 * objects from the stored strings, performs the copy, and then sets resultMessage from two decoded
 * fragments surrounding the source file's absolute path. Labels, the description and message
 * fragments are all derived at class load by the private toCharArray3 and decode pair.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.FileOperations;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class CopyFileAction extends AbstractAction {

    private static final String DESCRIPTION = decode(toCharArray3(""));

    private String file;
    private String destinationDirectory;

    /**
     * Entries pair a file picker for the source and a directory picker for the target, followed by
     * the shared log descriptor from AbstractAction.
     */
    private static final PropertyDescriptor DESCRIPTORS[] = {
            new PropertyDescriptor(decode(toCharArray3("")), true, new FileField()),
            new PropertyDescriptor(decode(toCharArray3("")), true, new DirectoryField()),
            LOG_ACTION_DESCRIPTOR
    };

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

    public String getDestinationDirectory() {
        return destinationDirectory;
    }

    public void setDestinationDirectory(String destinationDirectory) {
        Assert.isValidString(destinationDirectory);
        this.destinationDirectory = destinationDirectory;
    }

    protected void execute()
            throws Exception {
        File source = new File(file);
        File target = new File(destinationDirectory);
        FileOperations o = new FileOperations();
        o.copyPath(source, target);
        // Reached only when copyPath returns normally; an exception propagates out of execute
        // before resultMessage is set.
        resultMessage = new StringBuffer().append(strings[0]).append(source.getAbsolutePath()).append(strings[1]).toString();
    }
    
    private static final String strings[] = {
        decode(toCharArray3("")), decode(toCharArray3(""))
    };

    /**
     * A single-character input has its char XORed with 0x37 ahead of the positional key; other
     * lengths pass through as unchanged arrays.
     */
    private static char[] toCharArray3(String s)
    {
        char cypher[] = s.toCharArray();
        if (cypher.length == 1)
            cypher[0] ^= 0x37;
        return cypher;
    }

    // Undoes the XOR masking of the embedded strings with a five-value repeating key.
    private static String decode(char s[])
    {
        int i = s.length;
        for (int j = 0; i > j; j++) {
            int key;
            // Index 3 selects key 83 and index 8 does too, because 8 % 5 = 3.
            switch (j % 5) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 59;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 55;
                    break;
            }
            s[j] ^= key;
        }

        // Returns the interned string, so repeated equal values resolve to one shared instance.
        return (new String(s)).intern();
    }
}
