/*
 * Stores a file information record whose name and ConfigFlags attributes are written to a stream
 * and read back from one. The static readFrom reads the name with the encoded-string reader and
 * then the flags. write emits them in that same order, so the two methods must change together.
 * fromSource builds the same record from a Request2. Three class-level strings serve as the
 * encoding argument and as the toString labels.
 */
package com.elrorio.inet;

import com.elrorio.inet.filesystem.Request2;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File information record whose name and attributes are written to and read from a stream.
 *
 */
public class LabeledRecord extends FileInfo2 {

  /**
   * Built at class load by decodeChars and then decrypt. Element 0 is the argument given to both
   * readEncodedString and writeEncodedString, so reads and writes stay symmetric. Elements 2 and 1
   * are the labels that come before the name and the attributes in toString.
   */
  private static final String strings[] = {
    decrypt(decodeChars("")),
    decrypt(decodeChars("")),
    decrypt(decodeChars(""))
  };

  public static FileInfo2 readFrom(InputStream in) throws IOException
  {
    Assert.notNull(in);

    String name = ByteBlock.readEncodedString(in, strings[0]);
    FileInfo2 fi = new LabeledRecord(name, (ConfigFlags)
                                      ConfigFlags.readFrom2(in));
    return fi;
  }

  /**
   * The name and the flags both come from the request, with the flags converted through
   * ConfigFlags.fromLegacy.
   */
  public static FileInfo2 fromSource(Request2 request)
  {
    return new LabeledRecord(request.getName(), (ConfigFlags) ConfigFlags.fromLegacy(request));
  }

  public LabeledRecord(String name, ConfigFlags att)
  {
    // The same name is passed as both of FileInfo2's first two arguments.
    super(name, name, att);
  }

  public void write(OutputStream out) throws IOException
  {
    Assert.notNull(out);

    ByteBlock.writeEncodedString(name, strings[0], out);
    attrs.writeTo(out);
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append(strings[2]).append(name);
    sb.append(strings[1]).append(attrs);
    return (sb.toString());
  }

  /**
   * Only a one-character input is changed, by XOR with 82. All other arrays are returned as they
   * are.
   */
  private static char[] decodeChars(String s)
  {
    char a[] = s.toCharArray();
    if(a.length == 1)
      a[0] ^= 82;
    return a;
  }

  // Decodes an obfuscated string constant with a repeating five-character XOR key.
  private static String decrypt(char a[])
  {
    // Cycles a five-key XOR by index, so index 3 uses '4' and index 5 wraps back to 'I'. The
    // result is interned.
    int b = 0;
    for(int i = a.length; b < i; b++)
    {
      char c;
      switch(b % 5)
      {
      case 0: // '\0'
        c = 'I';
        break;

      case 1: // '\001'
        c = '\004';
        break;

      case 2: // '\002'
        c = '\f';
        break;

      case 3: // '\003'
        c = '4';
        break;

      default:
        c = 'R';
        break;
      }
      a[b] ^= c;
    }

    return (new String(a)).intern();
  }
}
