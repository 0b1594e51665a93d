package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

/**
 * Subclass of <code>FileUploadHandler</code> that sends an <code>AckMessage</code> over the connection when an error
 * occurs.
 * 
 * @see FileUploadHandler
 */
public class ErrorReportingHandler extends FileUploadHandler {
  public void handle(SourceEvent event) {
    Session source = event.getConnection();
    source.bind((cachedClass == null ? (cachedClass = loadClass(strings[0]))
        : cachedClass), this);
    registerAll(source, codecs);
  }

  /**
   * Send error information back to the client.
   * 
   * @param source the source connection.
   * @param id the id to send information about.
   * @param cause the cause of the error.
   */
  protected void sendError(Session source, long id, Throwable cause) {
    if (cause instanceof HandleException) {
      new AckMessage(source, id, 3, strings[2], strings[1]).send();
    } else {
      new AckMessage(source, id, 4, strings[3], strings[1]).send();
    }
  }

  /**
   * Loads a class by name, reporting a missing class as <code>NoClassDefFoundError</code>.
   */
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      NoClassDefFoundError error = new NoClassDefFoundError();
      error.initCause(e);
      throw error;
    }
  }

  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1)
      chars[0] ^= 0x59;
    return chars;
  }

  // Decodes an obfuscated string constant.
  private static String xorDecode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
      case 0:
        key = 44;
        break;
      case 1:
        key = 55;
        break;
      case 2:
        key = 120;
        break;
      case 3:
        key = 62;
        break;
      default:
        key = 89;
        break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  private static final MessageCodec5[] codecs = { new HeaderCodec(),
      new LongBytesCodec(), new ExtendedBytesCodec() };
  static Class cachedClass;
  private static final String[] strings = { xorDecode(toXorChars("")), xorDecode(toXorChars("")),
      xorDecode(toXorChars("")), xorDecode(toXorChars("")) };
}
