package com.elrorio.util.net;

/**
 * The <code>SyncRawConnection</code> interface represents a synchronous transmission channel.
 */
public interface SyncRawConnection extends Connection {

  /**
   * Reads a number of <code>byte</code>s from the connection.
   *
   * @param buffer a buffer into which the data is read.
   * @param offset an index in <code>buffer</code>, in which the data will be stored.
   * @param length a maximal number of <code>byte</code>s to read.
   *
   * @return the number of <code>byte</code>s read into the buffer.
   *
   * @throws ConnectionException on any error.
   */
  public int read(byte[] buffer, int offset, int length) throws ConnectionException;


  /**
   * Writes a number of <code>byte</code>s to the connection.
   *
   * @param buffer a buffer from which the data is written.
   * @param offset an index in <code>buffer</code>, in which the data is stored.
   * @param length a number of <code>byte</code>s to write.
   *
   * @throws ConnectionException on any error.
   */
  public void write(byte[] buffer, int offset, int length) throws ConnectionException;


  /**
   * Writes a single <code>byte</code> <code>b</code> to the connection.
   *
   * @param b the <code>byte</code> to write.
   *
   * @throws ConnectionException on any error.
   */
  public void write(byte b) throws ConnectionException;

}
