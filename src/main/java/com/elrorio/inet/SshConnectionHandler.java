package com.elrorio.inet;

import com.elrorio.inet.io.ResponseQueue;
import com.elrorio.inet.io.SequenceCounter;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Common base for connections that multiplex channels and global requests over a secure transport.
 */
public abstract class SshConnectionHandler {

  public static final String identifier = unscrambleToString(toScrambledChars(""));
  /** Underlying transport used to exchange messages with the other side of the connection. */
  protected final AbstractSecureConnection transport;
  /** Logger for errors raised by the receive loop. */
  protected final ProtocolLogger logger;
  /** A handler, which dispatches incoming messages to appropriate handlers. */
  protected MessageDispatcher messageHandler = null;
  /** Registered channels, keyed by channel id. */
  protected final Map channels = Collections.synchronizedMap(new HashMap());
  /** Sequence number generator. */
  protected final SequenceCounter counter = new SequenceCounter();
  /** Queue of responses awaited by request senders. */
  protected final ResponseQueue messageQueue = new ResponseQueue();
  /** Held by a request from its sending until its response is taken; not the lock that send takes, which the receive loop needs. */
  private final Object requestLock = new Object();
  /** Connection status. */
  protected volatile boolean closed = false;
  /** Set of handlers for global requests. */
  protected final Map globalRequestHandlers = Collections.synchronizedMap(new HashMap());
  /** Set of handlers for channel open requests. */
  protected final Map channelOpenHandlers = Collections.synchronizedMap(new HashMap());

  protected SshConnectionHandler(AbstractSecureConnection transport, LogConfig logConfig) {
    Assert.notNull(transport);
    Assert.notNull(logConfig);
    this.transport = transport;
    logger = logConfig.newLogger();
    registerMessageTypes();
  }

  /**
   * Register specific message types.
   */
  protected void registerMessageTypes() {
    transport.registerMessage(97, classFor97 == null ? (classFor97 = loadClass(strings[8])) : classFor97);
    transport.registerMessage(94, classFor94 == null ? (classFor94 = loadClass(strings[4])) : classFor94);
    transport.registerMessage(96, classFor96 == null ? (classFor96 = loadClass(strings[12])) : classFor96);
    transport.registerMessage(95, classFor95 == null ? (classFor95 = loadClass(strings[15])) : classFor95);
    transport.registerMessage(100, classFor100 == null ? (classFor100 = loadClass(strings[9])) : classFor100);
    transport.registerMessage(90, classFor90 == null ? (classFor90 = loadClass(strings[13])) : classFor90);
    transport.registerMessage(91, classFor91 == null ? (classFor91 = loadClass(strings[7])) : classFor91);
    transport.registerMessage(92, classFor92 == null ? (classFor92 = loadClass(strings[3])) : classFor92);
    transport.registerMessage(98, classFor98 == null ? (classFor98 = loadClass(strings[10])) : classFor98);
    transport.registerMessage(99, classFor99 == null ? (classFor99 = loadClass(strings[6])) : classFor99);
    transport.registerMessage(93, classFor93 == null ? (classFor93 = loadClass(strings[11])) : classFor93);
    transport.registerMessage(80, classFor80 == null ? (classFor80 = loadClass(strings[2])) : classFor80);
    transport.registerMessage(82, classFor82 == null ? (classFor82 = loadClass(strings[14])) : classFor82);
    transport.registerMessage(81, classFor81 == null ? (classFor81 = loadClass(strings[5])) : classFor81);
  }

  protected void startReceiverThread() {
    Thread thread = new Thread(new ReceiveLoopTask(this));
    thread.setDaemon(true);
    thread.start();
  }

  /**
   * Packet receive loop, which can be launched in any receive thread.
   */
  protected void receiveLoop() {
    try {
      for (AbstractMessage m = receive(); m != null && !isClosed(); m = receive())
	messageHandler.dispatch(m);
    } catch (Exception e) {
      if (!isClosed()) {
	logger.error(e.getMessage());
	close();
      }
    }
  }

  /**
   * Send message over the transport.
   */
  public synchronized void send(AbstractMessage m) throws IOException {
    transport.send(m);
  }

  /**
   * Returns message received over transport.
   */
  protected AbstractMessage receive() throws IOException {
    return transport.receive();
  }

