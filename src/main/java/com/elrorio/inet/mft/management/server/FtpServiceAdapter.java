/*
 * Adapts an FtpServiceDescriptor, together with a domain, locales and an FTP configuration, to the
 * TransportConfig and TransportSettings interfaces. The host, port and key alias accessors read
 * and write the descriptor directly, so the descriptor is the adapter's only mutable state.
 * createProtocol turns the descriptor's type string into one of four session handler classes and
 * binds it into an event context. It also binds a data connection handler built from the
 * configuration and a fixed list of command and transport handlers. setProtocolType maps a
 * handler's exact class back to a type string on the descriptor. Class objects are loaded by name
 * on first use and then reused from ClassCache's static fields.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.DataConnectionHandler;
import com.elrorio.inet.FileListCommandHandler;
import com.elrorio.inet.FileTransferHandler;
import com.elrorio.inet.RequestRouter;
import com.elrorio.inet.AccountHandler;
import com.elrorio.inet.StandardHandlers;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.FtpConfiguration;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.security.PasswordChangeHandler;
import com.elrorio.inet.mft.transport.CommandEventHandler;
import com.elrorio.inet.mft.transport.ConnectionEventHandler;
import com.elrorio.inet.mft.transport.KeyAuthHandler;
import com.elrorio.inet.mft.transport.LoginHandler;
import com.elrorio.inet.mft.transport.PermissionCheckHandler;
import com.elrorio.inet.mft.transport.TransferPermissionHandler;
import com.elrorio.inet.mft.transport.TransportConfig;
import com.elrorio.inet.mft.transport.TransportEventDispatcher;
import com.elrorio.inet.mft.transport.TransportSettings;
import com.elrorio.inet.mft.transport.UserSessionListener;
import com.elrorio.inet.session.DataProtectionHandler;
import com.elrorio.inet.session.SessionHandler;
import com.elrorio.inet.session.TlsCommandHandler;
import com.elrorio.inet.session.TlsUpgradeHandler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.util.Locale;

/**
 * An adapter to factory FTP protocol configuration classes.
 */
class FtpServiceAdapter implements TransportConfig, TransportSettings {

  /**
   * Creates an instance of <code>FtpServiceAdapter</code>.
   *
   * @param bridge      the service bridge
   * @param locales     an array of custom locales
   * @param configuration ftp configuration
   * @param descriptor  the service descriptor
   * @return FtpServiceAdapter object
   */
  public static FtpServiceAdapter create(Domain bridge, Locale[] locales, FtpConfiguration configuration,
                                         FtpServiceDescriptor descriptor) {
    // Every argument must be non-null here, unlike createDefault, which passes null for the
    // bridge, locales and configuration.
    Assert.notNull(bridge);
    Assert.notNull(locales);
    Assert.notNull(configuration);
    Assert.notNull(descriptor);
    return new FtpServiceAdapter(bridge, locales, configuration, descriptor);
  }

  /**
   * Builds an adapter backed by a fresh FtpServiceDescriptor, with no bridge, locales or
   * configuration.
   */
  public static FtpServiceAdapter createDefault() {
    return new FtpServiceAdapter(null, null, null, new FtpServiceDescriptor());
  }

  private FtpServiceAdapter(Domain bridge, Locale[] locales, FtpConfiguration configuration,
                            FtpServiceDescriptor descriptor) {
    serviceBridge = bridge;
    this.locales = locales;
    // The descriptor is the only argument the constructor checks itself, because every accessor
    // delegates to it.
    Assert.notNull(descriptor);
    this.descriptor = descriptor;
    this.configuration = configuration;
  }

  public FtpServiceDescriptor getDescriptor() {
    return descriptor;
  }

  public String getHost() {
    return descriptor.getHost();
  }

  public void setHost(String host) {
    descriptor.setHost(host);
  }

  public int getPort() {
    return descriptor.getPort();
  }

  public void setPort(int port) {
    descriptor.setPort(port);
  }

  public String getKeyAlias() {
    return descriptor.getKeyAlias();
  }

  public void setKeyAlias(String keyAlias) {
    descriptor.setKeyAlias(keyAlias);
  }

