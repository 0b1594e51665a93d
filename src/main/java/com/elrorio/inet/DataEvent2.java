/*
 * An event carrying a byte payload tagged with an id. Text is turned into bytes with
 * StringTools.encode using strings[0], and getDataString turns the bytes back with
 * StringTools.decode using the same entry, so both directions agree. accept dispatches the event
 * to an EventListener2.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class DataEvent2 extends Message2 {
  /**
   * The array is kept by reference, not copied, and getData returns that same array, so a caller's
   * later changes show through.
   */
  private final byte[] data;
  
  public DataEvent2(Session channel, long id, byte[] data) {
    super(channel, id);
    Assert.notNull(data);
    this.data = data;
  }
  
  /**
   * Takes a fresh id from nextId for this channel and then encodes the text. The delegated
   * constructor asserts that the encoded bytes are non-null.
   */
  public DataEvent2(Session channel, String text) {
    this(channel, nextId(channel), StringTools.encode(text, strings[0]));
  }
  
  public byte[] getData() {
    return data;
  }
  
  public String getDataString() {
    return StringTools.decode(data, strings[0]);
  }
  
  public String getName() {
    return strings[1];
  }
  
  /**
   * Builds the text from strings[3], then the id, then strings[2], then the decoded payload, so
   * each call decodes the bytes again.
   */
  public String getParametersString() {
    return String.valueOf(strings[3]) + id + strings[2] + getDataString();
  }
  
  protected void accept(EventHandler handler) {
    ((EventListener2)handler).handleEvent(this);
  }

  private static char[] toChars(String encoded) {
    char[] tmp = encoded.toCharArray();
    if (tmp.length == 1)
      tmp[0] = (char)(tmp[0] ^ 0x5b); 
    return tmp;
  }

  /**
   * Uses the same position-based XOR as the other event classes, with its own five keys, so
   * strings must be decoded with this class's method.
   */
  private static String decode(char[] tmp) {
    for (int i = 0, len = tmp.length; i < len; i++) {
      char ch = tmp[i];
      int m = i % 5;
      int x;
      switch (m) {
        case 0:
          x = 64;
          break;
        case 1:
          x = 99;
          break;
        case 2:
          x = 50;
          break;
        case 3:
          x = 102;
          break;
        default:
          x = 91;
          break;
      } 
      tmp[i] = (char)(ch ^ x);
    } 
    return (new String(tmp)).intern();
  }
  
  /**
   * Each entry is decoded once at class load. The entries are used by position: 0 for encoding, 1
   * for the name, and 2 and 3 for the parameter text.
   */
  private static final String[] strings = new String[] { 
      decode(toChars("")), 
      decode(toChars("")), 
      decode(toChars("")), 
      decode(toChars("")) };
}
