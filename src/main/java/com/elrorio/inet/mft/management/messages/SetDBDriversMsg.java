package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SetDBDriversMsg
  extends ManagerMsg
{
  private final String[] drivers;
  static Class messageClass;
  private static final String[] strings = {decode(toChars("")), decode(toChars(""))};
  
  public static SetDBDriversMsg createOutgoing(Session session, String[] drivers) {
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
    return new StringBuffer().append(strings[0]).append(this.id).toString();
  }
  
  protected void accept(EventHandler handler) {
    ((SetDBDriversMsg$Handler)handler).handle(this);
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
      chars[0] ^= 0x72;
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
}
