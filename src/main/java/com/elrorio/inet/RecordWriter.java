/*
 * Applies incoming channel messages to an AbstractSession. Data goes into the session's input
 * buffer, trimmed to the sender's available window. Window adjustments widen the output buffer.
 * Replies are queued on the session, and one reply type also shuts the session down. A general
 * AbstractMessage is redispatched only if it is a ChannelRecipient.
 */
package com.elrorio.inet;

public class RecordWriter implements MessageVisitor2 {

  private final AbstractSession session;

  protected RecordWriter(AbstractSession session) {
    this.session = session;
  }


  public void visit(ChannelData message) {
    // Holding the sender lock keeps the capacity check, the consume and the buffer write together,
    // so two threads cannot both claim the same remaining window.
    synchronized (session.sender) {
      byte[] bytes = clipToCapacity(message.getData());
      if (bytes.length == 0) return;
      session.sender.consume(bytes.length);
      session.inputBuffer.write(bytes);
    }
  }

  /**
   * For example, with 100 bytes available and 250 incoming, the first 100 are kept and the rest
   * dropped. With 0 available, the result is an empty array.
   */
  protected byte[] clipToCapacity(byte[] bytes) {
    if (session.sender.getAvailable() >= bytes.length) return bytes;
    byte[] clipped = new byte[session.sender.getAvailable()];
    System.arraycopy(bytes, 0, clipped, 0, clipped.length);
    return clipped;
  }

  public void visit(RecipientChannelMessage message) {
    session.inputBuffer.close();
  }

  public void visit(ChannelData2 message) {
    session.reader.onExtendedData(message.getDataTypeCode(), message.getData());
  }

  public void visit(ChannelRequest message) {

  }

  public void visit(RecipientChannelMessage3 message) {
    session.addReply(message);
  }

  public void visit(ChannelFailure message) {
    session.addReply(message);
  }

  public void visit(WindowAdjustMessage message) {
    session.outputBuffer.addWindow(message.getBytesToAdd());
  }

  public void visit(RecipientChannelMessage2 message) {
    session.addReply(message);
    session.shutdown();
  }

  public void visit(AbstractMessage message) {
    // Any message that is not a ChannelRecipient is ignored.
    if (!(message instanceof ChannelRecipient)) return;
    ((ChannelRecipient) message).accept(this);
  }

}
