package com.elrorio.inet.vfs;

/**
 * Denial of a download: the permissions of the file forbid downloading.
 */
public class DownloadDeniedException extends PermissionDeniedException {
}
