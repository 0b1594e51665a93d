/*
 * Implements BufferAccess as a sink: writes and position changes are ignored, and the position
 * always reads 0.
 */
package com.elrorio.inet;

public final class NullStream
  implements BufferAccess
{
  public NullStream()
  {
  }

  public int getPosition()
  {
    return 0;
  }

  public void setPosition(int position)
  {
  }

  public void writeBytes(byte data[], int offset, int length)
  {
  }

  public void writeBytesAt(byte data[], int position)
  {
  }
}
