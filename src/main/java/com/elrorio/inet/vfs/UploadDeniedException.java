package com.elrorio.inet.vfs;

/**
 * Denial of an upload: the permissions of the file forbid uploading.
 */
public class UploadDeniedException extends PermissionDeniedException {
}
