package com.elrorio.inet.transfer2;

import com.elrorio.inet.transfer.FileTransferClient;

/**
 * Tells that a file was received: its name, its length and the milliseconds it took.
 */
public final class DownloadOperation extends RangedOperation {

  public DownloadOperation(FileTransferClient connection, String name, long length, long elapsed) {
    super(connection, name, length, elapsed);
  }

  public void reportProgress(ProgressListener listener) {
    // Name, length and elapsed go to RangedOperation; this routes to downloaded.
    listener.downloaded(this);
  }
}