  /**
   * Builds the session handler chosen by the descriptor's type and binds it, plus a data
   * connection handler and the standard and domain-aware handlers, into the given event context.
   */
  public SessionHandler createProtocol(EventContext eventContext) {
    SessionHandler instance;
    String type = descriptor.getType();

    // The same settings object goes to whichever handler is chosen, carrying the bridge, locales,
    // configuration and the descriptor's current key alias.
    FtpConnectionSettings settings = new FtpConnectionSettings(serviceBridge, locales, configuration,
      descriptor.getKeyAlias());
    // Type matching ignores case and tries strings[1], strings[4], strings[3] and strings[2] in
    // that order. A type matching none of them, including a null type (equalsIgnoreCase returns
    // false for null), ends in IllegalArgumentException with message strings[5].
    if (strings[1].equalsIgnoreCase(type)) {
      instance = new SessionHandler(settings);
    } else if (strings[4].equalsIgnoreCase(type)) {
      instance = new TlsCommandHandler(settings);
    } else if (strings[3].equalsIgnoreCase(type)) {
      instance = new TlsUpgradeHandler(settings);
    } else if (strings[2].equalsIgnoreCase(type)) {
      instance = new DataProtectionHandler(settings);
    } else {
      throw new IllegalArgumentException(strings[5]);
    }

    // Each bind targets the class named by strings[0], loaded and cached in
    // ClassCache.handlerClass by the first bind that finds it null; the following binds reuse that
    // cached class.
    eventContext.bind(ClassCache.handlerClass == null ? (ClassCache.handlerClass = ClassCache.loadClass(strings[0])) : ClassCache.handlerClass, instance);
    eventContext.bind(ClassCache.handlerClass == null ? (ClassCache.handlerClass = ClassCache.loadClass(strings[0])) : ClassCache.handlerClass, createDataConfig());
    eventContext.bind(ClassCache.handlerClass == null ? (ClassCache.handlerClass = ClassCache.loadClass(strings[0])) : ClassCache.handlerClass, new StandardHandlers());
    eventContext.bind(ClassCache.handlerClass == null ? (ClassCache.handlerClass = ClassCache.loadClass(strings[0])) : ClassCache.handlerClass, new FileTransferHandler());
    eventContext.bind(ClassCache.handlerClass == null ? (ClassCache.handlerClass = ClassCache.loadClass(strings[0])) : ClassCache.handlerClass, new RequestRouter());
    eventContext.bind(ClassCache.handlerClass == null ? (ClassCache.handlerClass = ClassCache.loadClass(strings[0])) : ClassCache.handlerClass, new AccountHandler());
    eventContext.bind(ClassCache.handlerClass == null ? (ClassCache.handlerClass = ClassCache.loadClass(strings[0])) : ClassCache.handlerClass, new FileListCommandHandler());
    // From here on, each handler is constructed with serviceBridge, so these bindings carry the
    // adapter's domain.
    eventContext.bind(ClassCache.handlerClass == null ? (ClassCache.handlerClass = ClassCache.loadClass(strings[0])) : ClassCache.handlerClass, new ConnectionEventHandler(serviceBridge));
    eventContext.bind(ClassCache.handlerClass == null ? (ClassCache.handlerClass = ClassCache.loadClass(strings[0])) : ClassCache.handlerClass, new PermissionCheckHandler(serviceBridge));
    eventContext.bind(ClassCache.handlerClass == null ? (ClassCache.handlerClass = ClassCache.loadClass(strings[0])) : ClassCache.handlerClass, new CommandEventHandler(serviceBridge));
    eventContext.bind(ClassCache.handlerClass == null ? (ClassCache.handlerClass = ClassCache.loadClass(strings[0])) : ClassCache.handlerClass, new UserSessionListener(serviceBridge));
    eventContext.bind(ClassCache.handlerClass == null ? (ClassCache.handlerClass = ClassCache.loadClass(strings[0])) : ClassCache.handlerClass, new TransferPermissionHandler(serviceBridge));
    eventContext.bind(ClassCache.handlerClass == null ? (ClassCache.handlerClass = ClassCache.loadClass(strings[0])) : ClassCache.handlerClass, new KeyAuthHandler(serviceBridge));
    eventContext.bind(ClassCache.handlerClass == null ? (ClassCache.handlerClass = ClassCache.loadClass(strings[0])) : ClassCache.handlerClass, new PasswordChangeHandler(serviceBridge));
    eventContext.bind(ClassCache.handlerClass == null ? (ClassCache.handlerClass = ClassCache.loadClass(strings[0])) : ClassCache.handlerClass, new LoginHandler(serviceBridge));
    eventContext.bind(ClassCache.handlerClass == null ? (ClassCache.handlerClass = ClassCache.loadClass(strings[0])) : ClassCache.handlerClass, new TransportEventDispatcher(serviceBridge));

    return instance;
  }

