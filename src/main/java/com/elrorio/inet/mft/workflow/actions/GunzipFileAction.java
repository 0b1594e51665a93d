/*
 * Decompresses one gzip file into a destination directory with GzipArchiver and can delete the
 * source afterwards. The two path setters pass their values through Assert.isValidString. execute
 * decompresses, optionally deletes the source, then builds the result message from STRINGS around
 * the source's absolute path.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.archive.GzipArchiver;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class GunzipFileAction extends AbstractAction {
    private static final String DESCRIPTION = decode(toCharArray3(""));
    private static final String[] STRINGS = {
            decode(toCharArray3("")),
            decode(toCharArray3(""))
    };
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(decode(toCharArray3("")), true, new FileField()),
            new PropertyDescriptor(decode(toCharArray3("")), true, new DirectoryField()),
            new PropertyDescriptor(decode(toCharArray3("")), false, new BooleanField(false)),
            LOG_ACTION_DESCRIPTOR
    };
    private String file;
    private String destinationDirectory;
    /**
     * Off unless set. Even when on, the source is deleted only after decompressTo returns without
     * throwing.
     */
    private boolean deleteSource = false;

    public GunzipFileAction() {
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
        // The check runs before the store, so if Assert throws, the field keeps its previous
        // value.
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

    protected void execute() throws Exception {
        File source = new File(file);
        File destination = new File(destinationDirectory);
        GzipArchiver archiver = new GzipArchiver();
        // If decompression throws, the exception leaves execute before the delete and before the
        // result message, so the source is kept.
        archiver.decompressTo(source, destination);
        if (deleteSource) {
            source.delete();
        }
        // STRINGS[1] goes before the absolute path and STRINGS[0] after it.
        resultMessage = new StringBuffer().append(STRINGS[1]).append(source.getAbsolutePath()).append(STRINGS[0]).toString();
    }

    /**
     * A one-character string has its character XORed with 0x46; other lengths pass through
     * unchanged.
     */
    private static char[] toCharArray3(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x46;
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
            // The key is picked by index mod 5 and repeats every five characters. For example,
            // index 6 gives 6 % 5 = 1 and uses '_'.
            switch (i % 5) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = '_';
                    break;
                case 2:
                    key = '#';
                    break;
                case 3:
                    key = 2;
                    break;
                default:
                    key = 'F';
            }
            chars[index] = (char) (current ^ key);
        }

        // buffer is the same array as chars, so the input array is overwritten; the result is
        // interned.
        return new String(buffer).intern();
    }
}
