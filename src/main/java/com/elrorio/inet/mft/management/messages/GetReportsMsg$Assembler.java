package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetReportsMsg$Assembler implements ManagerMsgAssembler {


  public int getMessageType() {
    return 100;
  }

  public Class getMessageClass() {
    if (GetReportsMsg.cachedClass == null) {
      GetReportsMsg.cachedClass = GetReportsMsg.classForName(encodedStrings[1]);
    }

    return GetReportsMsg.cachedClass;
  }

  public void store(ManagerMsg managerMsg, OutputStream out) throws IOException {
    GetReportsMsg msg = (GetReportsMsg) managerMsg;

    ByteBlock.writeEncodedString(msg.getDomainName(), encodedStrings[0], out);
  }

  public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
    String domainName = ByteBlock.readEncodedString(in, encodedStrings[0]);

    return new GetReportsMsg(session, id, domainName);
  }

  private static char[] toXorChars(String string) {
    char returnChars[] = string.toCharArray();
    if (returnChars.length == 1) {
      returnChars[0] ^= 104;
    }

    return returnChars;
  }

  private static String decodeString(char[] original) {
    char[] data = null;
    for (int i = 0,n = (data = original).length; n > i; i ++) {
      data[i] = (char) (data[i] ^ (((i % 5) == 0) ? 18 :
      ((i % 5) == 1) ? 57 : ((i % 5) == 2) ? 22 : ((i % 5) == 3) ? 36 : 104));
    }

    return new String(data).intern();
  }

  private static final String[] encodedStrings = {
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
  };
}