  /**
   * Returns the current value of the sequence counter.
   *
   * @return sequence number
   */
  public long getSequenceNumber() {
    return counter.get();
  }

  /**
   * Sends a channel open request and waits for the response.
   *
   * @param channelOpenPacket channel open packet to send
   * @return <code>ChannelOpenConfirmation</code> message for specified channel open packet
   * @throws java.io.IOException if an I/O error occurs
   * @throws ChannelException    if server responds with incorrect packet error or channel open failure error occurs
   */
  public ChannelOpenConfirmation sendRequest(ChannelOpenPacket channelOpenPacket) throws IOException, ChannelException {
    AbstractMessage m = sendAndAwait(channelOpenPacket);
    throwIfFailure(m);
    checkResponse(m);
    return (ChannelOpenConfirmation)m;
  }

  private AbstractMessage sendAndAwait(AbstractMessage message) throws IOException {
    synchronized (requestLock) {
      send(message);
      return (AbstractMessage) messageQueue.take();
    }
  }

  /**
   * Throw exception if <code>ChannelOpenFailureMessage</code> is resulted when sending the registered channel
   * open packet.
   */
  protected void throwIfFailure(AbstractMessage m) throws ChannelException {
    if (m instanceof ChannelOpenFailureMessage)
      throw new ReasonCodeException((ChannelOpenFailureMessage)m);
  }

  /**
   * Throw <code>ChannelException</code> if the given message is not a valid <code>ChannelOpenConfirmation</code> message.
   */
  protected void checkResponse(AbstractMessage m) throws ChannelException {
    if (m instanceof ChannelOpenConfirmation)
      return;
    throw new ChannelException(strings[1] + m);
  }

  /**
   * Send a global <i>named</i> request and wait for the response.
   *
   * @return the response message
   * @throws java.io.IOException if an I/O error occurs
   * @throws ChannelException    if the response is not a <code>BinaryPacket</code>
   */
  public BinaryPacket sendNamedRequest(String requestName, boolean wantReply, byte[] specificData)
      throws IOException, ChannelException {
    AbstractMessage m = sendAndAwait(new GlobalRequest(requestName, wantReply, specificData));
    checkNamedResponse(m);
    return (BinaryPacket)m;
  }

  /**
   * Perform checks on named response message - if not proper, throw exception.
   */
  protected void checkNamedResponse(AbstractMessage m) throws ChannelException {
    if (m instanceof BinaryPacket)
      return;
    throw new ChannelException(strings[0] + m);
  }

  // ----------------------------------------------------------------------------
  // ---- Connection and Channel Shutdown
  // ----------------------------------------------------------------------------

  /**
   * Returns true if connection is closed
   */
  public boolean isClosed() {
    return closed;
  }

  /**
   * Close the connection, all of the channels and the transport.
   */
  public void close() {
    if (isClosed())
      return;
    closed = true;

    synchronized (channels) {
      Iterator iter = channels.keySet().iterator();
      while (iter.hasNext()) {
	AbstractSession channel = (AbstractSession)channels.get(iter.next());
	channel.shutdown();
      }
      channels.clear();
    }
    messageQueue.releaseAll(); //release all pending requests
    transport.close();
  }

  // ----------------------------------------------------------------------------
  // ---- Channel and Request Handler Registration
  // ----------------------------------------------------------------------------

  /**
   * Register a channel with the connection under its channel id.
   */
  public void registerChannel(AbstractSession channel) {
    channels.put(new Long(channel.getChannelId()), channel);
  }

  /**
   * Remove the specified channel from the list of channels registered with the connection.
   */
  public void unregisterChannel(AbstractSession channel) {
    channels.remove(new Long(channel.getChannelId()));
  }

  /**
   * Register a global request handler to handle the given global request type.
   */
  public void registerGlobalRequestHandler(String requestName, MessageCreator handler) {
    Assert.notNull(requestName);
    Assert.notNull(handler);
    globalRequestHandlers.put(requestName, handler);
  }

  /**
   * Removes a previously registered global request handler
   */
  public void unregisterGlobalRequestHandler(String requestName) {
    Assert.notNull(requestName);
    globalRequestHandlers.remove(requestName);
  }

