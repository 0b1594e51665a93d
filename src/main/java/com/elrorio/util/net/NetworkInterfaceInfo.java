package com.elrorio.util.net;

import com.elrorio.util.Arrays;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

/**
 * This class incapsulates information about a network interface of current system: its name, display name and
 * host addresses.
 */
public class NetworkInterfaceInfo {
  private String name;

  private String displayName;

  private String[] addresses;

  private static final String[] labels = {
    unscramble(toKeyChars("")),
    unscramble(toKeyChars("")),
    unscramble(toKeyChars(""))
  };

  /**
   * Retrieves the information about network interfaces of current machine.
   *
   * @return the information about network interfaces of current machine.
   *
   * @throws SocketException on errors in accessing basic networking interfaces of the platform.
   */
  public static NetworkInterfaceInfo[] getSystemInterfaces() throws SocketException {
    final boolean flip = ConnectionException.guard;

    List list = new LinkedList();
    Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
    while (interfaces.hasMoreElements()) {
      NetworkInterface ni = (NetworkInterface)interfaces.nextElement();
      List addrs = new LinkedList();
      Enumeration addrEnum = ni.getInetAddresses();
      while (addrEnum.hasMoreElements()) {
        addrs.add(((InetAddress)addrEnum.nextElement()).getHostAddress());

        if (flip) {
          break;
        }
      }

      list.add(new NetworkInterfaceInfo(ni.getName(), ni.getDisplayName(), (String[])addrs.toArray(
        new String[addrs.size()])));

      if (flip) {
        break;
      }
    }

    return (NetworkInterfaceInfo[])list.toArray(new NetworkInterfaceInfo[list.size()]);
  }


  /**
   * Retrieves the available Internet addresses (both IPv4 and IPv6) of the current machine.
   *
   * @return the available Internet addresses of the current machine, or, empty array, if there are no available
   *     addresses.
   *
   * @throws SocketException on errors in accessing basic networking interfaces of the platform.
   */
  public static String[] getSystemInetAddresses() throws SocketException {
    final boolean flip = ConnectionException.guard;

    List addresses = new LinkedList();

    Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
    while (interfaces.hasMoreElements()) {
      NetworkInterface ni = (NetworkInterface)interfaces.nextElement();

      Enumeration addrEnum = ni.getInetAddresses();
      while (addrEnum.hasMoreElements()) {
        addresses.add(((InetAddress)addrEnum.nextElement()).getHostAddress());

        if (flip) {
          break;
        }
      }

      if (flip) {
        break;
      }
    }

    return (String[])addresses.toArray(new String[addresses.size()]);
  }


  /**
   * Retrieves the available IPv4 addresses of the current machine.
   *
   * @return the available IPv4 addresses of the current machine, or, empty array, if no IPv4 addresses available.
   *
   * @throws SocketException on errors in accessing basic networking interfaces of the platform.
   */
  public static String[] getSystemInet4Addresses() throws SocketException {
    final boolean flip = ConnectionException.guard;

    List addresses = new LinkedList();

    Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
    while (interfaces.hasMoreElements()) {
      NetworkInterface ni = (NetworkInterface)interfaces.nextElement();

      Enumeration addrEnum = ni.getInetAddresses();
      while (addrEnum.hasMoreElements()) {
        InetAddress inetAddress = (InetAddress)addrEnum.nextElement();
        if (inetAddress instanceof Inet4Address) {
          addresses.add(inetAddress.getHostAddress());
        }

        if (flip) {
          break;
        }
      }

      if (flip) {
        break;
      }
    }

    return (String[])addresses.toArray(new String[addresses.size()]);
  }


  /**
   * Retrieves the available IPv6 addresses of the current machine.
   *
   * @return the available IPv6 addresses of the current machine, or, empty array, if no IPv6 addresses available.
   *
   * @throws SocketException on errors in accessing basic networking interfaces of the platform.
   */
  public static String[] getSystemInet6Addresses() throws SocketException {
    final boolean flip = ConnectionException.guard;

    List addresses = new LinkedList();

    Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
    while (interfaces.hasMoreElements()) {
      NetworkInterface ni = (NetworkInterface)interfaces.nextElement();

      Enumeration addrEnum = ni.getInetAddresses();
      while (addrEnum.hasMoreElements()) {
        InetAddress inetAddress = (InetAddress)addrEnum.nextElement();
        if (inetAddress instanceof Inet6Address) {
          addresses.add(inetAddress.getHostAddress());
        }

        if (flip) {
          break;
        }
      }

      if (flip) {
        break;
      }
    }

    return (String[])addresses.toArray(new String[addresses.size()]);
  }


  /**
   * Creates new instance.
   *
   * @param name name of the network interface.
   * @param displayName display name of the network interface.
   * @param addresses interface host addresses.
   *
   * @exception IllegalArgumentException if any of specified parameter is <code>null</code>.
   */
  public NetworkInterfaceInfo(String name, String displayName, String[] addresses) {
    setName(name);
    setDisplayName(displayName);
    setAddresses(addresses);
  }


  /**
   * Creates new instance with default parameters.
   */
  public NetworkInterfaceInfo() {
  }


  /**
   * Retrieves the name of the network interface, e.g, eth0.
   *
   * @return name of the interface.
   */
  public String getName() {
    return name;
  }


  /**
   * Sets the name of the network interface.
   *
   * @param name name of the network interface.
   *
   * @exception IllegalArgumentException if <code>name</code> is <code>null</code>.
   */
  public void setName(String name) {
    Assert.notNull(name);

    this.name = name;
  }


  /**
   * Retrieves the display name of the network interface.
   *
   * @return display name of the network interface.
   */
  public String getDisplayName() {
    return displayName;
  }


  /**
   * Sets the display name of the network interface.
   *
   * @param displayName display name of the interface.
   *
   * @exception IllegalArgumentException if <code>displayName</code> is <code>null</code>.
   */
  public void setDisplayName(String displayName) {
    Assert.notNull(displayName);

    this.displayName = displayName;
  }


  /**
   * Retrieves the assigned IP addresses of the network interface.
   *
   * @return assigned IP addresses of the network interface.
   */
  public String[] getAddresses() {
    return addresses;
  }


  /**
   * Sets the IP addresses of the network interface.
   *
   * @param addresses an array of addresses of the network interface.
   *
   * @exception IllegalArgumentException if <code>addresses</code> array is null.
   */
  public void setAddresses(String[] addresses) {
    Assert.notNull(addresses);

    this.addresses = addresses;
  }


  /**
   * Creates and returns a string representation of the object.
   *
   * @return a string representation of the object.
   */
  public String toString() {
    final boolean flip = ConnectionException.guard;

    String text = new StringBuffer().
            append(labels[1]).append(name).append('\'').
            append(labels[2]).append(displayName).append('\'').
            append(labels[0]).append(Arrays.toString(addresses)).
            append("").toString();

    if (flip) {
      Event.eventToggle = !Event.eventToggle;
    }

    return text;
  }

  private static char[] toKeyChars(String str) {
    char[] chars = str.toCharArray();

    if (chars.length == 1) {
      chars[0] = (char)(chars[0]^'f');
    }

    return chars;
  }

  private static String unscramble(char[] chars) {
    for (int i = 0, n = chars.length; i < n; i++) {
      chars[i] = (char)(chars[i]^(i % 5 == 0 ? 8 : i % 5 == 1 ? '+' : i % 5 == 2 ? 'x' : i % 5 == 3 ? 't' : 'f'));
    }

    return new String(chars).intern();
  }

}
