/*
 * Deletes either a directory together with its contents or only its contents, through
 * FileOperations.deleteRecursively or deleteContents. The directory path passes through
 * Assert.isValidString when set, the mode string is stored unchecked, and a positive
 * deleteFilesOlderThan turns on the age filter of the FileOperations instance with that many days
 * before the delete call. After deleting, resultMessage joins strings[1], the absolute path and
 * strings[0]. Descriptor labels and the two choice values are decoded once at class load.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.FileOperations;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.IntegerField;

import java.io.File;

public class DeleteDirectoryAction extends AbstractAction
{

    private static final String CONTENTS = decode(toCharArray3(""));

    private static final String DESCRIPTION = decode(toCharArray3(""));

    private static final String DIRECTORY_AND_CONTENTS = decode(toCharArray3(""));


    private static final PropertyDescriptor DESCRIPTORS[] = {
            new PropertyDescriptor(decode(toCharArray3("")), true, new DirectoryField()),
            new PropertyDescriptor(decode(toCharArray3("")), true, new ChoiceField(new String[] {
                DIRECTORY_AND_CONTENTS, CONTENTS
            })),
            new PropertyDescriptor(decode(toCharArray3("")), false, new IntegerField(0, 0, 65535, 1)),LOG_ACTION_DESCRIPTOR
    };

    private String directory;
    private String delete;
    /**
     * Zero or a negative value leaves the age filter off, so the chosen delete runs without an age
     * limit.
     */
    private int deleteFilesOlderThan;

    public PropertyDescriptor[] getPropertyDescriptors()
    {
        return DESCRIPTORS;
    }

    public DeleteDirectoryAction()
    {
    }

    public String getDescription()
    {
        return DESCRIPTION;
    }

    public String getDelete()
    {
        return delete;
    }

    public void setDelete(String string)
    {
        delete = string;
    }

    public String getDirectory()
    {
        return directory;
    }

    public void setDirectory(String directory)
    {
        Assert.isValidString(directory);
        this.directory = directory;
    }

    public int getDeleteFilesOlderThan()
    {
        return deleteFilesOlderThan;
    }

    public void setDeleteFilesOlderThan(int deleteFilesOlderThan)
    {
        this.deleteFilesOlderThan = deleteFilesOlderThan;
    }

    protected void execute()
        throws Exception
    {
        File file = new File(directory);
        FileOperations fileOperations = new FileOperations();
        // The filter must be configured on the same FileOperations instance before the delete call
        // for it to take effect; e.g. 30 sets a maximum age of 30 days.
        if(deleteFilesOlderThan > 0)
        {
            fileOperations.setAgeFilterEnabled(true);
            fileOperations.setMaxAgeDays(deleteFilesOlderThan);
        }
        // delete must be set before execute, since equals is called on it; any value other than
        // DIRECTORY_AND_CONTENTS, CONTENTS included, leads to deleteContents.
        if(delete.equals(DIRECTORY_AND_CONTENTS))
        {
            fileOperations.deleteRecursively(file);
        } else
        {
            fileOperations.deleteContents(file);
        }
        // The fragments are used in reverse array order, strings[1] before the path and strings[0]
        // after it.
        resultMessage = new StringBuffer().append(strings[1]).append(file.getAbsolutePath()).append(strings[0]).toString();
    }

    private static final String strings[] = {
        decode(toCharArray3("")), decode(toCharArray3(""))
    };

    /**
     * Only one-character inputs change, XORed with 0x61 before decode applies its key.
     */
    private static char[] toCharArray3(String s)
    {
        char cypher[] = s.toCharArray();
        if (cypher.length == 1)
            cypher[0] ^= 0x61;
        return cypher;
    }

    // Undoes the XOR masking of the embedded strings with a five-value repeating key.
    private static String decode(char s[])
    {
        int i = s.length;
        for (int j = 0; i > j; j++) {
            int key;
            // Index 1 picks key 39, and index 6 wraps to the same key since 6 % 5 = 1.
            switch (j % 5) {
                case 0:
                    key = 87;
                    break;
                case 1:
                    key = 39;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 97;
                    break;
            }
            s[j] ^= key;
        }

        return (new String(s)).intern();
    }

}
