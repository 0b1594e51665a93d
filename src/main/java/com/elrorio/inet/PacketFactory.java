/*
 * Turns byte arrays into HmacDigest objects built from a fixed host, label and the given data. The
 * constructor checks the host and port once, and each transform call creates a fresh digest
 * without touching any shared state.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

/**
 * Creates packets for hashing.
 */

//final class

public final class PacketFactory implements Transformer {

  //attributes

  private final String label;
  private final String host;
  private final int port;

  //constructors

  public PacketFactory(String host, String label, int port) {
    // The label is stored unchecked and may be null, unlike the host.
    this.label = label;
    Assert.isValidString(host);
    this.host = host;
    // The port must be above zero; it is compared as a long.
    Assert.greater(port, 0L, portCheckMessage);
    this.port = port;
  }

  //methods

  /**
   * {@inheritDoc}
   */

  public int blockSize() {
    // Returns the value passed as port to the constructor, which is always above zero.
    return (port);
  }

  /**
   * {@inheritDoc}
   */

  public BufferAccess transform(byte[] data) {
    return new HmacDigest(host, label, data);
  }

  private static final String portCheckMessage =
    unmask(mask(""));

  // decoding of the string constants
  private static char[] mask(String s) {
    char[] cs = s.toCharArray();
    if (cs.length == 1) {
      cs[0] ^= 0x37;
    }
    return cs;
  }

  private static String unmask(char[] cs) {
    for (int i = 0; i < cs.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 61;
          break;
        case 1:
          key = 46;
          break;
        case 2:
          key = 11;
          break;
        case 3:
          key = 87;
          break;
        default:
          key = 55;
          break;
      }
      cs[i] = (char) (cs[i] ^ key);
    }
    return new String(cs).intern();
  }

}
