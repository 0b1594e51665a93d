package com.elrorio.util.net;

import java.util.Iterator;

/**
 * The common interface to retrieve basic information from an established <code>Connection</code>.
 */
public interface Connection {

  /**
   * Retrieves the creation time of this <code>Connection</code>.
   *
   * @return creation time.
   */
  public long getCreationTime();


  /**
   * Retrieves the local endpoint address of this <code>Connection</code>.
   *
   * @return local endpoint address.
   */
  public TransportAddress getLocalAddress();


  /**
   * Retrieves the remote endpoint address of this <code>Connection</code>.
   *
   * @return remote endpoint address.
   */
  public TransportAddress getRemoteAddress();


  /**
   * Retrieves the value of the named option.
   *
   * @param name name of the option.
   *
   * @return value of the option.
   */
  public Object getOption(Object name);


  /**
   * Sets the value of the named option.
   *
   * @param name name of the option.
   * @param value realization of the option.
   */
  public void setOption(Object name, Object value);


  /**
   * Removes the value of named option.
   *
   * @param name name of the option.
   *
   * @return value of the option.
   */
  public Object removeOption(Object name);


  /**
   * Returns a iterator of option(name) which are set against this <code>Connection</code>.
   *
   * @return iterator of option(name) whose values are currently set.
   */
  public Iterator optionIterator();


  /**
   * Checks if the <code>Connection</code> is closed.
   *
   * @return connection is closed <code>true</code> otherwise <code>false</code>.
   */
  public boolean isClosed();


  /**
   * Closes the <code>Connection</code>.
   */
  public void close();

}
