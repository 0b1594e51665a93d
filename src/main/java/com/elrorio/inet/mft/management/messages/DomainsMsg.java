/*
 * Carries an array of domain descriptors as a management message tied to a session and a numeric
 * id, and hands itself to a handler registered for this message kind. The nested Assembler writes
 * the descriptor array through XmlObjectAssembler on store. On restore it reads the array back
 * from the stream and builds a new message with the session and id it is given, so the two methods
 * must stay symmetric. The display name, the parameter prefix and the class name the assembler
 * resolves are static strings built by the XOR helpers when each class is initialized.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DomainsMsg extends ManagerMsg
{

  /**
   * Kept by reference as passed, and getDescriptors returns this same array, so a caller's changes
   * to its elements are visible through the message; only the array itself is checked for null,
   * not its entries.
   */
  private final DomainDescriptor[] descriptors;

  public DomainsMsg(Session session, long id, DomainDescriptor[] descriptors)
  {
    super(session, id);
    Assert.notNull(descriptors);
    this.descriptors = descriptors;
  }

  public DomainDescriptor[] getDescriptors()
  {
    return descriptors;
  }

  public String getName()
  {
    return strings[0];
  }

  /**
   * Appends the numeric message id to a fixed prefix, so id 42 yields the prefix followed by "42".
   */
  public String getParametersString()
  {
    return new StringBuffer().append(strings[1]).append(id).toString();
  }

  /**
   * Casts to this class's Handler, so dispatching to a handler of another message kind throws
   * ClassCastException.
   */
  protected void accept(EventHandler handler)
  {
    ((DomainsMsg.Handler)handler).handle(this);
  }

  /**
   * A missing class is turned into a NoClassDefFoundError with the original exception as cause;
   * because initCause returns a plain Throwable, it is caught by the outer block and passed
   * through rethrow, so the method declares no checked exception.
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
   * Lazily filled by Assembler.getMessageClass; with no locking, concurrent first calls may each
   * resolve the class and store it.
   */
  static Class domainsMsgClass;
  /**
   * Index 0 feeds getName and index 1 feeds getParametersString; both are computed once during
   * class initialization.
   */
  private static final String[] strings = {charsToString(stringToChars("")), charsToString(stringToChars(""))};

  // single-character strings get an extra XOR
  private static char[] stringToChars(String a)
  {
    char[] chars = a.toCharArray();
    if(chars.length == 1) {
      chars[0] ^= 111;
    }

    return chars;
  }

  // XOR-decodes the characters with a repeating five-value key
  private static String charsToString(char[] chars)
  {
    int length = chars.length;

    // The key repeats every five positions as 110, 77, 31, 89, 111, so position 5 reuses 110; for
    // example 'A' (65) at position 0 becomes 65 ^ 110 = 47.
    for(int i = 0; (length = length) > i; ++i) {
      int key;
      switch(i % 5) {
        case 0:
          key = 110;
          break;
        case 1:
          key = 77;
          break;
        case 2:
          key = 31;
          break;
        case 3:
          key = 89;
          break;
        default:
          key = 111;
          break;
      }
      chars[i] ^= key;
    }

    // Interning returns one shared instance for equal results, so repeated decodes of the same
    // text yield the same object.
    return (new String(chars)).intern();
  }

  // rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // The generic cast is erased at runtime, so the throwable, checked or not, propagates
    // unchanged; the RuntimeException return type only lets callers write "throw rethrow(...)".
    throw (T)thrown;
  }

    public static class Assembler implements ManagerMsgAssembler
    {

      public int getMessageType()
      {
        // Fixed type code reported for this message kind.
        return 31;
      }

      public Class getMessageClass()
      {
        // Resolves the class on first call and reuses the cached value afterwards.
        return DomainsMsg.domainsMsgClass == null?(DomainsMsg.domainsMsgClass = DomainsMsg.loadClass(className)):DomainsMsg.domainsMsgClass;
      }

      public void store(ManagerMsg message, OutputStream out) throws IOException
      {
        // Only the descriptors go to the stream; session and id are supplied to restore by its
        // caller instead.
        XmlObjectAssembler.store(((DomainsMsg)message).getDescriptors(), out);
      }

      public ManagerMsg restore(Session session, long id, InputStream in) throws IOException
      {
        // A stream holding another type fails here with ClassCastException; a null result reaches
        // the constructor's Assert.notNull check.
        DomainDescriptor[] descriptors = (DomainDescriptor[])XmlObjectAssembler.restore(in);
        return new DomainsMsg(session, id, descriptors);
      }

      /**
       * Decoded with the Assembler's own helpers, whose keys differ from those of the outer class.
       */
      private static final String className = charsToString(stringToChars(""));

      // single-character strings get an extra XOR
      private static char[] stringToChars(String a)
      {
        char[] chars = a.toCharArray();
        if(chars.length == 1) {
          chars[0] ^= 100;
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
              key = 101;
              break;
            case 1:
              key = 63;
              break;
            case 2:
              key = 125;
              break;
            case 3:
              key = 101;
              break;
            default:
              key = 100;
              break;
          }
          chars[i] ^= key;
        }

        return (new String(chars)).intern();
      }
    }

    /**
     * Implemented by code that wants to receive this message kind through accept.
     */
    public interface Handler extends EventHandler {

        void handle(DomainsMsg domainsMsg);
    }
}
