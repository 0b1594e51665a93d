/*
 * Builds a request message that carries one domain name, and supplies an Assembler that writes
 * that name to a stream and rebuilds the message from it. createOutgoing gets its id by firing a
 * GetIdRequest on the session; restore instead takes the id and session from its caller. accept
 * sends the message to a handler through the nested Handler interface. The outer class and its
 * Assembler each build a private string table when the class loads, and use it for the name, the
 * parameter text, the stream key and the class lookup.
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

public class GetReportsMsg extends ManagerMsg {

  /**
   * Never null, because the constructor rejects null; store writes this field and nothing else.
   */
  private final String domainName;

  /**
   * The GetIdRequest is fired and its id read before the constructor runs.
   */
  public static GetReportsMsg createOutgoing(Session session, String domainName) {
    return new GetReportsMsg(session, new GetIdRequest(session).fire().getId(), domainName);
  }

  public GetReportsMsg(Session session, long id, String domainName) {
    super(session, id);

    Assert.notNull(domainName);

    this.domainName = domainName;
  }

  public String getDomainName() {
    return domainName;
  }

  public String getName() {
    return encodedStrings[0];
  }

  /**
   * Gives a table string followed by the numeric id; domainName is not included.
   */
  public String getParametersString() {
    return new StringBuffer().append(encodedStrings[1]).append(id).toString();
  }

  /**
   * A handler that does not implement GetReportsMsg.Handler fails here with ClassCastException.
   */
  protected void accept(EventHandler handler) {
    ((GetReportsMsg.Handler) handler).handle(this);
  }

  // cached class object, looked up by name on first use
  static Class cachedClass;

  static Class classForName(String className) {
     try {
      try {
        return Class.forName(className);
      } catch (ClassNotFoundException e) {
        // Turns a missing class into NoClassDefFoundError, keeping the original exception as its
        // cause.
        throw new NoClassDefFoundError().initCause(e);
      }

    } catch (Throwable throwable) {
       // The generic throws clause of rethrow lets any Throwable, checked or not, leave this
       // method without being declared or wrapped again.
       throw rethrow(throwable);
    }
  }

  /**
   * Only a one-character string has its character XORed, here with 39; strings of any other length
   * come back unchanged.
   */
  private static char[] toXorChars(String string) {
    char returnChars[] = string.toCharArray();
    if (returnChars.length == 1) {
      returnChars[0] ^= 39;
    }

    return returnChars;
  }

  private static String decodeString(char[] original) {
    char[] data = null;
    for (int i = 0,n = (data = original).length; n > i; i ++) {
      // The key is chosen by i % 5, so i = 7 gives 2 and uses 95, and the five keys repeat along
      // the array, which is changed in place.
      data[i] = (char) (data[i] ^ (((i % 5) == 0) ? 83 :
      ((i % 5) == 1) ? 11 : ((i % 5) == 2) ? 95 : ((i % 5) == 3) ? 37 : 39));
    }

    return new String(data).intern();
  }

  /**
   * Filled once at class load, before any instance is made: index 0 is returned by getName and
   * index 1 starts the parameter text.
   */
  private static final String[] encodedStrings = {
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
  };

  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T{
    throw (T) t;
  }

    /**
     * Declares its own private encodedStrings, so inside this class that name means the nested
     * table, not the outer one.
     */
    public static class Assembler implements ManagerMsgAssembler {


      public int getMessageType() {
        return 100;
      }

      public Class getMessageClass() {
        // The lookup runs only while cachedClass is null; after that every call returns the stored
        // Class.
        if (GetReportsMsg.cachedClass == null) {
          GetReportsMsg.cachedClass = GetReportsMsg.classForName(encodedStrings[1]);
        }

        return GetReportsMsg.cachedClass;
      }

      public void store(ManagerMsg managerMsg, OutputStream out) throws IOException {
        GetReportsMsg msg = (GetReportsMsg) managerMsg;

        // restore reads with the same table entry; keep the two in step when changing either.
        ByteBlock.writeEncodedString(msg.getDomainName(), encodedStrings[0], out);
      }

      public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
        // The result goes through the constructor, so a null read fails Assert.notNull.
        String domainName = ByteBlock.readEncodedString(in, encodedStrings[0]);

        return new GetReportsMsg(session, id, domainName);
      }

      private static char[] toXorChars(String string) {
        char returnChars[] = string.toCharArray();
        if (returnChars.length == 1) {
          returnChars[0] ^= 104;
        }

        return returnChars;
      }

      private static String decodeString(char[] original) {
        char[] data = null;
        for (int i = 0,n = (data = original).length; n > i; i ++) {
          data[i] = (char) (data[i] ^ (((i % 5) == 0) ? 18 :
          ((i % 5) == 1) ? 57 : ((i % 5) == 2) ? 22 : ((i % 5) == 3) ? 36 : 104));
        }

        return new String(data).intern();
      }

      private static final String[] encodedStrings = {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
      };
    }

    public interface Handler extends EventHandler {

        void handle(GetReportsMsg getReportsMsg);
    }
}
