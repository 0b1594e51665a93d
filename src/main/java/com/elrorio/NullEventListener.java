/*
 * Listener that ignores every callback. It can stand wherever a TransferListener is required but
 * no notifications are wanted.
 */
package com.elrorio;

/**
 * Transfer listener implementation that does nothing.
 */
public class NullEventListener implements TransferListener {
  public void onStatus(Credentials credentials) {}
  public void transfer(TransferEntry event) {}
  public void onMessage(EncodedString message) {}
  public void onFileInfo(FileEntry info) {}
  public void onError(ValueHolder error) {}
}
