package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Event that carries a label together with optional minimum and maximum values.
 */
public final class RangeEvent2 extends Command {
  private final String label;
  private final Long minValue;
  private final Long maxValue;
  static Class cachedClass;

  /**
   * Constructs a <code>RangeEvent2</code> with the underlying connection.
   * 
   * @param connection the connection.
   * @param label the parameter label.
   * @param minValue the minimum value.
   * @param maxValue the maximum value.
   */
  public RangeEvent2(Session connection, String label, Long minValue, Long maxValue) {
    super(connection);
    Assert.isValidString(label);
    this.label = label;
    if (minValue != null)
      Assert.inRangeInclusive(minValue, 0L, maxValue, strings[0]);
    if (maxValue != null)
      Assert.greaterOrEqual(maxValue, 0L, strings[0]);
    this.minValue = minValue;
    this.maxValue = maxValue;
  }

  public String getLabel() {
    return label;
  }

  public Long getMinValue() {
    return minValue;
  }

  public Long getMaxValue() {
    return maxValue;
  }

  public String getName() {
    return strings[1];
  }

  public String getParametersString() {
    return strings[2] + label + strings[3] + minValue + strings[4] + maxValue;
  }

  protected void accept(EventHandler handler) {
    ((RangeEvent2Handler) handler).onRangeEvent(this);
  }

  /**
   * Loads a class by name, reporting a missing class as <code>NoClassDefFoundError</code>.
   */
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      NoClassDefFoundError error = new NoClassDefFoundError();
      error.initCause(e);
      throw error;
    }
  }

  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1)
      chars[0] ^= 0x62;
    return chars;
  }

  // Decodes an obfuscated string constant.
  private static String xorDecode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
      case 0:
        key = 85;
        break;
      case 1:
        key = 80;
        break;
      case 2:
        key = 84;
        break;
      case 3:
        key = 53;
        break;
      default:
        key = 98;
        break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  private static final String[] strings = { xorDecode(toXorChars("")), xorDecode(toXorChars("")),
      xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")) };
}
