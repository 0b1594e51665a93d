package com.elrorio.inet.vfs;

/**
 * Denial of a read past the largest file size allowed.
 */
public class FileSizeLimitException extends PermissionDeniedException {
}
