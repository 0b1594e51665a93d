/*
 * Adapts a java.io.File to the Request2 file interface. Name, size, kind, modification time,
 * existence and write access come from the File. Owner, group, permissions, attributes and most
 * flags are not tracked: they report null, 0 or false, and their setters do nothing. Children are
 * listed as new LocalFile objects, streams open as LocalTransfer objects, and the session is
 * always the FileSystemProvider default.
 */
package com.elrorio.inet.localfs;

import com.elrorio.inet.filesystem.ChannelDescriptor;
import com.elrorio.inet.filesystem.ConnectionOptions;
import com.elrorio.inet.filesystem.FileAttributes;
import com.elrorio.inet.filesystem.FileFilter;
import com.elrorio.inet.filesystem.FileSession;
import com.elrorio.inet.filesystem.FileStream;
import com.elrorio.inet.filesystem.NameFilter;
import com.elrorio.inet.filesystem.Request2;
import com.elrorio.util.Assert;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocalFile implements Request2 {
    private final File file;
    /**
     * In-memory selection flag only; it is not stored on disk and is lost when the object is
     * recreated, e.g. by listFiles.
     */
    private boolean marked;
    private static final String[] strings = {
            unmaskString(unmaskChars("")),
            unmaskString(unmaskChars("")),
            unmaskString(unmaskChars("")),
            unmaskString(unmaskChars(""))};

    public LocalFile(String path) {
        Assert.notNull(path);
        file = new File(path);
    }

    public LocalFile(Request2 file, String name) {
        Assert.notNull(file);
        Assert.notNull(name);
        // The parent must itself be a LocalFile; the child is resolved against the parent's
        // absolute path.
        Assert.isTrue(file instanceof LocalFile,
                strings[2]);
        this.file = new File(file.getPath(), name);
    }

    public String getName() {
        return file.getName();
    }

    public String getPath() {
        return file.getAbsolutePath();
    }

    public Request2 getParent() {
        // File.getParent works on the path text, so a LocalFile made from a bare name such as
        // a.txt has no parent and returns null.
        return file.getParent() == null ? null : new LocalFile(file.getParent());
    }

    public FileType getKind() {
        // Only DIRECTORY, REGULAR or UNKNOWN are reported; a missing path is UNKNOWN.
        if (file.isDirectory()) {
            return FileType.DIRECTORY;
        } else if (file.isFile()) {
            return FileType.REGULAR;
        } else {
            return FileType.UNKNOWN;
        }
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public long getSize() {
        // A missing file gives 0, since File.length does.
        return file.length();
    }

    public String getOwnerId() {
        return null;
    }

    public void setOwnerId(String username) {
    }

    public String getGroupId() {
        return null;
    }

    public void setGroupId(String group) {
    }

    public FilePermissions getFileType() {
        return null;
    }

    public void setFileType(FilePermissions permissions) {
    }

    public long getAccessTime() {
        return 0L;
    }

    public long getCreationTime() {
        return 0L;
    }

    public long getLastChanged() {
        return 0L;
    }

    public long getRevision() {
        return 0L;
    }

    public long getModifiedTime() {
        // File.lastModified gives milliseconds and this converts to whole seconds, e.g. 1500 ms
        // becomes 1; a missing file gives 0.
        return file.lastModified() / 1000L;
    }

    public long getLastAccessed() {
        return 0L;
    }

    public ChannelDescriptor[] getAttributes() {
        return null;
    }

    public void setAttributes(ChannelDescriptor[] attributes) {
    }

    public boolean isReadOnly() {
        // A missing file cannot be written, so it reports read-only.
        return !file.canWrite();
    }

    public boolean isSymbolicLink() {
        return false;
    }

    public boolean isHidden() {
        return file.isHidden();
    }

    public boolean isSystem() {
        return false;
    }

    public boolean isArchive() {
        return false;
    }

    public void setArchive(boolean archive) {
    }

    public boolean isCompressed() {
        return false;
    }

    public boolean isEncrypted() {
        return false;
    }

    public boolean isReadable() {
        return false;
    }

    public boolean isExecutable() {
        return false;
    }

    public boolean isSparse() {
        return false;
    }

    public boolean isVirtual() {
        return false;
    }

    public void setVirtual(boolean virtual) {
    }

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public boolean exists() {
        return file.exists();
    }

    public void create() throws IOException {
        // The boolean from createNewFile is discarded, so an already existing file raises no error
        // and is left unchanged.
        file.createNewFile();
    }

    public void createDirectory() throws IOException {
        // mkdir creates only the last path element; missing parents are not created, and its
        // result is discarded.
        file.mkdir();
    }

    public void copyTo(Request2 target) throws IOException {
        // Copying is not supported here; this always throws.
        throw new IOException(strings[0]);
    }

    public void moveTo(Request2 target) throws IOException {
        Assert.isTrue(target instanceof LocalFile,
                strings[1]);
        LocalFile file = (LocalFile) target;
        // The local variable shadows the field, hence this.file; the boolean from renameTo is
        // discarded.
        this.file.renameTo(file.file);
    }

    public void delete() throws IOException {
        // File.delete does not remove a non-empty directory, which is why deleteRecursively
        // empties it first.
        file.delete();
    }

    public void deleteRecursively() throws IOException {
        boolean share = ChannelDescriptor.flowCounter != 0;

        if (file.isDirectory()) {
            Request2[] files = listFiles();

            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    files[i].deleteRecursively();
                    if (share) {
                        files[i].delete();
                    }
                } else {
                    files[i].delete();
                }
                if (share) {
                    break;
                }
            }
        }

        // The directory itself is deleted last, after its children.
        delete();
    }

    public Request2[] listFiles() throws IOException {
        return listFiles(new NameFilter(""));
    }

    public Request2[] listFiles(FileFilter filter) throws IOException {
        boolean share = ChannelDescriptor.flowCounter != 0;
        Assert.notNull(filter);
        // File.listFiles returns null when the path is not a directory or cannot be read, and that
        // case becomes an IOException.
        File[] files = file.listFiles();
        if (files == null) {
            throw new IOException(strings[3]);
        }

        List list = new ArrayList();
        for (int i = 0; i < files.length; i++) {
            if (filter.matchesName(files[i].getName())) {
                // The filter sees only the child's name; matches are wrapped by full path.
                list.add(new LocalFile(files[i].getPath()));
            }
            if (share) {
                break;
            }
        }

        return (Request2[]) list.toArray(new Request2[list.size()]);
    }

    public Request2 getTarget() throws IOException {
        throw new IOException(strings[0]);
    }

    public FileStream openStream(FileAttributes attributes, ConnectionOptions options) throws IOException {
        // Each call makes a new LocalTransfer bound to this file with the given attributes and
        // options.
        return new LocalTransfer(this, attributes, options);
    }

    public FileSession getSession() {
        return FileSystemProvider.getDefault();
    }

    private static char[] unmaskChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] = (char) (cs[0] ^ 47);
        }
        return cs;
    }

    private static String unmaskString(char[] cs) {
        for (int i = 0, len = cs.length; i < len; i++) {
            int k;
            switch (i % 5) {
                case 0:
                    k = 77;
                    break;
                case 1:
                    k = 55;
                    break;
                case 2:
                    k = 77;
                    break;
                case 3:
                    k = 82;
                    break;
                default:
                    k = 47;
                    break;
            }
            cs[i] = (char) (cs[i] ^ k);
        }
        return new String(cs).intern();
    }
}
