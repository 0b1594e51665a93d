package com.elrorio.inet.vfs;

/**
 * Denial of a write: the quota of the monitored directory is used up.
 */
public class WriteDeniedException extends PermissionDeniedException {
}
