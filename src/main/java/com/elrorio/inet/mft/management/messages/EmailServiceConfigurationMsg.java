/*
 * Carries an email service configuration together with a Properties object as one management
 * message bound to a session and id. An outgoing message gets its id from a GetIdRequest fired on
 * the session, while received messages are rebuilt with a known id through the public constructor.
 * The nested Assembler writes the configuration and then the properties to one stream, and reads
 * them back in that same order. Name, parameter prefix and class name are static strings decoded
 * by XOR helpers at class initialization.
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

public class EmailServiceConfigurationMsg extends ManagerMsg
{

  /**
   * Both fields are required: the constructor rejects null for each, and both are held by
   * reference rather than copied.
   */
  private final EmailServiceConfiguration configuration;
  private final Properties properties;

  /**
   * Fires a GetIdRequest on the session to obtain a fresh id before constructing, so each outgoing
   * message gets its id from the session; this needs a session able to answer that request.
   */
  public static EmailServiceConfigurationMsg createOutgoing(Session session, EmailServiceConfiguration configuration, Properties properties)
  {
    return new EmailServiceConfigurationMsg(session, (new GetIdRequest(session)).fire().getId(), configuration, properties);
  }

  public EmailServiceConfigurationMsg(Session session, long id, EmailServiceConfiguration configuration, Properties properties)
  {
    super(session, id);
    Assert.notNull(configuration);
    this.configuration = configuration;
    Assert.notNull(properties);
    this.properties = properties;
  }

  public EmailServiceConfiguration getConfiguration()
  {
    return configuration;
  }

  public Properties getProperties()
  {
    return properties;
  }

  public String getName()
  {
    // Returns index 0 of the decoded static strings.
    return strings[0];
  }

  public String getParametersString()
  {
    // Prefix at index 1 followed by the id, for example the prefix plus "7" for id 7.
    return new StringBuffer().append(strings[1]).append(id).toString();
  }

  /**
   * Casts to this class's Handler; a handler of another kind throws ClassCastException.
   */
  protected void accept(EventHandler handler)
  {
    ((EmailServiceConfigurationMsg.Handler)handler).handle(this);
  }

  /**
   * Wraps ClassNotFoundException in NoClassDefFoundError and throws it through rethrow, so callers
   * need no checked-exception handling.
   */
  static Class loadClass(String className)
  {
    try {
      try {
        return Class.forName(className);
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError().initCause(e);
      }
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  /**
   * Cache for the resolved message class, set on the first getMessageClass call.
   */
  static Class emailServiceConfigurationMsgClass;
  private static final String[] strings = {charsToString(stringToChars("")), charsToString(stringToChars(""))};

  // single-character strings get an extra XOR
  private static char[] stringToChars(String a)
  {
    char[] chars = a.toCharArray();
    if(chars.length == 1) {
      chars[0] ^= 12;
    }

    return chars;
  }

  // XOR-decodes the characters with a repeating five-value key
  private static String charsToString(char[] chars)
  {
    int length = chars.length;

    // Keys cycle 9, 30, 88, 95, 12 by position modulo 5, so position 7 uses key 88.
    for(int i = 0; (length = length) > i; ++i) {
      int key;
      switch(i % 5) {
        case 0:
          key = 9;
          break;
        case 1:
          key = 30;
          break;
        case 2:
          key = 88;
          break;
        case 3:
          key = 95;
          break;
        default:
          key = 12;
          break;
      }
      chars[i] ^= key;
    }

    return (new String(chars)).intern();
  }

  // rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // Erasure makes this cast a no-op, so any throwable leaves the method unchanged.
    throw (T)thrown;
  }

    public static class Assembler implements ManagerMsgAssembler
    {

      public int getMessageType()
      {
        // Fixed type code returned for this message kind.
        return 24;
      }

      public Class getMessageClass()
      {
        return EmailServiceConfigurationMsg.emailServiceConfigurationMsgClass == null?(EmailServiceConfigurationMsg.emailServiceConfigurationMsgClass = EmailServiceConfigurationMsg.loadClass(className)):EmailServiceConfigurationMsg.emailServiceConfigurationMsgClass;
      }

      public void store(ManagerMsg message, OutputStream out) throws IOException
      {
        // The cast assumes the caller passes the message kind matching this assembler.
        EmailServiceConfigurationMsg msg = (EmailServiceConfigurationMsg)message;
        // Write order matters: configuration first, then properties, mirroring restore; swapping
        // one side makes the casts in restore fail.
        XmlObjectAssembler.store(msg.getConfiguration(), out);
        XmlObjectAssembler.store(msg.getProperties(), out);
      }

      public ManagerMsg restore(Session session, long id, InputStream in) throws IOException
      {
        EmailServiceConfiguration configuration = (EmailServiceConfiguration)XmlObjectAssembler.restore(in);
        // Reads the second object from the same stream, so it depends on the first read having
        // consumed exactly the configuration.
        Properties properties = (Properties)XmlObjectAssembler.restore(in);
        return new EmailServiceConfigurationMsg(session, id, configuration, properties);
      }

      /**
       * Class name resolved by getMessageClass, decoded with this Assembler's own key cycle 64,
       * 80, 94, 117, 90.
       */
      private static final String className = charsToString(stringToChars(""));

      // single-character strings get an extra XOR
      private static char[] stringToChars(String a)
      {
        char[] chars = a.toCharArray();
        if(chars.length == 1) {
          chars[0] ^= 90;
        }

        return chars;
      }

      // XOR-decodes the characters with a repeating five-value key
      private static String charsToString(char[] chars)
      {
        int length = chars.length;

        for(int i = 0; (length = length) > i; ++i) {
          int key;
          switch(i % 5) {
            case 0:
              key = 64;
              break;
            case 1:
              key = 80;
              break;
            case 2:
              key = 94;
              break;
            case 3:
              key = 117;
              break;
            default:
              key = 90;
              break;
          }
          chars[i] ^= key;
        }

        return (new String(chars)).intern();
      }
    }

    /**
     * Receives this message kind when accept dispatches it.
     */
    public interface Handler extends EventHandler {

        void handle(EmailServiceConfigurationMsg emailServiceConfigurationMsg);
    }
}
