/*
 * Builds a request message that carries one domain name and pairs it with an Assembler that saves
 * that name to a stream and restores a message from it. New outgoing messages take their id from a
 * GetIdRequest fired on the session, and incoming ones take the id passed to restore. Handlers
 * receive the message through accept and the nested Handler interface. Names, stream keys and the
 * class name used by getMessageClass come from private string tables that the outer class and its
 * Assembler build once at class load.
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

public class GetStatisticsMsg extends ManagerMsg {

  /**
   * Checked for null in the constructor, and it is the only value store writes.
   */
  private final String domainName;

  public static GetStatisticsMsg createOutgoing(Session session, String domainName) {
    // Fires a GetIdRequest on the session and passes its id on, so the id is known before
    // construction.
    return new GetStatisticsMsg(session, new GetIdRequest(session).fire().getId(), domainName);
  }

  public GetStatisticsMsg(Session session, long id, String domainName) {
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

  public String getParametersString() {
    // The id is appended after a table string; the domain name does not appear.
    return new StringBuffer().append(encodedStrings[1]).append(id).toString();
  }

  /**
   * Casting to GetStatisticsMsg.Handler means any other handler type throws ClassCastException.
   */
  protected void accept(EventHandler handler) {
    ((GetStatisticsMsg.Handler) handler).handle(this);
  }

  // cached class object, looked up by name on first use
  static Class cachedClass;

  static Class classForName(String className) {
     try {
      try {
        return Class.forName(className);
      } catch (ClassNotFoundException e) {
        // A missing class becomes NoClassDefFoundError with the lookup failure as cause.
        throw new NoClassDefFoundError().initCause(e);
      }

    } catch (Throwable throwable) {
       // Because rethrow is generic in its throws clause, checked throwables escape here
       // undeclared and without new wrapping.
       throw rethrow(throwable);
    }
  }

  /**
   * XORs with 119 only when the string is exactly one character long.
   */
  private static char[] toXorChars(String string) {
    char returnChars[] = string.toCharArray();
    if (returnChars.length == 1) {
      returnChars[0] ^= 119;
    }

    return returnChars;
  }

  private static String decodeString(char[] original) {
    char[] data = null;
    for (int i = 0,n = (data = original).length; n > i; i ++) {
      // The index modulo 5 selects the key: i = 9 gives 4, so 119 is used; each char is replaced
      // in the same array.
      data[i] = (char) (data[i] ^ (((i % 5) == 0) ? 113 :
      ((i % 5) == 1) ? 51 : ((i % 5) == 2) ? 115 : ((i % 5) == 3) ? 95 : 119));
    }

    return new String(data).intern();
  }

  /**
   * Computed in order during class initialization; index 0 is the name and index 1 heads the
   * parameter text.
   */
  private static final String[] encodedStrings = {
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
  };

  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T{
    throw (T) t;
  }

    /**
     * Its private encodedStrings hides the outer table within this class, so its indices refer to
     * other values.
     */
    public static class Assembler implements ManagerMsgAssembler {


      public int getMessageType() {
        return 80;
      }

      public Class getMessageClass() {
        if (GetStatisticsMsg.cachedClass == null) {
          // Resolved by name once; later calls return the cached Class unless cachedClass is reset
          // to null.
          GetStatisticsMsg.cachedClass = GetStatisticsMsg.classForName(encodedStrings[1]);
        }

        return GetStatisticsMsg.cachedClass;
      }

      public void store(ManagerMsg managerMsg, OutputStream out) throws IOException {
        GetStatisticsMsg msg = (GetStatisticsMsg) managerMsg;

        // Paired with restore, which reads using the same entry; changing one side alone breaks
        // the match.
        ByteBlock.writeEncodedString(msg.getDomainName(), encodedStrings[0], out);
      }

      public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
        // A null result would be rejected by Assert.notNull in the constructor.
        String domainName = ByteBlock.readEncodedString(in, encodedStrings[0]);

        return new GetStatisticsMsg(session, id, domainName);
      }

      private static char[] toXorChars(String string) {
        char returnChars[] = string.toCharArray();
        if (returnChars.length == 1) {
          returnChars[0] ^= 25;
        }

        return returnChars;
      }

      private static String decodeString(char[] original) {
        char[] data = null;
        for (int i = 0,n = (data = original).length; n > i; i ++) {
          data[i] = (char) (data[i] ^ (((i % 5) == 0) ? 42 :
          ((i % 5) == 1) ? 115 : ((i % 5) == 2) ? 29 : ((i % 5) == 3) ? 11 : 25));
        }

        return new String(data).intern();
      }

      private static final String[] encodedStrings = {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
      };
    }

    public interface Handler extends EventHandler {

        void handle(GetStatisticsMsg getStatisticsMsg);
    }
}
