/*
 * Carries an e-mail service configuration together with a Properties set as a management message.
 * createOutgoing gets a new id by firing GetIdRequest and then constructs the message. The nested
 * Assembler writes the configuration and then the properties through XmlObjectAssembler. restore
 * reads them back in that same order and builds a message with the id it is handed. accept
 * dispatches to a Handler, and getMessageClass fills the static messageClass cache on its first
 * call.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.util.Properties;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetEmailServiceConfigurationMsg
  extends ManagerMsg
{
  /**
   * Both fields are stored by reference as given and returned unchanged by their getters, so edits
   * to the Properties after construction show through in the message.
   */
  private final EmailServiceConfiguration configuration;
  private final Properties properties;
  static Class messageClass;
  /**
   * Filled once at class load: getName returns index 1 and getParametersString starts with index
   * 0.
   */
  private static final String[] strings = {decode(toChars("")), decode(toChars(""))};
  
  public static SetEmailServiceConfigurationMsg createOutgoing(Session session, EmailServiceConfiguration configuration, Properties properties)
  {
    // The id comes from firing a GetIdRequest during this call, before the message is built.
    return new SetEmailServiceConfigurationMsg(session, new GetIdRequest(session)
      .fire().getId(), configuration, properties);
  }
  
  public SetEmailServiceConfigurationMsg(Session session, long id, EmailServiceConfiguration configuration, Properties properties) {
    super(session, id);
    // Neither value may be null; an empty Properties object passes this check.
    Assert.notNull(configuration);
    this.configuration = configuration;
    Assert.notNull(properties);
    this.properties = properties;
  }
  
  public EmailServiceConfiguration getConfiguration() {
    return configuration;
  }
  
  public Properties getProperties() {
    return properties;
  }
  
  public String getName() {
    return strings[1];
  }
  
  public String getParametersString() {
    // Produces only the prefix and the id, with no configuration details; id 12 gives text ending
    // in "12".
    return new StringBuffer().append(strings[0]).append(this.id).toString();
  }
  
  /**
   * The handler is cast to SetEmailServiceConfigurationMsg.Handler, so any other handler type
   * throws ClassCastException.
   */
  protected void accept(EventHandler handler) {
    ((SetEmailServiceConfigurationMsg.Handler)handler).handle(this);
  }
  
  /**
   * Converts ClassNotFoundException into NoClassDefFoundError and keeps the original exception as
   * the cause.
   */
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException classNotFoundException) {
      NoClassDefFoundError noClassDefFoundError = new NoClassDefFoundError();
      noClassDefFoundError.initCause(classNotFoundException);
      throw noClassDefFoundError;
    }
  }
  
  /**
   * Applies an XOR with 0x79 only to a one-character input; other inputs are returned as their
   * plain char arrays.
   */
  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x79;
    }
    return chars;
  }
  
  // Decodes an obfuscated string constant with a repeating five-value XOR key.
  private static String decode(char[] chars) {
    // Chooses the key from i mod 5, so index 1 uses 58, index 3 uses 28 and index 5 wraps to 87.
    int length = chars.length;
    for (int i = 0; length > i; i++) {
      int key;
      switch (i % 5) {
      case 0: 
        key = 87;
        break;
      case 1: 
        key = 58;
        break;
      case 2: 
        key = 118;
        break;
      case 3: 
        key = 28;
        break;
      default: 
        key = 121;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    return new String(chars).intern();
  }

    public static class Assembler
      implements ManagerMsgAssembler
    {
      /**
       * Class name loaded by getMessageClass.
       */
      private static final String className = decode(toChars(""));

      public int getMessageType()
      {
        return 25;
      }

      public Class getMessageClass() {
        // The first call loads and stores the class in the shared static field, and any later call
        // returns that value.
        return SetEmailServiceConfigurationMsg.messageClass == null ? SetEmailServiceConfigurationMsg.messageClass = SetEmailServiceConfigurationMsg.loadClass(className) : SetEmailServiceConfigurationMsg.messageClass;
      }

      public void store(ManagerMsg msg, OutputStream stream) throws IOException {
        SetEmailServiceConfigurationMsg emailMsg = (SetEmailServiceConfigurationMsg)msg;
        // The configuration is written before the properties, and restore relies on this order.
        XmlObjectAssembler.store(emailMsg.getConfiguration(), stream);
        XmlObjectAssembler.store(emailMsg.getProperties(), stream);
      }

      public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {
        // Each object read is cast to its expected type, so a stream written in another order
        // fails with ClassCastException.
        EmailServiceConfiguration configuration = (EmailServiceConfiguration)XmlObjectAssembler.restore(stream);
        Properties properties = (Properties)XmlObjectAssembler.restore(stream);
        // The constructor checks both restored objects for null before the message is returned.
        return new SetEmailServiceConfigurationMsg(session, id, configuration, properties);
      }

      private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
          chars[0] ^= 0x12;
        }
        return chars;
      }

      // Decodes an obfuscated string constant with a repeating five-value XOR key.
      private static String decode(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
          int key;
          switch (i % 5) {
          case 0: 
            key = 100;
            break;
          case 1: 
            key = 8;
            break;
          case 2: 
            key = 9;
            break;
          case 3: 
            key = 125;
            break;
          default: 
            key = 18;
          }
          chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
      }
    }

    public interface Handler extends EventHandler {

        void handle(SetEmailServiceConfigurationMsg setEmailServiceConfigurationMsg);
    }
}
