/*
 * Runtime exception that carries a FileTransferClient value as its code. It can take an optional
 * message, which is passed to RuntimeException.
 */
package com.elrorio;

/**
 * Coded exception.
 */
class CodedException extends RuntimeException {
  private final FileTransferClient code;

  public CodedException(FileTransferClient code) {
    this.code = code;
  }

  public CodedException(FileTransferClient code, String cause) {
    super(cause);
    this.code = code;
  }
}
