/*
 * An event holding a boolean flag and two byte payloads. Both payloads are decoded to text with
 * strings[4]. getParametersString joins the inherited id, the flag and both decoded texts with
 * fixed labels. accept passes the event to a FlaggedDataHandler. Unlike DataEvent2, the
 * constructor takes no id.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public final class FlaggedDataEvent extends Message3 {
  private final boolean flag;
  private final byte[] firstData;
  private final byte[] secondData;
  
  /**
   * Both arrays must be non-null and are kept by reference without copying; the flag needs no
   * check.
   */
  public FlaggedDataEvent(Session channel, boolean flag, byte[] firstData, byte[] secondData) {
    super(channel);
    this.flag = flag;
    Assert.notNull(firstData);
    this.firstData = firstData;
    Assert.notNull(secondData);
    this.secondData = secondData;
  }
  
  public boolean isFlag() {
    return flag;
  }
  
  public byte[] getFirstData() {
    return firstData;
  }
  
  public String getFirstString() {
    return StringTools.decode(firstData, strings[4]);
  }
  
  public byte[] getSecondData() {
    return secondData;
  }
  
  public String getSecondString() {
    return StringTools.decode(secondData, strings[4]);
  }
  
  public String getName() {
    return strings[5];
  }
  
  public String getParametersString() {
    // The order is strings[1], id, strings[0], flag, strings[2], first text, strings[3], second
    // text. The labels are not in index order, so any edit to the array must be checked against
    // this line.
    return String.valueOf(strings[1]) + id + strings[0] + flag + strings[2] + getFirstString() + strings[3] + getSecondString();
  }
  
  protected void accept(EventHandler handler) {
    ((FlaggedDataHandler)handler).handleFlaggedData(this);
  }

  private static char[] toChars(String encoded) {
    char[] tmp = encoded.toCharArray();
    if (tmp.length == 1)
      tmp[0] = (char)(tmp[0] ^ 0x10); 
    return tmp;
  }

  /**
   * Uses the same position-modulo-5 XOR as the sibling events, but with its own keys.
   */
  private static String decode(char[] tmp) {
    for (int i = 0, len = tmp.length; i < len; i++) {
      char ch = tmp[i];
      int m = i % 5;
      int x;
      switch (m) {
        case 0:
          x = 97;
          break;
        case 1:
          x = 104;
          break;
        case 2:
          x = 122;
          break;
        case 3:
          x = 69;
          break;
        default:
          x = 16;
          break;
      } 
      tmp[i] = (char)(ch ^ x);
    } 
    return (new String(tmp)).intern();
  }

  
  /**
   * Six entries are decoded at class load. Index 4 is the text decoding argument, index 5 is the
   * event name, and indexes 0 to 3 are the parameter labels.
   */
  private static final String[] strings = new String[] { 
      decode(toChars("")), 
      decode(toChars("")), 
      decode(toChars("")), 
      decode(toChars("")), 
      decode(toChars("")), 
      decode(toChars("")) };
}
