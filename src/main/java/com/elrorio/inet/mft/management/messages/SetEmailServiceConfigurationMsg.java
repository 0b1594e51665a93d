package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.util.Properties;

public class SetEmailServiceConfigurationMsg
  extends ManagerMsg
{
  private final EmailServiceConfiguration configuration;
  private final Properties properties;
  static Class messageClass;
  private static final String[] strings = {decode(toChars("")), decode(toChars(""))};
  
  public static SetEmailServiceConfigurationMsg createOutgoing(Session session, EmailServiceConfiguration configuration, Properties properties)
  {
    return new SetEmailServiceConfigurationMsg(session, new GetIdRequest(session)
      .fire().getId(), configuration, properties);
  }
  
  public SetEmailServiceConfigurationMsg(Session session, long id, EmailServiceConfiguration configuration, Properties properties) {
    super(session, id);
    Assert.notNull(configuration);
    this.configuration = configuration;
    Assert.notNull(properties);
    this.properties = properties;
  }
  
  public EmailServiceConfiguration getConfiguration() {
    return configuration;
  }
  
  public Properties getProperties() {
    return properties;
  }
  
  public String getName() {
    return strings[1];
  }
  
  public String getParametersString() {
    return new StringBuffer().append(strings[0]).append(this.id).toString();
  }
  
  protected void accept(EventHandler handler) {
    ((SetEmailServiceConfigurationMsg$Handler)handler).handle(this);
  }
  
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException classNotFoundException) {
      NoClassDefFoundError noClassDefFoundError = new NoClassDefFoundError();
      noClassDefFoundError.initCause(classNotFoundException);
      throw noClassDefFoundError;
    }
  }
  
  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x79;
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
        key = 87;
        break;
      case 1: 
        key = 58;
        break;
      case 2: 
        key = 118;
        break;
      case 3: 
        key = 28;
        break;
      default: 
        key = 121;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
