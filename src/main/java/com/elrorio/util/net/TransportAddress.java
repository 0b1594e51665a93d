package com.elrorio.util.net;

import com.elrorio.util.Assert;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

/**
 * Transport layer protocols usually have addresses, like UDP or TCP, representing by host and port pair. This class
 * incapsulates such address for particular <code>Connection</code> to represent endpoints of connection. The host
 * parameter is presented as simple string which can be either hostname or IP address.
 */
public class TransportAddress {

  /**
   * Presents a transport endpoint - hostname or IP address
   */
  private String host;

  /**
   * TCP or UDP port of the endpoint
   */
  private int port;

  private static final String rangeError = unscramble(toKeyChars(""));


  /**
   * Constructs new transport address with given parameters.
   *
   * @param host hostname or IP address of the transport endpoint.
   * @param port TCP or UDP port of the transport endpoint.
   *
   * @exception IllegalArgumentException if <code>host</code> is null, empty string or port is invalid.
   */
  public TransportAddress(String host, int port) {
    setHost(host);
    setPort(port);
  }


  /**
   * Constructs new transport address and initializes parameters with specified <code>InetSocketAddress</code> object.
   *
   * @param address specified address for initialization with.
   */
  public TransportAddress(InetSocketAddress address) {
    this(address.getHostName(), address.getPort());
  }


  /**
   * Constructs new instance with default parameters.
   */
  public TransportAddress() {
  }


  /**
   * Retrieves the hostname or IP address of the transport endpoint.
   *
   * @return the hostname or IP address of the transport endpoint.
   */
  public String getHost() {
    return host;
  }


  /**
   * Sets the <code>host</code> represented by hostname or IP address.
   *
   * @param host hostname or IP address represented in string form.
   *
   * @exception IllegalArgumentException if <code>host</code> is null or empty.
   */
  public void setHost(String host) {
    Assert.isValidString(host);

    this.host = host;
  }


  /**
   * Retrieves the TCP or UDP port of the transport address.
   *
   * @return the TCP or UDP port of the transport address.
   */
  public int getPort() {
    return port;
  }


  /**
   * Sets the TCP or UDP port of the address.
   *
   * @param port the TCP or UDP port.
   *
   * @exception IllegalArgumentException if <code>port</code> is not in right range.
   */
  public void setPort(int port) {
    Assert.inRangeInclusive(port, 0L, 65535L, rangeError);

    this.port = port;
  }


  /**
   * Converts current transport address to <code>InetAddress</code>.
   *
   * @return current transport address as <code>InetAddress</code>
   *
   * @throws UnknownHostException if no IP address for the <code>host</code> could be found.
   * @see InetAddress
   */
  public InetAddress asInetAddress() throws UnknownHostException {
    return InetAddress.getByName(host);
  }


  /**
   * Converts current transport address to <code>InetSocketAddress</code>.
   *
   * @return current transport address as <code>InetSocketAddress</code>.
   */
  public InetSocketAddress asSocketAddress() {
    return new InetSocketAddress(host, port);
  }


  /**
   * Indicates whether some other <code>TransportAddress</code> is "equal to" this one. It is "equal to" another
   * <code>TransportAddress</code> that contains the same host (string) and port value.
   *
   * @param o the reference object with which to compare.
   *
   * @return true if this object is the same as the obj argument; false otherwise.
   */
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    final TransportAddress address = (TransportAddress)o;

    if (port != address.port) {
      return false;
    }
    if (!host.equals(address.host)) {
      return false;
    }

    return true;
  }


  /**
   * Calculates a hashcode for this address.
   *
   * @return hashcode of the address.
   */
  public int hashCode() {
    int result;
    result = host.hashCode();
    result = 31 * result + port;

    return result;
  }


  /**
   * Creates and returns a string representation of the transport address.
   *
   * @return a string representation of the transport address.
   */
  public String toString() {
    final StringBuffer sb = new StringBuffer();
    sb.append(host).append("");
    sb.append(port);
    return sb.toString();
  }

  private static char[] toKeyChars(String str) {
    char[] chars = str.toCharArray();

    if (chars.length == 1) {
      chars[0] = (char)(chars[0]^'J');
    }

    return chars;
  }

  private static String unscramble(char[] chars) {
    for (int i = 0, n = chars.length; i < n; i++) {
      chars[i] = (char)(chars[i]^(i % 5 == 0 ? 'X' : i % 5 == 1 ? 'C' : i % 5 == 2 ? '<' : i % 5 == 3 ? 'k' : 'J'));
    }

    return new String(chars).intern();
  }

}
