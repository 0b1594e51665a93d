/*
 * Keeps transfer quotas in memory per domain name and per Account, and saves them through a
 * DataFile as maps from domain name to login to quota. load passes those saved maps to the
 * constructor. populateQuotas then builds a domain's live map from the account store and seeds
 * each quota from its saved copy. updateQuota and resetQuota rewrite entries later. An account
 * whose owner shares quotas is mapped to the very same quota object as that owner. Every public
 * method that reads or changes the live maps is synchronized on the registry.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.datastore.AccountStore;
import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.serialization.DataFile;

import java.util.HashMap;
import java.util.Map;

public class TransferQuotaRegistry {

    /**
     * Saved quotas, as domain name to login to quota. The shown code never changes them and reads
     * them only inside createQuota.
     */
    private final Map savedQuotas;
    /**
     * Live quotas, as domain name to Account to quota. A domain has no entry until populateQuotas
     * runs for it.
     */
    private final Map quotasByServer;

    public static TransferQuotaRegistry load(DataFile dataFile) throws Exception {
        // When the file is unavailable there are no saved quotas, so every quota created later
        // starts fresh.
        return dataFile.isAvailable() ?
                new TransferQuotaRegistry((Map) dataFile.read()) :
                new TransferQuotaRegistry(new HashMap());
    }

    public TransferQuotaRegistry(Map savedQuotas) {
        this.savedQuotas = savedQuotas;
        quotasByServer = new HashMap();
    }

    public synchronized void populateQuotas(Domain domain) {
        final int flag = ServerFlags.forceFlag;
        final Account[] accounts = new AccountStore(domain).execute().getAccounts();
        final Map quotas = new HashMap();
        // The map is registered before the loop so that getQuota below finds the owner quotas
        // created in earlier iterations.
        quotasByServer.put(domain.getName(), quotas);
        for (int accountCount = 0; accountCount < accounts.length; ++accountCount) {
            Account owner = findOwner(accounts[accountCount], accounts);
            AccountTransferQuota quota = getQuota(domain, owner);
            // Example: A has no owner and shares quotas, and B is owned by A. For A, the owner is
            // null, so A differs from it and gets its own quota two steps on. For B, A already has
            // a quota, and since B is not A and A shares, B is mapped to A's quota object.
            if (owner != null && quota == null) {
                quota = createQuota(domain, owner, true);
                quotas.put(owner, quota);
            }
            if (accounts[accountCount] != owner) {
                quotas.put(accounts[accountCount], isQuotaShared(owner) ? quota : createQuota(domain, accounts[accountCount], true));
            }
            if (flag != 0) {
                break;
            }
        }
    }

    public synchronized void unregister(Domain domain) {
        quotasByServer.remove(domain.getName());
    }

    public synchronized AccountTransferQuota getQuota(Domain domain, Account owner) {
        Map quotas = (Map) quotasByServer.get(domain.getName());
        return quotas != null ? (AccountTransferQuota) quotas.get(owner) : null;
    }

    public synchronized void updateQuota(Domain domain, Account account) {
        final int flag = ServerFlags.forceFlag;
        final Account[] accounts = new AccountStore(domain).execute().getAccounts();
        final Account accountOwner = this.findOwner(account, accounts);
        final AccountTransferQuota saved = getQuota(domain, accountOwner);
        // A quota made here ignores saved values. Only a non-owner account whose owner shares
        // reuses the owner's current quota object.
        final AccountTransferQuota cloned = this.isQuotaShared(accountOwner) && !account.equals(accountOwner) ? saved : this.createQuota(domain, account, false);
        final Map quotas = (Map)this.quotasByServer.get(domain.getName());
        // A domain that was never populated is left unchanged, although the account store has
        // already been read.
        if (quotas == null) {
            return;
        }
        quotas.put(account, cloned);
        for (final Object o : quotas.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            Account key = (Account) entry.getKey();
            // Each account owned by this account is pointed at the same new quota. Putting a new
            // value under an existing HashMap key does not disturb the running iteration.
            if (account.getLogin().equals(key.getOwner())) {
                quotas.put(key, cloned);
            }
            if (flag != 0) {
                break;
            }
        }
    }

    public synchronized void resetQuota(Domain domain, Account account) {
        final int flag = ServerFlags.forceFlag;
        Map quotas = (Map) quotasByServer.get(domain.getName());
        if (quotas == null) {
            return;
        }
        AccountTransferQuota quotaToReset = (AccountTransferQuota) quotas.remove(account.getLogin());
        for (final Object o : quotas.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            // Entries are compared by identity, so only holders of the very object that was
            // removed get a fresh, unsaved quota.
            if (entry.getValue() == quotaToReset) {
                Account nextAccount = (Account) entry.getKey();
                quotas.put(nextAccount, new AccountTransferQuota(nextAccount));
            }
            if (flag != 0) {
                break;
            }
        }
    }

    public synchronized Map getQuotas(Domain domain) {
        return quotasByLogin(domain.getName());
    }

    public synchronized void save(DataFile dataFile) throws Exception {
        final int flag = ServerFlags.forceFlag;
        Map quotasWithLogin = new HashMap();
        for (Object o : quotasByServer.keySet()) {
            String serverName = (String) o;
            // This shape, domain name to login to quota, is the shape load later gives the
            // constructor as saved quotas.
            quotasWithLogin.put(serverName, quotasByLogin(serverName));
            if (flag != 0) {
                break;
            }
        }
        dataFile.write(quotasWithLogin);
    }

    /**
     * Rekeys a domain's live map by login. An unknown domain gives an empty map.
     */
    private Map quotasByLogin(String serverName) {
        final int flag = ServerFlags.forceFlag;
        Map serverQuotas = (Map) quotasByServer.get(serverName);
        if (serverQuotas == null) {
            return new HashMap();
        }
        Map quotas = new HashMap();
        for (final Object o : serverQuotas.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            quotas.put(((Account) entry.getKey()).getLogin(), entry.getValue());
            if (flag != 0) {
                break;
            }
        }
        return quotas;
    }

    /**
     * Returns the first account whose login equals the given account's owner, or null when none
     * matches.
     */
    private Account findOwner(Account account, Account[] accounts) {
        final int flag = ServerFlags.forceFlag;
        for (int i = 0; i < accounts.length; ++i) {
            Account owner = accounts[i];
            if (owner.getLogin().equals(account.getOwner())) {
                return owner;
            }
            if (flag != 0) {
                break;
            }
        }
        return null;
    }

    private boolean isQuotaShared(Account account) {
        // A null owner, or an owner with no administration settings, counts as not sharing.
        return account != null && account.getAdministration() != null && account.getAdministration().isShareQuotas();
    }

    /**
     * With returnSaved set, a quota saved under the domain name and the account's login is copied
     * into a new quota bound to this account. Otherwise, or when nothing was saved, the quota
     * starts fresh.
     */
    private AccountTransferQuota createQuota(Domain domain, Account account, boolean returnSaved) {
        Map savedDomainQuotas = returnSaved ? (Map) savedQuotas.get(domain.getName()) : null;
        AccountTransferQuota saved = savedDomainQuotas != null ? (AccountTransferQuota) savedDomainQuotas.get(account.getLogin()) : null;
        return saved != null ? new AccountTransferQuota(saved, account) : new AccountTransferQuota(account);
    }
}
