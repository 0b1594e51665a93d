/*
 * Message that pairs a sequence number with a non-null payload and dispatches itself to
 * MessageHandler.onMessage. getParametersString renders the id, the sequence, the payload length
 * and a hex dump whose size is capped by limitLength. Decoded labels separate these parts.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public final class SequencedDataCommand extends Message3 {
  /**
   * The value is stored as given. There is no range check, so a negative value is accepted.
   */
  private final long sequence;
  private final byte[] payload;

  public SequencedDataCommand(final Session connection, final long sequence, final byte[] payload) {
    super(connection);
    this.sequence = sequence;
    Assert.notNull(payload);
    // The array is stored without copying. Later changes made by the caller, or through
    // getPayload, show up in this message.
    this.payload = payload;
  }

  public long getSequence() {
    return sequence;
  }

  public byte[] getPayload() {
    return payload;
  }

  public String getName() {
    return labels[0];
  }

  public String getParametersString() {
    // The labels are used in the order 5, 2, 4, 3, 1. The hex dump covers bytes from 0 up to
    // limitLength(payload.length), while the length printed is always the full payload length.
    return new StringBuffer().append(labels[5]).append(id).append(labels[2]).append(sequence).append(labels[4]).append(
        payload.length).append(
        labels[3]).append(HexFormat.formatData(payload, 0, limitLength(payload.length))).append(
        labels[1]).toString();
  }

  /**
   * The handler is cast, so it must implement MessageHandler or a ClassCastException follows.
   */
  protected void accept(final EventHandler handler) {
    ((MessageHandler) handler).onMessage(this);
  }

  /**
   * Six decoded labels: index 0 is the message name and the rest are formatting pieces.
   */
  private static final String[] labels = {decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(
      toXorChars("")), decodeChars(toXorChars("")),
      decodeChars(toXorChars(""))};

  private static char[] toXorChars(final String string) {
    final char[] value = string.toCharArray();
    if (value.length == 1) {
      // Only a one-character string has its character XORed with 0x60.
      value[0] ^= 0x60;
    }
    return value;
  }

  private static String decodeChars(final char[] value) {
    for (int i = 0, length = value.length; i < length; i++) {
      int key;

      // The key repeats every five positions, so index 5 uses key 90 again.
      switch (i % 5) {
        case 0:
          key = 90;
          break;

        case 1:
          key = 11;
          break;

        case 2:
          key = 112;
          break;

        case 3:
          key = 116;
          break;

        default:
          key = 96;
          break;
      }

      value[i] ^= key;
    }
    return new String(value).intern();
  }
}
