/*
 * Makes sure a directory exists at the configured path, creating it and any missing parents with
 * File.mkdirs when nothing is there yet. An existing directory is accepted unchanged, while a
 * regular file at that path or a failed mkdirs raises an IOException whose message is strings[1]
 * followed by the absolute path. On success resultMessage is built from strings[0], the path and
 * strings[2].
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;
import java.io.IOException;

public class CreateDirectoryAction extends AbstractAction {

    private static final String DESCRIPTION = decode(toCharArray3(""));

    private String directory;
    
    private static final PropertyDescriptor DESCRIPTORS[] = {
            new PropertyDescriptor(decode(toCharArray3("")), true, new DirectoryField()), LOG_ACTION_DESCRIPTOR
    };

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }


    public CreateDirectoryAction() {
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

    protected void execute()
            throws Exception {
        File file = new File(directory);
        // mkdirs is attempted only when the path is absent; it returns false rather than throwing
        // when creation fails, which is turned into an IOException.
        if (!file.exists()) {
            if (!file.mkdirs()) {
                throw new IOException(strings[1] + file.getAbsolutePath());
            }
        } else if (file.isFile()) {
            // A path that exists but is a regular file is treated as a failure with the same
            // message prefix as a failed creation.
            throw new IOException(strings[1] + file.getAbsolutePath());
        }
        // Reached both after a new directory is created and when the directory already existed.
        resultMessage = strings[0] + file.getAbsolutePath() + strings[2];
    }


    private static final String strings[] = {
        decode(toCharArray3("")), decode(toCharArray3("")), decode(toCharArray3(""))
    };

    /**
     * Only a one-character input changes here, XORed with 0x7b before decode runs.
     */
    private static char[] toCharArray3(String s)
    {
        char cypher[] = s.toCharArray();
        if (cypher.length == 1)
            cypher[0] ^= 0x7b;
        return cypher;
    }

    // Undoes the XOR masking of the embedded strings with a five-value repeating key.
    private static String decode(char s[])
    {
        int i = s.length;
        for (int j = 0; i > j; j++) {
            int key;
            // Index 4 lands in the default branch with key 123, and index 5 wraps back to case 0
            // with key 127.
            switch (j % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 57;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 6;
                    break;
                default:
                    key = 123;
                    break;
            }
            s[j] ^= key;
        }

        return (new String(s)).intern();
    }
}
