/*
 * Serves as the base for per-session handlers that pass connections on to named sub-handlers and
 * keep login results in session options. initialize registers a fixed set of packet serializers
 * and binds this object to several event classes on the session. authenticate fires a LoginEvent
 * and stores its account, group and file-system session as options, which onGetAccount, onGetGroup
 * and onSession later read back. handleAuthentication unbinds one event class and gives the
 * session to the ConnectHandler registered under the user name, or runs a numbered command when
 * none is registered.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountEvent;
import com.elrorio.inet.vfs.AccountHandler;
import com.elrorio.inet.vfs.ClosedHandler;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.GroupEvent;
import com.elrorio.inet.vfs.GroupHandler;
import com.elrorio.inet.vfs.LoginEvent;
import com.elrorio.inet.vfs.SessionEvent;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.security.PublicKey;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractSessionHandler2
  extends BaseCommandContext
  implements
  ConnectHandler,
  AccountHandler,
  GroupHandler,
  ClosedHandler,
  SessionEventHandler9
{
  /**
   * Keys for per-session state kept with session.setOption: BOUND_OPTION marks that announce has
   * already run, and the other three hold what authenticate wrote.
   */
  protected static final String BOUND_OPTION = decodeString(decodeChars(""));
  protected static final String ACCOUNT_OPTION = decodeString(decodeChars(""));
  protected static final String GROUP_OPTION = decodeString(decodeChars(""));
  protected static final String TRANSFER_OPTION = decodeString(decodeChars(""));
  /**
   * Serializers that initialize registers on every session, shared by all instances; the
   * LegacyProtocolRegistry entry groups three more codecs under one serializer.
   */
  protected static final PacketSerializer[] DEFAULT_HANDLERS;

  protected final String displayName;
  /**
   * Maps user names to ConnectHandler instances; register rejects null keys and values, and
   * registering the same name again replaces the earlier handler.
   */
  protected final Map handlers;

  /**
   * Lazily filled caches for classes named in labels, so bindAll and handleAuthentication call
   * Class.forName only while a field is still null.
   */
  static Class cachedClass0;
  static Class cachedClass1;
  static Class cachedClass2;
  static Class cachedClass3;
  static Class cachedClass4;
  static Class cachedClass5;
  static Class cachedClass6;
  static Class cachedClass7;
  /**
   * Class names and message texts, filled once in the static block before DEFAULT_HANDLERS is
   * built.
   */
  private static final String[] labels;

  static {
    String[] s = new String[10];
    s[0] = decodeString(decodeChars(""));
    s[1] = decodeString(decodeChars(""));
    s[2] = decodeString(decodeChars(""));
    s[3] = decodeString(decodeChars(""));
    s[4] = decodeString(decodeChars(""));
    s[5] = decodeString(decodeChars(""));
    s[6] = decodeString(decodeChars(""));
    s[7] = decodeString(decodeChars(""));
    s[8] = decodeString(decodeChars(""));
    s[9] = decodeString(decodeChars(""));
    labels = s;
    DEFAULT_HANDLERS = new PacketSerializer[] { 
      new BytePairMessageCodec(), 
      new ChannelDataCodec(),
      new LegacyProtocolRegistry(new ProtocolHandler[] {
        new AuthMessageCodec(), 
        new OptionalDataCodec(), 
        new SignedPayloadCodec()
      }),
      new RawByteMessageCodec(),
      new SimpleEventCodec()
    };
  }

  protected AbstractSessionHandler2(String displayName) {
    this.displayName = displayName;
    handlers = new HashMap();
  }

  public void register(String username, ConnectHandler handler) {
    Assert.notNull(username);
    Assert.notNull(handler);
    handlers.put(username, handler);
  }

  public void unregister(String username) {
    handlers.remove(username);
  }

  public ConnectHandler getHandler(String username) {
    return (ConnectHandler)handlers.get(username);
  }

  /**
   * Returns a new array of the registered names in HashMap order, which is unspecified; an empty
   * map gives a zero-length array.
   */
  public String[] getHandlerNames() {
    Collection c = handlers.keySet();
    return (String[])c.toArray(new String[c.size()]);
  }

  /**
   * Always returns true; failures surface as exceptions from registerOptions or bindAll, for
   * example NoClassDefFoundError when a bound class cannot be loaded.
   */
  public boolean initialize(Session session) {
    registerOptions(session, DEFAULT_HANDLERS);
    bindAll(session);
    return true;
  }

  /**
   * Sets the account only when authenticate stored one; otherwise the event keeps whatever account
   * it already had.
   */
  public void onGetAccount(AccountEvent e) {
    Account option = (Account)e.getContext().getOption(ACCOUNT_OPTION);
    if (option != null) {
      e.setAccount(option);
    }
  }

  public void onGetGroup(GroupEvent e) {
    Group group = (Group)e.getContext().getOption(GROUP_OPTION);
    if (group != null) {
      e.setGroup(group);
    }
  }

  /**
   * Reads back the VirtualFileSystem that authenticate stored under TRANSFER_OPTION, with the same
   * keep-if-absent rule as onGetAccount.
   */
  public void onSession(SessionEvent e) {
    VirtualFileSystem option = (VirtualFileSystem)e.getContext().getOption(AbstractSessionHandler2.TRANSFER_OPTION);
    if (option != null) {
      e.setSession(option);
    }
  }

  /**
   * Binds this handler to seven event classes; each lookup uses the cached class if set, else
   * loads it by name and caches it.
   */
  protected void bindAll(Session session) {
    session.bind(cachedClass0 == null ? (cachedClass0 = loadClass(labels[0])) : cachedClass0, this);
    session.bind(cachedClass1 == null ? (cachedClass1 = loadClass(labels[5])) : cachedClass1, this);
    session.bind(cachedClass2 == null ? (cachedClass2 = loadClass(labels[3])) : cachedClass2, this);
    session.bind(cachedClass3 == null ? (cachedClass3 = loadClass(labels[1])) : cachedClass3, this);
    session.bind(cachedClass4 == null ? (cachedClass4 = loadClass(labels[6])) : cachedClass4, this);
    session.bind(cachedClass5 == null ? (cachedClass5 = loadClass(labels[2])) : cachedClass5, this);
    session.bind(cachedClass6 == null ? (cachedClass6 = loadClass(labels[4])) : cachedClass6, this);
  }

  /**
   * Options are set only after fire returns, so if fire throws none is set; any exception, checked
   * or unchecked, turns into false.
   */
  protected boolean authenticate(Session session, String username, String password, PublicKey key) {
    try {
      LoginEvent e = new LoginEvent(session, username, password, key).fire();
      session.setOption(ACCOUNT_OPTION, e.getAccount());
      session.setOption(GROUP_OPTION, e.getGroup());
      session.setOption(AbstractSessionHandler2.TRANSFER_OPTION, e.getSession());
      return true;
    } catch (Exception ex) {
      return false;
    }
  }

  /**
   * Unbinds first so this handler stops receiving that event class before the session is handed
   * on; a registered handler gets initialize, then the header packet and a StatusEvent2 marked
   * true, otherwise command 7 runs with a fixed label.
   */
  protected void handleAuthentication(Session session, String handlerName, String username) {
    session.unbind(cachedClass7 == null ? (cachedClass7 = loadClass(labels[8])) : cachedClass7, this);
    if (tryHandler(session, username)) {
      sendHeader(session);
      new StatusEvent2(session, handlerName, true).fire();
    } else {
      runCommand(session, 7, labels[7]);
    }
  }

  protected void handleGroups(Session session, String handlerName, String[] groups) {
    sendNames(session, groups, false);
    new StatusEvent2(session, handlerName, false).fire();
  }

  /**
   * Returns false and does nothing when no handler is registered for the name; a null name also
   * gives false, since register never stores a null key.
   */
  protected boolean tryHandler(Session session, String username) {
    ConnectHandler connectHandler = (ConnectHandler)handlers.get(username);
    if (connectHandler != null) {
      connectHandler.initialize(session);
      return true;
    }
    return false;
  }

  /**
   * Sends the credentials command at most once per session: it is skipped when StringTools rejects
   * displayName or when BOUND_OPTION is already set, and the option is set only after sending.
   */
  protected void announce(Session session) {
    if (!StringTools.isValidString(displayName) || (session.getOption(BOUND_OPTION) != null)) return;
    new CredentialsCommand(session, displayName, labels[9]).send();
    session.setOption(BOUND_OPTION, Boolean.TRUE);
  }

  protected void sendNames(Session session, String[] names, boolean value) {
    new StringArrayPacket(session, names, value).send();
  }

  protected void sendHeader(Session session) {
    new SimpleEvent(session).send();
  }

  /**
   * Wraps ClassNotFoundException as the cause of a NoClassDefFoundError, so callers handle no
   * checked exception.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
    }
  }

  /**
   * Flips the single character of a one-character input with the same value decodeString uses at
   * index 4; longer inputs pass through unchanged.
   */
  private static char[] decodeChars(String encoded) {
    char[] chars = encoded.toCharArray();
    if (chars.length == 1) chars[0] ^= 12;
    return chars;
  }

  /**
   * XORs each character with one of five values picked by its index modulo 5, rewriting the array
   * in place, and returns the interned result.
   */
  private static String decodeString(char[] data) {
    for (int i = 0, l = data.length; i < l; i++) {
      char c = data[i];
      switch (i % 5) {
        case 0:
          c ^= 1;
          break;
        case 1:
          c ^= 50;
          break;
        case 2:
          c ^= 26;
          break;
        case 3:
          c ^= 93;
          break;
        default:
          c ^= 12;
          break;
      }
      data[i] = c;
    }
    return new String(data).intern();
  }
}
