/*
 * Adds an attribute-flags block after the path of a path request. readFrom reads the sequence, the
 * path and the flags in that order, and writeTo writes the parent's fields before the flags.
 */
package com.elrorio.inet;

import com.elrorio.inet.message.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Attributes request for a path not following a final link, naming the attributes wanted.
 */
public class FlaggedPathRecord extends PathEntry
{
  private final FlaggedMessage flags;

  public static Packet readFrom(InputStream in) throws IOException
  {
    long seq = UnsignedInt.readUnsignedInt(in);
    Packet fl = new FlaggedPathRecord(ByteBlock.readString(in), (FlaggedMessage) FlaggedMessage.readFrom3(in));
    // The sequence is read before the constructor can run, so it is set afterwards on the finished
    // packet.
    fl.setSequence(seq);
    return fl;
  }

  public FlaggedPathRecord(String path, FlaggedMessage fa)
  {
    super(path);
    Assert.notNull(fa);
    flags = fa;
  }

  public FlaggedMessage getFlags()
  {
    return flags;
  }

  public void writeTo(OutputStream out) throws IOException
  {
    super.writeTo(out);
    flags.writeTo(out);
  }

  public String toString()
  {
    return super.toString() + " " + flags;
  }
}
