package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetWebConfigurationMsg$Assembler implements ManagerMsgAssembler {


  public int getMessageType() {
    return 10;
  }

  public Class getMessageClass() {
    if (GetWebConfigurationMsg.cachedClass == null) {
      GetWebConfigurationMsg.cachedClass = GetWebConfigurationMsg.classForName(encodedStrings[1]);
    }

    return GetWebConfigurationMsg.cachedClass;
  }

  public void store(ManagerMsg managerMsg, OutputStream out) throws IOException {
    Assert.areEqual(getMessageClass(), managerMsg.getClass(), encodedStrings[0]);
  }

  public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
    return new GetWebConfigurationMsg(session, id);
  }

  private static char[] toXorChars(String string) {
    char returnChars[] = string.toCharArray();
    if (returnChars.length == 1) {
      returnChars[0] ^= 115;
    }

    return returnChars;
  }

  private static String decodeString(char[] original) {
    char[] data = null;
    for (int i = 0,n = (data = original).length; n > i; i ++) {
      data[i] = (char) (data[i] ^ (((i % 5) == 0) ? 108 :
      ((i % 5) == 1) ? 117 : ((i % 5) == 2) ? 1 : ((i % 5) == 3) ? 53 : 115));
    }

    return new String(data).intern();
  }

  private static final String[] encodedStrings = {
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
  };
}
