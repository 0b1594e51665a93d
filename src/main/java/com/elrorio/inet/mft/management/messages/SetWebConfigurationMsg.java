/*
 * Defines a manager message that carries a web configuration, an array of tagged resource
 * properties and a logo byte array, together with its stream assembler and handler callback.
 * createOutgoing takes a fresh id from the session through GetIdRequest, and the public
 * constructor is also used by restore with an id read from the stream. The nested Assembler
 * reports type 12 and writes the configuration, the resources and then the logo bytes, and restore
 * reads them back in that same order. accept passes the message to a Handler, and the Class object
 * for the message is cached in messageClass the first time the assembler asks for it.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetWebConfigurationMsg
   extends ManagerMsg {
   private final WebConfiguration configuration;
   /**
    * The constructor stores the caller's array reference directly and getResources returns that
    * same reference, so changes made through either one are seen by the message.
    */
   private final TaggedProperties[] resources;
   private final byte[] logoData;
   /**
    * Null until Assembler.getMessageClass first runs, then holds the loaded Class so later calls
    * skip the lookup.
    */
   static Class messageClass;
   /**
    * Built once at class initialisation; index 1 is the value getName returns and index 0 is the
    * prefix getParametersString puts before the id.
    */
   private static final String[] strings = new String[]{xorToString(toXorChars("")), xorToString(toXorChars(""))};

   public static SetWebConfigurationMsg createOutgoing(Session session, WebConfiguration configuration, TaggedProperties[] resources, byte[] logoData) {
      // The id request is fired before construction, so every outgoing message gets a new session
      // id, unlike restore, which reuses the id read from the stream.
      return new SetWebConfigurationMsg(session, (new GetIdRequest(session)).fire().getId(), configuration, resources, logoData);
   }

   public SetWebConfigurationMsg(Session session, long id, WebConfiguration configuration, TaggedProperties[] resources, byte[] logoData) {
      super(session, id);
      // Each of the three payloads is checked with Assert.notNull before it is stored, so a
      // message built through this constructor holds a value for all of them.
      Assert.notNull(configuration);
      this.configuration = configuration;
      Assert.notNull(resources);
      this.resources = resources;
      Assert.notNull(logoData);
      this.logoData = logoData;
   }

   public WebConfiguration getConfiguration() {
      return this.configuration;
   }

   public TaggedProperties[] getResources() {
      return this.resources;
   }

   public byte[] getLogoData() {
      return this.logoData;
   }

   public String getName() {
      return strings[1];
   }

   public String getParametersString() {
      // Only the id is appended after the prefix; the configuration, resources and logo never
      // appear in the parameters string.
      return new StringBuffer(strings[0]).append(this.id).toString();
   }

   /**
    * The handler must implement SetWebConfigurationMsg.Handler; any other EventHandler makes this
    * cast throw ClassCastException.
    */
   protected void accept(EventHandler handler) {
      ((SetWebConfigurationMsg.Handler)handler).handle(this);
   }

   /**
    * The checked ClassNotFoundException is rethrown as an unchecked NoClassDefFoundError with the
    * original as its cause, so getMessageClass needs no throws clause.
    */
   static Class loadClass(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
      }
   }

   // Applies a single-character key to strings shorter than two characters
   private static char[] toXorChars(String value) {
      char[] chars = value.toCharArray();
      if(chars.length == 1) {
         chars[0] ^= 0x21;
      }
      return chars;
   }

   // Decodes the characters with a repeating five-value XOR key
   private static String xorToString(char[] chars) {
      // The key depends on i % 5, so positions 0, 5, 10 and so on share one key and the cycle
      // restarts every fifth character.
      for(int i = 0; chars.length > i; ++i) {
         int key;
         switch(i % 5) {
         case 0:
            key = 53;
            break;
         case 1:
            key = 27;
            break;
         case 2:
            key = 100;
            break;
         case 3:
            key = 72;
            break;
         default:
            key = 33;
         }

         chars[i] = (char)(chars[i] ^ key);
      }

      // Interning makes equal results share one String instance.
      return (new String(chars)).intern();
   }

    public static class Assembler
       implements ManagerMsgAssembler {
       /**
        * The name handed to loadClass when the message Class is first needed.
        */
       private static final String className = xorToString(toXorChars(""));

       public int getMessageType() {
          return 12;
       }

       public Class getMessageClass() {
          // On the first call this fills the outer class's static cache, and later calls return
          // the cached Class without another lookup.
          return SetWebConfigurationMsg.messageClass == null?(SetWebConfigurationMsg.messageClass = SetWebConfigurationMsg.loadClass(className)):SetWebConfigurationMsg.messageClass;
       }

       public void store(ManagerMsg msg, OutputStream output) throws IOException {
          SetWebConfigurationMsg smsg = (SetWebConfigurationMsg)msg;
          // Write order is configuration, resources, logo; restore reads in exactly this order, so
          // changing one side without the other misreads the stream.
          XmlObjectAssembler.store(smsg.getConfiguration(), output);
          XmlObjectAssembler.store(smsg.getResources(), output);
          ByteBlock.writeBytes(smsg.getLogoData(), output);
       }

       public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
          // The casts assume the stream holds these types in this order; a different object there
          // throws ClassCastException.
          WebConfiguration configuration = (WebConfiguration)XmlObjectAssembler.restore(input);
          TaggedProperties[] resources = (TaggedProperties[])XmlObjectAssembler.restore(input);
          byte[] logoData = ByteBlock.readBytes(input);
          return new SetWebConfigurationMsg(session, id, configuration, resources, logoData);
       }

       // Applies a single-character key to strings shorter than two characters
       private static char[] toXorChars(String value) {
          char[] chars = value.toCharArray();
          if(chars.length == 1) {
             chars[0] ^= 0x7e;
          }
          return chars;
       }

       // Decodes the characters with a repeating five-value XOR key
       private static String xorToString(char[] chars) {
          for(int i = 0; chars.length > i; ++i) {
             char key;
             switch(i % 5) {
             case 0:
                key = '\"';
                break;
             case 1:
                key = '?';
                break;
             case 2:
                key = 'e';
                break;
             case 3:
                key = 'g';
                break;
             default:
                key = '~';
             }

             chars[i] = (char)(chars[i] ^ key);
          }

          return (new String(chars)).intern();
       }
    }

    public interface Handler extends EventHandler {

        void handle(SetWebConfigurationMsg setWebConfigurationMsg);
    }
}
