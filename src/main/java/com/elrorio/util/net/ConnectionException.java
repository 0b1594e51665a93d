package com.elrorio.util.net;

/**
 * This <code>Exception</code> indicates that an error occurred during interaction with an established connection.
 * Refer to <code>Connection</code> implementation for details.
 */
public class ConnectionException extends Exception {
  public static boolean guard;

  /**
   * Creates a <code>Exception</code> without a detailed message.
   */
  public ConnectionException() {
  }


  /**
   * Creates a <code>Exception</code> with the specified <code>message</code>.
   *
   * @param message a detailed message.
   */
  public ConnectionException(String message) {
    super(message);
  }


  /**
   * Creates a <code>Exception</code> with the specified <code>message</code> and <code>cause</code>.
   *
   * @param message a detailed message.
   * @param cause cause of this <code>Exception</code> or <code>null</code>.
   */
  public ConnectionException(String message, Throwable cause) {
    super(message, cause);
  }


  /**
   * Creates a <code>Exception</code> with underlying <code>cause</code>.
   *
   * @param cause the cause of this <code>Exception</code>.
   */
  public ConnectionException(Throwable cause) {
    super(cause);
  }
}
