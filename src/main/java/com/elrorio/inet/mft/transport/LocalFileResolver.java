/*
 * Turns a local file descriptor into a virtual file on disk. It first rewrites the descriptor's
 * real path through the injected string filter and, when the descriptor asks for it, creates the
 * missing directory tree. Callers test isSupported before create. create builds a new descriptor
 * from the given one before changing its path, and it reports any failure, including a bad cast or
 * a failed mkdirs, as VirtualFileException.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualFileException;
import com.elrorio.inet.vfs.VirtualFileFactory;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.StringFilter;

import java.io.File;
import java.io.IOException;

public class LocalFileResolver
implements VirtualFileFactory {
    /**
     * Applied to the real path of every descriptor; LoginHandler builds it from the domain name
     * and the user's login.
     */
    private final StringFilter pathFilter;
    private static final String DIRECTORY_CREATION_ERROR;

    public LocalFileResolver(StringFilter aPathFilter) {
        Assert.notNull(aPathFilter);
        this.pathFilter = aPathFilter;
    }

    /**
     * Accepts local descriptors only; create casts without checking, so any other type ends as
     * VirtualFileException.
     */
    public boolean isSupported(VirtualFileDescriptor aFileDescriptor) {
        return (aFileDescriptor instanceof VirtualLocalFileDescriptor);
    }

    public VirtualFile create(VirtualFileDescriptor aFileDescriptor) throws VirtualFileException {
        try {
            VirtualLocalFileDescriptor localFileDescr = new VirtualLocalFileDescriptor((VirtualLocalFileDescriptor)aFileDescriptor);
            localFileDescr.setRealPath(this.pathFilter.apply(localFileDescr.getRealPath()));
            File file = new File(localFileDescr.getRealPath());
            // A directory is made only when nothing exists at the path and the descriptor allows
            // creation; if mkdirs returns false, an IOException names the absolute path. When an
            // ordinary file already exists there, this check lets it through.
            if (!file.exists() && localFileDescr.getCreateIfNotExists() && !file.mkdirs()) {
                throw new IOException(DIRECTORY_CREATION_ERROR + file.getAbsolutePath());
            }
            return (new LocalVirtualFile(localFileDescr));
        }
        catch (Exception e) {
            throw new VirtualFileException(e);
        }
    }

    /**
     * Only a one-character input is altered, XORed with the same value decrypt uses at every fifth
     * position.
     */
    private static char[] prepareKey(String string) {
        char[] data = string.toCharArray();
        if (data.length == 1) {
            data[0] = (char)(data[0] ^ 0x7E);
        }
        return (data);
    }

    // Decodes an obfuscated string constant.
    private static String decrypt(char[] data) {
        // Each char is XORed in place with the key chosen by its index modulo 5, and the result is
        // interned.
        int len = data.length;
        int i = 0;
        while (len > i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 113;
                    break;
                case 3:
                    key = 109;
                    break;
                default:
                    key = 126;
                    break;
            }
            data[i] = (char)(data[i] ^ key);
            ++i;
            len = data.length;
        }
        return (new String(data).intern());
    }

    static {
        // Set during class initialization, so create can use the message prefix from the first
        // call.
        DIRECTORY_CREATION_ERROR = LocalFileResolver.decrypt(LocalFileResolver.prepareKey(""));
    }
}
