/*
 * Represents a message that carries a data byte array, a bit set of flags and a FileAttributes
 * target, and is delivered through accept to a FlaggedMessageHandler. Data can be supplied as raw
 * bytes or as text. Text is encoded with StringTools using STRINGS[0] and decoded back by getText
 * with the same argument. The is* methods read the flags. Signed and timestamped also require the
 * encrypted bit, and appendable also requires the writable bit.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class FlaggedMessage2 extends Message2 {

  /**
   * Bit masks for the flags field, which occupy bits 0 to 5 and can be combined with |. For
   * example, FLAG_READABLE | FLAG_ENCRYPTED is 1 + 8 = 9.
   */
  public static final int FLAG_READABLE = 1 << 0;
  public static final int FLAG_WRITABLE = 1 << 1;
  public static final int FLAG_APPENDABLE = 1 << 2;

  public static final int FLAG_ENCRYPTED = 1 << 3;
  public static final int FLAG_SIGNED = 1 << 4;
  public static final int FLAG_TIMESTAMPED = 1 << 5;

  private final byte[] data;
  private final int flags;
  private final FileAttributes target;
  private static final String[] STRINGS = {unmask(""), unmask(""), unmask(""),
    unmask(""), unmask(""), unmask("")};

  public FlaggedMessage2(Session session, long timestamp, byte[] pData, int pFlags, FileAttributes pTarget) {
    super(session, timestamp);
    Assert.notNull(pData);
    data = pData;
    flags = pFlags;
    Assert.notNull(pTarget);
    target = pTarget;
  }

  public FlaggedMessage2(Session session, String pText, int pFlags, FileAttributes pTarget) {
    // The text is encoded to bytes first. nextId(session) is passed in the timestamp position of
    // the primary constructor.
    this(session, nextId(session), StringTools.encode(pText, STRINGS[0]), pFlags, pTarget);
  }

  public byte[] getData() {
    return data;
  }

  public String getText() {
    return StringTools.decode(data, STRINGS[0]);
  }

  public int getFlags() {
    return flags;
  }

  public FileAttributes getTarget() {
    return target;
  }

  public boolean isEncrypted() {
    return (flags & FLAG_ENCRYPTED) != 0;
  }

  public boolean isSigned() {
    // True only when both the encrypted bit and the signed bit are set. Flags 24 (0b11000) give
    // true, while flags 16 (0b10000) alone give false.
    return isEncrypted() && (flags & FLAG_SIGNED) != 0;
  }

  public boolean isTimestamped() {
    return isEncrypted() && (flags & FLAG_TIMESTAMPED) != 0;
  }

  public boolean isReadable() {
    return (flags & FLAG_READABLE) != 0;
  }

  public boolean isWritable() {
    return (flags & FLAG_WRITABLE) != 0;
  }

  public boolean isAppendable() {
    // Needs both bits: flags 6 (writable plus appendable) give true, while flags 4 alone give
    // false.
    return isWritable() && (flags & FLAG_APPENDABLE) != 0;
  }

  public String getName() {
    return STRINGS[5];
  }

  /**
   * Flags are printed in binary, so flags 9 appear as 1001. The target is printed through string
   * conversion, which uses its toString.
   */
  public String getParametersString() {
    return STRINGS[1]
      + id
      + STRINGS[4]
      + getText()
      + STRINGS[3]
      + Integer.toBinaryString(flags)
      + STRINGS[2]
      + target + ""
      ;
  }

  /**
   * Double dispatch: the handler must be a FlaggedMessageHandler, otherwise the cast throws
   * ClassCastException.
   */
  protected void accept(EventHandler pH) {
    ((FlaggedMessageHandler)pH).handle(this);
  }

  /**
   * Same scheme as the other unmask helpers, but with this file's masks. A one-character string
   * ends up XORed with 0x73 ^ 0x43 = 0x30.
   */
  private static String unmask(String s) {
    char[] toXorChars = s.toCharArray();
    if (toXorChars.length == 1) {
      toXorChars[0] ^= 0x73;
    }
    int length = toXorChars.length;
    for (int i = 0; length > i; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 0x43;
          break;
        case 1:
          mask = 0x67;
          break;
        case 2:
          mask = 0x5e;
          break;
        case 3:
          mask = 0x03;
          break;
        default:
          mask = 0x73;
      }
      toXorChars[i] ^= mask;
    }
    s = new String(toXorChars);
    return s.intern();
  }

}
