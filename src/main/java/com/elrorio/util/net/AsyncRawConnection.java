package com.elrorio.util.net;

/**
 * The <code>AsyncRawConnection</code> interface defines an asynchronous raw connection. Incoming data is delivered to
 * a listener in an asynchronous way. Refer to implementing classes for the concrete transport protocols.
 */
public interface AsyncRawConnection extends Connection {

  /**
   * Adds a <code>listener</code> object to the connection and starts the asynchronous input processing. Once data has
   * been read or an error condition occurs the connection notifies the listener by calling appropriate method on
   * <code>listener</code> object.
   *
   * @param dataListener data listener interface implementation.
   *
   * @throws ConnectionException on error.
   */
  public void start(Listener dataListener) throws ConnectionException;


  /**
   * Stops asynchronous input processing and removes the listener.
   */
  public void stop();


  /**
   * Writes a single <code>byte b</code> to the connection.
   *
   * @param b the <code>byte</code> to write.
   *
   * @throws ConnectionException on error.
   */
  public void write(byte b) throws ConnectionException;


  /**
   * Writes <code>len</code> <code>byte</code>s from the byte array <code>data</code> starting at <code>offset</code>
   * to the connection.
   *
   * @param data the data to write.
   * @param offset first <code>byte</code> to write.
   * @param len number of <code>byte</code>s to write.
   *
   * @throws ConnectionException on error.
   */
  public void write(byte[] data, int offset, int len) throws ConnectionException;



  /**
   * The <code>Listener</code> provides two methods for obtaining the data from the asynchronous connection. It must
   * be added to the connection instance via #start method, after that it can obtain data from the connection.
   */
  public interface Listener {

    /**
     * Callback method, notifies the <code>listener</code> on reading data from the input stream.
     *
     * @param connection connection on which the data was read.
     * @param data read data buffer.
     * @param offset the start position in data from which data is stored.
     * @param len length of data stored in <code>data</code> buffer.
     */
    public void onData(AsyncRawConnection connection, byte[] data, int offset, int len);


    /**
     * Callback method, notifies the <code>listener</code> on read error.
     *
     * @param connection connection on which error was triggered.
     * @param e reason exception.
     */
    public void onError(AsyncRawConnection connection, ConnectionException e);

  }

}
