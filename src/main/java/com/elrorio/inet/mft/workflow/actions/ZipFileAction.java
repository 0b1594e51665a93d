/*
 * Compresses a single file with ZipArchiver, either to an explicit destination or to wherever
 * ZipArchiver.compress places its output, then optionally deletes the source. The file setter
 * checks its value, while destination may be left null or blank and falls back to compress.
 * Nothing is deleted unless deleteSource has been set to true. resultMessage wraps the source's
 * absolute path between strings[0] and strings[1].
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.archive.ZipArchiver;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class ZipFileAction extends AbstractAction
{
    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    private String file;
    private String destination;
    private boolean deleteSource = false;
    private static final String[] strings = new String[2];

    static {
        DESCRIPTION = decode(toCharArray3(""));
        strings[0] = decode(toCharArray3(""));
        strings[1] = decode(toCharArray3(""));
        // The source file is flagged true. The destination file and the delete flag are flagged
        // false, and the delete flag's BooleanField starts at false.
        DESCRIPTORS = new PropertyDescriptor[]{new PropertyDescriptor(decode(toCharArray3("")), true, new FileField()), new PropertyDescriptor(decode(toCharArray3("")), false, new FileField()), new PropertyDescriptor(decode(toCharArray3("")), false, new BooleanField(false)), LOG_ACTION_DESCRIPTOR
        };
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
    public void setDeleteSource(boolean enabled)
    {
        deleteSource = enabled;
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

    public String getDestination()
    {
        return destination;
    }
    public void setDestination(String destination)
    {
        this.destination = destination;
    }
    protected void execute() throws Exception
    {
        File source = new File(file);
        ZipArchiver zipArchiver = new ZipArchiver();
        // A null or blank destination fails StringTools.isValidString and takes the compress
        // branch. A non-zero AbstractRemoteAction.controlFlag runs compress after compressTo as
        // well.
        if (StringTools.isValidString(destination))
        {

            zipArchiver.compressTo(source, new File(destination));
            if (AbstractRemoteAction.controlFlag != 0) {
                zipArchiver.compress(source);
            }

        } else
        {
            zipArchiver.compress(source);
        }
        // Deletion happens only after compression returns without an exception. The result of
        // delete is not checked.
        if (deleteSource)
        {
            source.delete();
        }
        resultMessage = (new StringBuffer()).append(strings[0]).append(source.getAbsolutePath()).append(strings[1]).toString();
    }
    /**
     * XORs a lone character before decode. Other lengths are returned unchanged.
     */
    private static char[] toCharArray3(String s)
        {
        char ac[];
        int i = (ac = s.toCharArray()).length;
        if(i == 1)
            ac[0] ^= 0x22;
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
            ac2[k] = (char)(ac2[k] ^ (k % 5 != 0 ? ((k % 5 != 1 ? ((k % 5 != 2 ? ((k % 5 != 3 ? '\"' : '\002')) : '\002')) : '\003')) : '['));

        return (new String(ac2)).intern();

    }
}
