/*
 * Runs a failover connection to a manager and serves the management messages that read it, change
 * it and test it. At construction the configuration is loaded from the data file, or the default
 * is used when no file is available. A ManagerEventBridge is started when the configuration is
 * enabled, and then the context events are bound. Each new session gets the three message types
 * bound and the four assemblers registered. A Set request persists the new configuration and
 * restarts the bridge when it differs, and a Sync request runs a one-shot bridge. The synchronized
 * handlers guard the shared configuration and connector fields.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.CommandEventHandler2;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.FailoverServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetFailoverServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetFailoverServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SyncServerStateMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.application.ApplicationDisposedEvent;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.util.logging.Level;

public class FailoverService extends AbstractManagerHandler
    implements Destroyable,
        com.elrorio.util.application.ApplicationDisposedEvent.Handler,
        CommandEventHandler2,
        GetFailoverServiceConfigurationMsg.Handler,
        SetFailoverServiceConfigurationMsg.Handler,
        SyncServerStateMsg.Handler
{
  /**
   * Registered on every new session so that it can assemble the get, reply, set and sync failover
   * messages.
   */
  private static final ManagerMsgAssembler[] messageAssemblers;
  /**
   * Returned by loadConfiguration whenever the data file reports it is not available, so a fresh
   * install starts from this value.
   */
  private static final FailoverServiceConfiguration DEFAULT_CONFIGURATION;
  private final DataFile dataFile;
  private final String hostname;
  private final String serviceName;
  /**
   * Replaced only in the Set handler, after the data file write has succeeded.
   */
  private FailoverServiceConfiguration configuration;
  /**
   * Live bridge while failover is running; it is null when the configuration is disabled, after a
   * failed start, or after destroy.
   */
  private ManagerEventBridge connector;
  /**
   * This and the following class fields cache classes loaded by name on first use and are shared
   * by all instances.
   */
  static Class firstMessageClass;
  static Class secondMessageClass;
  static Class thirdMessageClass;
  static Class firstContextEventClass;
  static Class secondContextEventClass;
  private static final String[] STRINGS = {decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars(""))};

  /**
   * The order matters: dataFile must be set before loadConfiguration, and hostname and serviceName
   * before startFailover, which reads all three. If startFailover throws, construction fails
   * before any event is bound.
   */
  public FailoverService(EventContext eventContext, DataFile dataFile, String hostname, String serviceName)
      throws Exception
  {
    super(eventContext);
    Assert.notNull(dataFile);
    this.dataFile = dataFile;
    configuration = loadConfiguration();
    Assert.notNull(hostname);
    this.hostname = hostname;
    Assert.notNull(serviceName);
    this.serviceName = serviceName;
    startFailover();
    logger.log(Level.INFO, STRINGS[8]);
    bindEvents();
  }

  /**
   * Unbinds first so that no further context events reach this handler while the connector is torn
   * down.
   */
  public synchronized void destroy()
  {
    unbindEvents();
    stopFailover();
  }

  public synchronized void handle(ApplicationDisposedEvent ap)
  {
    destroy();
  }

  /**
   * Called for each new session; it binds the three request message classes to this handler and
   * registers the assemblers so their messages can be decoded on that session.
   */
  public void handle(SourceEvent ev)
  {
    int counter = ServerFlags.flowCounter;
    Session session = ev.getSource();
    session.bind((firstMessageClass != null) ? firstMessageClass : (firstMessageClass = loadClass(STRINGS[4])), this);
    session.bind((secondMessageClass != null) ? secondMessageClass : (secondMessageClass = loadClass(STRINGS[3])), this);
    session.bind((thirdMessageClass != null) ? thirdMessageClass : (thirdMessageClass = loadClass(STRINGS[5])), this);
    registerAssemblers(session, messageAssemblers);
    if(Event.eventToggle)
    {
      counter++;
      ServerFlags.flowCounter = counter;
    }
  }

  /**
   * Replies on the requesting session with the request's id, so the caller can match the reply to
   * its request.
   */
  public void handle(GetFailoverServiceConfigurationMsg req)
  {
    (new FailoverServiceConfigurationMsg(req.getSession(), req.getId(), configuration)).send();
    req.setHandled();
  }

  /**
   * The new configuration is written before it is adopted, so a failed write leaves both the field
   * and the running connector as they were. An unchanged configuration keeps the running
   * connector. For example, going from enabled to disabled stops the connector and does not
   * restart it. If the restart throws, the new configuration stays active with connector null, and
   * the caller gets an error reply.
   */
  public synchronized void handle(SetFailoverServiceConfigurationMsg req)
  {
    try
    {
      FailoverServiceConfiguration updated = req.getConfiguration();
      FailoverServiceConfiguration previous = configuration;
      dataFile.write(updated);
      configuration = updated;
      if(!(previous.equals(updated)))
      {
        stopFailover();
        if(configuration.isEnabled())
          startFailover();
      }
      sendOk(req);
    }
    catch(Throwable t)
    {
      logger.log(Level.WARNING, STRINGS[6], t);
      sendError(req, STRINGS[7], t.toString());
      return;
    }
    finally
    {
      // Runs on success and on failure alike, so the message is always marked handled.
      req.setHandled();
    }
  }

  /**
   * Tries a manager configuration by starting a temporary bridge and destroying it. The running
   * failover connector is left untouched.
   */
  public synchronized void handle(SyncServerStateMsg req)
  {
    ManagerEventBridge sync = null;
    try
    {
      // Rejects the request when a connector is running and the requested manager configuration
      // has the same binding as the active one; that case gets an error reply with an empty
      // detail.
      checkNotSameBinding(req.getManagerConfiguration());
      sync = new ManagerEventBridge(eventContext, hostname, serviceName, req.getManagerConfiguration(), req.getSubstitution());
      sync.start(true, false);
      sync.destroy();
      sendOk(req);
    }
    catch(ConfigurationConflictException conflictException)
    {
      sendError(req, STRINGS[9], "");
      return;
    }
    catch(Exception t)
    {
      logger.log(Level.WARNING, STRINGS[11], t);
      sendError(req, STRINGS[10], t);
      return;
    }
    finally
    {
      // Covers a bridge whose start threw before it reached the explicit destroy.
      if(sync != null)
        sync.destroy();
      req.setHandled();
    }
  }

  private FailoverServiceConfiguration loadConfiguration()
      throws IOException
  {
    if(!(dataFile.isAvailable()))
      return DEFAULT_CONFIGURATION;
    return (FailoverServiceConfiguration)dataFile.read();
  }

  private void bindEvents()
  {
    eventContext.bind((firstContextEventClass != null) ? firstContextEventClass : (firstContextEventClass = loadClass(STRINGS[1])), this);
    eventContext.bind((secondContextEventClass != null) ? secondContextEventClass : (secondContextEventClass = loadClass(STRINGS[0])), this);
  }

  private void unbindEvents()
  {
    eventContext.unbind((firstContextEventClass != null) ? firstContextEventClass : (firstContextEventClass = loadClass(STRINGS[1])), this);
    eventContext.unbind((secondContextEventClass != null) ? secondContextEventClass : (secondContextEventClass = loadClass(STRINGS[0])), this);
  }

  /**
   * Does nothing when the configuration is disabled. On any failure it first tears down the partly
   * built connector, so connector is null again, and then rethrows to the caller.
   */
  private void startFailover()
      throws Exception
  {
    if(!(configuration.isEnabled()))
      return;
    try
    {
      connector = new ManagerEventBridge(eventContext, hostname, serviceName, configuration.getManagerConfiguration(), configuration.getSubstitution());
      connector.start(false, true);
      // Listeners are bound only after start has succeeded.
      connector.bindListeners();
      return;
    }
    catch(Exception ex)
    {
      stopFailover();
      logger.log(Level.WARNING, STRINGS[2], ex);
      throw ex;
    }
  }

  /**
   * Safe to call repeatedly; it does nothing once connector is null.
   */
  private void stopFailover()
  {
    if(connector != null)
    {
      connector.destroy();
      connector = null;
    }
  }

  private void checkNotSameBinding(ManagerConfiguration managerConfiguration)
      throws ConfigurationConflictException
  {
    if((connector != null) && (configuration.getManagerConfiguration().isSameBinding(managerConfiguration)))
      throw new ConfigurationConflictException(null);
  }

  /**
   * Turns ClassNotFoundException into a NoClassDefFoundError and rethrows it unchecked through
   * sneakyThrow; callers cache the result in a static field so each name is loaded once.
   */
  static Class loadClass(String name)
  {
    try
    {
      try
      {
        return Class.forName(name);
      }
      catch(ClassNotFoundException e)
      {
        throw new NoClassDefFoundError().initCause(e);
      }
    }
    catch(Throwable error)
    {
      throw sneakyThrow(error);
    }
  }

  /**
   * Alters the array only when it holds exactly one char, XORing that char with 0x1a; any other
   * length is returned unchanged.
   */
  private static char[] toChars(String s)
  {
    char[] chars = s.toCharArray();
    if(chars.length == 1)
    {
      chars[0] ^= 0x1a;
    }
    return chars;
  }

  // Reverses the XOR masking applied to the string table entries.
  private static String decode(char[] chars)
  {
    // Rewrites the given array in place; the key depends on index modulo 5, so index 7 uses the
    // key for remainder 2, which is 13.
    int length = chars.length;
    char[] buffer = chars;
    for(int i = 0; (length = length) > i; i++)
    {
      char[] target = buffer;
      int index = i;
      char c = target[index];
      int key;
      switch(i % 5)
      {
        case 0:
          key = 94;
          break;
        case 1:
          key = 76;
          break;
        case 2:
          key = 13;
          break;
        case 3:
          key = 91;
          break;
        default:
          key = 26;
          break;
      }
      target[index] = (char)(c ^ key);
    }
    // The result is interned, so equal entries share one String instance.
    return new String(buffer).intern();
  }

  /**
   * The unchecked cast lets a checked Throwable leave without being declared. It never returns,
   * and the RuntimeException return type only lets callers write throw.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T)thrown;
  }

  static
  {
    messageAssemblers = new ManagerMsgAssembler[] {new GetFailoverServiceConfigurationMsg.Assembler(), new FailoverServiceConfigurationMsg.Assembler(), new SetFailoverServiceConfigurationMsg.Assembler(), new SyncServerStateMsg.Assembler()};
    DEFAULT_CONFIGURATION = new FailoverServiceConfiguration(new ManagerConfiguration(decode(toChars("")), 10880, "", 10000L, false), null, false);
  }
}
