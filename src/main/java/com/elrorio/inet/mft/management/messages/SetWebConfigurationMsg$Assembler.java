package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.TaggedProperties;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetWebConfigurationMsg$Assembler
   implements ManagerMsgAssembler {
   private static final String className = xorToString(toXorChars(""));

   public int getMessageType() {
      return 12;
   }

   public Class getMessageClass() {
      return SetWebConfigurationMsg.messageClass == null?(SetWebConfigurationMsg.messageClass = SetWebConfigurationMsg.loadClass(className)):SetWebConfigurationMsg.messageClass;
   }

   public void store(ManagerMsg msg, OutputStream output) throws IOException {
      SetWebConfigurationMsg smsg = (SetWebConfigurationMsg)msg;
      XmlObjectAssembler.store(smsg.getConfiguration(), output);
      XmlObjectAssembler.store(smsg.getResources(), output);
      ByteBlock.writeBytes(smsg.getLogoData(), output);
   }

   public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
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
