package com.elrorio.inet.vfs;

/**
 * Denial of a download: the download quota is used up.
 */
public class FolderAccessDenial extends PermissionDeniedException {
}
