package com.elrorio.util;

public final class Logger$Level implements Comparable {

  /**
   * Indicates the highest level of logging.
   */
  public static final Logger$Level FINE = new Logger$Level(unmaskString(unmaskChars("")), 1);

  /**
   * Indicates the level of important informational messages.
   */
  public static final Logger$Level INFO = new Logger$Level(unmaskString(unmaskChars("")), 2);

  /**
   * Indicates the level of ERROR messages.
   */
  public static final Logger$Level ERROR = new Logger$Level(unmaskString(unmaskChars("")), 3);

  /**
   * Indicates that no messages will be logged.
   */
  public static final Logger$Level OFF = new Logger$Level(unmaskString(unmaskChars("")), 4);

  private String name;

  private int value;

  protected Logger$Level(String name, int value) {
    Assert.notNull(name);

    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public int intValue() {
    return value;
  }

  public int hashCode() {
    return value;
  }

  /**
   * Returns the name of the level.
   */
  public String toString() {
    return name;
  }

  public int compareTo(Object obj) {
    Logger$Level level = (Logger$Level)obj;
    return value > level.value ? 1 : value < level.value ? -1 : 0;
  }

  private static char[] unmaskChars(String maskedString) {
    char[] result = maskedString.toCharArray();
    if (result.length == 1) {
      result[0] ^= 0x54;
    }
    return result;
  }

  private static String unmaskString(char[] maskedChars) {
    int l = maskedChars.length;
    for (int i = 0; i < l; i++) {
      maskedChars[i] ^= ((i % 5) == 0 ? 0x59 : ((i % 5) == 1 ? 0xe : ((i % 5) == 2 ? 0x16 : ((i % 5) == 3 ? 0x2f : 0x54))));
    }
    return new String(maskedChars).intern();
  }
}
