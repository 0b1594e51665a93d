/*
 * Datastore service descriptor that names a file-store directory, and is also tagged with
 * FileStoreMarker and DatastoreMarker. Equality and hashing depend only on the directory. toString
 * returns a fixed label that is built when the class loads.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.datastore.DatastoreMarker;
import com.elrorio.inet.mft.datastore.FileStoreMarker;
import com.elrorio.util.Assert;

public class FileStoreServiceDescriptor implements DatastoreServiceDescriptor, FileStoreMarker, DatastoreMarker
{

    private String directory;
    private static final String label = decode(toChars(""));

    public FileStoreServiceDescriptor(String directory)
    {
        // Routes through setDirectory, so the same Assert.isValidString check applies to every
        // value-taking constructor.
        setDirectory(directory);
    }

    public FileStoreServiceDescriptor()
    {
    }

    public FileStoreServiceDescriptor(FileStoreServiceDescriptor service)
    {
        // Reads the raw field, so a source made with the no-arg constructor passes null to the
        // check.
        this(service.directory);
    }

    public String getDirectory()
    {
        // An empty string stands in for a directory that was never set.
        return directory != null ? directory : "";
    }

    public void setDirectory(String directory)
    {
        Assert.isValidString(directory);
        this.directory = directory;
    }

    public boolean equals(Object o)
    {
        if(this == o)
            return true;
        if(o == null || getClass() != o.getClass())
            return false;
        FileStoreServiceDescriptor f = (FileStoreServiceDescriptor)o;
        // this.directory must be non-null or equals throws NullPointerException; hashCode has the
        // same requirement.
        return directory.equals(f.directory);
    }

    public int hashCode()
    {
        return directory.hashCode();
    }

    public String toString()
    {
        return label;
    }

    private static char[] toChars(String s)
    {
        char array[] = s.toCharArray();
        // 0x66 is 102. A one-char input gets this XOR, and then decode XORs it again with its
        // position-0 key of 32.
        if(array.length == 1)
            array[0] = (char)(array[0] ^ 0x66);
        return array;
    }

    // XORs each char with a key that repeats every five positions
    private static String decode(char array[])
    {
        int i = 0;
        // The key index is i % 5; for example, index 9 uses the default key, 102.
        for(int size = array.length; size > i; i++)
        {
            int key;
            switch(i % 5)
            {
            case 0:
                key = 32;
                break;
            case 1:
                key = 48;
                break;
            case 2:
                key = 119;
                break;
            case 3:
                key = 93;
                break;
            default:
                key = 102;
                break;
            }
            array[i] = (char)(array[i] ^ key);
        }

        return (new String(array)).intern();
    }
}
