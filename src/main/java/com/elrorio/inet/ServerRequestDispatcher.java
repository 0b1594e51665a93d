/*
 * Accepts channel requests on a session and routes each opened channel to a ConnectHandler
 * registered under a destination name. initialize binds two message classes to this object.
 * handleResult then opens a ChannelConnection, tags it and answers with a confirmation or a
 * failure. onStatus later finds the channel, checks the tag and a handled flag, and passes it to
 * dispatchToHandler. That method copies account, group and file system into a SessionContext and
 * queues a ServiceTask.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountEvent;
import com.elrorio.inet.vfs.FileSystemEvent;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.GroupEvent;
import com.elrorio.inet.vfs.GroupEvent2;
import com.elrorio.inet.vfs.HandledAccountEvent;
import com.elrorio.inet.vfs.SessionEvent;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.Assert;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.task.MultiThreadedExecutor;
import com.elrorio.util.task.TaskExecutor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ServerRequestDispatcher
    implements ConnectHandler, MessageEventHandler, StatusListener3 {

  /**
   * The no-argument constructor passes 32368 as literals, so changing these constants does not
   * change its defaults.
   */
  public static final int DEFAULT_WINDOW_SIZE = 32368;
  public static final int DEFAULT_MAX_PACKET_SIZE = 32368;
  protected final long windowSize;
  protected final long maxPacketSize;
  protected final Map handlers;
  protected final TaskExecutor taskExecutor;

  /**
   * Both sizes must be greater than zero; a window of 0 fails the first Assert.
   */
  public ServerRequestDispatcher(long windowSize, long maxPacketSize) {
    Assert.greater(windowSize, 0L, strings[5]);
    this.windowSize = windowSize;
    Assert.greater(maxPacketSize, 0L, strings[5]);
    this.maxPacketSize = maxPacketSize;
    handlers = new HashMap();
    taskExecutor = new MultiThreadedExecutor(true);
  }

  public ServerRequestDispatcher() {
    this(32368L, 32368L);
  }

  /**
   * A second call with the same destination replaces the earlier handler.
   */
  public void addHandler(String destination, ConnectHandler handler) {
    Assert.notNull(destination);
    Assert.notNull(handler);
    handlers.put(destination, handler);
  }

  public void removeHandler(String destination) {
    handlers.remove(destination);
  }

  public ConnectHandler getHandler(String destination) {
    return (ConnectHandler) handlers.get(destination);
  }

  public String[] getHandlerNames() {
    Collection keys = handlers.keySet();
    return (String[]) keys.toArray(new String[keys.size()]);
  }

  public boolean initialize(Session session) {
    bindClasses(session);
    return true;
  }

  public void handleResult(ProbeCommand probeCommand) {
    Session session = probeCommand.getConnection();
    LongResultEvent channelIdEvent = new LongResultEvent(session);
    // Dispatching a LongResultEvent on the session yields the value used as this side's id for the
    // new channel.
    long localChannel = channelIdEvent.dispatch().getValue();
    ChannelConnection channel =
        new ChannelConnection( session, localChannel, probeCommand.getFileSize(), windowSize, probeCommand.getOffset(), maxPacketSize, probeCommand.getLength(), false);
    // onStatus checks for this tag and refuses any channel without it.
    channel.setAttribute(strings[2], ServerRequestDispatcher.expectedValue);
    try {
      ResultCommand resultCommand = new ResultCommand(session, channel);
      // If the check throws HandleException, the catch sends a RangeRequest failure with reason
      // code 4 and destroys the channel.
      resultCommand.iterateAndCheck();
      RangeData confirmation = new RangeData( session, channel.getRemoteChannelId(), channel.getChannelId(), channel.getWindowSize(), channel.getBufferSize(), new byte[0]);
      confirmation.send();
    } catch (HandleException e) {
      RangeRequest failure = new RangeRequest( session, probeCommand.getFileSize(), 4L, strings[3], strings[4]);
      failure.send();
      channel.destroy();
    } finally {
      probeCommand.setHandled();
    }
  }

  public void onStatus(SecureBinaryEvent statusEvent) {
    Session session = statusEvent.getConnection();
    try {
      // The channel is found by the status event's timestamp; a HandleException here leads to a
      // LongParamEvent reply for urgent events.
      ChannelConnection context = new ResultEvent(session, statusEvent.getTimestamp()).process().getResult();
      // only channels opened here and not yet handed to a handler are accepted
      if (!ServerRequestDispatcher.expectedValue.equals(context.getAttribute(strings[2])) || context.getAttribute(ServerRequestDispatcher.handledKey) != null) {
        // Only urgent events get a reply; a refused channel is answered with a LongCommand.
        if (statusEvent.isUrgent())
          (new LongCommand(session, context.getRemoteChannelId())).send();
        return;
      }
      // The event text names the destination; text with no registered handler yields false and, if
      // urgent, a LongCommand reply.
      boolean accepted = dispatchToHandler( session, statusEvent.getText(), context);
      if (statusEvent.isUrgent()) {
        (accepted ? new LongEvent(session,
                              context.getRemoteChannelId()) : new LongCommand(
                                                               session,
                                                                  context.getRemoteChannelId())).send();
      }
    } catch (HandleException e) {
      if (statusEvent.isUrgent())
        (new LongParamEvent(session, statusEvent.getTimestamp())).send();
      return;
    } finally {
      // Marks the event handled on every path, including the early returns.
      statusEvent.setHandled();
    }
    return;
  }

  protected void bindClasses(Session session) {
    session.bind((boundClass0 == null) ? (boundClass0 = loadClass(strings[0])) : boundClass0, this);
    session.bind((boundClass1 == null) ? (boundClass1 = loadClass(strings[1])) : boundClass1, this);
  }

  protected boolean dispatchToHandler(Session connection2, String destination, ChannelConnection context) {
    ConnectHandler handler = (ConnectHandler) handlers.get(destination);
    if (handler == null)
      return false;
    SessionContext session =
        new SessionContext(connection2.getEnclosedContext(), context, true);
    // If the handler declines, nothing is copied, no task is queued and the channel stays
    // unmarked, so a later status event can still dispatch it.
    if (handler.initialize(session)) {
      copyAccountAndGroup(connection2, session);
      taskExecutor.addTask(new ServiceTask(session));
      // Setting this flag makes onStatus refuse any further status event for the same channel.
      context.setAttribute(ServerRequestDispatcher.handledKey, Boolean.TRUE);
      return true;
    } else {
      return false;
    }
  }

  /**
   * Replays lookups from the source onto the target: the account always, group and file system
   * only when non-null. Any exception silently ends the copy, steps already fired stay in effect,
   * and dispatch still returns true.
   */
  protected void copyAccountAndGroup(Session source, Session target) {
    try {
      Account account = new AccountEvent(source).fire().getAccount();
      HandledAccountEvent accountEvent = new HandledAccountEvent(target, account);
      accountEvent.fire();
      Group group = new GroupEvent(source).fire().getGroup();
      if (group != null) {
        GroupEvent2 groupEvent = new GroupEvent2(target, group);
        groupEvent.fire();
      }
      VirtualFileSystem fileSystem = new SessionEvent(source).fire().getSession();
      if (fileSystem != null) {
        FileSystemEvent fileSystemEvent = new FileSystemEvent(target, fileSystem);
        fileSystemEvent.fire();
      }
    } catch (Exception e) {}
  }

  protected static final String expectedValue =
      unscrambleToString(toScrambledChars(""));
  protected static final String handledKey = unscrambleToString(toScrambledChars(""));
  static Class boundClass0;
  static Class boundClass1;

  /**
   * Loads a class by name, wrapping ClassNotFoundException in a NoClassDefFoundError; rethrow
   * passes any throwable on unchecked.
   */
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
	c[0]^=0x62;
    return c;
  }

  /**
   * XORs each character with one of five fixed keys chosen by index mod 5, then interns the
   * result.
   */
  private static String unscrambleToString(char[] c) {
    int n = c.length;
    for (int i = 0; i < n; i++)
      c[i]^=(i%5==0?'0':(i%5==1?'i':(i%5==2?'\031':(i%5==3?'Y':'b'))));
    return new String(c).intern();
  }

  /**
   * The generic cast lets a checked throwable leave without a throws clause; the declared return
   * is never reached.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T { throw (T)t; }

  private static final String[] strings = {
    unscrambleToString(toScrambledChars("")),
    unscrambleToString(toScrambledChars("")),
    unscrambleToString(toScrambledChars("")),
    unscrambleToString(toScrambledChars("")),
    unscrambleToString(toScrambledChars("")),
    unscrambleToString(toScrambledChars(""))
  };
}
