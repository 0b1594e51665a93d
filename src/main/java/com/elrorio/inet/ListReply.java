/*
 * Reply carrying a list of labeled records. readFrom reads an unsigned sequence number, a signed
 * count and then up to that many records, and stamps the sequence on the new packet. In strict
 * mode only the first record is read.
 */
package com.elrorio.inet;

import com.elrorio.inet.message.Packet;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ListReply extends NameList {

  public static Packet readFrom(InputStream in) throws IOException {

    //read control flag
    boolean strictMode = ConfigFlags.strictMode;

    //read message data
    long replySeq = UnsignedInt.readUnsignedInt(in);
    List records = new ArrayList();
    // A zero or negative count reads no records.
    int count = UnsignedInt.readInt(in);
    for (int i = 0; i < count; i++) {
      records.add(LabeledRecord.readFrom(in));
      if (strictMode) break;
    }

    //create the message
    Packet packet = new ListReply(records);
    packet.setSequence(replySeq);

    return (packet);

  }

  //constructors

  public ListReply(List records) {
    super(records);
  }

}
