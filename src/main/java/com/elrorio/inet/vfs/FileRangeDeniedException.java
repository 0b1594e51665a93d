package com.elrorio.inet.vfs;

/**
 * Denial of a write from an offset: the quota is used up.
 */
public class FileRangeDeniedException extends PermissionDeniedException {
}
