/*
 * Gzip-compresses one file with GzipArchiver and can delete the source afterwards. It writes to an
 * explicit destination file when one is set, and otherwise calls archiver.compress(source). Only
 * the source path is validated in its setter; the destination is optional and is checked for
 * blankness in execute.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.archive.GzipArchiver;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class GzipFileAction extends AbstractAction {
    private static final String DESCRIPTION = decode(toCharArray3(""));
    private static final String[] STRINGS = {
            decode(toCharArray3("")),
            decode(toCharArray3(""))
    };
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(decode(toCharArray3("")), true, new FileField()),
            new PropertyDescriptor(decode(toCharArray3("")), false, new FileField()),
            new PropertyDescriptor(decode(toCharArray3("")), false, new BooleanField(false)),
            LOG_ACTION_DESCRIPTOR
    };
    private String file;
    /**
     * Optional. A null, empty or whitespace-only value means no explicit destination.
     */
    private String destinationFile;
    private boolean deleteSource = false;

    public GzipFileAction() {
    }

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public boolean getDeleteSource() {
        return deleteSource;
    }

    public void setDeleteSource(boolean deleteSource) {
        this.deleteSource = deleteSource;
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

    /**
     * Unlike setFile, this accepts null and blank values, which execute treats as unset.
     */
    public void setDestinationFile(String destinationFile) {
        this.destinationFile = destinationFile;
    }

    protected void execute() throws Exception {
        File source = new File(file);
        GzipArchiver archiver = new GzipArchiver();
        // trim makes a value such as three spaces count as blank: its trimmed length is 0, so the
        // else branch runs.
        if (destinationFile != null && destinationFile.trim().length() > 0) {
            File destination = new File(destinationFile);
            archiver.compressTo(source, destination);
            if (AbstractRemoteAction.controlFlag != 0) {
                archiver.compress(source);
            }
        } else {
            archiver.compress(source);
        }

        // Runs only after compression returns normally; an exception from the archiver skips both
        // this and the result message.
        if (deleteSource) {
            source.delete();
        }

        // STRINGS[0] goes before the absolute path and STRINGS[1] after it.
        resultMessage = new StringBuffer().append(STRINGS[0]).append(source.getAbsolutePath()).append(STRINGS[1]).toString();
    }

    /**
     * Only a one-character input has its character XORed with 0x65; other lengths are returned as
     * they are.
     */
    private static char[] toCharArray3(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x65;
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
            // The key is picked by index mod 5. For example, index 8 gives 8 % 5 = 3 and uses 'G'.
            switch (i % 5) {
                case 0:
                    key = '7';
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 'G';
                    break;
                default:
                    key = 'e';
            }
            chars[index] = (char) (current ^ key);
        }

        // The input array itself holds the result, which is interned.
        return new String(buffer).intern();
    }
}
