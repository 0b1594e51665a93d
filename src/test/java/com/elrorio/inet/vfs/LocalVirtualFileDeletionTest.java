package com.elrorio.inet.vfs;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

public class LocalVirtualFileDeletionTest {

    @Test
    public void directoryGoesOnlyWithTheRightToDeleteDirectories() throws Exception {
        File directory = File.createTempFile("mount", "");
        assertTrue(directory.delete() && directory.mkdir());
        File inside = new File(directory, "data.bin");
        new FileOutputStream(inside).close();
        try {
            AccessPermissions filesOnly = new AccessPermissions();
            filesOnly.setFileDeletionAllowed(true);
            try {
                mount(directory, filesOnly).delete(true);
                fail("directory deleted without the right to delete directories");
            } catch (SecurityException expected) {
            }
            assertTrue(inside.exists());

            AccessPermissions directories = new AccessPermissions();
            directories.setDirectoryDeletionAllowed(true);
            mount(directory, directories).delete(true);
            assertFalse(directory.exists());
        } finally {
            inside.delete();
            directory.delete();
        }
    }

    private static LocalVirtualFile mount(File directory, AccessPermissions permissions) {
        return new LocalVirtualFile(new VirtualLocalFileDescriptor("/", permissions, directory.getAbsolutePath(), false));
    }
}
