package com.elrorio.inet.vfs;

import com.elrorio.util.FileInfo;
import com.elrorio.util.FileTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents local (native) file system objects (directories and files).
 */
public final class LocalVirtualFile extends VirtualFile {

    private static final String tempPrefix = decode(prepare(""));
    private final File file;

    /**
     * @param directoryDescriptor given VirtualLocalFileDescriptor
     */
    public LocalVirtualFile(VirtualLocalFileDescriptor directoryDescriptor) {
        super(directoryDescriptor);
        this.file = new File(directoryDescriptor.getRealPath());
    }

    /**
     * @return absolute path of the underlying local file
     */
    public String getAbsolutePath2() {
        return file.getAbsolutePath();
    }

    public VirtualFile createSuccessor(String path) {
        String resolvedPath = PathUtils.resolve(this.path, path);
        if (this.path.equals(resolvedPath))
          return this;
        String relativePath = resolvedPath.substring(this.path.length());
        char separatorA = PathUtils.getSeparatorChar();
        String realPath = relativePath.replace(separatorA, File.separatorChar);
        realPath = new File(file, realPath).getAbsolutePath();
        VirtualLocalFileDescriptor successorDescriptor = new VirtualLocalFileDescriptor();
        successorDescriptor.setPath(resolvedPath);
        successorDescriptor.setAccessPermissions(new AccessPermissions(accessPermissions));
        successorDescriptor.setRealPath(realPath);
        successorDescriptor.setSecured(secured);
        successorDescriptor.setDenied(denied);
        return new LocalVirtualFile(successorDescriptor);
    }

    /**
     * @return true if this virtual object represents the directory
     */
    public boolean isDirectory() {
        return file.isDirectory();
    }

    /**
     * @return true if corresponding body real file exists
     */
    public boolean exists() {
        return file.exists();
    }

    /**
     * @return true file length in bytes
     */
    public long getLength() {
        return file.length();
    }

    /**
     * @return true file modification time
     */
    public long getModificationTime() {
        return file.lastModified();
    }

    /**
     * Sets the files modification time
     *
     * @param modificationTime the modification time
     * @throws java.io.IOException if an error occurs
     */
    public void setModificationTime(final long modificationTime) throws IOException {
        if (!file.setLastModified(modificationTime))
            throw new IOException(encodedStrings[7]);
    }

    /**
     * Creates a temporary file in this directory with given prefix.
     *
     * @param prefix given prefix
     * @return virtual file representing temporary file
     * @throws IOException file create() error
     */
    public VirtualFile createUniqueFile(String prefix) throws IOException {
        if (prefix.length() < 3) {
            prefix += tempPrefix;
        }

        File tempFile = File.createTempFile(prefix, "", file);
        String vpath = path + PathUtils.getSeparator() + tempFile.getName();
        VirtualLocalFileDescriptor creatorDescriptor = new VirtualLocalFileDescriptor();
        creatorDescriptor.setPath(vpath);
        creatorDescriptor.setAccessPermissions(new AccessPermissions(this.accessPermissions));
        String absolutePath = tempFile.getAbsolutePath();
        creatorDescriptor.setRealPath(absolutePath);
        return new LocalVirtualFile(creatorDescriptor);
    }

    /**
     * Deletes corresponding file in underlying file system if permissions allow.
     *
     * @param recursive specifies whether the method deletes abject's contents recursively
     * @throws IOException if deletion of underlying file fails
     */
    public void delete(boolean recursive) throws IOException {
        if (!exists())
          return;

        boolean dir = isDirectory();
        boolean deletion =
            (dir && accessPermissions.isDirectoryDeletionAllowed())
            || (!dir && accessPermissions.isFileDeletionAllowed());

        if (!deletion)
            throw new SecurityException();
        else {
            boolean delete = FileTools.delete(file, recursive);

            if (!delete)
                throw new IOException(LocalVirtualFile.encodedStrings[4]);
        }
    }

