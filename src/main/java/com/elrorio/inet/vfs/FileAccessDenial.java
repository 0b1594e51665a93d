package com.elrorio.inet.vfs;

/**
 * Denial of a read from an offset: the download quota is used up.
 */
public class FileAccessDenial extends PermissionDeniedException {
}
