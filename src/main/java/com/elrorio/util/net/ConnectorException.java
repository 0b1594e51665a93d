package com.elrorio.util.net;

/**
 * This <code>Exception</code> indicates that an error occurred during connection establishment.
 */
public class ConnectorException extends Exception {

  /**
   * Creates a <code>Exception</code> without a detailed message.
   */
  public ConnectorException() {
  }


  /**
   * Creates a <code>Exception</code> with the specified <code>message</code>.
   *
   * @param message a detailed message.
   */
  public ConnectorException(String message) {
    super(message);
  }


  /**
   * Creates a <code>Exception</code> with the specified <code>message</code> and <code>cause</code>.
   *
   * @param message a detailed message.
   * @param cause cause of this <code>Exception</code> or <code>null</code>.
   */
  public ConnectorException(String message, Throwable cause) {
    super(message, cause);
  }


  /**
   * Creates a <code>Exception</code> with underlying <code>cause</code>.
   *
   * @param cause the cause of this <code>Exception</code>.
   */
  public ConnectorException(Throwable cause) {
    super(cause);
  }

}