  /**
   * Returns true if specified handler is registered.
   */
  public boolean hasGlobalRequestHandler(String requestName) {
    Assert.notNull(requestName);
    return globalRequestHandlers.containsKey(requestName);
  }

  /**
   * Register a channel open handler to handle the channels of the given channel type.
   */
  public void registerChannelOpenHandler(String channelType, HandlerFactory handler) {
    Assert.notNull(channelType);
    Assert.notNull(handler);
    channelOpenHandlers.put(channelType, handler);
  }

  /**
   * Removes an previously registered channel open handler.
   */
  public void unregisterChannelOpenHandler(String channelType) {
    Assert.notNull(channelType);
    channelOpenHandlers.remove(channelType);
  }

  /**
   * Returns true if specified handler is registered.
   */
  public boolean hasChannelOpenHandler(String channelType) {
    Assert.notNull(channelType);
    return channelOpenHandlers.containsKey(channelType);
  }

  // ----------------------------------------------------------------------------
  // ---- Protected methods
  // ----------------------------------------------------------------------------

  /**
   * Hands a received response over to the request waiting for it.
   */
  protected void enqueue(AbstractMessage m) {
    messageQueue.put(m);
  }

  protected void handleGlobalRequest(GlobalRequest request) {
    MessageCreator handler = (MessageCreator)globalRequestHandlers.get(request.getName());
    try {
      AbstractMessage response = (handler != null)
	  ? handler.create(request, this)
	  : (AbstractMessage) new KeepAliveMessage();  //default reply for unregistered requests
      if (request.wantReply())
	send(response);
    } catch (IOException e) {
      //ignored
    }
  }

  protected void handleChannelOpen(ChannelOpenPacket packet) {
    HandlerFactory handler = (HandlerFactory)channelOpenHandlers.get(packet.getChannelType());
    try {
      AbstractMessage response = (handler != null)
	  ? handler.create(packet, this)
	  : (AbstractMessage) new ChannelOpenFailureMessage(packet.getSenderChannel(), 3L, "", "");
      send(response);
    } catch (IOException e) {
      //ignored
    }
  }

  // ----------------------------------------------------------------------------
  // ---- Getter/Setter methods
  // ----------------------------------------------------------------------------

  public AbstractSecureConnection getTransport() {
    return transport;
  }

  static Class loadClass(String s) {
    try
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classNotFound)
        {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(classNotFound);
        }
    }
    catch(Throwable throwable)
    {
        throw rethrow(throwable);
    }
  }

  private static char[] toScrambledChars(String s) {
    char[] c = s.toCharArray();
    if (c.length == 1)
	c[0]^=0x48;
    return c;
  }

  private static String unscrambleToString(char[] c) {
    int n = c.length;
    for (int i = 0; i < n; i++)
      c[i]^=(i%5==0?'\027':(i%5==1?'&':(i%5==2?'6':(i%5==3?'#':'H'))));
    return new String(c).intern();
  }

  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T { throw (T)t; }

  static Class classFor97 = null;
  static Class classFor94 = null;
  static Class classFor96 = null;
  static Class classFor95 = null;
  static Class classFor100 = null;
  static Class classFor90 = null;
  static Class classFor91 = null;
  static Class classFor92 = null;
  static Class classFor98 = null;
  static Class classFor99 = null;
  static Class classFor93 = null;
  static Class classFor80 = null;
  static Class classFor82 = null;
  static Class classFor81 = null;

  private static final String[] strings = {
    unscrambleToString(toScrambledChars("")),
    unscrambleToString(toScrambledChars("")),
    unscrambleToString(toScrambledChars("")),
    unscrambleToString(toScrambledChars("")),
    unscrambleToString(toScrambledChars("")),
    unscrambleToString(toScrambledChars("")),
    unscrambleToString(toScrambledChars("")),
    unscrambleToString(toScrambledChars("")),
    unscrambleToString(toScrambledChars("")),
    unscrambleToString(toScrambledChars("")),
    unscrambleToString(toScrambledChars("")),
    unscrambleToString(toScrambledChars("")),
    unscrambleToString(toScrambledChars("")),
    unscrambleToString(toScrambledChars("")),
    unscrambleToString(toScrambledChars("")),
    unscrambleToString(toScrambledChars(""))
  };

}
