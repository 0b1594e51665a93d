/*
 * Counts events against a fixed non-negative ceiling. Callers increment the counter, ask
 * isExceeded, and reset it to start counting again.
 */
package com.elrorio.util;

/**
 * Limit class
 */
public class Limit {
  private final long value;
  private long counter;

  private static final String message = unmaskString(unmaskChars(""));

  public Limit(long value) {
    super();

    // A negative ceiling is rejected here, so value is always at least zero.
    Assert.greaterOrEqual(value, 0L, message);
    this.value = value;
  }

  public long getValue() {
    return value;
  }

  public long getCounter() {
    return counter;
  }

  public void increment() {
    counter++;
  }

  public void reset() {
    counter = 0;
  }

  public boolean isExceeded() {
    // True once the counter reaches the ceiling: with value 3, after three increments; with value
    // 0, right away.
    return value <= counter;
  }

  private static char[] unmaskChars(String maskedString) {
    char[] result = maskedString.toCharArray();
    if (result.length == 1) {
      result[0] ^= 0x5d;
    }
    return result;
  }

  private static String unmaskString(char[] maskedChars) {
    int l = maskedChars.length;
    for (int i = 0; i < l; i++) {
      maskedChars[i] ^= ((i % 5) == 0 ? 0x30 : ((i % 5) == 1 ? 0x10 : ((i % 5) == 2 ? 0x38 : ((i % 5) == 3 ? 0x72 : 0x5d))));
    }
    return new String(maskedChars).intern();
  }
}
