/*
 * Writes and reads an AccessPermissions object as nine booleans through BooleanSerializer, one per
 * permission flag. serialize and deserialize must visit the flags in the same order, because the
 * stream carries only the values and no field names. Reordering either side would load stored data
 * into the wrong flags. getSupportedClass reports the handled class by loading typeName once
 * through loadClass and caching it in the static cachedClass.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.serialization.binary.BinarySerializerEntry;
import com.elrorio.util.serialization.binary.BooleanSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AccessPermissionsSerializer implements BinarySerializerEntry
{

    /**
     * Filled lazily by getSupportedClass. It is package-visible, so other classes in this package
     * can read or replace it.
     */
    static Class cachedClass;

    private static final String typeName = decode(toChars(""));

    /**
     * A one-character input gets its single character XORed with a fixed value before decode runs;
     * empty or longer input passes through unchanged.
     */
    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length==1) { cs[0] ^= 0x75; }
        return cs;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(char[] cs) {
        // Each character is XORed with one of five keys, chosen by its index modulo 5, so index 5
        // reuses the key of index 0. The array is changed in place and the result is interned.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 77; break;
                case 1: key = 57; break;
                case 2: key = 96; break;
                case 3: key = 100; break;
                default: key = 117; break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

    public Class getSupportedClass()
    {
        // The first call loads the class named by typeName and stores it; later calls return the
        // stored Class without a lookup.
        return cachedClass == null ? (cachedClass = loadClass(typeName)) : cachedClass;
    }


    public void serialize(Object value, OutputStream out)
        throws IOException
    {
        // A value of any other type fails here with ClassCastException before anything is written
        // to the stream.
        AccessPermissions permissions = (AccessPermissions)value;
        BooleanSerializer.serialize(permissions.isFileUploadingAllowed(), out);
        BooleanSerializer.serialize(permissions.isFileDownloadingAllowed(), out);
        BooleanSerializer.serialize(permissions.isFileAppendingAllowed(), out);
        BooleanSerializer.serialize(permissions.isFileDeletionAllowed(), out);
        BooleanSerializer.serialize(permissions.isFileListingAllowed(), out);
        BooleanSerializer.serialize(permissions.isDirectoryMakingAllowed(), out);
        BooleanSerializer.serialize(permissions.isDirectoryDeletionAllowed(), out);
        BooleanSerializer.serialize(permissions.isDirectoriesListingAllowed(), out);
        BooleanSerializer.serialize(permissions.isSubdirectoriesBrowsingAllowed(), out);
    }


    public Object deserialize(InputStream in)
        throws IOException
    {
        // Starts from a fresh AccessPermissions and sets each flag from the next boolean, in
        // exactly the order serialize wrote them.
        AccessPermissions permissions = new AccessPermissions();
        permissions.setFileUploadingAllowed(BooleanSerializer.deserialize(in));
        permissions.setFileDownloadingAllowed(BooleanSerializer.deserialize(in));
        permissions.setFileAppendingAllowed(BooleanSerializer.deserialize(in));
        permissions.setFileDeletionAllowed(BooleanSerializer.deserialize(in));
        permissions.setFileListingAllowed(BooleanSerializer.deserialize(in));
        permissions.setDirectoryMakingAllowed(BooleanSerializer.deserialize(in));
        permissions.setDirectoryDeletionAllowed(BooleanSerializer.deserialize(in));
        permissions.setDirectoriesListingAllowed(BooleanSerializer.deserialize(in));
        permissions.setSubdirectoriesBrowsingAllowed(BooleanSerializer.deserialize(in));
        return permissions;
    }

    static Class loadClass(String className)
    {
        try{
            return Class.forName(className);
        }
        catch(ClassNotFoundException ex){
            // Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError,
            // keeping the original as its cause, so getSupportedClass needs no throws clause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

}
