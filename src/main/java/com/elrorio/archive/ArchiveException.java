package com.elrorio.archive;

/**
 * Thrown when an archive cannot be written or read.
 */
public class ArchiveException extends Exception {

  /**
   * Use this when there is no underlying failure to keep.
   */
  public ArchiveException(String message) {
    super(message);
  }

  public ArchiveException(String message, Throwable cause) {
    super(message, cause);
  }
}
