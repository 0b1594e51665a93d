package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * <p>A container for open session channels.</p>
 */
public class ConnectionPool implements HandlerFactory {

  public static final String label = decodeString(xorChars(""));

  /**
   * All channels open in this connection.
   */
  private final List channels = Collections.synchronizedList(new ArrayList());

  private static final String notFoundMessage = decodeString(xorChars(""));

  /**
   * Pass a channel open message to the channel it addresses.
   *
   * @param msg message describing how to open a new channel.
   * @return response message.
   */
  public AbstractMessage create(ChannelOpenPacket msg, SshConnectionHandler c) {
    AbstractMessage result;
    try {
      int id = readChannelId(msg);
      result = findChannel(id).signal(msg);
    } catch (Exception ec) {
      result = new ChannelOpenFailureMessage(msg.getSenderChannel(), 1L, "", "");
    }
    return result;
  }

  /**
   * Read the id of the request.
   */
  private int readChannelId(ChannelOpenPacket msg) throws IOException {
    ByteArrayInputStream in = new ByteArrayInputStream(msg.getData());
    // skip the leading string
    ByteBlock.readString(in);
    return (int) UnsignedInt.readUnsignedInt(in);
  }

  /**
   * Get the channel given by the id.
   */
  private ServerSession findChannel(int aChannelId) throws ChannelException {
    synchronized (this.channels) {
      for (Iterator i = this.channels.iterator(); i.hasNext(); ) {
        ServerSession c = (ServerSession) i.next();
        if (aChannelId == c.getPort()) {
          return c;
        }
      }
    }
    // not found
    throw new ChannelException(ConnectionPool.notFoundMessage + aChannelId);
  }

  /**
   * Get the channel given by the port, creating it if there is none.
   *
   * @return local channel for the given port.
   */
  public ServerSession getOrCreateChannel(InetAddress addr, int port, SshConnectionHandler c)
      throws IOException, ChannelException {

    ServerSession ch;
    try {
      ch = findChannel(port);
    } catch (ChannelException e) {
      ch = null;
    }
    if (ch == null) {
      ch = new ServerSession(addr, port, c);
      addChannel(ch);
    }
    return ch;
  }

  /**
   * Append a new channel.
   */
  private void addChannel(ServerSession aChannel) {
    // preconditions
    Assert.notNull(aChannel);
    this.channels.add(aChannel);
  }

  /**
   * Remove given channel.
   */
  public void removeChannel(ServerSession aChannel) {
    // preconditions
    Assert.notNull(aChannel);
    this.channels.remove(aChannel);
  }

  private static char[] xorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ 0x44);
    }
    return chars;
  }


  private static String decodeString(char[] chars) {
    for (int i = 0, l = chars.length; i < l; ++i) {
      switch (i % 5) {
        case 0:
          chars[i] = (char) (chars[i] ^ 15);
          break;
        case 1:
          chars[i] = (char) (chars[i] ^ 8);
          break;
        case 2:
          chars[i] = (char) (chars[i] ^ 23);
          break;
        case 3:
          chars[i] = (char) (chars[i] ^ 55);
          break;
        default:
          chars[i] = (char) (chars[i] ^ 68);
      }
    }
    return new String(chars).intern();
  }

}
