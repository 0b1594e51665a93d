/*
 * Defines a request message that holds only the session and id common to ManagerMsg.
 * createOutgoing fires a GetIdRequest to get the id, while the Assembler's restore creates a
 * message from a given id without reading the stream. store sends no bytes and only asserts that
 * the message's class equals the class found by name. accept hands the message to a handler
 * through the nested Handler interface. The outer class and its Assembler each decode their own
 * string table when the class loads.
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

public class GetWebConfigurationMsg extends ManagerMsg {

  public static GetWebConfigurationMsg createOutgoing(Session session) {
    // The id is read from the fired GetIdRequest before the message is constructed.
    return new GetWebConfigurationMsg(session, new GetIdRequest(session).fire().getId());
  }

  public GetWebConfigurationMsg(Session session, long id) {
    super(session, id);
  }

  public String getName() {
    return encodedStrings[1];
  }

  public String getParametersString() {
    // Table index 0 with the id appended; there is no other field to include.
    return new StringBuffer().append(encodedStrings[0]).append(id).toString();
  }

  /**
   * Handlers outside the nested Handler type fail on the cast with ClassCastException.
   */
  protected void accept(EventHandler handler) {
    ((GetWebConfigurationMsg.Handler) handler).handle(this);
  }

  // cached class object, looked up by name on first use
  static Class cachedClass;

  static Class classForName(String className) {
     try {
      try {
        return Class.forName(className);
      } catch (ClassNotFoundException e) {
        // The original ClassNotFoundException is kept as the cause.
        throw new NoClassDefFoundError().initCause(e);
      }

    } catch (Throwable throwable) {
       // Any Throwable is thrown as it is; the generic signature only stops the compiler from
       // asking for a throws clause.
       throw rethrow(throwable);
    }
  }

  /**
   * Only one-character input gets its character XORed with 35.
   */
  private static char[] toXorChars(String string) {
    char returnChars[] = string.toCharArray();
    if (returnChars.length == 1) {
      returnChars[0] ^= 35;
    }

    return returnChars;
  }

  private static String decodeString(char[] original) {
    char[] data = null;
    for (int i = 0,n = (data = original).length; n > i; i ++) {
      // Keys cycle with i % 5: index 2 uses 78 and index 10 goes back to 113; the array is changed
      // in place.
      data[i] = (char) (data[i] ^ (((i % 5) == 0) ? 113 :
      ((i % 5) == 1) ? 69 : ((i % 5) == 2) ? 78 : ((i % 5) == 3) ? 12 : 35));
    }

    return new String(data).intern();
  }

  /**
   * Decoded once at class initialization; getName uses index 1 and getParametersString index 0.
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
        return 10;
      }

      public Class getMessageClass() {
        if (GetWebConfigurationMsg.cachedClass == null) {
          // Resolved only on the first call; the Class is kept in cachedClass afterwards.
          GetWebConfigurationMsg.cachedClass = GetWebConfigurationMsg.classForName(encodedStrings[1]);
        }

        return GetWebConfigurationMsg.cachedClass;
      }

      public void store(ManagerMsg managerMsg, OutputStream out) throws IOException {
        // The exact class must match, so a subclass instance fails the assertion; the stream is
        // left untouched.
        Assert.areEqual(getMessageClass(), managerMsg.getClass(), encodedStrings[0]);
      }

      public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
        // Nothing is read from the stream, matching store, which writes nothing.
        return new GetWebConfigurationMsg(session, id);
      }

      private static char[] toXorChars(String string) {
        char returnChars[] = string.toCharArray();
        if (returnChars.length == 1) {
          returnChars[0] ^= 115;
        }

        return returnChars;
      }

      private static String decodeString(char[] original) {
        char[] data = null;
        for (int i = 0,n = (data = original).length; n > i; i ++) {
          data[i] = (char) (data[i] ^ (((i % 5) == 0) ? 108 :
          ((i % 5) == 1) ? 117 : ((i % 5) == 2) ? 1 : ((i % 5) == 3) ? 53 : 115));
        }

        return new String(data).intern();
      }

      /**
       * Separate from the outer table; the Assembler's indices refer only to these entries.
       */
      private static final String[] encodedStrings = {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
      };
    }

    public interface Handler extends EventHandler {

        void handle(GetWebConfigurationMsg getWebConfigurationMsg);
    }
}
