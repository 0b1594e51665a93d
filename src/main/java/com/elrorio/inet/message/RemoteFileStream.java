/*
 * Random-access byte stream over a remote file handle held by a SessionClient. The public
 * constructor opens the handle through the file's session. Each read or write sends one request at
 * the current position and advances it by the number of bytes moved, while seek only changes the
 * local position. close releases the handle and clears it, after which ensureOpen rejects reads
 * and writes. Every method that uses or changes the handle or the position is synchronized, so
 * those updates from different threads do not interleave.
 */
package com.elrorio.inet.message;

import com.elrorio.inet.client.ProtocolException;

import com.elrorio.inet.RecordSet;
import com.elrorio.inet.filesystem.ConnectionOptions;
import com.elrorio.inet.filesystem.FileAttributes;
import com.elrorio.inet.filesystem.FileStream;
import com.elrorio.inet.filesystem.Request2;
import com.elrorio.util.Assert;

import java.io.IOException;

public class RemoteFileStream implements FileStream
{
  protected final SessionClient store;
  /**
   * Holds the remote handle bytes; null means the stream is closed.
   */
  protected byte[] data;
  /**
   * Offset of the next read or write; it starts at zero and is changed only by seek, read and
   * write.
   */
  protected long position;
  protected Request2 file;
  private static final String[] errorMessages;

  /**
   * Opens the handle with an empty RecordSet as initial attributes. The file's session must be a
   * SessionClient, or the cast throws ClassCastException.
   */
  private static byte[] openHandle(RemoteFile2 file, FileAttributes attrs, ConnectionOptions options) throws ProtocolException
  {
    Assert.notNull(file);
    Assert.notNull(attrs);
    Assert.notNull(options);
    SessionClient store = (SessionClient)file.getSession();
    return store.openHandle(file.getPath(), attrs, options, new RecordSet());
  }

  /**
   * Only this constructor records the file; streams built through the protected constructor return
   * null from getFile.
   */
  public RemoteFileStream(RemoteFile2 file, FileAttributes attrs, ConnectionOptions options) throws ProtocolException
  {
    this(openHandle(file, attrs, options), (SessionClient)file.getSession());
    this.file = file;
  }

  protected RemoteFileStream(byte[] handle, SessionClient store)
  {
    this.data = null;
    this.position = 0L;
    this.file = null;
    Assert.notNull(handle);
    Assert.notNull(store);
    this.data = handle;
    this.store = store;
  }

  /**
   * A second close returns at once. The handle is cleared only after closeHandle succeeds, so
   * after a failure the stream stays open and close can be retried. A ProtocolException becomes an
   * IOException that keeps only the message.
   */
  public synchronized void close() throws IOException
  {
    if (this.data == null)
    {
      return;
    }
    else
    {
      try
      {
        this.store.closeHandle(this.data);
        this.data = null;
      }
      catch (ProtocolException e)
      {
        throw new IOException(e.getMessage());
      }

    }
  }

  public synchronized long getPosition()
  {
    return this.position;
  }

  /**
   * Negative offsets fail the Assert check; offsets past the end are accepted, and no request is
   * sent.
   */
  public synchronized void seek(long offset)
  {
    Assert.greaterOrEqual(offset, 0L, errorMessages[1] + offset);
    this.position = offset;
  }

  /**
   * Masking with 255 maps the byte to 0..255, so a stored 0xFF returns 255 rather than -1, which
   * is reserved for end of file.
   */
  public synchronized int read() throws IOException
  {
    byte[] b = new byte[1];
    int r = this.read(b);
    return r > -1 ? b[0] & 255 : r;
  }

  public synchronized int read(byte[] data) throws IOException
  {
    return this.read(data, 0, data.length);
  }

  /**
   * Requests length bytes at the current position, and a null buffer signals end of file. The
   * method copies the smaller of length and the returned size: asking for 100 when 40 come back
   * copies 40, advances the position by 40 and returns 40. Callers must loop for a full read.
   */
  public synchronized int read(byte[] data, int offset, int length) throws IOException
  {
    this.ensureOpen();

    try
    {
      byte[] buffer = this.store.readHandle(this.data, this.position, length);
      if (buffer == null)
      {
        return -1;
      }
      else
      {
        int len = length > buffer.length ? buffer.length : length;
        System.arraycopy(buffer, 0, data, offset, len);
        this.position += (long)len;
        return len;
      }
    }
    catch (ProtocolException e)
    {
      throw new IOException(e.getMessage());
    }
  }

  /**
   * Keeps only the low 8 bits; for example, 0x1FF is written as 0xFF.
   */
  public synchronized void write(int data) throws IOException
  {
    byte[] b = new byte[]{(byte)(data & 255)};
    this.write(b);
  }

  public synchronized void write(byte[] data) throws IOException
  {
    this.write(data, 0, data.length);
  }

  public synchronized void write(byte[] data, int offset, int length) throws IOException
  {
    this.ensureOpen();
    // The slice is copied into an array of exactly length bytes because writeHandle takes a whole
    // array; a negative length throws NegativeArraySizeException here.
    byte[] buffer = new byte[length];
    System.arraycopy(data, offset, buffer, 0, buffer.length);

    try
    {
      this.store.writeHandle(this.data, this.position, buffer);
      // The position advances only after a successful write, so a failed write leaves it
      // unchanged.
      this.position += (long)length;
    }
    catch (ProtocolException e)
    {
      throw new IOException(e.getMessage());
    }
  }

  public Request2 getFile()
  {
    return this.file;
  }

  protected void ensureOpen() throws IOException
  {
    if (this.data == null)
    {
      throw new IOException(errorMessages[0]);
    }
  }

  private static char[] toKeyChars(String s)
  {
    char[] cs = s.toCharArray();
    if (cs.length == 1)
    {
      cs[0] ^= 0x67;
    }
    return cs;
  }

  /**
   * Uses the same position-keyed XOR scheme, with this class's own five keys.
   */
  private static String decodeChars(char[] cs)
  {
    for (int i = 0; i < cs.length; i++)
    {
      int key;
      switch (i % 5)
      {
        case 0:
          key = 77;
          break;
        case 1:
          key = 125;
          break;
        case 2:
          key = 120;
          break;
        case 3:
          key = 117;
          break;
        default:
          key = 103;
          break;
      }
      cs[i] = (char)(cs[i] ^ key);
    }
    return new String(cs).intern();
  }

  static
  {
    // Index 0 is the message ensureOpen uses for a closed stream; index 1 is the prefix of seek's
    // message, followed by the rejected offset.
    errorMessages = new String[]{decodeChars(toKeyChars("")), decodeChars(toKeyChars(""))};
  }
}
