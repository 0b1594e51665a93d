/*
 * Deletes one file whose path is set through setFile, which first passes it to
 * Assert.isValidString. execute calls File.delete and, when it reports failure, throws an
 * IOException made from strings[0] and the absolute path; on success resultMessage is built from
 * strings[1], the path and strings[2].
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;
import java.io.IOException;

public class DeleteFileAction extends AbstractAction {

    private static final String DESCRIPTION =
            decode(toCharArray3(""));

    private String file;

    private static final PropertyDescriptor DESCRIPTORS[] = {
            new PropertyDescriptor(decode(toCharArray3("")), true, new FileField()),
            LOG_ACTION_DESCRIPTOR
    };

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public DeleteFileAction() {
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

    protected void execute()
            throws Exception {
        File toDelete = new File(file);
        // File.delete returns false instead of throwing when the path is missing or cannot be
        // removed, so that result is converted into an exception here; it also removes an empty
        // directory.
        if (!toDelete.delete()) {
            throw new IOException(strings[0] + toDelete.getAbsolutePath());
        }
        // Only reached after a successful delete.
        resultMessage = new StringBuffer().append(strings[1]).append(toDelete.getAbsolutePath()).append(strings[2]).toString();
    }

    private static final String strings[] = {
            decode(toCharArray3("")), decode(toCharArray3("")), decode(toCharArray3(""))
    };

    /**
     * A single-character input is XORed with 0x52; other inputs are returned unchanged.
     */
    private static char[] toCharArray3(String s)
    {
        char cypher[] = s.toCharArray();
        if (cypher.length == 1)
            cypher[0] ^= 0x52;
        return cypher;
    }

    // Undoes the XOR masking of the embedded strings with a five-value repeating key.
    private static String decode(char s[])
    {
        int i = s.length;
        for (int j = 0; i > j; j++) {
            int key;
            // Index 0 picks key 113 and index 5 picks it again after wrapping.
            switch (j % 5) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 82;
                    break;
            }
            s[j] ^= key;
        }

        return (new String(s)).intern();
    }
}
