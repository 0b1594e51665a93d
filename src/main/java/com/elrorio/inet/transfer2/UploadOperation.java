package com.elrorio.inet.transfer2;

import com.elrorio.inet.transfer.FileTransferClient;

/**
 * Tells that a file was sent: its name, its length and the milliseconds it took.
 */
public final class UploadOperation extends RangedOperation {

  public UploadOperation(FileTransferClient connection, String name, long length, long elapsed) {
    super(connection, name, length, elapsed);
  }

  public void reportProgress(ProgressListener listener) {
    // Routes to uploaded, so listeners get this typed operation without instanceof checks.
    listener.uploaded(this);
  }
}
