/*
 * Message3 that carries a chunk of bytes with its start and end offsets, an offset and a length,
 * and routes itself to a FileEventHandler3. The constructor checks offset, length and bytes but
 * leaves start and end unchecked, and getParametersString lists every field with a hex dump of the
 * bytes.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public final class RangeData
  extends Message3 {
  private final long start;
  private final long end;
  private final long offset;
  private final long length;
  private final byte[] bytes;

  public RangeData(Session con, long startOffset, long endOffset, long offset, long length, byte[] bytes) {
    super(con);

    this.start = startOffset;
    this.end = endOffset;

    // Offset 0 passes, but length must be strictly positive, so 0 is rejected; both checks report
    // the message strings[1].
    Assert.greaterOrEqual(offset, 0L, strings[1]);
    this.offset = offset;


    Assert.greater(length, 0L, strings[1]);
    this.length = length;


    Assert.notNull(bytes);
    this.bytes = bytes;
  }


  public long getStart() {
    return start;
  }


  public long getEnd() {
    return end;
  }


  public long getOffset() {
    return offset;
  }


  public long getLength() {
    return length;
  }


  public byte[] getBytes() {
    return bytes;
  }


  public String getName() {
    return strings[0];
  }


  public String getParametersString() {
    // Labels are used out of index order (4, 5, 3, 7, 2, 6), so any edit to the strings array must
    // keep these references aligned; the dump covers limitLength(bytes.length) bytes from index 0.
    return strings[4] + id + strings[5] + start + strings[3] + end + strings[7] + offset + strings[2] + length + strings[6] + new HexFormat().format(bytes, 0, limitLength(bytes.length));
  }

  protected void accept(EventHandler handler) {

    ((FileEventHandler3) handler).handleEvent(this);
  }

  private static char[] toXorChars(String s) {
    char[] ca = s.toCharArray();
    if (ca.length == 1)

      ca[0] ^= 89;
    return ca;
  }

  // Restores a string constant masked with a repeating XOR key.
  private static String xorDecode(char ca[]) {
    for (int i = 0, $length = ca.length; i < $length; i++) {
      char c = ca[i];
      int mask = 0;
      switch (i % 5) {
        case 0:

          mask = 89;
          break;

        case 1:

          mask = 8;
          break;

        case 2:

          mask = 16;
          break;

        case 3:

          mask = 69;
          break;

        default:

          mask = 89;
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
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
      };
  }

}
