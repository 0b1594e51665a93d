package com.elrorio.util;

/**
 * Range class.
 */
public class Range implements Comparable {
  protected Comparable lowerBound;
  protected Comparable upperBound;

  private static final String[] messages = {unmaskString(unmaskChars("")),
          unmaskString(unmaskChars("")),
          unmaskString(unmaskChars(""))};

  /**
   * Creates a new <CODE>Range</CODE> instance.
   */
  public Range(Comparable lowerBound, Comparable upperBound) {
    super();

    Assert.notNull(lowerBound);
    Assert.notNull(upperBound);
    Assert.isTrue(lowerBound.getClass() == upperBound.getClass(), messages[2]);
    Assert.isTrue(lowerBound.compareTo(upperBound) <= 0, messages[1]);

    this.lowerBound = lowerBound;
    this.upperBound = upperBound;
  }

  /**
   * @return the lower bound of this <CODE>Range</CODE>
   */
  public Comparable getLowerBound() {
    return lowerBound;
  }

  /**
   * @return the upper bound of this <CODE>Range</CODE>
   */
  public Comparable getUpperBound() {
    return upperBound;
  }

  /**
   * Returns <CODE>true</CODE> when the specified <CODE>Comparable</CODE>
   * instance lies within the <CODE>Range</CODE>
   */
  public boolean includes(Comparable value) {
    return lowerBound.compareTo(value) <= 0 && upperBound.compareTo(value) >= 0;
  }

  /**
   * Returns <CODE>true</CODE> when the specified <CODE>Range</CODE>
   * instance lies within the <CODE>Range</CODE>
   */
  public boolean includes(Range range) {
    Assert.notNull(range);

    return includes(range.lowerBound) && includes(range.upperBound);
  }

  /**
   * Returns <CODE>true</CODE> when the specified <CODE>Range</CODE>
   * instance overlaps this one
   */
  public boolean overlaps(Range range) {
    Assert.notNull(range);

    return range.includes(lowerBound) || range.includes(upperBound) || includes(range);
  }

  /**
   * Compares the specified object with this <CODE>Range</CODE> for equality.
   * Returns <CODE>true</CODE> if and only if the specified object is also a <CODE>Range</CODE> instance with
   * the same lower and upper bounds as this <CODE>Range</CODE> instance.<p>
   *
   * @param obj object to be compared to this <CODE>Range</CODE> instance
   * @return <CODE>true</CODE> if the specified object is equal to this <CODE>Range</CODE> object
   */
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }

    Range range = (Range)obj;
    if (!lowerBound.equals(range.lowerBound)) {
      return false;
    }
    return upperBound.equals(range.upperBound);
  }

  /**
   * Returns the hash code value for this <CODE>Range</CODE>.
   *
   * @return  the hash code value for this <CODE>Range</CODE>.
   */
  public int hashCode() {
    return 29 * lowerBound.hashCode() + upperBound.hashCode();
  }

  /**
   * @return a string representation of this <CODE>Range</CODE> class.<p>
   */
  public String toString() {
    return lowerBound.toString() + messages[0] + upperBound.toString();
  }

  /**
   * Compares this <CODE>Range</CODE> object with the specified object for order.
   * The comparison is based on the lower bounds of the <CODE>Range</CODE> instances,
   * and on the upper bounds when the lower bounds are equal.
   *
   * @param anotherRange the object to be compared with this Range object
   * @return a negative integer, zero, or a positive integer as this Range object is less than,
   *  equal to, or greater than the specified object.
   */
  public int compareTo(Object anotherRange) {
    Range range = (Range)anotherRange;
    if (!lowerBound.equals(range.lowerBound)) {
      return lowerBound.compareTo(range.lowerBound);
    } else {
      return upperBound.compareTo(range.upperBound);
    }
  }

  private static char[] unmaskChars(String maskedString) {
    char[] result = maskedString.toCharArray();
    if (result.length == 1) {
      result[0] ^= 0x78;
    }
    return result;
  }

  private static String unmaskString(char[] maskedChars) {
    int l = maskedChars.length;
    for (int i = 0; i < l; i++) {
      maskedChars[i] ^= ((i % 5) == 0 ? 0x23 : ((i % 5) == 1 ? 0xf : ((i % 5) == 2 ? 0x28 : ((i % 5) == 3 ? 0x4c : 0x78))));
    }
    return new String(maskedChars).intern();
  }
}
