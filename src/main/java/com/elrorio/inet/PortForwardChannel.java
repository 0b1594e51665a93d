package com.elrorio.inet;

import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * This class handles port forward channels.
 * <p>
 * To open a channel, use the open method and provide the connection
 * parameters for the local and remote sockets to forward.
 */
public class PortForwardChannel
  extends AbstractSession
{

  /** Holds the local connection parameters. */
  private final ConnectionParameters localParams;

  /** Holds the remote connection parameters. */
  private final ConnectionParameters remoteParams;

  /**
   * Opens a channel for port forwarding.
   *
   * @param provisional Provisional channel id.
   * @param sequenceNumber Transaction number.
   * @param localParams Local connection parameters.
   * @param remoteParams Remote connection parameters.
   * @param connectionHandler Connection handler.
   *
   * @return The port forwarding channel.
   *
   * @throws IOException
   * @throws ChannelException
   */
  public static PortForwardChannel open(final long provisional,
                                        final long sequenceNumber,
                                        final ConnectionParameters localParams,
                                        final ConnectionParameters remoteParams,
                                        final SshConnectionHandler connectionHandler)
    throws IOException, ChannelException
  {
    Assert.notNull(localParams);
    Assert.notNull(remoteParams);
    Assert.notNull(connectionHandler);

    final ChannelOpenInfo channelInfo =
      openChannel(encodedStrings[0], provisional, sequenceNumber, localParams, remoteParams, connectionHandler);
    return new PortForwardChannel(channelInfo, localParams, remoteParams,
                           connectionHandler);
  }

  /**
   * Factory method to create a <code>PortForwardChannel</code> from a newly
   * received <code>ChannelOpenPacket</code>.
   *
   * @param localId The local id for the channel.
   * @param packetSequenceNumber The packet sequence number.
   * @param packet The packet to accept.
   * @param connectionHandler Connection handler.
   * @return The channel.
   */
  public static PortForwardChannel accept(final long localId,
                                          final long packetSequenceNumber,
                                          final ChannelOpenPacket packet,
                                          final SshConnectionHandler connectionHandler)
    throws IOException
  {
    Assert.notNull(packet);
    Assert.notNull(connectionHandler);

    final long sequenceNumber = connectionHandler.getSequenceNumber();
    final ChannelOpenInfo channelInfo =
      new ChannelOpenInfo(encodedStrings[2], sequenceNumber, localId, packetSequenceNumber,
                          packet.getSenderChannel(), packet.getInitialWindowSize(),
                          packet.getMaxPacketSize());
    final ByteArrayInputStream packetStream =
      new ByteArrayInputStream(packet.getData());
    final ConnectionParameters localConnection = new ConnectionParameters(
      new String(ByteBlock.readPrefixedBytes(packetStream),
                 encodedStrings[1]), UnsignedInt.readInt(packetStream));
    final ConnectionParameters remoteConnection = new ConnectionParameters(
      new String(ByteBlock.readPrefixedBytes(packetStream),
                 encodedStrings[1]), UnsignedInt.readInt(packetStream));
    return new PortForwardChannel(channelInfo, localConnection, remoteConnection,
                           connectionHandler);
  }

  /**
   * Sends a channel open request of the specified type and parameters.
   *
   * @param type The type of channel to open.
   * @param provisional Provisional channel Id.
   * @param sequenceNumber The sequence number to transact with.
   * @param localParams The local connection parameters.
   * @param remoteParams The remote connection parameters.
   * @param connectionHandler Connection handler.
   *
   * @return The information of the opened channel.
   *
   * @throws IOException
   * @throws ChannelException
   */
  protected static ChannelOpenInfo openChannel(final String type,
                                               final long provisional,
                                               final long sequenceNumber,
                                               final ConnectionParameters localParams,
                                               final ConnectionParameters remoteParams,
                                               final SshConnectionHandler connectionHandler)
    throws IOException, ChannelException
  {
    final long seqNumber = connectionHandler.getSequenceNumber();
    final byte[] data = encodeParameters(localParams, remoteParams);

    final ChannelOpenPacket openPacket =
      new ChannelOpenPacket(type, seqNumber, provisional, sequenceNumber, data);
    final ChannelOpenConfirmation confirmPacket =
      connectionHandler.sendRequest(openPacket);

    return new ChannelOpenInfo(type, seqNumber, provisional, sequenceNumber,
                              confirmPacket.getSenderChannel(),
                              confirmPacket.getInitialWindowSize(),
                              confirmPacket.getMaxPacketSize());
  }

  protected static byte[] encodeParameters(final ConnectionParameters local,
                                           final ConnectionParameters remote)
    throws IOException
  {
    final ByteArrayOutputStream output = new ByteArrayOutputStream();

    ByteBlock.writePrefixedBytes(local.getHost().getBytes(encodedStrings[1]), output);
    UnsignedInt.writeUnsignedInt(local.getPort(), output);
    ByteBlock.writePrefixedBytes(remote.getHost().getBytes(encodedStrings[1]), output);
    UnsignedInt.writeUnsignedInt(remote.getPort(), output);
    return output.toByteArray();
  }

  /**
   * Creates a new forwarding channel.
   *
   * @param channelInfo Channel info
   * @param localParams The local connection parameters.
   * @param remoteParams The remote connection parameters.
   * @param connectionHandler Connection handler.
   */
  protected PortForwardChannel(final ChannelOpenInfo channelInfo,
                               final ConnectionParameters localParams,
                               final ConnectionParameters remoteParams,
                               final SshConnectionHandler connectionHandler)
  {
    super(channelInfo, connectionHandler);
    this.localParams = localParams;
    this.remoteParams = remoteParams;
  }

  /**
   * Gets the host of the local connection parameters.
   *
   * @return The host name.
   */
  public String getLocalHost()
  {
    return localParams.getHost();
  }

  /**
   * Gets the port of the local connection parameters.
   *
   * @return The port number.
   */
  public int getLocalPort()
  {
    return localParams.getPort();
  }

  /**
   * Gets the host of the remote connection parameters.
   *
   * @return The host name.
   */
  public String getRemoteHost()
  {
    return remoteParams.getHost();
  }

  /**
   * Gets the port of the remote connection parameters.
   *
   * @return The port number.
   */
  public int getRemotePort()
  {
    return remoteParams.getPort();
  }

  private static String decodeString(char[] chars) {
        for (int i=0, n=chars.length; i<n; i++) {
            char c = chars[i];
            switch(i%5) {
                case 0: c ^= 109; break;
                case 1: c ^= 56; break;
                case 2: c ^= 65; break;
                case 3: c ^= 33; break;
                default: c ^= 93; break;
            }
            chars[i] = c;
        }
        return new String(chars).intern();
    }

    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 93);
        } 
        return chars;
    }

    private static final String[] encodedStrings={
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))};
}
