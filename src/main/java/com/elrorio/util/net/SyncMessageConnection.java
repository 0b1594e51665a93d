package com.elrorio.util.net;

/**
 * The <code>SyncMessageConnection</code> interface represents a synchronous message transport. Refer to implementing
 * classes for the concrete transport protocols.
 */
public interface SyncMessageConnection extends Connection {

  /**
   * Reads a message from the connection.
   *
   * @return a message.
   *
   * @throws ConnectionException on any connection error.
   */
  public Object read() throws ConnectionException;


  /**
   * Writes a message to the connection.
   *
   * @param message a message for transporting.
   *
   * @throws ConnectionException on any connection error.
   */
  public void write(Object message) throws ConnectionException;

}
