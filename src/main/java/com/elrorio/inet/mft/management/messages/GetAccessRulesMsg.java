/*
 * Carries a domain name as a request for that domain's access rules, bound to a session and id.
 * createOutgoing takes its id from a GetIdRequest fired on the session, and restore rebuilds the
 * message with the id it is given. The nested Assembler writes the domain name with
 * ByteBlock.writeEncodedString and reads it back with readEncodedString, passing the same second
 * argument both times so the two sides agree. Static strings decoded by XOR helpers at class
 * initialization give the name, the parameter prefix, the class name and that argument.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetAccessRulesMsg extends ManagerMsg
{

  /**
   * Required; the constructor rejects a null name, but an empty one is accepted.
   */
  private final String domainName;

  /**
   * Obtains a fresh id from the session through GetIdRequest, then builds the request.
   */
  public static GetAccessRulesMsg createOutgoing(Session session, String domainName)
  {
    return new GetAccessRulesMsg(session, (new GetIdRequest(session)).fire().getId(), domainName);
  }

  public GetAccessRulesMsg(Session session, long id, String domainName)
  {
    super(session, id);
    Assert.notNull(domainName);
    this.domainName = domainName;
  }

  public String getDomainName()
  {
    return domainName;
  }

  public String getName()
  {
    // The name comes from index 1 and the parameter prefix from index 0 of the outer strings.
    return strings[1];
  }

  public String getParametersString()
  {
    // Appends the id to the prefix, for example the prefix plus "3" for id 3.
    return new StringBuffer().append(strings[0]).append(id).toString();
  }

  /**
   * Casts to this class's Handler, so a handler of another kind throws ClassCastException.
   */
  protected void accept(EventHandler handler)
  {
    ((GetAccessRulesMsg.Handler)handler).handle(this);
  }

  /**
   * Converts ClassNotFoundException into NoClassDefFoundError and throws it through rethrow
   * without a checked declaration.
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
   * Cached message class, filled by the first getMessageClass call.
   */
  static Class getAccessRulesMsgClass;
  private static final String[] strings = {charsToString(stringToChars("")), charsToString(stringToChars(""))};

  // single-character strings get an extra XOR
  private static char[] stringToChars(String a)
  {
    char[] chars = a.toCharArray();
    if(chars.length == 1) {
      chars[0] ^= 6;
    }

    return chars;
  }

  // XOR-decodes the characters with a repeating five-value key
  private static String charsToString(char[] chars)
  {
    int length = chars.length;

    // Keys cycle 85, 85, 41, 95, 6, so positions 0 and 1 share key 85 and position 5 starts the
    // cycle again.
    for(int i = 0; (length = length) > i; ++i) {
      int key;
      switch(i % 5) {
        case 0:
          key = 85;
          break;
        case 1:
          key = 85;
          break;
        case 2:
          key = 41;
          break;
        case 3:
          key = 95;
          break;
        default:
          key = 6;
          break;
      }
      chars[i] ^= key;
    }

    return (new String(chars)).intern();
  }

  // rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // Erasure turns the cast into a no-op, so the throwable is thrown as is.
    throw (T)thrown;
  }

    public static class Assembler implements ManagerMsgAssembler
    {

      public int getMessageType()
      {
        // Fixed type code for this message kind.
        return 90;
      }

      public Class getMessageClass()
      {
        // Inside Assembler, strings refers to the Assembler's own array, which hides the outer
        // one; index 1 here is the class name to resolve.
        return GetAccessRulesMsg.getAccessRulesMsgClass == null?(GetAccessRulesMsg.getAccessRulesMsgClass = GetAccessRulesMsg.loadClass(strings[1])):GetAccessRulesMsg.getAccessRulesMsgClass;
      }

      public void store(ManagerMsg message, OutputStream out) throws IOException
      {
        // Index 0 is passed unchanged to both the write here and the read in restore, so changing
        // it on one side breaks the round trip.
        ByteBlock.writeEncodedString(((GetAccessRulesMsg)message).getDomainName(), strings[0], out);
      }

      public ManagerMsg restore(Session session, long id, InputStream in) throws IOException
      {
        // Reads the name back with the same second argument used in store.
        String domainName = ByteBlock.readEncodedString(in, strings[0]);
        return new GetAccessRulesMsg(session, id, domainName);
      }

      /**
       * Shadows the outer class's strings within Assembler, and is decoded with keys 20, 76, 72,
       * 74, 47.
       */
      private static final String[] strings = {charsToString(stringToChars("")), charsToString(stringToChars(""))};

      // single-character strings get an extra XOR
      private static char[] stringToChars(String a)
      {
        char[] chars = a.toCharArray();
        if(chars.length == 1) {
          chars[0] ^= 47;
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
              key = 20;
              break;
            case 1:
              key = 76;
              break;
            case 2:
              key = 72;
              break;
            case 3:
              key = 74;
              break;
            default:
              key = 47;
              break;
          }
          chars[i] ^= key;
        }

        return (new String(chars)).intern();
      }
    }

    /**
     * Implemented by receivers of access-rule requests dispatched through accept.
     */
    public interface Handler extends EventHandler {

        void handle(GetAccessRulesMsg getAccessRulesMsg);
    }
}
