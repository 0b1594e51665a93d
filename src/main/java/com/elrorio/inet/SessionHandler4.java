/*
 * Prepares a session for this handler. handle binds the event's session to an interface loaded by
 * name, with this object as its implementation, then registers three message codecs on it. The
 * status helpers send acknowledgements for a given message sequence: code 1 with empty texts for
 * success, and code 4 with two fixed texts for failure.
 */
package com.elrorio.inet;

public class SessionHandler4 extends FileListHandler {

  private static final String[] strings = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};
  /**
   * Created once and shared by every instance, so each session is given the same codec objects.
   */
  private static final MessageCodec5[] serializers = new MessageCodec5[]{new SessionSerializer(), new ArrayMessageCodec(), new ExtendedBytesCodec()};
  static Class messageInterface;

  static {
    // Passes the first entry through xorDecode a second time, before handle loads a class by that
    // name.
    strings[0] = xorDecode(strings[0].toCharArray());
  }

  public void handle(SourceEvent evt) {
    Session source = evt.getSource();
    // The interface is loaded on first use and cached in the static field.
    source.bind((messageInterface != null ? messageInterface : (messageInterface = SessionHandler4.loadClass(SessionHandler4.strings[0]))), this);
    registerAll(source, SessionHandler4.serializers);
  }

  protected void sendStatusOk(Session sink, long msgSequence) {
    new AckMessage(sink, msgSequence, 1, "", "").send();
  }

  protected void sendStatusError(Session sink, long msgSequence) {
    new AckMessage(sink, msgSequence, 4, strings[1], strings[2]).send();
  }

  static Class loadClass(String s) {
    Class result = null;
    try {
      result = Class.forName(s);
    } catch (ClassNotFoundException cnfe) {
      NoClassDefFoundError e = new NoClassDefFoundError();
      e.initCause(cnfe);
      throw e;
    }
    return result;
  }

  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ 0x50);
    }
    return chars;
  }

  private static String xorDecode(char[] chars) {
    for (int i = 0, l = chars.length; i < l; ++i) {
      switch (i % 5) {
        case 0:
          chars[i] = (char) (chars[i] ^ 121);
          break;
        case 1:
          chars[i] = (char) (chars[i] ^ 41);
          break;
        case 2:
          chars[i] = (char) (chars[i] ^ 12);
          break;
        case 3:
          chars[i] = (char) (chars[i] ^ 53);
          break;
        default:
          chars[i] = (char) (chars[i] ^ 80);
      }
    }
    return new String(chars).intern();
  }

}
