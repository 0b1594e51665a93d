/*
 * Sends a service descriptor for a named domain as a management message and serializes it.
 * createOutgoing fetches a new id with GetIdRequest before constructing. The nested Assembler
 * writes the domain name with ByteBlock and the descriptor with XmlObjectAssembler, in that order.
 * restore reads the two back in the same order. accept hands the message to a Handler, and
 * getMessageClass caches the loaded class in the shared static messageClass field.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetDatastoreServiceMsg
  extends ManagerMsg
{
  /**
   * Name of the domain the descriptor belongs to; the constructor requires it to be non-null.
   */
  private final String domainName;
  private final ServiceDescriptor descriptor;
  static Class messageClass;
  /**
   * Decoded once at class load: index 1 is returned by getName and index 0 starts
   * getParametersString.
   */
  private static final String[] strings = {decode(toChars("")), decode(toChars(""))};
  
  public static SetDatastoreServiceMsg createOutgoing(Session session, String domainName, ServiceDescriptor descriptor)
  {
    // The id is obtained by firing a GetIdRequest within this call, before the message object
    // exists.
    return new SetDatastoreServiceMsg(session, new GetIdRequest(session)
      .fire().getId(), domainName, descriptor);
  }
  
  public SetDatastoreServiceMsg(Session session, long id, String domainName, ServiceDescriptor descriptor) {
    super(session, id);
    // Each argument is checked with Assert.notNull before it is stored, so both getters can return
    // non-null values.
    Assert.notNull(domainName);
    this.domainName = domainName;
    Assert.notNull(descriptor);
    this.descriptor = descriptor;
  }
  
  public String getDomainName() {
    return domainName;
  }
  
  public ServiceDescriptor getDescriptor() {
    return this.descriptor;
  }
  
  public String getName() {
    return strings[1];
  }
  
  public String getParametersString() {
    // Only the prefix and the id appear; the domain name and descriptor are left out of this text.
    return new StringBuffer().append(strings[0]).append(this.id).toString();
  }
  
  /**
   * The handler is cast to SetDatastoreServiceMsg.Handler, so passing a handler of another type
   * throws ClassCastException.
   */
  protected void accept(EventHandler handler) {
    ((SetDatastoreServiceMsg.Handler)handler).handle(this);
  }
  
  /**
   * Rethrows a missing class as NoClassDefFoundError and keeps the ClassNotFoundException as its
   * cause.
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
   * A single-character input is XORed with 0x44; longer inputs pass through unchanged.
   */
  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x44;
    }
    return chars;
  }
  
  // Decodes an obfuscated string constant with a repeating five-value XOR key.
  private static String decode(char[] chars) {
    // Each char is XORed with the key for i mod 5: index 3 uses 72, index 4 uses 68 and index 5
    // wraps back to 69.
    int length = chars.length;
    for (int i = 0; length > i; i++) {
      int key;
      switch (i % 5) {
      case 0: 
        key = 69;
        break;
      case 1: 
        key = 13;
        break;
      case 2: 
        key = 30;
        break;
      case 3: 
        key = 72;
        break;
      default: 
        key = 68;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    return new String(chars).intern();
  }

    public static class Assembler
      implements ManagerMsgAssembler
    {
      /**
       * Index 0 is the class name loaded by getMessageClass, and index 1 is passed to ByteBlock on
       * both write and read, so the two sides use the same value.
       */
      private static final String[] strings = {decode(toChars("")), decode(toChars(""))};

      public int getMessageType()
      {
        return 132;
      }

      public Class getMessageClass() {
        // Loads the class on the first call only and then reuses the static field shared with the
        // outer class.
        return SetDatastoreServiceMsg.messageClass == null ? SetDatastoreServiceMsg.messageClass = SetDatastoreServiceMsg.loadClass(strings[0]) : SetDatastoreServiceMsg.messageClass;
      }

      public void store(ManagerMsg msg, OutputStream stream) throws IOException {
        SetDatastoreServiceMsg datastoreMsg = (SetDatastoreServiceMsg)msg;
        // Field order is domain name then descriptor; restore must read them in this order or the
        // stream is misread.
        ByteBlock.writeEncodedString(datastoreMsg.getDomainName(), strings[1], stream);
        XmlObjectAssembler.store(datastoreMsg.getDescriptor(), stream);
      }

      public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {
        String domainName = ByteBlock.readEncodedString(stream, strings[1]);
        // A payload that is not a ServiceDescriptor fails the cast with ClassCastException, and
        // the constructor then rechecks both values for null.
        ServiceDescriptor descriptor = (ServiceDescriptor)XmlObjectAssembler.restore(stream);

        return new SetDatastoreServiceMsg(session, id, domainName, descriptor);
      }

      private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
          chars[0] ^= 0x7d;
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
            key = 54;
            break;
          case 1: 
            key = 19;
            break;
          case 2: 
            key = 76;
            break;
          case 3: 
            key = 60;
            break;
          default: 
            key = 125;
          }
          chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
      }
    }

    public interface Handler extends EventHandler {

        void handle(SetDatastoreServiceMsg setDatastoreServiceMsg);
    }
}
