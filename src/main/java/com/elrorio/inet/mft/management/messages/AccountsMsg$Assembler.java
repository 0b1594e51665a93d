package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.vfs.Account;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public class AccountsMsg$Assembler implements ManagerMsgAssembler 
{
    public int getMessageType() {
        return 41;
    }

    public Class getMessageClass() {
        return AccountsMsg.class;
    }

    public void store(ManagerMsg msg, OutputStream stream) throws IOException {
        AccountsMsg accountsMsg = (AccountsMsg) msg;
        XmlObjectAssembler.store(accountsMsg.getAccounts(), stream);
        XmlObjectAssembler.store(accountsMsg.getQuotas(), stream);
    }

    public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {
        Account accounts[] = (Account[]) XmlObjectAssembler.restore(stream);
        Map map = (Map) XmlObjectAssembler.restore(stream);
        return new AccountsMsg(session, id, accounts, map);
    }
}
