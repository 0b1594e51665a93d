/*
 * Reads an attributes packet from a stream. The sequence number comes first and the ConfigFlags
 * body follows it, and the number is set on the packet built from that body.
 */
package com.elrorio.inet;

import com.elrorio.inet.message.Packet;

import java.io.IOException;
import java.io.InputStream;

/**
 * Attributes packet, read with its sequence number first.
 *
 * @see AttrsMessage
 */
public class ChunkRecord extends AttrsMessage
{

  public static Packet readFrom(InputStream in) throws IOException
  {
    long seq = UnsignedInt.readUnsignedInt(in);
    Packet p = new ChunkRecord((ConfigFlags) ConfigFlags.readFrom2(in));
    p.setSequence(seq);
    return p;
  }

  public ChunkRecord(ConfigFlags c)
  {
    super(c);
  }
}
