/*
 * Base class for log service handlers. It answers configuration events with one shared default
 * LogConfiguration, or with one loaded for the event's domain. It binds itself to each new session
 * and registers the GetLogMsg and LogMsg assemblers there. It serves log text requests by
 * dispatching a TextEvent for the named domain and replying with a LogMsg. The Class objects used
 * for bindings are loaded by name on first use and cached in static fields. The constructor binds
 * nothing; initBindings does that, and a subclass calls it from its own constructor.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.CommandEventHandler2;
import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.audit.logging.TextEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.messages.GetLogMsg;
import com.elrorio.inet.mft.management.messages.LogMsg;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFileFactory;

public abstract class AbstractLogServiceHandler extends ServerHandlerBase
        implements DefaultConfigurationHandler, ConfigurationReadHandler, ConfigurationErrorHandler,
        LogServiceRequestHandler, CommandEventHandler2, GetLogMsg.Handler {

  /**
   * One shared instance is handed to every default-configuration request and passed to
   * loadConfiguration, so changing it would affect all of them.
   */
  protected static final LogConfiguration DEFAULT_CONFIGURATION = new LogConfiguration(false);
  protected static final ManagerMsgAssembler[] messageAssemblers = new ManagerMsgAssembler[] {
    new GetLogMsg.Assembler(),
    new LogMsg.Assembler()
  };

  /**
   * Decoded once when the class is initialised and looked up by index below, so the order of the
   * entries must stay in step with those indexes.
   */
  private static final String[] encodedStrings = {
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
   * Each of these Class fields is filled by the ternary at its first use and reused after that.
   */
  static Class configurationErrorClass;
  static Class sessionClass;

  protected AbstractLogServiceHandler(EventContext context, String repository,
                                      DataFileFactory logServiceConfigFactory) {
    super(context, repository, logServiceConfigFactory);
  }

  public synchronized void provideDefaultConfiguration(DefaultConfigurationsLoader e) {
    e.setConfiguration(DEFAULT_CONFIGURATION);
  }

  public synchronized void fillConfiguration(ConfigurationReader e) {
    e.setConfiguration(loadConfiguration(e.getDomain(), DEFAULT_CONFIGURATION));
  }

  public synchronized void onConfigurationError(ConfigurationErrorEvent e) {
    // The class named by encodedStrings[6] is loaded on the first error only and reused
    // afterwards.
    applyConfiguration(e, configurationErrorClass == null ? (configurationErrorClass = loadClass(encodedStrings[6])) : configurationErrorClass);
  }

  /**
   * Binds this handler to the new session under the class named by encodedStrings[7], then
   * registers the assemblers so the session can build and parse GetLogMsg and LogMsg.
   */
  public void handle(SourceEvent e) {
    Session session = e.getSource();
    Class clazz = sessionClass == null ? (sessionClass = loadClass(encodedStrings[7])) : sessionClass;
    session.bind(clazz, this);
    registerAssemblers(session, messageAssemblers);
  }

  public synchronized void handle(GetLogMsg msg) {
    try {
      // An unknown domain name raises DomainNotFoundException, which is answered below with an
      // empty error rather than an error carrying a message.
      Domain domain = getService(msg.getDomainName());
      // The text collected by the TextEvent for the domain and the requested line count becomes
      // the reply body. The reply reuses the request's connection and id, so the client can match
      // it.
      String text = new TextEvent(domain, msg.getLines()).dispatch().getText();
      new LogMsg(msg.getConnection(), msg.getId(), text).send();
    } catch (DomainNotFoundException e) {
      sendEmptyError(msg.getConnection(), msg.getId());
    } catch (Exception e1) {
      sendError(msg.getConnection(), msg.getId(), encodedStrings[5], e1);
    } finally {
      // Runs on success and on both error paths, so the message is always marked handled.
      msg.setHandled();
    }
  }


  static Class firstBindingClass;
  static Class secondBindingClass;
  static Class thirdBindingClass;
  static Class fourthBindingClass;
  static Class fifthBindingClass;

  /**
   * Lets the superclass bind first, then binds this handler to the event context under five
   * classes named in encodedStrings, each loaded once and cached in its own field.
   */
  protected void initBindings() {
    super.initBindings();

    Class clazz = firstBindingClass == null ? (firstBindingClass = loadClass(encodedStrings[2])) : firstBindingClass;

    eventContext.bind(clazz, this);
    clazz = secondBindingClass == null ? (secondBindingClass = loadClass(encodedStrings[4])) : secondBindingClass;
    eventContext.bind(clazz, this);
    clazz = thirdBindingClass == null ? (thirdBindingClass = loadClass(encodedStrings[0])) : thirdBindingClass;
    eventContext.bind(clazz, this);
    clazz = fourthBindingClass == null ? (fourthBindingClass = loadClass(encodedStrings[3])) : fourthBindingClass;
    eventContext.bind(clazz, this);
    clazz = fifthBindingClass == null ? (fifthBindingClass = loadClass(encodedStrings[1])) : fifthBindingClass;
    eventContext.bind(clazz, this);
  }

  /**
   * A missing class surfaces as an unchecked NoClassDefFoundError that keeps the
   * ClassNotFoundException as its cause.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  /**
   * Only a one-character input gets the extra XOR with 0x51. Together with the first cycle key 5,
   * such a character ends up XORed with 84.
   */
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x51;
    }
    return chars;
  }

  // XORs each character with a key that cycles over five values.
  private static String xorDecode(char[] chars) {
    // The key is chosen by position modulo 5. XOR is its own inverse, so the array is rewritten in
    // place and the interned result is returned.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 5;
          break;
        case 1:
          key = 20;
          break;
        case 2:
          key = 118;
          break;
        case 3:
          key = 120;
          break;
        default:
          key = 81;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

}
