package com.elrorio.util.net;

/**
 * The <code>AsyncMessageConnection</code> interface represents an asynchronous message transport. An implementation of
 * this interface runs the input processing in an asynchronous way. The incoming data will be sent to the listener
 * object. Listener will be notified on incoming message or error condition. Refer to implementing classes for the
 * concrete transport protocols.
 */
public interface AsyncMessageConnection extends Connection {

  /**
   * Adds a <code>listener</code> object to the <code>AsyncMessageConnection</code> and starts the asynchronous
   * input processing. Once a message has been read or an error condition occurs the connection notifies the listener
   * by calling appropriate method on <code>listener</code> object.
   *
   * @param listener <code>Listener</code> implementation.
   *
   * @throws ConnectionException on error.
   */
  void start(Listener listener) throws ConnectionException;


  /**
   * Stops asynchronous input processing and removes the listener.
   */
  void stop();


  /**
   * Writes a <code>message</code> to the representing output stream.
   *
   * @param message message to write.
   *
   * @throws ConnectionException on error.
   */
  void write(Object message) throws ConnectionException;



  /**
   * The <code>Listener</code> interface provides facilities for obtaining data from the asynchronous message
   * connection.
   */
  interface Listener {

    /**
     * Callback method, notifies the <code>listener</code> on reading a message from the input stream.
     *
     * @param connection the connection on which the message was received.
     * @param message received message.
     */
    void onMessage(AsyncMessageConnection connection, Object message);


    /**
     * Callback method, notifies the <code>listener</code> on read error.
     *
     * @param connection the connection on which the error was triggered.
     * @param e reason exception.
     */
    void onError(AsyncMessageConnection connection, ConnectionException e);
  }

}
