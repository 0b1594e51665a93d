/*
 * Carries a new description for a named domain as a management message. createOutgoing takes a
 * fresh id from GetIdRequest and builds the message. The nested Assembler writes the domain name
 * and then the description as ByteBlock-encoded strings, both with the same constant. restore
 * reads them back in the same order. Receivers get the message through accept on a Handler, and
 * getMessageClass caches the loaded class in the static messageClass field shared by both classes.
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

public class SetDomainParametersMsg
  extends ManagerMsg
{
  private final String domainName;
  /**
   * Replacement description for the domain; it must be non-null, as the constructor asserts.
   */
  private final String newDescription;
  static Class messageClass;
  /**
   * Set once at class load: index 1 is the message name from getName and index 0 is the prefix of
   * getParametersString.
   */
  private static final String[] strings = {decode(toChars("")), decode(toChars(""))};
  
  public static SetDomainParametersMsg createOutgoing(Session session, String domainName, String newDescription)
  {
    // Fires a GetIdRequest and uses the returned id for the new message, so this call waits on
    // that request.
    return new SetDomainParametersMsg(session, new GetIdRequest(session)
      .fire().getId(), domainName, newDescription);
  }
  
  public SetDomainParametersMsg(Session session, long id, String domainName, String newDescription) {
    super(session, id);
    // Both strings are asserted non-null before storage; an empty string is not rejected here.
    Assert.notNull(domainName);
    this.domainName = domainName;
    Assert.notNull(newDescription);
    this.newDescription = newDescription;
  }
  
  public String getDomainName() {
    return domainName;
  }
  
  public String getNewDescription() {
    return this.newDescription;
  }
  
  public String getName() {
    return strings[1];
  }
  
  public String getParametersString() {
    // Shows just the prefix and the id; for id 7 it ends in "7", and neither domain field is
    // included.
    return new StringBuffer().append(strings[0]).append(this.id).toString();
  }
  
  /**
   * Casts to SetDomainParametersMsg.Handler, so a handler of any other type gets a
   * ClassCastException.
   */
  protected void accept(EventHandler handler) {
    ((SetDomainParametersMsg.Handler)handler).handle(this);
  }
  
  /**
   * Reports a missing class as NoClassDefFoundError, with the ClassNotFoundException attached as
   * its cause.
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
   * XORs the char with 0x50 only when the input is exactly one character long.
   */
  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x50;
    }
    return chars;
  }
  
  // Decodes an obfuscated string constant with a repeating five-value XOR key.
  private static String decode(char[] chars) {
    // The key repeats every five chars: index 0 uses 63, index 2 uses 71 and index 7 (7 mod 5 = 2)
    // uses 71 again.
    int length = chars.length;
    for (int i = 0; length > i; i++) {
      int key;
      switch (i % 5) {
      case 0: 
        key = 63;
        break;
      case 1: 
        key = 99;
        break;
      case 2: 
        key = 71;
        break;
      case 3: 
        key = 51;
        break;
      default: 
        key = 80;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    return new String(chars).intern();
  }

    public static class Assembler
      implements ManagerMsgAssembler
    {
      /**
       * Index 0 names the class that getMessageClass loads, and index 1 is given to ByteBlock for
       * both string fields on write and read.
       */
      private static final String[] strings = {decode(toChars("")), decode(toChars(""))};

      public int getMessageType()
      {
        return 34;
      }

      public Class getMessageClass() {
        // Loads the class once, then returns the copy cached in the outer class's static field.
        return SetDomainParametersMsg.messageClass == null ? SetDomainParametersMsg.messageClass = SetDomainParametersMsg.loadClass(strings[0]) : SetDomainParametersMsg.messageClass;
      }

      public void store(ManagerMsg msg, OutputStream stream) throws IOException {
        SetDomainParametersMsg domainMsg = (SetDomainParametersMsg)msg;
        // The domain name is written before the description, and both use strings[1], so restore
        // must read them in the same order with the same value.
        ByteBlock.writeEncodedString(domainMsg.getDomainName(), strings[1], stream);
        ByteBlock.writeEncodedString(domainMsg.getNewDescription(), strings[1], stream);
      }

      public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {
        String domainName = ByteBlock.readEncodedString(stream, strings[1]);
        // The second string read is the description; swapping these reads would exchange the two
        // fields.
        String newDescription = ByteBlock.readEncodedString(stream, strings[1]);
        return new SetDomainParametersMsg(session, id, domainName, newDescription);
      }

      private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
          chars[0] ^= 0x3c;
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
            key = 104;
            break;
          case 1: 
            key = 94;
            break;
          case 2: 
            key = 54;
            break;
          case 3: 
            key = 19;
            break;
          default: 
            key = 60;
          }
          chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
      }
    }

    public interface Handler extends EventHandler {

        void handle(SetDomainParametersMsg setDomainParametersMsg);
    }
}
