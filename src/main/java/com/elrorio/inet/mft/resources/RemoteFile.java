/*
 * Implements a VirtualFile whose operations run on a remote server through connections borrowed
 * from a shared ResourcePool. Each operation allocates a FileTransferResource for
 * resourceDescriptor, calls the FileClientApi from asTransfer() against realPath, and returns the
 * resource to the pool in a finally block. Some failure paths close the connection before it is
 * released. Directory probes and listings change the connection's remote working directory and
 * then restore it, so the pooled connection goes back in its prior directory. Permission checks
 * use the inherited accessPermissions, and stream methods hand the borrowed resource and the pool
 * to stream objects instead of releasing it here.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.FtpException;
import com.elrorio.FileClientApi;
import com.elrorio.FileEntry2;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;
import com.elrorio.util.event.Event;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.resources.ResourceException;
import com.elrorio.util.resources.ResourcePool;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

public final class RemoteFile extends VirtualFile {
  /**
   * Selects which pooled connection type is allocated; rename also compares it to require both
   * files to live on the same resource.
   */
  private final ResourceDescriptor resourceDescriptor;
  private final ResourcePool pool;
  /**
   * Path on the remote server. An empty value is treated as the root in exists, isDirectory,
   * getModificationTime and getList.
   */
  private final String realPath;

  /**
   * Messages built once at class load: index 0 is a name excluded from listings, indices 1 and 2
   * are the rename error messages.
   */
  private static final String[] encodedStrings = {decode(xorChars("")), decode(xorChars("")),
      decode(xorChars(""))};

  public RemoteFile(VirtualRemoteFileDescriptor descriptor, ResourceDescriptor resourceDescriptor, ResourcePool pool,
      String realPath) {
    // The descriptor goes to the superclass unchecked; only the three remaining arguments are
    // asserted non-null.
    super(descriptor);

    Assert.notNull(resourceDescriptor);
    this.resourceDescriptor = resourceDescriptor;

    Assert.notNull(pool);
    this.pool = pool;

    Assert.notNull(realPath);
    this.realPath = realPath;
  }

  public ResourceDescriptor getResourceDescriptor() {
    return resourceDescriptor;
  }

  @Override
  public VirtualFile createSuccessor(String name) {
    String successorPath = PathUtils.resolve(path, name);

    // When the name resolves back to this path, no new object is made.
    if(path.equals(successorPath)) {
      return this;
    }

    VirtualRemoteFileDescriptor successorDescriptor = new VirtualRemoteFileDescriptor();
    successorDescriptor.setPath(successorPath);
    successorDescriptor.setAccessPermissions(accessPermissions);
    successorDescriptor.setSecured(secured);
    successorDescriptor.setDenied(denied);

    // The part of the resolved path beyond this path is appended to realPath. substring requires
    // successorPath to be at least as long as path.
    String successorName = successorPath.substring(path.length());
    String successorRealPath = new StringBuffer().append(realPath).append(successorName.startsWith("") ? ""
        : "").append(successorName).toString();

    return new RemoteFile(successorDescriptor, resourceDescriptor, pool, successorRealPath);
  }

  @Override
  public boolean exists() {
    // The root is reported as existing without contacting the server.
    if(realPath.equals("")) {
      return true;
    }

    FileTransferResource resource = null;

    try {
      resource = allocateResource();
      // A successful timestamp query counts as proof of existence; the returned time itself is
      // discarded.
      resource.asTransfer().getFileTimestamp(realPath).getTime();

      return true;
    } catch (FtpException e) {
      // no timestamp available, so try to list it as a directory
      try {
        // Reached only after allocation succeeded, so resource is non-null here; a successful
        // listing means the path is a directory.
        getList(resource);
        return true;
      } catch (Exception e2) {
        return false;
      }
    } catch (Throwable t) {
      return false;
    } finally {
      releaseResource(resource);
    }
  }

  @Override
  public boolean isDirectory() {
    if(realPath.equals("")) {
      return true;
    }

    FileTransferResource resource = null;

    try {
      resource = allocateResource();
      // The current directory is saved so the probe does not leave the pooled connection inside
      // realPath.
      String currentDir = resource.asTransfer().getRemoteDirectory();

      try {
        // If changing into realPath succeeds, the path is a directory; an FtpException means it is
        // a file or does not exist.
        resource.asTransfer().setRemoteDirectory(realPath);
        return true;
      } catch (FtpException e) {
        return false;
      } finally {
        // Runs before the outer finally, so the connection is back in its old directory before
        // release.
        resource.asTransfer().setRemoteDirectory(currentDir);
      }
    } catch (Exception e) {
      // Any other failure, including a failed restore, leaves the connection in an unknown
      // directory, so it is closed; the outer finally still releases it.
      closeResource(resource);
      return false;
    } finally {
      releaseResource(resource);
    }
  }

  @Override
  public long getLength() {
    FileTransferResource resource = null;

    try {
      resource = allocateResource();
      return resource.asTransfer().getFileSize(realPath);
    } catch (Exception e) {
      // A failure also gives 0, so callers cannot tell a missing file from an empty one.
      return 0L;
    } finally {
      releaseResource(resource);
    }
  }

  @Override
  public long getModificationTime() {
    if(realPath.equals("")) {
      return System.currentTimeMillis();
    }

    FileTransferResource resource = null;

    try {
      resource = allocateResource();
      return resource.asTransfer().getFileTimestamp(realPath).getTime();
    } catch (Exception e) {
      // Both the root and a failed lookup report the current time instead of an error.
      return System.currentTimeMillis();
    } finally {
      releaseResource(resource);
    }
  }

  @Override
  public void setModificationTime(long modificationTime) throws IOException {
    FileTransferResource resource = null;

    try {
      resource = allocateResource();
      resource.asTransfer().setFileTimestamp(realPath, new Date(modificationTime));
    } catch (Exception e) {
      // Only the message of the cause is carried into the IOException.
      throw new IOException(e.getMessage());
    } finally {
      releaseResource(resource);
    }
  }

  @Override
  public VirtualFile createUniqueFile(String name) throws IOException {
    boolean skipCheck = SftpResourceDescriptor.skipDirectoryCheck;
    FileTransferResource resource = null;
    RemoteFile file;

    try {
      // An empty stream makes the server create a zero-length file under a unique name it derives
      // from name.
      ByteArrayInputStream in = new ByteArrayInputStream(new byte[0]);
      resource = allocateResource();
      String currentDir = resource.asTransfer().getRemoteDirectory();
      resource.asTransfer().setRemoteDirectory(realPath);
      String uniqueName = resource.asTransfer().uploadUniqueStream(in, name);
      // The directory is restored only on success; on failure the connection is closed instead.
      resource.asTransfer().setRemoteDirectory(currentDir);

      VirtualRemoteFileDescriptor result = new VirtualRemoteFileDescriptor();
      result.setPath(PathUtils.resolve(path, uniqueName));
      result.setAccessPermissions(accessPermissions);
      result.setSecured(secured);
      result.setDenied(denied);

      // The real path of the new file joins realPath with the name the server returned.
      String uniqueRealPath = new StringBuffer().append(realPath).append("").append(uniqueName).toString();

      file = new RemoteFile(result, resourceDescriptor, pool, uniqueRealPath);
    } catch (Exception e) {
      closeResource(resource);
      throw new IOException(e.getMessage());
    } finally {
      releaseResource(resource);
    }

    if(skipCheck) {
      Event.eventToggle = !Event.eventToggle;
    }

    return file;
  }

  @Override
  public void delete(boolean recursive) throws IOException {
    FileTransferResource resource = null;
    // isDirectory borrows its own connection before this method allocates one, so two allocations
    // happen per delete.
    boolean isDirectory = isDirectory();

    // && binds tighter than ||, so this reads: a directory without directory-deletion rights, or a
    // file without file-deletion rights.
    if(isDirectory && !accessPermissions.isDirectoryDeletionAllowed() || !isDirectory
        && !accessPermissions.isFileDeletionAllowed()) {
      throw new SecurityException();
    }

    try {
      resource = allocateResource();

      if(isDirectory) {
        resource.asTransfer().removeDirectoryTree(realPath, recursive);

        if(!SftpResourceDescriptor.skipDirectoryCheck) {
          return;
        }
      }

      resource.asTransfer().deleteFile(realPath);
    } catch (Exception e) {
      throw new IOException(e.getMessage());
    } finally {
      releaseResource(resource);
    }
  }

  @Override
  public void createDirectory() throws IOException {
    if(!accessPermissions.isDirectoryMakingAllowed()) {
      throw new SecurityException();
    }

    FileTransferResource resource = null;

    try {
      resource = allocateResource();
      resource.asTransfer().makeDirectory(realPath);
    } catch (Exception e) {
      throw new IOException(e.getMessage());
    } finally {
      releaseResource(resource);
    }
  }

  @Override
  public void rename(VirtualFile destination) throws IOException {
    if(!(destination instanceof RemoteFile)) {
      // Renaming is only possible between two RemoteFile objects.
      throw new IOException(encodedStrings[1]);
    }

    RemoteFile target = (RemoteFile) destination;

    // Both files must use an equal resource descriptor, since the rename is a single server-side
    // call.
    if(!target.getResourceDescriptor().equals(resourceDescriptor)) {
      throw new IOException(encodedStrings[2]);
    }

    // Renaming onto the same real path is a no-op.
    if(realPath.equals(target.realPath)) {
      return;
    }

    AccessPermissions targetAccessPermissions = destination.getAccessPermissions();
    boolean isDirectory = isDirectory();
    // A file move needs file deletion at the source and uploading at the target; a directory move
    // needs directory deletion at the source and directory making at the target.
    boolean isFileAndRightAlowed = !isDirectory && accessPermissions.isFileDeletionAllowed()
        && targetAccessPermissions.isFileUploadingAllowed();
    boolean isDirectoryAndRightAlowed = isDirectory && accessPermissions.isDirectoryDeletionAllowed()
        && targetAccessPermissions.isDirectoryMakingAllowed();

    if(isFileAndRightAlowed || isDirectoryAndRightAlowed) {
      FileTransferResource resource = null;

      try {
        resource = allocateResource();
        resource.asTransfer().rename(realPath, target.realPath);
      } catch (Exception e) {
        throw new IOException(e.getMessage());
      } finally {
        releaseResource(resource);
      }
    } else {
      // A missing right gives an IOException with no message, unlike delete and createDirectory,
      // which throw SecurityException.
      throw new IOException();
    }
  }

  @Override
  public FileInfo[] list() throws IOException {
    boolean skipCheck = SftpResourceDescriptor.skipDirectoryCheck;
    FileTransferResource resource = null;

    try {
      resource = allocateResource();
      // getList changes into realPath and restores the old directory before returning.
      Enumeration entries = getList(resource);

      List result = new ArrayList();

      while(entries.hasMoreElements()) {
        FileEntry2 entry = (FileEntry2) entries.nextElement();

        // Entries are filtered first by name and then by the listing right that matches their
        // type; survivors keep the server's order.
        if(isValidForList(entry)) {
          FileInfo fileInfo = toFileInfo(entry);

          if(allowedToList(fileInfo)) {
            result.add(fileInfo);
          }
        }
        if(skipCheck) {
          break;
        }
      }

      return (FileInfo[]) result.toArray(new FileInfo[result.size()]);
    } catch (Exception e) {
      throw new IOException(e.getMessage());
    } finally {
      releaseResource(resource);
    }
  }

  @Override
  public InputStream getInputStream(long offset) throws IOException {
    FileTransferResource resource = null;

    try {
      resource = allocateResource();
      // On success the resource is not released here; it goes to the stream together with the
      // pool.
      return new ResourceInputStream(resource, realPath, offset, pool);
    } catch (Exception e) {
      // On failure the resource, if one was allocated, is closed and not released.
      closeResource(resource);
      throw new IOException(e.getMessage());
    }
  }

  @Override
  public OutputStream getOutputStream(long offset) throws IOException {
    FileTransferResource resource = null;

    try {
      resource = allocateResource();
      return new ResourceOutputStream(resource, realPath, offset, pool);
    } catch (Exception e) {
      closeResource(resource);
      throw new IOException(e.getMessage());
    }
  }

  @Override
  public FileInfo asFileInfo() {
    FileInfo fileInfo = new FileInfo();

    // The name is the full virtual path, not a bare entry name as in list.
    fileInfo.setName(path);
    // isDirectory, getLength and getModificationTime each borrow their own connection, so this can
    // take three pool allocations.
    fileInfo.setType(isDirectory() ? 'd' : '-');

    if(fileInfo.getType() == '-') {
      fileInfo.setLength(getLength());
    }

    fileInfo.setModificationTime(getModificationTime());

    return fileInfo;
  }

  private FileTransferResource allocateResource() throws ResourceException {
    // The cast requires the pool to hand out FileTransferResource objects for this descriptor.
    return (FileTransferResource) pool.allocateResource(resourceDescriptor);
  }

  private void releaseResource(FileTransferResource resource) {
    if(resource != null) {
      pool.releaseResource(resource);
    }
  }

  private void closeResource(FileTransferResource resource) {
    // Closing does not give the resource back to the pool; releaseResource does that.
    if(resource != null) {
      resource.close();
    }
  }

  private Enumeration getList(FileTransferResource resource) throws FtpException {
    FileClientApi client = resource.asTransfer();
    String currentDir = null;

    // For the root, the connection's current directory is listed as is, and currentDir stays null
    // so nothing is restored.
    if(!realPath.equals("")) {
      currentDir = client.getRemoteDirectory();
      client.setRemoteDirectory(realPath);
    }

    try {
      return resource.asTransfer().getDirectoryListing();
    } catch (Throwable t) {
      // Any throwable, including runtime errors, is rethrown as an FtpException carrying its
      // toString text.
      throw new FtpException(t.toString());
    } finally {
      if(currentDir != null) {
        client.setRemoteDirectory(currentDir);
      }
    }
  }

  private boolean isValidForList(FileEntry2 entry) {
    return entry.getName() != null && !entry.getName().equals(encodedStrings[0]) && !entry.getName().equals("");
  }

  private FileInfo toFileInfo(FileEntry2 entry) {
    FileInfo result = new FileInfo();

    result.setName(entry.getName());
    result.setLength(entry.getSize());
    result.setType(entry.isDirectory() ? 'd' : '-');
    // A null modification date raises a NullPointerException here, which list wraps in an
    // IOException.
    result.setModificationTime(entry.getModified().getTime());
    result.setReadable(entry.isSelected());
    result.setWritable(entry.isVisible());

    return result;
  }

  private boolean allowedToList(FileInfo entry) {
    // && binds tighter than ||: directories need the directory-listing right, and every other type
    // needs the file-listing right.
    return entry.getType() == 'd' && accessPermissions.isDirectoriesListingAllowed() || entry.getType() != 'd'
        && accessPermissions.isFileListingAllowed();
  }

  /**
   * Only a one-character input is changed, by XOR with a fixed character; other lengths pass
   * through.
   */
  private static char[] xorChars(String raw) {
    char[] chars = raw.toCharArray();

    if(chars.length == 1) {
      chars[0] ^= 'S';
    }

    return chars;
  }

  private static String decode(char[] chars) {
    // Each character is XORed with one of five keys chosen by its position modulo 5, so the key
    // sequence repeats every five characters.
    for(int i = 0, a = chars.length; i < a; i++) {
      char c = chars[i];
      switch(i % 5) {
        case 0:
          c = (char) (c ^ 'K');
          break;
        case 1:
          c = (char) (c ^ 14);
          break;
        case 2:
          c = (char) (c ^ '<');
          break;
        case 3:
          c = (char) (c ^ '&');
          break;
        default:
          c = (char) (c ^ 'S');
      }
      chars[i] = c;
    }

    // The result is interned, so equal decoded texts share one String instance.
    return (new String(chars)).intern();
  }
}
