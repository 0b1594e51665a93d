/*
 * Carries a path packet together with a FlaggedMessage holding its flags. The static readFrom
 * reads an unsigned sequence number, then the path string, then the flags, and builds the packet
 * from them. writeTo emits the parent's data and then the flags, so the flags sit after the path
 * as readFrom expects. toString joins the parent's text, a fixed label and the flags.
 */
package com.elrorio.inet;

import com.elrorio.inet.message.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Path packet that also carries a set of flags.
 *
 *
 * @see PathMessage3
 */
public class FlaggedRecord extends PathMessage3
{

  /**
   * Reads in a fixed order: sequence, path, flags. A short or failing stream surfaces as the
   * IOException from whichever read fails.
   */
  public static Packet readFrom(InputStream in) throws IOException
  {
    long seq = UnsignedInt.readUnsignedInt(in);
    Packet fl = new FlaggedRecord(ByteBlock.readString(in), (FlaggedMessage) FlaggedMessage.readFrom3(in));
    fl.setSequence(seq);
    return fl;
  }

  public FlaggedRecord(String path, FlaggedMessage fa)
  {
    super(path);
    flags = fa;
    // The final field is assigned before the check, and a null flags object is rejected at
    // construction rather than when it is later written.
    Assert.notNull(fa);
  }

  public FlaggedMessage getFlags()
  {
    return flags;
  }

  public void writeTo(OutputStream out) throws IOException
  {
    super.writeTo(out);
    flags.writeTo(out);
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer(super.toString());
    sb.append(label).append(flags);
    return sb.toString();
  }

  private final FlaggedMessage flags;
  /**
   * Built once at class load by running toKeyChars and then decodeChars. It is the separator
   * between the parent's text and the flags in toString.
   */
  private static final String label = decodeChars(toKeyChars(""));

  /**
   * Only a one-character input is changed, by XOR with 114. Longer or empty arrays pass through
   * unchanged.
   */
  private static char[] toKeyChars(String s)
  {
    char key[] = s.toCharArray();
    if(key.length == 1)
      key[0] ^= 114;
    return key;
  }

  // Decodes an obfuscated string constant with a repeating five-character XOR key.
  private static String decodeChars(char chars[])
  {
    // Each char is XORed with a key picked by its index mod 5, so index 6 gives 6 % 5 = 1 and uses
    // 'g'. XOR is its own inverse, so applying the same key cycle again restores the input.
    int i = 0;
    for(int len = chars.length; i < len; i++)
    {
      char k;
      switch(i % 5)
      {
      case 0: // '\0'
        k = 'b';
        break;

      case 1: // '\001'
        k = 'g';
        break;

      case 2: // '\002'
        k = '\023';
        break;

      case 3: // '\003'
        k = 'B';
        break;

      default:
        k = 'r';
        break;
      }
      chars[i] ^= k;
    }

    return (new String(chars)).intern();
  }
}
