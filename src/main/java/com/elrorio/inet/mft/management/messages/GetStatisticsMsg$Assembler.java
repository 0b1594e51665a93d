package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetStatisticsMsg$Assembler implements ManagerMsgAssembler {


  public int getMessageType() {
    return 80;
  }

  public Class getMessageClass() {
    if (GetStatisticsMsg.cachedClass == null) {
      GetStatisticsMsg.cachedClass = GetStatisticsMsg.classForName(encodedStrings[1]);
    }

    return GetStatisticsMsg.cachedClass;
  }

  public void store(ManagerMsg managerMsg, OutputStream out) throws IOException {
    GetStatisticsMsg msg = (GetStatisticsMsg) managerMsg;

    ByteBlock.writeEncodedString(msg.getDomainName(), encodedStrings[0], out);
  }

  public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
    String domainName = ByteBlock.readEncodedString(in, encodedStrings[0]);

    return new GetStatisticsMsg(session, id, domainName);
  }

  private static char[] toXorChars(String string) {
    char returnChars[] = string.toCharArray();
    if (returnChars.length == 1) {
      returnChars[0] ^= 25;
    }

    return returnChars;
  }

  private static String decodeString(char[] original) {
    char[] data = null;
    for (int i = 0,n = (data = original).length; n > i; i ++) {
      data[i] = (char) (data[i] ^ (((i % 5) == 0) ? 42 :
      ((i % 5) == 1) ? 115 : ((i % 5) == 2) ? 29 : ((i % 5) == 3) ? 11 : 25));
    }

    return new String(data).intern();
  }

  private static final String[] encodedStrings = {
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
  };
}
