package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FailoverServiceConfigurationMsg$Assembler implements ManagerMsgAssembler
{

  public int getMessageType()
  {
    return 27;
  }

  public Class getMessageClass()
  {
    return FailoverServiceConfigurationMsg.failoverServiceConfigurationMsgClass == null?(FailoverServiceConfigurationMsg.failoverServiceConfigurationMsgClass = FailoverServiceConfigurationMsg.loadClass(className)):FailoverServiceConfigurationMsg.failoverServiceConfigurationMsgClass;
  }

  public void store(ManagerMsg message, OutputStream out) throws IOException
  {
    XmlObjectAssembler.store(((FailoverServiceConfigurationMsg)message).getConfiguration(), out);
  }

  public ManagerMsg restore(Session session, long id, InputStream in) throws IOException
  {
    FailoverServiceConfiguration configuration = (FailoverServiceConfiguration)XmlObjectAssembler.restore(in);
    return new FailoverServiceConfigurationMsg(session, id, configuration);
  }

  private static final String className = charsToString(stringToChars(""));

  // single-character strings get an extra XOR
  private static char[] stringToChars(String a)
  {
    char[] chars = a.toCharArray();
    if(chars.length == 1) {
      chars[0] ^= 62;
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
          key = 97;
          break;
        case 1:
          key = 2;
          break;
        case 2:
          key = 16;
          break;
        case 3:
          key = 14;
          break;
        default:
          key = 62;
          break;
      }
      chars[i] ^= key;
    }

    return (new String(chars)).intern();
  }
}
