/*
 * Operation recording the host and port of a connection made by a FileTransferClient;
 * reportProgress hands it to the listener's connected method.
 */
package com.elrorio.inet.transfer2;

import com.elrorio.inet.transfer.FileTransferClient;

/**
 * Tells that the client connected to a server.
 */
public final class ConnectOperation extends Operation {

  private final String host;
  private final int port;

  public ConnectOperation(FileTransferClient connection, String host, int port) {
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
    listener.connected(this);
  }
}
