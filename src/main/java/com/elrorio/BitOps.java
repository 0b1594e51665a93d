/*
 * Rotates an int left so that bits shifted past bit 31 come back in at the low end.
 */
package com.elrorio;

public final class BitOps
{
  public static int rotateLeft(int value, int distance)
  {
    return value << distance | value >>> 32 - distance;
  }

  private BitOps() {}
}
