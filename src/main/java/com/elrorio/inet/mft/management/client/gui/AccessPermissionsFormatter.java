/*
 * Converts an AccessPermissions object to and from a nine-character string, with one character per
 * permission in a fixed order. format writes either the permission's flag letter or '-' at each
 * position, and parse reads the same positions back. The two methods therefore invert each other
 * for any string that format produced.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.AccessPermissions;

final class AccessPermissionsFormatter {

  /**
   * Letters are matched by position, not by value. 'R' and 'D' each mark two different
   * permissions, so a flag's meaning comes only from its index in the string.
   */
  private static final char DOWNLOAD_FLAG = 'R';
  private static final char UPLOAD_FLAG = 'W';
  private static final char DELETE_FLAG = 'D';
  private static final char APPEND_FLAG = 'A';
  private static final char LIST_FILES_FLAG = 'F';
  private static final char LIST_DIRS_FLAG = 'D';
  private static final char MAKE_DIR_FLAG = 'M';
  private static final char DELETE_DIR_FLAG = 'R';
  private static final char BROWSE_FLAG = 'I';
  private static final char NO_PERMISSION = '-';

  /**
   * The output always has length nine. For example, permissions that allow only downloading and
   * file listing give "R---F----".
   */
  public String format(AccessPermissions permissions) {
    StringBuffer sb = new StringBuffer();
    sb.append(permissions.isFileDownloadingAllowed() ? DOWNLOAD_FLAG : NO_PERMISSION);
    sb.append(permissions.isFileUploadingAllowed() ? UPLOAD_FLAG : NO_PERMISSION);
    sb.append(permissions.isFileDeletionAllowed() ? DELETE_FLAG : NO_PERMISSION);
    sb.append(permissions.isFileAppendingAllowed() ? APPEND_FLAG : NO_PERMISSION);
    sb.append(permissions.isFileListingAllowed() ? LIST_FILES_FLAG : NO_PERMISSION);
    sb.append(permissions.isDirectoriesListingAllowed() ? LIST_DIRS_FLAG : NO_PERMISSION);
    sb.append(permissions.isDirectoryMakingAllowed() ? MAKE_DIR_FLAG : NO_PERMISSION);
    sb.append(permissions.isDirectoryDeletionAllowed() ? DELETE_DIR_FLAG : NO_PERMISSION);
    sb.append(permissions.isSubdirectoriesBrowsingAllowed() ? BROWSE_FLAG : NO_PERMISSION);
    return sb.toString();
  }

  /**
   * Expects at least nine characters; a shorter string throws StringIndexOutOfBoundsException
   * partway through. Any character other than the position's own flag, not just '-', leaves that
   * permission false. Characters past index 8 are ignored.
   */
  public AccessPermissions parse(String permissions) {
    AccessPermissions perm = new AccessPermissions();
    perm.setFileDownloadingAllowed(permissions.charAt(0) == DOWNLOAD_FLAG);
    perm.setFileUploadingAllowed(permissions.charAt(1) == UPLOAD_FLAG);
    perm.setFileDeletionAllowed(permissions.charAt(2) == DELETE_FLAG);
    perm.setFileAppendingAllowed(permissions.charAt(3) == APPEND_FLAG);
    perm.setFileListingAllowed(permissions.charAt(4) == LIST_FILES_FLAG);
    perm.setDirectoriesListingAllowed(permissions.charAt(5) == LIST_DIRS_FLAG);
    perm.setDirectoryMakingAllowed(permissions.charAt(6) == MAKE_DIR_FLAG);
    perm.setDirectoryDeletionAllowed(permissions.charAt(7) == DELETE_DIR_FLAG);
    perm.setSubdirectoriesBrowsingAllowed(permissions.charAt(8) == BROWSE_FLAG);
    return perm;
  }

}
