/*
 * Operation recording the host and port a FileTransferClient disconnected from; reportProgress
 * hands it to the listener's disconnected method. The host is stored unchecked, so it may be null.
 */
package com.elrorio.inet.transfer2;

import com.elrorio.inet.transfer.FileTransferClient;

/**
 * Tells that the client disconnected from a server.
 */
public final class DisconnectOperation extends Operation {

  private final String host;
  private final int port;

  public DisconnectOperation(FileTransferClient connection, String host, int port) {
    super(connection);
    this.host = host;
    this.port = port;
  }

  public String getHost() {
    return host;
  }

  public int getPort() {
    return port;
  }

  public void reportProgress(ProgressListener listener) {
    listener.disconnected(this);
  }
}
