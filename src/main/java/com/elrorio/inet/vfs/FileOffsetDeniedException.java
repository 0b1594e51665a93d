package com.elrorio.inet.vfs;

/**
 * Denial of a read from an offset: the transfer quota is used up.
 */
public class FileOffsetDeniedException extends PermissionDeniedException {
}
