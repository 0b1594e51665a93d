package com.elrorio.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Provides an iterator interface to a Collection.
 */
public class ListIterator implements Iterator {
  private static final int START_POS = -1;
  private List objects;
  private int position = START_POS;

  private static final String[] messages = {unmaskString(unmaskChars("")), unmaskString(unmaskChars(""))};

  /**
   * Creates a <CODE>ListIterator</CODE> with the a Collection to wrap.
   */
  public ListIterator(Collection collection) {
    objects = new ArrayList(collection);
  }

  /**
   * @return  the current position of the iterator.
   */
  public int getPosition() {
    return position;
  }

  /**
   * Sets the position of the iterator to position.
   */
  public void setPosition(int position) {
    Assert.inRangeInclusive(position, START_POS, objects.size(), messages[0]);
    this.position = position;
  }

  /**
   * The <CODE>ListIterator</CODE> does not support this feature.
   */
  public void remove() {
    throw new UnsupportedOperationException();
  }

  /**
   * @return information about the existence of an object in the
   *<CODE>Collection</CODE> for which the iterator has not been called.
   */
  public boolean hasNext() {
    return position == START_POS && objects.size() > 0 || position < objects.size() - 1;
  }

  /**
   * @return the object after the one returned on the last next() invocation.
   */
  public Object next() {
    Assert.isTrue(hasNext(), messages[1]);
    position++;
    return value();
  }

  /**
   * @return the object returned on the last next() invocation.
   */
  public Object value() {
    return objects.get(position);
  }

  /**
   * Resets the iterator to the position before the first object.
   */
  public void reset() {
    setPosition(START_POS);
  }

  private static char[] unmaskChars(String maskedString) {
    char[] result = maskedString.toCharArray();
    if (result.length == 1) {
      result[0] ^= 0x72;
    }
    return result;
  }

  private static String unmaskString(char[] maskedChars) {
    int l = maskedChars.length;
    for (int i = 0; i < l; i++) {
      maskedChars[i] ^= ((i % 5) == 0 ? 0x4 : ((i % 5) == 1 ? 0x9 : ((i % 5) == 2 ? 0x45 : ((i % 5) == 3 ? 0x59 : 0x72))));
    }
    return new String(maskedChars).intern();
  }
}
