/*
 * Base for handlers that attach themselves to a Session and fire TargetEvent2 events with
 * themselves as the context. Each handler holds a non-negative index fixed at construction. On a
 * SourceEvent, handle binds the handler to the event's source session under a class that is looked
 * up by name once and cached in the static eventClass field. The class also provides byte
 * constants for line endings and a helper that trims one trailing line ending from a Buffer.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.Buffer;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.HandleException;

public abstract class InetHandlerBase extends CommonEventContext implements CommandEventHandler2, ConnectTaskHandler {

  protected static final byte[] EMPTY = new byte[]{};
  protected static final String primaryText = unmask("");
  protected static final String secondaryText = unmask("");
  protected static final byte[] LF = new byte[]{'\n'};
  protected static final byte[] CRLF = new byte[]{'\r', '\n'};
  /**
   * Lines end with CRLF. LINE_END is the same array instance as CRLF, so the shared array must not
   * be modified.
   */
  protected static final byte[] LINE_END = CRLF;
  protected final long index;
  static Class eventClass;
  private static final String[] STRINGS = {unmask(""), unmask("")};

  public InetHandlerBase(long index) {
    // The index must be zero or more. STRINGS[1] is passed along as the assertion's message
    // argument.
    Assert.greaterOrEqual(index, 0L, STRINGS[1]);
    this.index = index;
  }

  public void handle(SourceEvent e) {
    bindTo(e.getSource());
  }

  protected void bindTo(Session session) {
    // The class is resolved on the first bind and cached in eventClass. The check is not
    // synchronized, so concurrent first calls may each resolve it and store a Class.
    Class c = eventClass == null
      ? (eventClass = loadClass(STRINGS[0]))
      : eventClass;
    session.bind(c, this);
  }

  protected void dispatch(Session session) throws HandleException {
    // The event is created with this handler as its context and the given session, then fired at
    // once.
    new TargetEvent2(this, session).fire();
  }

  // Removes a trailing CRLF or LF from the buffer.
  protected void stripLineEnding(Buffer buffer) {
    // CRLF is tested before LF, so a buffer ending in \r\n loses both bytes. Testing LF first
    // would leave the \r behind. For a 4-byte buffer ending in \r\n, the range 2 to 4 is passed to
    // delete.
    if (buffer.endsWith(CRLF)) {
      buffer.delete(buffer.getLength() - CRLF.length, buffer.getLength());
    } else if (buffer.endsWith(LF)) {
      buffer.delete(buffer.getLength() - LF.length, buffer.getLength());
    }
  }

  static Class loadClass(String pName) {
    try {
      return Class.forName(pName);
    } catch (ClassNotFoundException cnfe) {
      // Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, keeping
      // the original exception as its cause.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
    }
  }

  /**
   * Per-character XOR with masks chosen by i % 5. A one-character string ends up XORed with 0x73 ^
   * 0x47 = 0x34.
   */
  private static String unmask(String s) {
    char[] toXorChars = s.toCharArray();
    if (toXorChars.length == 1) {
      toXorChars[0] ^= 0x73;
    }
    int length = toXorChars.length;
    for (int i = 0; length > i; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 0x47;
          break;
        case 1:
          mask = 0xc;
          break;
        case 2:
          mask = 0x3a;
          break;
        case 3:
          mask = 0x1f;
          break;
        default:
          mask = 0x73;
      }
      toXorChars[i] ^= mask;
    }
    s = new String(toXorChars);
    return s.intern();
  }
}
