package com.elrorio.inet.localfs;

import com.elrorio.util.Assert;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocalFile implements Request2 {
    private final File file;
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
        Assert.isTrue(file instanceof LocalFile,
                strings[2]);
        this.file = new File(file.getAbsolutePath(), name);
    }

    public String getName4() {
        return file.getName();
    }

    public String getAbsolutePath() {
        return file.getAbsolutePath();
    }

    public Request2 getParent() {
        return file.getParent() == null ? null : new LocalFile(file.getParent());
    }

    public FileType getType() {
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

    public long getLength() {
        return file.length();
    }

    public String getOwner() {
        return null;
    }

    public void setOwner(String username) {
    }

    public String getGroup() {
        return null;
    }

    public void setGroup(String group) {
    }

    public FilePermissions getPermissions() {
        return null;
    }

    public void setPermissions(FilePermissions permissions) {
    }

    public long getAccessTime() {
        return 0L;
    }

    public long getCreateTime() {
        return 0L;
    }

    public long getChangeTime() {
        return 0L;
    }

    public long getInode() {
        return 0L;
    }

    public long getModified() {
        return file.lastModified() / 1000L;
    }

    public long getAllocatedSize() {
        return 0L;
    }

    public ChannelDescriptor[] getAttributes() {
        return null;
    }

    public void setAttributes(ChannelDescriptor[] attributes) {
    }

    public boolean isReadOnly() {
        return !file.canWrite();
    }

    public boolean isSymlink() {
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

    public void createFile() throws IOException {
        file.createNewFile();
    }

    public void createDirectory() throws IOException {
        file.mkdir();
    }

    public void copyTo(Request2 target) throws IOException {
        throw new IOException(strings[0]);
    }

    public void moveTo(Request2 target) throws IOException {
        Assert.isTrue(target instanceof LocalFile,
                strings[1]);
        LocalFile file = (LocalFile) target;
        this.file.renameTo(file.file);
    }

    public void delete() throws IOException {
        file.delete();
    }

    public void deleteTree() throws IOException {
        boolean share = ChannelDescriptor.flowCounter != 0;

        if (file.isDirectory()) {
            Request2[] files = list();

            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    files[i].deleteTree();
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

        delete();
    }

    public Request2[] list() throws IOException {
        return listFiltered(new PatternFilter(""));
    }

    public Request2[] listFiltered(NameFilter filter) throws IOException {
        boolean share = ChannelDescriptor.flowCounter != 0;
        Assert.notNull(filter);
        File[] files = file.listFiles();
        if (files == null) {
            throw new IOException(strings[3]);
        }

        List list = new ArrayList();
        for (int i = 0; i < files.length; i++) {
            if (filter.matchesName(files[i].getName())) {
                list.add(new LocalFile(files[i].getPath()));
            }
            if (share) {
                break;
            }
        }

        return (Request2[]) (Request2[]) list.toArray(new Request2[list.size()]);
    }

    public Request2 getRoot() throws IOException {
        throw new IOException(strings[0]);
    }

    public Transfer openTransfer(FileAttributes attributes, ConnectionOptions options) throws IOException {
        return new LocalTransfer(this, attributes, options);
    }

    public FileOptions getFileSystem() {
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
