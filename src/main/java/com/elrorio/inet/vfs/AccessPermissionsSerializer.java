package com.elrorio.inet.vfs;

import com.elrorio.util.serialization.binary.BinarySerializerEntry;
import com.elrorio.util.serialization.binary.BooleanSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AccessPermissionsSerializer implements BinarySerializerEntry
{

    static Class cachedClass;

    private static final String typeName = decode(toChars(""));

    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length==1) { cs[0] ^= 0x75; }
        return cs;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(char[] cs) {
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
        return cachedClass == null ? (cachedClass = loadClass(typeName)) : cachedClass;
    }


    public void serialize(Object obj, OutputStream outputstream)
        throws IOException
    {
        AccessPermissions permissions = (AccessPermissions)obj;
        BooleanSerializer.serialize(permissions.isFileUploadingAllowed(), outputstream);
        BooleanSerializer.serialize(permissions.isFileDownloadingAllowed(), outputstream);
        BooleanSerializer.serialize(permissions.isFileAppendingAllowed(), outputstream);
        BooleanSerializer.serialize(permissions.isFileDeletionAllowed(), outputstream);
        BooleanSerializer.serialize(permissions.isFileListingAllowed(), outputstream);
        BooleanSerializer.serialize(permissions.isDirectoryMakingAllowed(), outputstream);
        BooleanSerializer.serialize(permissions.isDirectoryDeletionAllowed(), outputstream);
        BooleanSerializer.serialize(permissions.isDirectoriesListingAllowed(), outputstream);
        BooleanSerializer.serialize(permissions.isSubdirectoriesBrowsingAllowed(), outputstream);
    }


    public Object deserialize(InputStream inputstream)
        throws IOException
    {
        AccessPermissions permissions = new AccessPermissions();
        permissions.setFileUploadingAllowed(BooleanSerializer.deserialize(inputstream));
        permissions.setFileDownloadingAllowed(BooleanSerializer.deserialize(inputstream));
        permissions.setFileAppendingAllowed(BooleanSerializer.deserialize(inputstream));
        permissions.setFileDeletionAllowed(BooleanSerializer.deserialize(inputstream));
        permissions.setFileListingAllowed(BooleanSerializer.deserialize(inputstream));
        permissions.setDirectoryMakingAllowed(BooleanSerializer.deserialize(inputstream));
        permissions.setDirectoryDeletionAllowed(BooleanSerializer.deserialize(inputstream));
        permissions.setDirectoriesListingAllowed(BooleanSerializer.deserialize(inputstream));
        permissions.setSubdirectoriesBrowsingAllowed(BooleanSerializer.deserialize(inputstream));
        return permissions;
    }

    static Class loadClass(String className)
    {
        try{
            return Class.forName(className);
        }
        catch(ClassNotFoundException ex){
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

}
