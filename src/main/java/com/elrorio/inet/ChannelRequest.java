/*
 * Represents a channel request message, number 98, made of a recipient channel, a request type
 * name, a reply flag and trailing request-specific bytes. readFrom parses the fields in the order
 * writeTo writes them after the superclass part. Both convert the type name with the charset named
 * by labels[0], so the two stay symmetric. accept either passes the message to a
 * ChannelMessageHandler keyed by recipientChannel or hands it to a general visitor.
 */
package com.elrorio.inet;

import com.elrorio.inet.io.ByteStreamReader;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ChannelRequest
  extends AbstractMessage
  implements ChannelMessageVisitor, ChannelRecipient
{
  public static final int CHANNEL_REQUEST_MESSAGE = 98;

  private final long recipientChannel;
  private final String requestType;
  private final boolean replyRequested;
  /**
   * Bytes after the reply flag, stored as given, so getData returns the same array the caller
   * passed or readFrom filled.
   */
  private final byte[] data;

  private static final String[] labels = new String[] {
  decodeString(decodeChars("")),
  decodeString(decodeChars("")),
  decodeString(decodeChars("")),
  decodeString(decodeChars("")),
  decodeString(decodeChars("")),
};

  /**
   * Reads no part of what super.writeTo emits, so the caller must have consumed that already; the
   * data length comes from in.available(), so the whole remainder must be readable at once, as
   * with an in-memory stream.
   */
  public static ChannelRequest readFrom(InputStream in) throws IOException {
    Assert.notNull(in);
    long recipientChannel = UnsignedInt.readUnsignedInt(in);
    String requestType =
      new String(ByteBlock.readBytes(in), labels[0]);
    boolean replyRequested = BooleanValue.readValue(in);
    byte[] data = new byte[in.available()];
    ByteStreamReader.readFully(data, in);
    return new ChannelRequest(
      recipientChannel,
      requestType,
      replyRequested,
      data);
  }

  public ChannelRequest(
    long recipientChannel,
    String requestType,
    boolean replyRequested,
    byte[] data)
  {
    super(CHANNEL_REQUEST_MESSAGE);
    this.recipientChannel = recipientChannel;
    this.requestType = requestType;
    this.replyRequested = replyRequested;
    this.data = data;
  }

  /**
   * Uses an empty data array, so writeTo emits nothing after the reply flag.
   */
  public ChannelRequest(
    long recipientChannel,
    String requestType,
    boolean wantReply)
  {
    this(recipientChannel, requestType, wantReply, new byte[] {});
  }

  /**
   * Field order must match readFrom; data is written without a length prefix, which is why
   * readFrom treats everything left as data.
   */
  public void writeTo(OutputStream out) throws IOException {
    super.writeTo(out);
    UnsignedInt.writeUnsignedInt(recipientChannel, out);
    ByteBlock.writeBytes(requestType.getBytes(labels[0]), out);
    BooleanValue.writeValue(replyRequested, out);
    out.write(data);
  }

  public long getRecipientChannel() {
    return recipientChannel;
  }

  public String getRequestType() {
    return requestType;
  }

  public boolean wantReply() {
    return replyRequested;
  }

  public byte[] getData() {
    return data;
  }

  /**
   * Lets a channel-level handler route the request by its recipient channel number.
   */
  public void accept(ChannelMessageHandler h) {
    Assert.notNull(h);
    h.dispatchTo(recipientChannel, this);
  }

  public void accept(MessageVisitor2 v) {
    Assert.notNull(v);
    v.visit(this);
  }

  /**
   * Describes the channel, type and reply flag on one line; the data bytes are left out.
   */
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append(labels[2]);
    buffer.append(labels[4] + recipientChannel);
    buffer.append(labels[1] + requestType);
    buffer.append(labels[3] + replyRequested);
    return buffer.toString();
  }

  private static char[] decodeChars(String encoded) {
    char[] chars = encoded.toCharArray();
    if (chars.length == 1) chars[0] ^= 18;
    return chars;
  }

  /**
   * XORs each character with one of five values picked by its index modulo 5, in place, and
   * interns the result.
   */
  private static String decodeString(char[] data) {
    for (int i = 0, l = data.length; i < l; i++) {
      char c = data[i];
      switch (i % 5) {
        case 0:
          c ^= 12;
          break;
        case 1:
          c ^= 14;
          break;
        case 2:
          c ^= 122;
          break;
        case 3:
          c ^= 45;
          break;
        default:
          c ^= 18;
          break;
      }
      data[i] = c;
    }
    return new String(data).intern();
  }
}
