/*
 * Holds an immutable message with a timestamp, a payload byte array and an urgent flag, on top of
 * the session handling in Message3. The payload is stored and returned as the caller's own array.
 * getPayloadText decodes it through StringTools.decode with STRINGS[1] as the second argument.
 * getParametersString joins the id, the timestamp, the decoded text and the flag, separated by
 * labels from the same table.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public abstract class AbstractPayloadMessage extends Message3 {

  private final long timestamp;
  private final byte[] payload;
  private final boolean urgent;
  /**
   * Each entry is built once at class load through unmask. Index 0 serves getName, index 1 serves
   * decoding, and indexes 2 to 5 are the labels in getParametersString.
   */
  private static final String[] STRINGS = {unmask(""),
    unmask(""), unmask(""), unmask(""), unmask(""),
    unmask("")};

  protected AbstractPayloadMessage(Session session, long timestamp, byte[] pPayload, boolean urgent) {
    super(session);
    this.timestamp = timestamp;
    // The payload is checked with Assert.notNull before it is stored, because getPayloadText and
    // getParametersString decode it without a null check of their own.
    Assert.notNull(pPayload);
    payload = pPayload;
    this.urgent = urgent;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public byte[] getPayload() {
    return payload;
  }

  public String getPayloadText() {
    return StringTools.decode(payload, STRINGS[1]);
  }

  public boolean isUrgent() {
    return urgent;
  }

  public String getName() {
    return STRINGS[0];
  }

  /**
   * The payload is decoded again on every call through getPayloadText. The id field is inherited,
   * since it is not declared in this class.
   */
  public String getParametersString() {
    return STRINGS[5]
      + id
      + STRINGS[4]
      + timestamp
      + STRINGS[3]
      + getPayloadText()
      + STRINGS[2]
      + urgent
      ;
  }

  /**
   * XORs each character i with one of five masks chosen by i % 5. A one-character string also gets
   * the extra 0x50 first, so its single character is XORed with 0x50 ^ 0x17 = 0x47 in total. The
   * result is interned, so equal results share one String instance.
   */
  private static String unmask(String s) {
    char[] toXorChars = s.toCharArray();
    if (toXorChars.length == 1) {
      toXorChars[0] ^= 0x50;
    }
    int length = toXorChars.length;
    for (int i = 0; length > i; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 0x17;
          break;
        case 1:
          mask = 0x63;
          break;
        case 2:
          mask = 0x1a;
          break;
        case 3:
          mask = 0x4c;
          break;
        default:
          mask = 0x50;
      }
      toXorChars[i] ^= mask;
    }
    s = new String(toXorChars);
    return s.intern();
  }

}
