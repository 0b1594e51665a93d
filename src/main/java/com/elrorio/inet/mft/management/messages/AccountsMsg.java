/*
 * Wraps an array of accounts and a map of quotas as one manager message bound to a session and an
 * id. The nested Assembler's store writes the accounts array and then the map as two separate
 * objects through XmlObjectAssembler. restore reads them back in that same order, casting the
 * first to Account[] and the second to Map. Swapping the order on only one side makes the casts
 * fail. accept dispatches the message to a handler that implements the nested Handler interface.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.util.Map;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AccountsMsg extends ManagerMsg {

    /**
     * Both fields are kept by reference, and the getters return them with no copy.
     */
    private final Account accounts[];
    /**
     * The Map is raw, so nothing checks its key or value types; restore accepts any Map the stream
     * yields.
     */
    private final Map quotas;
    private static final String[] STRINGS = {decode(prepare("")), decode(prepare(""))};

    public AccountsMsg(Session session, long id, Account[] accounts, Map quotas) {
        super(session, id);
        // accounts is checked before quotas, so when both are null the failure reports accounts.
        Assert.notNull(accounts);
        this.accounts = accounts;
        Assert.notNull(quotas);
        this.quotas = quotas;
    }

    public Account[] getAccounts() {
        return accounts;
    }

    public Map getQuotas() {
        return quotas;
    }

    public String getName() {
        return STRINGS[0];
    }

    public String getParametersString() {
        return STRINGS[1] + id;
    }

    protected void accept(EventHandler handler) {
        ((AccountsMsg.Handler) handler).handle(this);
    }

    // Decodes the obfuscated string constants.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // Only single-character input is XORed here; every other length passes through unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x52;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Each character is XORed with one of five keys picked by index modulo 5; the keys
            // cycle, so index 5 reuses the key of index 0.
            switch (i % 5) {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 16;
                    break;
                default:
                    key = 82;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded strings share one pooled instance.
        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler 
    {
        public int getMessageType() {
            return 41;
        }

        public Class getMessageClass() {
            return AccountsMsg.class;
        }

        public void store(ManagerMsg msg, OutputStream stream) throws IOException {
            AccountsMsg accountsMsg = (AccountsMsg) msg;
            // Accounts must be written first; restore reads the array before the map.
            XmlObjectAssembler.store(accountsMsg.getAccounts(), stream);
            XmlObjectAssembler.store(accountsMsg.getQuotas(), stream);
        }

        public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {
            Account accounts[] = (Account[]) XmlObjectAssembler.restore(stream);
            // The raw cast to Map loses any type checking on entries.
            Map map = (Map) XmlObjectAssembler.restore(stream);
            return new AccountsMsg(session, id, accounts, map);
        }
    }

    public interface Handler extends EventHandler {

        void handle(AccountsMsg accountsMsg);
    }
}
