/*
 * Defines a request message with no payload beyond the session and id that every ManagerMsg takes.
 * createOutgoing gets the id by firing a GetIdRequest, while the Assembler's restore rebuilds a
 * message from a given session and id and reads nothing from the stream. store writes nothing; it
 * only checks that the message's class is the one getMessageClass resolves by name. accept passes
 * the message to a handler through the nested Handler interface, and the outer class and the
 * Assembler each keep their own string table built at class load.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetSecurityServiceConfigurationMsg extends ManagerMsg {

  public static GetSecurityServiceConfigurationMsg createOutgoing(Session session) {
    // The id comes from the fired request, so it is fixed before the constructor runs.
    return new GetSecurityServiceConfigurationMsg(session, new GetIdRequest(session).fire().getId());
  }

  public GetSecurityServiceConfigurationMsg(Session session, long id) {
    super(session, id);
  }

  public String getName() {
    return encodedStrings[1];
  }

  public String getParametersString() {
    // Returns table index 0 followed by the id; the message holds no other value to show.
    return new StringBuffer().append(encodedStrings[0]).append(id).toString();
  }

  /**
   * Throws ClassCastException when the handler does not implement the nested Handler.
   */
  protected void accept(EventHandler handler) {
    ((GetSecurityServiceConfigurationMsg.Handler) handler).handle(this);
  }

  // cached class object, looked up by name on first use
  static Class cachedClass;

  static Class classForName(String className) {
     try {
      try {
        return Class.forName(className);
      } catch (ClassNotFoundException e) {
        // Keeps the ClassNotFoundException as the cause of the error that is thrown.
        throw new NoClassDefFoundError().initCause(e);
      }

    } catch (Throwable throwable) {
       // rethrow throws the Throwable itself; its generic signature only lets a checked exception
       // pass without a throws clause here.
       throw rethrow(throwable);
    }
  }

  /**
   * The single XOR with 61 applies only to a one-character input.
   */
  private static char[] toXorChars(String string) {
    char returnChars[] = string.toCharArray();
    if (returnChars.length == 1) {
      returnChars[0] ^= 61;
    }

    return returnChars;
  }

  private static String decodeString(char[] original) {
    char[] data = null;
    for (int i = 0,n = (data = original).length; n > i; i ++) {
      // i % 5 picks one of five keys, so index 3 uses 71 and index 5 starts again at 83; the input
      // array is overwritten.
      data[i] = (char) (data[i] ^ (((i % 5) == 0) ? 83 :
      ((i % 5) == 1) ? 16 : ((i % 5) == 2) ? 94 : ((i % 5) == 3) ? 71 : 61));
    }

    return new String(data).intern();
  }

  /**
   * Both entries are computed when the class is initialized: index 1 feeds getName and index 0 the
   * parameter text.
   */
  private static final String[] encodedStrings = {
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
  };

  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T{
    throw (T) t;
  }

    public static class Assembler implements ManagerMsgAssembler {


      public int getMessageType() {
        return 153;
      }

      public Class getMessageClass() {
        if (GetSecurityServiceConfigurationMsg.cachedClass == null) {
          // Runs only the first time, while cachedClass is still null, and stores the result for
          // later calls.
          GetSecurityServiceConfigurationMsg.cachedClass = GetSecurityServiceConfigurationMsg.classForName(encodedStrings[0]);
        }

        return GetSecurityServiceConfigurationMsg.cachedClass;
      }

      public void store(ManagerMsg managerMsg, OutputStream out) throws IOException {
        // Fails the assertion when the message is not exactly the looked-up class, a subclass
        // included; on success nothing reaches the stream.
        Assert.areEqual(getMessageClass(), managerMsg.getClass(), encodedStrings[1]);
      }

      public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
        // The stream is not read, since store writes nothing to it.
        return new GetSecurityServiceConfigurationMsg(session, id);
      }

      private static char[] toXorChars(String string) {
        char returnChars[] = string.toCharArray();
        if (returnChars.length == 1) {
          returnChars[0] ^= 111;
        }

        return returnChars;
      }

      private static String decodeString(char[] original) {
        char[] data = null;
        for (int i = 0,n = (data = original).length; n > i; i ++) {
          // Same cycle with the nested keys: index 4 uses 111 and index 6 uses 68.
          data[i] = (char) (data[i] ^ (((i % 5) == 0) ? 97 :
          ((i % 5) == 1) ? 68 : ((i % 5) == 2) ? 77 : ((i % 5) == 3) ? 23 : 111));
        }

        return new String(data).intern();
      }

      private static final String[] encodedStrings = {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
      };
    }

    public interface Handler extends EventHandler {

        void handle(GetSecurityServiceConfigurationMsg getSecurityServiceConfigurationMsg);
    }
}
