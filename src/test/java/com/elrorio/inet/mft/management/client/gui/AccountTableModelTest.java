/*
 * Loads one account with login "old", records 500 uploaded bytes on its quota in a map keyed by
 * login, then replaces row 0 with an account logged in as "new". The quota for row 0 must still
 * show 500 bytes, so the model carries the used quota over instead of starting a fresh one. The
 * "old" key must also be gone from the map.
 */
package com.elrorio.inet.mft.management.client.gui;

import static org.junit.Assert.*;

import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.event.EventContext;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class AccountTableModelTest {

    @Test
    public void editedLoginKeepsTheQuotaUsedSoFar() {
        // An EventContext stub whose every method returns null.
        EventContext context = (EventContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{EventContext.class}, (proxy, method, args) -> null);
        AccountTableModel model = new AccountTableModel(context);
        model.setAccounts(new Account[]{account("old")});
        AccountTransferQuota used = new AccountTransferQuota(model.getAccount(0));
        used.getUploadsQuota().onBytesTransferred(500);
        Map quotas = new HashMap();
        quotas.put("old", used);
        model.setQuotas(quotas);

        model.setAccount(0, account("new"));

        assertEquals(500, model.getQuota(0).getUploadsQuota().getTransferredBytes());
        // This checks the very map passed to setQuotas, so the model must change that map, not a
        // copy of it.
        assertFalse(quotas.containsKey("old"));
    }

    private static Account account(String login) {
        Account account = new Account("User", login, new char[0], new VirtualFileDescriptor[0], null);
        account.setUploadsQuota(new Quota(1000, 60000));
        return account;
    }
}
