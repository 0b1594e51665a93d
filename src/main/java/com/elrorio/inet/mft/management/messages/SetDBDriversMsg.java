/*
 * Carries a list of database driver names as a management message and moves it to and from a byte
 * stream. createOutgoing first gets a fresh id by firing a GetIdRequest, then builds the message.
 * The nested Assembler writes only the driver array through XmlObjectAssembler. On the receiving
 * side it rebuilds the message from the stream, using the id it is handed. accept passes the
 * message to a Handler, and the outer class and its Assembler share the static messageClass cache,
 * which is filled on the first getMessageClass call.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetDBDriversMsg
  extends ManagerMsg
{
  /**
   * The array is kept by reference exactly as passed in, and getDrivers returns that same array,
   * so later edits by the caller or a reader show through in the message.
   */
  private final String[] drivers;
  static Class messageClass;
  /**
   * Built once when the class loads: index 1 is what getName returns and index 0 is the prefix of
   * getParametersString.
   */
  private static final String[] strings = {decode(toChars("")), decode(toChars(""))};
  
  public static SetDBDriversMsg createOutgoing(Session session, String[] drivers) {
    // The GetIdRequest is fired and answered inside this call, so the message has its id before
    // the constructor runs.
    return new SetDBDriversMsg(session, new GetIdRequest(session).fire().getId(), drivers);
  }
  
  public SetDBDriversMsg(Session session, long id, String[] drivers) {
    super(session, id);
    Assert.notNull(drivers);
    this.drivers = drivers;
  }
  
  public String[] getDrivers() {
    return this.drivers;
  }
  
  public String getName() {
    return strings[1];
  }
  
  public String getParametersString() {
    // Appends the numeric id after the prefix constant, so for id 42 the text ends in "42".
    return new StringBuffer().append(strings[0]).append(this.id).toString();
  }
  
  /**
   * Dispatch is a plain cast, so the handler must implement SetDBDriversMsg.Handler; any other
   * EventHandler causes a ClassCastException here.
   */
  protected void accept(EventHandler handler) {
    ((SetDBDriversMsg.Handler)handler).handle(this);
  }
  
  /**
   * Wraps a ClassNotFoundException in a NoClassDefFoundError with the original as its cause, so
   * getMessageClass can call it without declaring a checked exception.
   */
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException classNotFoundException) {
      NoClassDefFoundError noClassDefFoundError = new NoClassDefFoundError();
      noClassDefFoundError.initCause(classNotFoundException);
      throw noClassDefFoundError;
    }
  }
  
  /**
   * Only a one-character input has its single char XORed with 0x72; inputs of any other length go
   * to decode unchanged.
   */
  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x72;
    }
    return chars;
  }
  
  // Decodes an obfuscated string constant with a repeating five-value XOR key.
  private static String decode(char[] chars) {
    // The key is picked by position i mod 5, so index 0 uses 113, index 4 uses 114 and index 6 (6
    // mod 5 = 1) uses 100; the result is interned.
    int length = chars.length;
    for (int i = 0; length > i; i++) {
      int key;
      switch (i % 5) {
      case 0: 
        key = 113;
        break;
      case 1: 
        key = 100;
        break;
      case 2: 
        key = 68;
        break;
      case 3: 
        key = 11;
        break;
      default: 
        key = 114;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    return new String(chars).intern();
  }

    public static class Assembler
      implements ManagerMsgAssembler
    {
      /**
       * Class name that getMessageClass loads.
       */
      private static final String className = decode(toChars(""));

      public int getMessageType()
      {
        return 20;
      }

      public Class getMessageClass() {
        // The first call loads the class and stores it in the outer class's static field, and
        // later calls return that cached Class.
        return SetDBDriversMsg.messageClass == null ? SetDBDriversMsg.messageClass = SetDBDriversMsg.loadClass(className) : SetDBDriversMsg.messageClass;
      }

      public void store(ManagerMsg msg, OutputStream stream) throws IOException {
        // Only the drivers go into the stream; the id is not written, and restore receives it as a
        // parameter instead.
        XmlObjectAssembler.store(((SetDBDriversMsg)msg).getDrivers(), stream);
      }

      public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {
        // The stream must hold what store wrote, and a payload that is not a String[] fails this
        // cast with ClassCastException.
        String[] drivers = (String[])XmlObjectAssembler.restore(stream);
        return new SetDBDriversMsg(session, id, drivers);
      }

      private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
          chars[0] ^= 0x3e;
        }
        return chars;
      }

      // Decodes an obfuscated string constant with a repeating five-value XOR key.
      private static String decode(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
          int key;
          switch (i % 5) {
          case 0: 
            key = 73;
            break;
          case 1: 
            key = 110;
            break;
          case 2: 
            key = 90;
            break;
          case 3: 
            key = 73;
            break;
          default: 
            key = 62;
          }
          chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
      }
    }

    public interface Handler extends EventHandler {

        void handle(SetDBDriversMsg setDBDriversMsg);
    }
}
