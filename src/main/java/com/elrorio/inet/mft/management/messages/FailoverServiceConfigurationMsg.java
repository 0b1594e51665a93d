/*
 * Carries a failover service configuration as a management message bound to a session and id.
 * createOutgoing asks the session for a fresh id through GetIdRequest, while the public
 * constructor takes an id that is already known, as restore does. The nested Assembler writes and
 * reads the single configuration through XmlObjectAssembler. Static strings decoded by XOR helpers
 * at class initialization supply the message name, the parameter prefix and the class name.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FailoverServiceConfigurationMsg extends ManagerMsg
{

  /**
   * Required and held by reference; the constructor rejects null.
   */
  private final FailoverServiceConfiguration configuration;

  /**
   * The id comes from firing a GetIdRequest on the given session before the message is built.
   */
  public static FailoverServiceConfigurationMsg createOutgoing(Session session, FailoverServiceConfiguration configuration)
  {
    return new FailoverServiceConfigurationMsg(session, (new GetIdRequest(session)).fire().getId(), configuration);
  }

  public FailoverServiceConfigurationMsg(Session session, long id, FailoverServiceConfiguration configuration)
  {
    super(session, id);
    Assert.notNull(configuration);
    this.configuration = configuration;
  }

  public FailoverServiceConfiguration getConfiguration()
  {
    return configuration;
  }

  public String getName()
  {
    // Unlike the parameter prefix, the name uses index 1 of the static strings, so these two
    // indices must not be swapped.
    return strings[1];
  }

  public String getParametersString()
  {
    // Index 0 supplies the prefix and the id is appended, for example prefix plus "15" for id 15.
    return new StringBuffer().append(strings[0]).append(id).toString();
  }

  /**
   * Casts the handler to this class's Handler; a mismatched handler throws ClassCastException.
   */
  protected void accept(EventHandler handler)
  {
    ((FailoverServiceConfigurationMsg.Handler)handler).handle(this);
  }

  /**
   * A missing class surfaces as NoClassDefFoundError with the cause attached, thrown through
   * rethrow so no checked exception is declared.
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
   * Set lazily by Assembler.getMessageClass and reused on later calls.
   */
  static Class failoverServiceConfigurationMsgClass;
  private static final String[] strings = {charsToString(stringToChars("")), charsToString(stringToChars(""))};

  // single-character strings get an extra XOR
  private static char[] stringToChars(String a)
  {
    char[] chars = a.toCharArray();
    if(chars.length == 1) {
      chars[0] ^= 17;
    }

    return chars;
  }

  // XOR-decodes the characters with a repeating five-value key
  private static String charsToString(char[] chars)
  {
    int length = chars.length;

    // Key sequence 39, 24, 105, 68, 17 repeats every five characters; for example 'B' (66) at
    // position 1 gives 66 ^ 24 = 90.
    for(int i = 0; (length = length) > i; ++i) {
      int key;
      switch(i % 5) {
        case 0:
          key = 39;
          break;
        case 1:
          key = 24;
          break;
        case 2:
          key = 105;
          break;
        case 3:
          key = 68;
          break;
        default:
          key = 17;
          break;
      }
      chars[i] ^= key;
    }

    // Interned so equal decoded strings share one instance.
    return (new String(chars)).intern();
  }

  // rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // The unchecked cast lets a checked throwable escape a method that declares none.
    throw (T)thrown;
  }

    public static class Assembler implements ManagerMsgAssembler
    {

      public int getMessageType()
      {
        // Fixed type code for this message kind.
        return 27;
      }

      public Class getMessageClass()
      {
        // Resolves the message class once and caches it in the outer class's static field.
        return FailoverServiceConfigurationMsg.failoverServiceConfigurationMsgClass == null?(FailoverServiceConfigurationMsg.failoverServiceConfigurationMsgClass = FailoverServiceConfigurationMsg.loadClass(className)):FailoverServiceConfigurationMsg.failoverServiceConfigurationMsgClass;
      }

      public void store(ManagerMsg message, OutputStream out) throws IOException
      {
        // Writes only the configuration; session and id travel separately and are passed to
        // restore by its caller.
        XmlObjectAssembler.store(((FailoverServiceConfigurationMsg)message).getConfiguration(), out);
      }

      public ManagerMsg restore(Session session, long id, InputStream in) throws IOException
      {
        // A stream holding another type fails here with ClassCastException.
        FailoverServiceConfiguration configuration = (FailoverServiceConfiguration)XmlObjectAssembler.restore(in);
        return new FailoverServiceConfigurationMsg(session, id, configuration);
      }

      /**
       * Decoded with this Assembler's own keys 97, 2, 16, 14, 62.
       */
      private static final String className = charsToString(stringToChars(""));

      // single-character strings get an extra XOR
      private static char[] stringToChars(String a)
      {
        char[] chars = a.toCharArray();
        if(chars.length == 1) {
          chars[0] ^= 62;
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
              key = 97;
              break;
            case 1:
              key = 2;
              break;
            case 2:
              key = 16;
              break;
            case 3:
              key = 14;
              break;
            default:
              key = 62;
              break;
          }
          chars[i] ^= key;
        }

        return (new String(chars)).intern();
      }
    }

    /**
     * Receives failover configuration messages from accept.
     */
    public interface Handler extends EventHandler {

        void handle(FailoverServiceConfigurationMsg failoverServiceConfigurationMsg);
    }
}
