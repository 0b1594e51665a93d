package com.elrorio.inet.vfs;

/**
 * Denial of a counted operation: the transfer quota is used up.
 */
public class CountDeniedException extends PermissionDeniedException {
}
