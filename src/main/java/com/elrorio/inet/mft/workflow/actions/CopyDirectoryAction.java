/*
 * Copies one directory to another through FileOperations.copyDirectory, using settings filled in
 * by bean-style setters that match the entries of the descriptor array returned by
 * getPropertyDescriptors. execute turns the two stored paths into File objects and passes a flag
 * that is true only when the chosen copy mode equals DIRECTORY_AND_CONTENTS. It then sets
 * resultMessage from two decoded fragments around the source's absolute path. Every label, choice
 * value and message fragment is produced once, at class load, by the static toCharArray3 and
 * decode helpers.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.FileOperations;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;

public class CopyDirectoryAction extends AbstractAction {

    private static final String DESCRIPTION = decode(toCharArray3(""));

    /**
     * DIRECTORY_AND_CONTENTS and CONTENTS are the two values offered by the choice field, and
     * execute compares copy against the first one only.
     */
    private static final String DIRECTORY_AND_CONTENTS = decode(toCharArray3(""));

    private static final String CONTENTS = decode(toCharArray3(""));

    /**
     * Holds the selected choice; any value other than DIRECTORY_AND_CONTENTS, null included,
     * yields a false flag in execute.
     */
    private String copy;
    private String destinationDirectory;
    private String directory;

    private static final PropertyDescriptor DESCRIPTORS[] = {
            new PropertyDescriptor(decode(toCharArray3("")), true, new DirectoryField()),
            new PropertyDescriptor(decode(toCharArray3("")), true, new DirectoryField()),
            new PropertyDescriptor(decode(toCharArray3("")), true, new ChoiceField(new String[]{DIRECTORY_AND_CONTENTS, CONTENTS})),
            LOG_ACTION_DESCRIPTOR
    };
    

    public CopyDirectoryAction() {
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public String getCopy() {
        return copy;
    }

    public void setCopy(String copy) {
        this.copy = copy;
    }

    public String getDestinationDirectory() {
        return destinationDirectory;
    }

    public void setDestinationDirectory(String destinationDirectory) {
        Assert.isValidString(destinationDirectory);
        this.destinationDirectory = destinationDirectory;
    }

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        Assert.isValidString(directory);
        this.directory = directory;
    }

    protected void execute()
            throws Exception {
        File source = new File(directory);
        File target = new File(destinationDirectory);
        FileOperations o = new FileOperations();
        // Calling equals on the constant rather than on copy means an unset copy mode gives false
        // instead of a NullPointerException.
        o.copyDirectory(source, target, DIRECTORY_AND_CONTENTS.equals(copy));
        // resultMessage is only assigned after copyDirectory returns, so an exception from the
        // copy leaves it untouched here.
        resultMessage = new StringBuffer().append(strings[0]).append(source.getAbsolutePath()).append(strings[1]).toString();
    }

    private static final String strings[] = {
        decode(toCharArray3("")), decode(toCharArray3(""))
    };

    /**
     * Only a one-character input is altered, its single char being XORed with 0x41 before decode
     * applies the positional key; empty and longer inputs come back as plain char arrays.
     */
    private static char[] toCharArray3(String s)
    {
        char cypher[] = s.toCharArray();
        if (cypher.length == 1)
            cypher[0] ^= 0x41;
        return cypher;
    }

    // Undoes the XOR masking of the embedded strings with a five-value repeating key.
    private static String decode(char s[])
    {
        int i = s.length;
        for (int j = 0; i > j; j++) {
            int key;
            // The key cycles with the index modulo 5, e.g. index 7 gives 7 % 5 = 2 and key 64,
            // while index 9 gives 4 and falls to the default key 65.
            switch (j % 5) {
                case 0:
                    key = 118;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 65;
                    break;
            }
            // The XOR is applied in place, so the array passed in is changed and then wrapped in
            // the result.
            s[j] ^= key;
        }

        // Interning makes equal decoded values share a single String instance across the class.
        return (new String(s)).intern();
    }
}