  /**
   * Compares the handler's exact runtime class with four cached classes, so a subclass of any of
   * them matches none and throws.
   */
  public void setProtocolType(SessionHandler handler) {
    // Loads the class named by strings[7] on first use; a match stores type strings[1], the same
    // value createProtocol reads for its first branch.
    boolean instance = (ClassCache.sessionHandlerClass == null
      ? (ClassCache.sessionHandlerClass = ClassCache.loadClass(strings[7])) : ClassCache.sessionHandlerClass)
      .equals(handler.getClass());
    if (instance) {
      descriptor.setType(strings[1]);
      return;
    }
    // If there is no match yet, the class named by strings[6] is tried; a match stores type
    // strings[4].
    instance = (ClassCache.tlsCommandHandlerClass == null
      ? (ClassCache.tlsCommandHandlerClass = ClassCache.loadClass(strings[6])) : ClassCache.tlsCommandHandlerClass)
      .equals(handler.getClass());
    if (instance) {
      descriptor.setType(strings[4]);
      return;
    }
    // The class named by strings[9] maps to type strings[3].
    instance = (ClassCache.tlsUpgradeHandlerClass == null
      ? (ClassCache.tlsUpgradeHandlerClass = ClassCache.loadClass(strings[9])) : ClassCache.tlsUpgradeHandlerClass)
      .equals(handler.getClass());
    if (instance) {
      descriptor.setType(strings[3]);
      return;
    }
    // The class named by strings[8] maps to type strings[2]; failing all four checks throws with
    // message strings[5].
    instance = (ClassCache.dataProtectionHandlerClass == null
      ? (ClassCache.dataProtectionHandlerClass = ClassCache.loadClass(strings[8])) : ClassCache.dataProtectionHandlerClass)
      .equals(handler.getClass());
    if (instance) {
      descriptor.setType(strings[2]);
      return;
    }
    throw new IllegalArgumentException(strings[5]);
  }

  /**
   * Reads the five data-connection values from the configuration on every call, so each
   * createProtocol sees the configuration's current values.
   */
  private DataConnectionHandler createDataConfig() {
    return new DataConnectionHandler(configuration.getRedirectionIp(),
      configuration.getPortRange(),
      configuration.getDataConnectionTimeout(),
      configuration.getReceiveBufferSize(),
      configuration.getSendBufferSize());
  }

  /**
   * Passed to FtpConnectionSettings and to every domain-aware handler bound in createProtocol.
   */
  private final Domain serviceBridge;
  private final Locale[] locales;
  private final FtpConfiguration configuration;
  private final FtpServiceDescriptor descriptor;

  /**
   * Decoded once when the class is initialised. Indices 0 and 6 to 9 are class names loaded by
   * reflection, 1 to 4 are protocol type values and 5 is the exception message.
   */
  private final static String[] strings = new String[]{
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars(""))
  };

  /**
   * Only a one-character input is pre-flipped, with 106; longer inputs pass through unchanged.
   */
  private static char[] toXorChars(String string) {
    char[] chars = string.toCharArray();
    if (chars.length == 1) { chars[0] ^= 106; }
    return chars;
  }

  private static String xorDecode(char[] chars) {
    for (int i = 0, length = chars.length; i < length; i++) {
      // The key cycles through five values by position; for example, index 7 gives 7 % 5 = 2 and
      // uses key 13.
      chars[i] = (char) (chars[i] ^ (((i % 5) == 0) ? 65 : ((i % 5) == 1) ? 71 : ((i % 5) == 2) ? 13 : ((i % 5) == 3) ? 47 : 106));
    }
    // Interning makes equal decoded values share one String instance.
    return new String(chars).intern();
  }
}
