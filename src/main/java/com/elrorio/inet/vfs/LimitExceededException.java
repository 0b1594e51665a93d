package com.elrorio.inet.vfs;

/**
 * Denial of an operation whose count has reached its limit.
 */
public class LimitExceededException extends PermissionDeniedException {
}
