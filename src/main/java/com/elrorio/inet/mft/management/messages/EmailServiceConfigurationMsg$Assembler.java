package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class EmailServiceConfigurationMsg$Assembler implements ManagerMsgAssembler
{

  public int getMessageType()
  {
    return 24;
  }

  public Class getMessageClass()
  {
    return EmailServiceConfigurationMsg.emailServiceConfigurationMsgClass == null?(EmailServiceConfigurationMsg.emailServiceConfigurationMsgClass = EmailServiceConfigurationMsg.loadClass(className)):EmailServiceConfigurationMsg.emailServiceConfigurationMsgClass;
  }

  public void store(ManagerMsg message, OutputStream out) throws IOException
  {
    EmailServiceConfigurationMsg msg = (EmailServiceConfigurationMsg)message;
    XmlObjectAssembler.store(msg.getConfiguration(), out);
    XmlObjectAssembler.store(msg.getProperties(), out);
  }

  public ManagerMsg restore(Session session, long id, InputStream in) throws IOException
  {
    EmailServiceConfiguration configuration = (EmailServiceConfiguration)XmlObjectAssembler.restore(in);
    Properties properties = (Properties)XmlObjectAssembler.restore(in);
    return new EmailServiceConfigurationMsg(session, id, configuration, properties);
  }

  private static final String className = charsToString(stringToChars(""));

  // single-character strings get an extra XOR
  private static char[] stringToChars(String a)
  {
    char[] chars = a.toCharArray();
    if(chars.length == 1) {
      chars[0] ^= 90;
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
          key = 64;
          break;
        case 1:
          key = 80;
          break;
        case 2:
          key = 94;
          break;
        case 3:
          key = 117;
          break;
        default:
          key = 90;
          break;
      }
      chars[i] ^= key;
    }

    return (new String(chars)).intern();
  }
}