    /**
     * Creates real directory if permissions allow.
     *
     * @throws IOException if directory creation fails
     */
    public void createDirectory() throws IOException {
        if (exists()) {
            if (!file.isDirectory())
                throw new IOException(encodedStrings[6]);
            else
                return;
        }

        if (!accessPermissions.isDirectoryMakingAllowed())
            throw new SecurityException();
        else if (!file.mkdirs())
            throw new IOException(encodedStrings[5]);
    }

    static Class localFileClass;
    static Class loadClass(String className) {
        try {
          return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    public void rename(VirtualFile newFile) throws IOException {
        Class clazz;

        if (localFileClass == null) {
            clazz = loadClass(encodedStrings[3]);
            localFileClass = clazz;
        }
        else
            clazz = localFileClass;

        if (!clazz.equals(newFile.getClass()))
            throw new IOException(encodedStrings[1]);

        File absFile = new File(((LocalVirtualFile)newFile).getAbsolutePath2());

        if (!file.exists())
          throw new IOException(encodedStrings[2]);

        AccessPermissions destPermissions = newFile.getAccessPermissions();

        boolean rename = (!isDirectory() && (accessPermissions.isFileDeletionAllowed() && destPermissions.isFileUploadingAllowed()))
            || (isDirectory() && (accessPermissions.isDirectoryDeletionAllowed() && destPermissions.isDirectoryMakingAllowed()));

        if (rename) {
            if (!file.renameTo(absFile))
                throw new IOException(encodedStrings[0]);
        }
        else
            throw new IOException();
    }

    /**
     * Traverses real underlying file system according to assigned access permissions and returns corresponding file
     * information derived from traversed objects.
     *
     * @return array of {@link com.elrorio.util.FileInfo} elements derived from traversed objects in the underlying file system
     */
    public FileInfo[] list() {
        FileInfo[] result;

        if (file.isFile())
          result = new FileInfo[] {this.asFileInfo()};
        else {
            File[] internalFiles = file.listFiles();

            if (internalFiles == null)
              return new FileInfo[0];

            List tmpResult = new ArrayList();

            for (int i = 0; i < internalFiles.length; i++) {
                File internalFile = internalFiles[i];
                if ((internalFile.isDirectory() && accessPermissions.isDirectoriesListingAllowed())
                  || (!internalFile.isDirectory() && accessPermissions.isFileListingAllowed()))
                  tmpResult.add(new FileInfo(internalFile));
            }

            result = (FileInfo[]) tmpResult.toArray(new FileInfo[tmpResult.size()]);
        }

        return result;
    }

    public InputStream getInputStream(long offset) throws IOException {
        return new com.elrorio.inet.util.FileInputStream(file, offset);
    }

    public OutputStream getOutputStream(long offset) throws IOException {
        return new com.elrorio.inet.util.FileOutputStream(file, offset);
    }

    public FileInfo asFileInfo() {
        return new FileInfo(file);
    }

    private static final String[] encodedStrings = {
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare(""))
    };

    private static char[] prepare(String input) {
        char[] xorChars = input.toCharArray();
        if (xorChars.length == 1) {
            xorChars[0] ^= 65;
        }
        return xorChars;
    }

    // XOR-decodes an obfuscated string with a five-character key
    private static String decode(char[] x) {
        final char[] input = x;
        char[] output = input;
        int inputLength = x.length;
        int i = 0;
        while (inputLength > i) {
            switch (i % 5) {
                case 0:output[i] = (char) (input[i] ^ 87);
                break;
                case 1:output[i] = (char) (input[i] ^ 61);
                break;
                case 2:output[i] = (char) (input[i] ^ 13);
                break;
                case 3:output[i] = (char) (input[i] ^ 118);
                break;
                default:output[i] = (char) (input[i] ^ 65);
                break;
            }
            i++;
        }

        String decoded = new String(output);
        
        return decoded.intern();
    }
}
