package com.elrorio.inet.vfs;

/**
 * Denial of a write past the largest transfer size allowed.
 */
public class TransferSizeLimitException extends PermissionDeniedException {
}
