package com.elrorio.inet;

/**
 * This interface defines a buffer for holding data.
 */
public interface ChannelBuffer
{

  /**
   * Returns the number of bytes held in the buffer.
   *
   * @return The number of bytes.
   */
  int size();

  /**
   * Writes a byte into the buffer.
   *
   * @param b byte of data to write.
   */
  void write(final byte b);

  /**
   * Writes bytes into the buffer.
   *
   * @param buffer The data to write.
   */
  void write(final byte[] buffer);

  /**
   * Writes data into the buffer.
   *
   * @param buffer The buffer to write.
   * @param position The offset to start writing from.
   * @param length The number of bytes to write.
   */
  void write(byte[] buffer, int position, int length);

  /**
   * Returns the buffer contents as a byte array.
   *
   * @return A byte array with the contents.
   */
  byte[] toByteArray();

  /**
   * Removes all data from the buffer.
   */
  void reset();
}
