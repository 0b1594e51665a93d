/*
 * A session handler. Once isSuccess accepts a connection's version, it sets options, registers
 * serializers, binds itself, fires a SourceEvent and begins the session. It also keeps a map from
 * names to ConnectHandlers. A text command naming a registered handler is echoed with a
 * DataCommand3, initializes that handler and marks the connection with optionKey, so later
 * requests get runCommand code 2. initSession matches the two sides' offered lists, and the chosen
 * names select the factories that build ciphers, specs and Mac2 objects from deriveKey material
 * tagged 'A' to 'F'.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.HandleException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class RequestRouter2 extends AbstractSessionHandler
  implements TransferEventHandler5, TextHandler {
  /**
   * Maps a description to its ConnectHandler. Calling setHandler again with the same description
   * replaces the earlier handler.
   */
  private final Map handlers3 = new HashMap();

  protected static final PacketSerializer[] defaultPlugins;

  public RequestRouter2(Class[] valuePairs) {
    super(valuePairs);
  }

  public void setHandler(String description, ConnectHandler handler) {
    Assert.notNull(description);
    Assert.notNull(handler);
    handlers3.put(description, handler);
  }

  public void unregister(String description) {
    handlers3.remove(description);
  }

  public ConnectHandler getHandler(String description) {
    return (ConnectHandler)handlers3.get(description);
  }

  /**
   * Returns a new array of the current keys in HashMap iteration order, which is unspecified.
   */
  public String[] handlerNames() {
    Collection keys = handlers3.keySet();
    return (String[])keys.toArray(new String[keys.size()]);
  }

  /**
   * Runs only when isSuccess accepts the version. Options and bindings are set up before the
   * SourceEvent is dispatched and the session begins. A rejected version leaves the event
   * unhandled.
   */
  public void handleEvent(TargetEvent2 event) {
    Session connection = event.getTarget();
    if (isSuccess(connection)) {
      initOptions(connection);
      addDefaults(connection);
      bindClasses(connection);
      (new SourceEvent(this, connection)).dispatch();
      beginSession(connection);
      event.setHandled();
    }
  }
  
  public void handleText(TextCommand cmd) {
    Session connection = cmd.getConnection();
    // A connection already marked with optionKey, or carrying the option at optionNames[15], gets
    // runCommand code 2 instead of another handler.
    if (connection.getOption(optionKey) != null || connection.getOption(optionNames[15]) != null) {
      runCommand(connection, 2, optionNames[14]);
    } else {
      // Looks the handler up by the command's exact text; an unknown name gets runCommand code 7.
      ConnectHandler handler = (ConnectHandler)handlers3.get(cmd.getText());
      if (handler != null) {
        (new DataCommand3(connection, cmd.getText())).send();
        handler.initialize(connection);
        // The mark is set after initialize, so any later text command on this connection takes the
        // first branch.
        connection.setOption(optionKey, Boolean.TRUE);
      } else {
        runCommand(connection, 7, optionNames[13]);
      } 
    } 
    // The command is marked handled in every branch.
    cmd.setHandled();
  }
  
  /**
   * Accepts major version 2, or exactly 1.99; 1.5 and 3.0 both give false. A HandleException while
   * reading the version also yields false.
   */
  protected boolean isSuccess(Session connection) {
    try {
      Version headers = ConnectionOptions.getSecondaryOption(connection);
      return (2 == headers.getMajor() || (headers
        .getMajor() == 1 && headers.getMinor() == 99));
    } catch (HandleException handleException) {
      return false;
    } 
  }
  
  protected void addDefaults(Session connection) {
    // Registers the inherited handlers first and then the two default plugins.
    registerOptions(connection, handlers);
    registerOptions(connection, defaultPlugins);
  }
  
  protected void bindClasses(Session connection) {
    super.bindClasses(connection);
    // Loads the class named by optionNames[12] on first use and caches it in the static boundClass
    // for all later connections.
    connection.bind((boundClass == null) ? (boundClass = loadClass(optionNames[12])) : boundClass, this);
  }
  
  protected void initSession(Session connection) {
    // Both proposals must already be stored on the connection; if either is null, the calls below
    // throw NullPointerException.
    KeyExchangeRequest localKex = (KeyExchangeRequest)connection.getOption(optionNames[8]);
    KeyExchangeRequest remoteKex = (KeyExchangeRequest)connection.getOption(optionNames[3]);
    // Each findMatch call gets the remote list first and the local list second. The last two
    // matches pass false instead of true.
    connection.setOption(optionNames[10], findMatch(remoteKex
          .getP2Strings(), localKex.getP2Strings(), true));
    connection.setOption(optionNames[11], findMatch(remoteKex
          .getP3Strings(), localKex.getP3Strings(), true));
    connection.setOption(optionNames[6], findMatch(remoteKex
          .getP4Strings(), localKex.getP4Strings(), true));
    connection.setOption(optionNames[2], findMatch(remoteKex
          .getP5Strings(), localKex.getP5Strings(), true));
    connection.setOption(optionNames[9], findMatch(remoteKex
          .getP6Strings(), localKex.getP6Strings(), true));
    connection.setOption(optionNames[1], findMatch(remoteKex
          .getP7Strings(), localKex.getP7Strings(), true));
    connection.setOption(optionNames[0], findMatch(remoteKex
          .getP8Strings(), localKex.getP8Strings(), true));
    connection.setOption(optionNames[4], findMatch(remoteKex
          .getP9Strings(), localKex.getP9Strings(), true));
    connection.setOption(optionNames[7], findMatch(remoteKex
          .getP10Strings(), localKex
          .getP10Strings(), false));
    connection.setOption(optionNames[5], findMatch(remoteKex
          .getP11Strings(), localKex
          .getP11Strings(), false));
  }
  
  /**
   * The decryptor gets keyLength bytes derived with 'C' and blockSize bytes derived with 'A'. The
   * encryptor below uses 'D' and 'B', so the two directions never share derived material.
   */
  protected BlockCopierInterface createPrimaryKey(Session connection) {
    String name = (String)connection.getOption(optionNames[6]);
    CipherFactory codec = (CipherFactory)tertiaryOptions.get(name);
    return codec.createDecryptor(
        deriveKey(connection, codec.getKeyLength(), 'C'), 
        deriveKey(connection, codec.getBlockSize(), 'A'));
  }
  
  protected BlockCopierInterface createSecondaryKey(Session connection) {
    String name = (String)connection.getOption(optionNames[2]);
    CipherFactory codec = (CipherFactory)tertiaryOptions.get(name);
    return codec.createEncryptor(
        deriveKey(connection, codec.getKeyLength(), 'D'), 
        deriveKey(connection, codec.getBlockSize(), 'B'));
  }
  
  /**
   * The primary spec is derived with 'E' and the secondary with 'F'. The name matched by
   * initSession must exist in quinaryOptions, or the call fails on null.
   */
  protected BufferAccess createPrimarySpec(Session connection) {
    String name = (String)connection.getOption(optionNames[9]);
    Transformer transformer = (Transformer)quinaryOptions.get(name);
    return transformer.transform(deriveKey(
          connection, transformer.blockSize(), 'E'));
  }
  
  protected BufferAccess createSecondarySpec(Session connection) {
    String name = (String)connection.getOption(optionNames[1]);
    Transformer transformer = (Transformer)quinaryOptions.get(name);
    return transformer.transform(deriveKey(
          connection, transformer.blockSize(), 'F'));
  }
  
  /**
   * Uses the names matched under optionNames[0] and optionNames[4] to pick the PayloadFactory,
   * building the primary or the secondary Mac2.
   */
  protected Mac2 createFirstParams(Session connection) {
    String name = (String)connection.getOption(optionNames[0]);
    return ((PayloadFactory)quaternaryOptions.get(name)).createPrimary();
  }
  
  protected Mac2 createSecondParams(Session connection) {
    String name = (String)connection.getOption(optionNames[4]);
    return ((PayloadFactory)quaternaryOptions.get(name)).createSecondary();
  }

  static Class boundClass = null;

  /**
   * Resolves a class by name and turns ClassNotFoundException into NoClassDefFoundError, keeping
   * the cause.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
    } 
  }
  
  static { defaultPlugins = new PacketSerializer[] {
        new PacketSerializer2(), 
        new LegacyPlugin() };

    // The static initializer fills optionKey and optionNames before any instance exists, so every
    // option lookup sees decoded names.
    optionKey = xorDecode(prepareChars(""));
    
    optionNames = new String[] { 
        xorDecode(prepareChars("")), 
        xorDecode(prepareChars("")), 
        xorDecode(prepareChars("")), 
        xorDecode(prepareChars("")), 
        xorDecode(prepareChars("")), 
        xorDecode(prepareChars("")), 
        xorDecode(prepareChars("")), 
        xorDecode(prepareChars("")), 
        xorDecode(prepareChars("")), 
        xorDecode(prepareChars("")), 
        xorDecode(prepareChars("")), 
        xorDecode(prepareChars("")), 
        xorDecode(prepareChars("")), 
        xorDecode(prepareChars("")), 
        xorDecode(prepareChars("")), 
        xorDecode(prepareChars("")) };
  }

  private static char[] prepareChars(String encoded) {
    char[] chars = encoded.toCharArray();
    if (chars.length == 1)
      chars[0] = (char)(chars[0] ^ 0x69); 
    return chars;
  }

  /**
   * Decodes in place: each char is XORed with a key chosen by its index modulo 5, and the string
   * is interned.
   */
  private static String xorDecode(char[] chars) {
    for (int i = 0, len = chars.length; i < len; i++) {
      char ch = chars[i];
      int mod = i % 5;
      int key;
      switch (mod) {
        case 0:
          key = 36;
          break;
        case 1:
          key = 56;
          break;
        case 2:
          key = 49;
          break;
        case 3:
          key = 16;
          break;
        default:
          key = 105;
          break;
      }
      chars[i] = (char)(ch ^ key);
    }
    return (new String(chars)).intern();
  }
  
  /**
   * The option that marks a connection whose text request has already been served; subclasses can
   * see it.
   */
  protected static final String optionKey;
  
  private static final String[] optionNames;
}
