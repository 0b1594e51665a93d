/*
 * Declares a digest contract: bytes go in one at a time, as a whole array or as an array slice
 * through update, and digest returns the result as a byte array, optionally after taking final
 * input.
 */
package com.elrorio;

public abstract interface Digest
{
  public abstract void reset();

  public abstract void update(byte value);

  public abstract void update(byte[] data);

  public abstract void update(byte[] data, int offset, int length);

  public abstract byte[] digest();

  public abstract byte[] digest(byte[] data);

  public abstract byte[] digest(byte[] data, int offset, int length);
}
