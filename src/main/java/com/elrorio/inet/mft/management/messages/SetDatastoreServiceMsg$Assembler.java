package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetDatastoreServiceMsg$Assembler
  implements ManagerMsgAssembler
{
  private static final String[] strings = {decode(toChars("")), decode(toChars(""))};
  
  public int getMessageType()
  {
    return 132;
  }
  
  public Class getMessageClass() {
    return SetDatastoreServiceMsg.messageClass == null ? SetDatastoreServiceMsg.messageClass = SetDatastoreServiceMsg.loadClass(strings[0]) : SetDatastoreServiceMsg.messageClass;
  }
  
  public void store(ManagerMsg msg, OutputStream stream) throws IOException {
    SetDatastoreServiceMsg datastoreMsg = (SetDatastoreServiceMsg)msg;
    ByteBlock.writeEncodedString(datastoreMsg.getDomainName(), strings[1], stream);
    XmlObjectAssembler.store(datastoreMsg.getDescriptor(), stream);
  }
  
  public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {
    String domainName = ByteBlock.readEncodedString(stream, strings[1]);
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
