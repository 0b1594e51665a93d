package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A subclass of <code>java.io.OutputStream</code> that writes each block of data to a channel as a
 * <code>ChannelData2</code> message.
 */
public final class ChannelOutputStream extends OutputStream {
  private volatile long sequenceNumber = 1;
  private final AbstractSession channel;

  /**
   * Creates a new ChannelOutputStream for use with the specified channel.
   * 
   * @param channel the channel to use.
   */
  protected ChannelOutputStream(AbstractSession channel) {
    this.channel = channel;
  }

  /**
   * @return the sequence number associated to the ChannelData2 sent by this stream.
   */
  public long getSequenceNumber() {
    return sequenceNumber;
  }

  /**
   * @param sequenceNumber the sequence number associated with ChannelData2 messages sent by this stream.
   */
  public void setSequenceNumber(long sequenceNumber) {
    this.sequenceNumber = sequenceNumber;
  }

  public void close() {
    // No action required with channel output stream.
  }

  public void write(int b) throws IOException {
    write(new byte[] { (byte) (b & 0xFF) });
  }

  /**
   * Transmits a packet to the remote host.
   * 
   * @param buf the data to be transmitted.
   * @throws IOException if an IO error occurs.
   */
  public synchronized void write(byte[] buf) throws IOException {
    Assert.notNull(buf);

    ChannelData2 message = new ChannelData2(channel.getWindowSize(), sequenceNumber, buf);
    channel.writeMessage(message);
  }

  public synchronized void write(byte[] buffer, int offset, int length) throws IOException {
    Assert.isValidArray(buffer, offset, length);

    byte[] buf = new byte[length];

    System.arraycopy(buffer, offset, buf, 0, buf.length);

    write(buf);
  }
}
