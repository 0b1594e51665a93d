/*
 * Describes one file or directory by name, path and parent, and offers its size, owner, group,
 * permissions, times and attributes as calls that may throw IOException. It also creates, moves,
 * copies, deletes and lists the file. Data is read and written through openStream, where the flags
 * and access options choose how the file is opened. RemoteInputStream and RemoteOutputStream build
 * these options and then seek the FileStream that comes back. getSession leads from a file back to
 * the FileSession that opened it.
 */
package com.elrorio.inet.filesystem;

import com.elrorio.inet.localfs.FilePermissions;
import com.elrorio.inet.localfs.FileType;

import java.io.IOException;

/**
 * A file of a file system: a remote file of a file transfer session or a local file.
 */
public interface Request2 {

    String getName();

    String getPath();

    Request2 getParent();

    FileType getKind() throws IOException;

    boolean isDirectory() throws IOException;

    long getSize() throws IOException;

    String getOwnerId() throws IOException;

    void setOwnerId(String id) throws IOException;

    String getGroupId() throws IOException;

    void setGroupId(String id) throws IOException;

    FilePermissions getFileType() throws IOException;

    void setFileType(FilePermissions permissions) throws IOException;

    long getAccessTime() throws IOException;

    long getCreationTime() throws IOException;

    long getLastAccessed() throws IOException;

    long getLastChanged() throws IOException;

    long getModifiedTime() throws IOException;

    long getRevision() throws IOException;

    ChannelDescriptor[] getAttributes() throws IOException;

    void setAttributes(ChannelDescriptor[] acl) throws IOException;

    boolean exists() throws IOException;

    void create() throws IOException;

    void createDirectory() throws IOException;

    void moveTo(Request2 file) throws IOException;

    void copyTo(Request2 file) throws IOException;

    void delete() throws IOException;

    void deleteRecursively() throws IOException;

    Request2[] listFiles() throws IOException;

    /**
     * A NameFilter is one filter that can be passed here.
     */
    Request2[] listFiles(FileFilter filter) throws IOException;

    FileStream openStream(FileAttributes flags, ConnectionOptions access) throws IOException;

    FileSession getSession();
}
