/*
 * Extracts a zip archive into a destination directory and can delete the archive afterwards. The
 * archive path and the destination come from setters that check their value first, while
 * deleteSource is an optional boolean property that defaults to false. execute delegates
 * extraction to ZipArchiver.decompressTo, then builds resultMessage from the archive's absolute
 * path between two fixed fragments.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.archive.ZipArchiver;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class UnzipFileAction extends AbstractAction
{
    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    private String file;
    private String destinationDirectory;
    private boolean deleteSource=false;
    private static final String[] strings = new String[2];

    static {
        DESCRIPTION = decode(toCharArray3(""));
        strings[0] = decode(toCharArray3(""));
        strings[1] = decode(toCharArray3(""));
        // The archive file and the destination directory are flagged true. The delete flag is
        // flagged false, and its BooleanField starts at false.
        DESCRIPTORS = new PropertyDescriptor[]{new PropertyDescriptor(decode(toCharArray3("")),true,new FileField()),new PropertyDescriptor(decode(toCharArray3("")),true,new DirectoryField()),new PropertyDescriptor(decode(toCharArray3("")),false,new BooleanField(false)),LOG_ACTION_DESCRIPTOR};
    }
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        return DESCRIPTORS;
    }
    public String getDescription()
    {
        return DESCRIPTION;
    }

    public boolean getDeleteSource()
    {
        return deleteSource;
    }
    public void setDeleteSource(boolean deleteSource)
    {
        this.deleteSource = deleteSource;
    }
    public String getFile()
    {
        return file;
    }
    public void setFile(String file)
    {
        Assert.isValidString(file);
        this.file = file;
    }

    public String getDestinationDirectory()
    {
        return destinationDirectory;
    }
    public void setDestinationDirectory(String destinationDirectory)
    {
        Assert.isValidString(destinationDirectory);
        this.destinationDirectory = destinationDirectory;
    }
    protected void execute() throws Exception
    {
        File archive = new File(file);
        File destinationDir = new File(destinationDirectory);
        (new ZipArchiver()).decompressTo(archive, destinationDir);
        // Deletion runs only after decompressTo returns normally, so an exception during
        // extraction leaves the archive in place. The result of delete is not checked.
        if(deleteSource)
        {
            archive.delete();
        }
        // strings[1] comes before the path and strings[0] after it.
        resultMessage = (new StringBuffer()).append(strings[1]).append(archive.getAbsolutePath()).append(strings[0]).toString();
    }
    /**
     * XORs a lone character before decode. Other lengths are returned unchanged.
     */
    private static char[] toCharArray3(String s)
        {
        char ac[];
        int i = (ac = s.toCharArray()).length;
        if(i == 1)
            ac[0] ^= 0x1b;
        return ac;
    }
    /**
     * XORs each character in place with a key chosen by position modulo 5, then interns the
     * string.
     */
    private static String decode(char ac[])
    {
        char ac2[] = ac;
        int j = ac.length;
        for(int k = 0; k < j; k++)
            ac2[k] = (char)(ac2[k] ^ (k % 5 != 0 ? ((k % 5 != 1 ? ((k % 5 != 2 ? ((k % 5 != 3 ? '\033' : 'N')) : '\007')) : 'q')) : '\016'));

        return (new String(ac2)).intern();

    }
}
