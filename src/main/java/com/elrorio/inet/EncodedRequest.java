/*
 * Request that holds text in encoded byte form together with FileAttributes, tied to a Session and
 * a message id. The String constructor encodes with strings[0] and draws the id from nextId(con);
 * getDecodedText reverses this with the same argument, and accept routes the request to an
 * AccountEditorDialog handler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class EncodedRequest
  extends Message2 {
  private final byte[] encodedData;
  private final FileAttributes payload;

  /**
   * The byte array and the attributes must both be non-null, and the array is kept by reference.
   */
  public EncodedRequest(Session con, long id, byte[] encodedData, FileAttributes payload) {
    super(con, id);
    Assert.notNull(encodedData);
    this.encodedData = encodedData;
    Assert.notNull(payload);
    this.payload = payload;
  }


  public EncodedRequest(Session con, String text, FileAttributes payload) {
    this(con, nextId(con), StringTools.encode(text, strings[0]), payload);
  }


  public byte[] getEncodedData() {
    return encodedData;
  }


  /**
   * Decodes on every call instead of caching the text.
   */
  public String getDecodedText() {
    return StringTools.decode(encodedData, strings[0]);
  }


  public FileAttributes getPayload() {
    return payload;
  }


  public String getName() {
    return strings[1];
  }


  public String getParametersString() {
    return strings[3] + id + strings[4] + getDecodedText() + strings[2] + payload + "";
  }

  protected void accept(EventHandler handler) {

    ((AccountEditorDialog) handler).handle(this);
  }

  private static char[] toXorChars(String s) {
    char[] ca = s.toCharArray();
    if (ca.length == 1)

      ca[0] ^= 101;
    return ca;
  }

  // Restores a string constant masked with a repeating XOR key.
  private static String xorDecode(char ca[]) {
    // Key index is i % 5, giving 45, 57, 23, 90, 101.
    for (int i = 0, $length = ca.length; i < $length; i++) {
      char c = ca[i];
      int mask = 0;
      switch (i % 5) {
        case 0:

          mask = 45;
          break;

        case 1:

          mask = 57;
          break;

        case 2:

          mask = 23;
          break;

        case 3:

          mask = 90;
          break;

        default:

          mask = 101;
          break;
      }
      ca[i] = (char) (c ^ mask);
    }

    return new String(ca).intern();
  }


  private static final String[] strings;

  static {
    strings =
      new String[]{
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
      };
  }

}
