/*
 * Runs one byte-stream connection over a channel of a shared Session. The constructor binds this
 * object to the session under six handler classes. Each incoming event is ignored unless one of
 * its numeric fields equals channelId. Accepted bytes are clipped to the receive window, charged
 * against it, and appended to the main InputBuffer or to a buffer kept per range id. Writes go
 * through ChunkedOutputStream instances that share one FlowWindow and take this object as their
 * sink; sendData then sends sequenced data for the main stream or range data for registered
 * ranges. RangeCommand events add credit to that window. close() closes the local streams and
 * notifies the peer, then waits on closedLock and falls back to destroy(), which unbinds the
 * handlers and sets the lock.
 */
package com.elrorio.inet;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.BooleanLock;
import com.elrorio.util.Destroyable;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A {@link Connection} over one channel of a {@link Session}, with additional
 * input and output streams kept per range id.
 */

public class ChannelConnection implements
    Connection, Destroyable,
    MessageHandler,
    RangeDataHandler,
    RangeCommandHandler,
    MessageListener,
    UploadEventHandler,
    SessionEventHandler4,
    ChunkSink {

  //constants

  public static final String ATTRIBUTE_KEY        = unmask(mask(""));
  /**
   * Both keys are stored in the attributes map as one-shot flags, so closeInternal and sendClose
   * each do their work only once.
   */
  protected static final String  CLOSED_KEY       = unmask(mask(""));
  protected static final String  CLOSING_KEY      = unmask(mask(""));
  /**
   * Only its non-null presence in the attributes map matters.
   */
  protected static final Object  MARKER_VALUE     = new Object();
  /**
   * Passed to closedLock.waitUntilTrue in close() as the longest wait for the peer before a local
   * destroy.
   */
  protected static final long    DEFAULT_TIMEOUT  = (30000L);

  /**
   * Index 0 is the message for an unknown range id, indices 1 to 6 are the handler class names
   * bound in the constructor, and index 7 is the message for the size checks.
   */
  private static final String[] strings = {
    unmask(mask("")),
    unmask(mask("")),
    unmask(mask("")),
    unmask(mask("")),
    unmask(mask("")),
    unmask(mask("")),
    unmask(mask("")),
    unmask(mask(""))
  };

  //attributes

  protected final Session session;
  protected final long channelId;
  protected final long remoteChannelId;
  /**
   * Receive window: onMessage and onRangeData lock on it, clip each payload to its size and
   * consume that many bytes.
   */
  protected final ChannelWindow TCPInfo;
  /**
   * Shared by the main output stream and every per-range stream; handleRangeCommand adds credit
   * and wakes waiting threads.
   */
  protected final FlowWindow outgoingWindow;
  protected final long bufferSize;
  protected final long chunkSize;

  //streams

  protected final InputBuffer inputBuffer;
  protected final ChunkedOutputStream outputStream;
  /**
   * Maps a Long range id to its InputBuffer. fileToDownloadMap maps a Long range id to its
   * ChunkedOutputStream. The accessors lock on the map itself.
   */
  protected final Map streamRecords;
  protected final Map fileToDownloadMap;

  /** True if this owns the socket. */

  protected final boolean ownsSocket;

  /** User attributes. */

  protected final Map attributes;

  //constructors

  /**
   * Creates a connection over the given session.
   */

  public ChannelConnection(
      Session session, long channelId, long remoteChannelId,
      long windowSize, long flowCount,
      long bufferSize, long chunkSize, boolean ownsSocket) {

    //store channel info
    Assert.notNull(session);
    this.session = session;
    this.channelId = channelId;
    this.remoteChannelId = remoteChannelId;
    // The window is tied to the remote channel id, not the local one.
    TCPInfo = new ChannelWindow(session, this.remoteChannelId, windowSize);
    outgoingWindow = new FlowWindow(flowCount);
    // Buffer size and chunk size must both be above zero, and both checks use the same message.
    Assert.greater(bufferSize, 0L, strings[7]);
    this.bufferSize = bufferSize;
    Assert.greater(chunkSize, 0L, strings[7]);
    this.chunkSize = chunkSize;

    //initialize streams
    inputBuffer = new InputBuffer();
    // A null range id marks the main stream, which makes sendData send a SequencedDataCommand.
    outputStream = new ChunkedOutputStream(null, outgoingWindow, this.chunkSize, this);
    streamRecords = new HashMap();
    fileToDownloadMap = new HashMap();

    this.ownsSocket = ownsSocket;

    attributes = new HashMap();
    // Becomes true only at the end of destroy(); isClosed reads it.
    closedLock = new BooleanLock(false);

    // Registers for six handler types. destroy() unbinds the same six classes with the same index
    // mapping, and the two lists must stay in step or a binding outlives the channel.
    session.bind(boundClassT == null ? (boundClassT = loadClass(strings[1])) : boundClassT, this);
    session.bind(boundClassU == null ? (boundClassU = loadClass(strings[2])) : boundClassU, this);
    session.bind(boundClassV == null ? (boundClassV = loadClass(strings[3])) : boundClassV, this);
    session.bind(boundClassW == null ? (boundClassW = loadClass(strings[6])) : boundClassW, this);
    session.bind(boundClassX == null ? (boundClassX = loadClass(strings[5])) : boundClassX, this);
    session.bind(boundClassY == null ? (boundClassY = loadClass(strings[4])) : boundClassY, this);
  }

  //methods

  /**
   * Gets the channel ID.
   */

  public long getChannelId() {
    return (channelId);
  }

  /**
   * Gets the remote channel ID.
   */

  public long getRemoteChannelId() {
    return (remoteChannelId);
  }

  public long getWindowSize() {
    return (TCPInfo.getWindowSize());
  }

  /**
   * Gets the max flow count.
   */

  public long getFlowCount() {
    return (outgoingWindow.getCount());
  }

  /**
   * Gets the buffer size.
   */

  public long getBufferSize() {
    return (bufferSize);
  }

  /**
   * Gets the chunk size.
   */

  public long getChunkSize() {
    return (chunkSize);
  }

  public boolean isOwnsSocket() {
    return (ownsSocket);
  }

  //methods - connection

  public Object getAttribute(Object key) {
    // The same unsynchronized map also holds the closed and closing markers; removing either key
    // lets closeInternal or sendClose run again.
    return (attributes.get(key));
  }

  public void setAttribute(Object key, Object value) {
    // Null keys are rejected, but null values are stored, and getAttribute then returns null just
    // as for an absent key.
    Assert.notNull(key);
    (attributes).put(key, value);
  }

  public void removeAttribute(Object key) {
    (attributes).remove(key);
  }

  public String getRemoteAddress() {
    // Address, port and timeout come from the session's single underlying connection, so
    // setTimeout affects every channel on that connection.
    return (session.getConnection().getRemoteAddress());
  }

  public int getRemotePort() {
    return (session.getConnection().getRemotePort());
  }

  public String getLocalAddress() {
    return (session.getConnection().getLocalAddress());
  }

  public int getLocalPort() {
    return (session.getConnection().getLocalPort());
  }

  /**
   * Gets the read timeout.
   */

  public long getTimeout() throws IOException {
    return (session.getConnection().getTimeout());
  }

  /**
   * Sets the read timeout.
   */

  public void setTimeout(long timeout) throws IOException {
    (session.getConnection()).setTimeout(timeout);
  }

  /**
   * {@inheritDoc}
   */

  public InputStream getInputStream() {
    return (inputBuffer);
  }

  /**
   * {@inheritDoc}
   */

  public OutputStream getOutputStream() {
    return (outputStream);
  }

  private InputBuffer inputBufferFor(long rangeId) {
    Long rIdObject = new Long(rangeId);
    // Locking the map makes lookup and creation atomic, so two threads asking for the same range
    // get the same buffer.
    synchronized (streamRecords) {
      InputBuffer buffer = (InputBuffer) (streamRecords).get(rIdObject);
      if (buffer == null) {
        buffer = new InputBuffer();
        (streamRecords).put(rIdObject, buffer);
      }
      return (buffer);
    }
  }

  /**
   * Creating the stream registers the range id, and sendData accepts range data only for ids
   * registered here.
   */
  public OutputStream outputStreamFor(long rangeId) {
    Long rangeObject = new Long(rangeId);
    synchronized (fileToDownloadMap) {
      ChunkedOutputStream os = (ChunkedOutputStream) (fileToDownloadMap).get(rangeObject);
      if (os == null) {
        os = new ChunkedOutputStream(rangeObject, outgoingWindow, this.chunkSize, this);
        (fileToDownloadMap).put(rangeObject, os);
      }
      return (os);
    }
  }

  //methods - message

  public void onMessage(SequencedDataCommand message) {
    // The sequence field carries the target channel id. Messages for other channels, or any that
    // arrive after close, are left unhandled.
    if (!(channelId == message.getSequence())) return;
    if (isClosed()) return;

    synchronized (TCPInfo) {
      // Example: with a window of 100 and a 150-byte payload, the first 100 bytes are kept and the
      // rest dropped. With a window of 0 the method returns without marking the message handled.
      byte[] buf = clipToCapacity(message.getPayload());
      if (buf.length == 0) return;
      TCPInfo.consume(buf.length);
      (inputBuffer).write(buf);
    }

    //respond to event
    message.setHandled();
  }

  /**
   * {@inheritDoc}
   */

  public void onRangeData(RangeDataEvent event) {
    if (!(channelId == event.getOffset())) return;
    if (isClosed()) return;

    synchronized (TCPInfo) {
      byte[] buf = clipToCapacity(event.getData());
      if (buf.length == 0) return;
      TCPInfo.consume(buf.length);
      // The event's length field selects the range buffer, while its offset field was matched
      // against channelId.
      InputBuffer inputBuffer = inputBufferFor(event.getLength());
      (inputBuffer).write(buf);
    }

    event.setHandled();
  }

  /**
   * {@inheritDoc}
   */

  public void handleRangeCommand(RangeCommand event) {
    // The start field carries the channel id, and the end field is the credit added to the flow
    // window.
    if (!(channelId == event.getStart())) return;
    if (isClosed()) return;

    synchronized (outgoingWindow) {
      (outgoingWindow).add((int) event.getEnd());
      (outgoingWindow).notifyAll();
    }

    //indicate receipt
    event.setHandled();
  }

  /**
   * Closes only the main input buffer; per-range buffers stay open until closeInternal.
   */
  public void onEvent(LongValueEvent event) {
    if (!(channelId == event.getValue())) return;
    if (isClosed()) return;
    (inputBuffer).close();
    event.setHandled();
  }

  /**
   * No isClosed check here, so a close reply from the peer still completes destroy() after a local
   * close(). That sets closedLock, which close() waits on.
   */
  public void onUpload(NumericCommand command) {
    if (!(channelId == command.getNumber())) return;
    sendClose();
    destroy();
    command.setHandled();
  }

  //methods - session

  public void handle(HandleEvent event) {
    // Any such event for this session tears the channel down, whatever its channel.
    if ((session != event.getSession())) return;
    destroy();
  }

  /**
   * Send data.
   */

  public void sendData(Long rangeId, byte[] packet) {
    // After close, data is dropped without error.
    if (isClosed()) return;
    if (rangeId == null) {
      new SequencedDataCommand(session, remoteChannelId, packet).send();
    } else if (fileToDownloadMap.containsKey(rangeId)) {
      new RangeDataEvent(session, remoteChannelId, rangeId, packet).send();
    } else {
      throw new IllegalArgumentException(strings[0]);
    }
  }

  /**
   * Local streams close first so no more data is queued, then the peer is notified. If the lock is
   * not set within the timeout, the channel is destroyed locally.
   */
  public void close() {
    closeInternal();
    sendClose();
    if (closedLock.waitUntilTrue(DEFAULT_TIMEOUT)) return;
    destroy();
  }

  /**
   * Gets whether this destroyable is closed.
   */

  public boolean isClosed() {
    return (closedLock.isTrue());
  }

  /**
   * Reachable from close(), onUpload and handle, so it can run more than once; closeInternal
   * guards itself and the unbind calls repeat.
   */
  public void destroy() {
    closeInternal();
    session.unbind(boundClassT == null ? (boundClassT = loadClass(strings[1])) : boundClassT, this);
    session.unbind(boundClassU == null ? (boundClassU = loadClass(strings[2])) : boundClassU, this);
    session.unbind(boundClassV == null ? (boundClassV = loadClass(strings[3])) : boundClassV, this);
    session.unbind(boundClassW == null ? (boundClassW = loadClass(strings[6])) : boundClassW, this);
    session.unbind(boundClassX == null ? (boundClassX = loadClass(strings[5])) : boundClassX, this);
    session.unbind(boundClassY == null ? (boundClassY = loadClass(strings[4])) : boundClassY, this);
    // Closes the session's whole connection, not just this channel, and only when this object owns
    // the socket.
    if (ownsSocket) session.getConnection().close();
    closedLock.setValue(true);
  }

  protected byte[] clipToCapacity(byte[] received) {
    // Example: with a window of 40 and 64 bytes received, a 40-byte copy of the first bytes is
    // returned. When the payload fits, the same array is returned uncopied.
    if (TCPInfo.getWindowSize() >= received.length) return received;
    byte[] result = new byte[TCPInfo.getWindowSize()];
    System.arraycopy(received, 0, result, 0,  (result.length));
    return result;
  }

  protected void closeInternal() {
    // The marker check makes repeated calls a no-op.
    if (getAttribute(CLOSED_KEY) != null) return;
    (inputBuffer).close();
    (outputStream).close();
    closeInputBuffers();
    closeOutputBuffers();
    setAttribute(CLOSED_KEY, MARKER_VALUE);
  }

  protected void sendClose() {
    if (getAttribute(CLOSING_KEY) != null) return;
    // Sends the same two message types that onEvent and onUpload handle: end of input first, then
    // the close request.
    new LongValueEvent(session, remoteChannelId).send();
    new NumericCommand(session, remoteChannelId).send();
    setAttribute(CLOSING_KEY, MARKER_VALUE);
  }

  protected void closeInputBuffers() {
    Iterator i = (streamRecords).values().iterator();
    while (i.hasNext()) IOTools.close(
      (InputStream)
      i.next());
  }

  protected void closeOutputBuffers() {
    Iterator i = (fileToDownloadMap).values().iterator();
    while (i.hasNext()) IOTools.close(
      (OutputStream)
      i.next());
  }

  protected final BooleanLock closedLock;

  /**
   * These class caches are static, so every instance shares them and they are filled on first use.
   */
  static Class boundClassT = null;

  static Class boundClassU = null;

  static Class boundClassV = null;

  static Class boundClassW = null;

  static Class boundClassX = null;

  static Class boundClassY = null;

  static Class loadClass (String className) {

    try {

      // Uses the caller's class loader and initializes the class.
      return Class.forName(className);

    } catch (ClassNotFoundException cinfex) {

      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cinfex);

    }

  }

  // decoding of the string constants
  private static char[] mask(String s) {
    char[] cs = s.toCharArray();
    if (cs.length == 1) {
      cs[0] ^= 0x39;
    }
    return cs;
  }

  private static String unmask(char[] cs) {
    for (int i = 0; i < cs.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 9;
          break;
        case 1:
          key = 53;
          break;
        case 2:
          key = 35;
          break;
        case 3:
          key = 32;
          break;
        default:
          key = 57;
          break;
      }
      cs[i] = (char) (cs[i] ^ key);
    }
    return new String(cs).intern();
  }

}
