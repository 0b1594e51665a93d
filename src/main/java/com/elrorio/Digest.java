package com.elrorio;

public abstract interface Digest
{
  public abstract int available();

  public abstract void reset();

  public abstract void write(byte value);

  public abstract void write(byte[] data);

  public abstract void write(byte[] data, int offset, int length);

  public abstract byte[] toByteArray();

  public abstract byte[] read(byte[] data);

  public abstract byte[] read(byte[] data, int offset, int length);
}
