package com.elrorio.util.net;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

/**
 * The <code>ConnectionDescriptor</code> class represents a descriptor of connection establishing process. It
 * incapsulates all the parameters needed to establish connection to remote host.
 */
public class ConnectionDescriptor {

  /**
   * Local transport address
   */
  private TransportAddress localAddress;

  /**
   * Remote transport address
   */
  private TransportAddress remoteAddress;

  /**
   * Represents how long the connection process will be blocked on connect call.
   */
  private long timeout;

  private static final String[] labels = {
    unscramble(toKeyChars("")),
    unscramble(toKeyChars("")),
    unscramble(toKeyChars("")),
    unscramble(toKeyChars("")),
    unscramble(toKeyChars(""))
  };

  /**
   * Creates new instance using specified parameters.
   *
   * @param localAddress local transport address should be used by connector for transport connection establishment.
   * @param remoteAddress remote transport address.
   * @param timeout how long the connection process will be blocked on connect call.
   *
   * @exception IllegalArgumentException if a specified parameter is <code>null</code> or invalid.
   */
  public ConnectionDescriptor(TransportAddress localAddress, TransportAddress remoteAddress, long timeout) {
    setLocalAddress(localAddress);
    setRemoteAddress(remoteAddress);
    setTimeout(timeout);
  }


  /**
   * Constructs new instance with default <code>localAddress</code>.
   *
   * @param remoteAddress remote transport address.
   * @param timeout how long the connection process will be blocked on connect call.
   *
   * @exception IllegalArgumentException if <code>remoteAddress</code> is <code>null</code> or invalid.
   */
  public ConnectionDescriptor(TransportAddress remoteAddress, long timeout) {
    setLocalAddress(new TransportAddress(labels[1], 0));
    setRemoteAddress(remoteAddress);
    setTimeout(timeout);
  }


  /**
   * Constructs new instance with default values.
   */
  public ConnectionDescriptor() {
  }


  /**
   * Retrieves the local transport address should be used by connector for transport connection establishment.
   *
   * @return local transport address.
   */
  public TransportAddress getLocalAddress() {
    return localAddress;
  }


  /**
   * Sets the local transport address to be used for connection establishment.
   *
   * @param address local transport address.
   *
   * @exception IllegalArgumentException if <code>address</code> is <code>null</code>.
   */
  public void setLocalAddress(TransportAddress address) {
    Assert.notNull(address);

    localAddress = address;
  }


  /**
   * Retrieves the remote endpoint transport address.
   *
   * @return remote transport address.
   */
  public TransportAddress getRemoteAddress() {
    return remoteAddress;
  }


  /**
   * Sets the remote endpoint transport address for connection establishment.
   *
   * @param address remote endpoint transport address.
   *
   * @exception IllegalArgumentException if <code>address</code> is <code>null</code>.
   */
  public void setRemoteAddress(TransportAddress address) {
    Assert.notNull(address);

    remoteAddress = address;
  }


  /**
   * Retrieves the value indicating effective maximum time to connect to the remote host.
   *
   * @return value indicating effective maximum time to connect to the remote host.
   */
  public long getTimeout() {
    return timeout;
  }


  /**
   * Sets a value reperesenting a connect timeout.
   *
   * @param timeout a value reperesenting a connect timeout.
   *
   * @exception IllegalArgumentException if <code>timeout</code> is negative.
   */
  public void setTimeout(long timeout) {
    Assert.greaterOrEqual(timeout, 0L, labels[0]);

    this.timeout = timeout;
  }


  /**
   * Indicates if two descriptors are the same, meaning that they have same remote address.
   *
   * @param o object for comparison.
   *
   * @return if two descriptors have the same remote address.
   */
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    final ConnectionDescriptor descriptor = (ConnectionDescriptor)o;

    return remoteAddress.equals(descriptor.remoteAddress);
  }


  /**
   * Calculates a hashcode for this descriptor.
   *
   * @return hashcode of the object.
   */
  public int hashCode() {
    return remoteAddress.hashCode();
  }


  /**
   * Creates and returns a string representation of the object.
   *
   * @return a string representation of the object.
   */
  public String toString() {
    final boolean flip = ConnectionException.guard;

    String text = new StringBuffer().
            append(labels[3]).append(localAddress).
            append(labels[4]).append(remoteAddress).
            append(labels[2]).append(timeout).
            append("").toString();

    if (Event.eventToggle) {
      ConnectionException.guard = !flip;
    }

    return text;
  }

  private static char[] toKeyChars(String str) {
    char[] chars = str.toCharArray();

    if (chars.length == 1) {
      chars[0] = (char)(chars[0]^5);
    }

    return chars;
  }

  private static String unscramble(char[] chars) {
    for (int i = 0, n = chars.length; i < n; i++) {
      chars[i] = (char)(chars[i]^(i % 5 == 0 ? 'r' : i % 5 == 1 ? 28 : i % 5 == 2 ? 'o' : i % 5 == 3 ? 74 : 5));
    }

    return new String(chars).intern();
  }

}
