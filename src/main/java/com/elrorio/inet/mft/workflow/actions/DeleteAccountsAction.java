/*
 * Deletes accounts in the action's domain that match the configured flags, optionally following
 * ownership to delete every account owned by a deleted one. execute loads all accounts through
 * AccountStore, filters them with DeleteCriterion, and passes each match to delete. delete removes
 * the account through AccountDeleter and, when deleteOwnedAccounts is set, reloads the account
 * list, selects accounts whose owner equals the deleted login, and recurses into each.
 * AccountCriterion adapts the Object-based Criterion interface to Account so the two filters can
 * be written against Account directly.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.datastore.AccountDeleter;
import com.elrorio.inet.mft.datastore.AccountStore;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.collections.Criterion;
import com.elrorio.util.collections.ObjectFinder;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;

import java.util.Iterator;
import java.util.List;

public class DeleteAccountsAction extends AbstractAction
{

    private static final String DESCRIPTION =
        decode(toCharArray3(""));


    private static final PropertyDescriptor DESCRIPTORS[] = {
         new PropertyDescriptor(decode(toCharArray3("")), false, new BooleanField()),
         new PropertyDescriptor(decode(toCharArray3("")), false, new BooleanField()),
        new PropertyDescriptor(decode(toCharArray3("")), false, new BooleanField())
    };

    /**
     * All three flags default to false, and with both deleteExpired and deleteDisabled false
     * DeleteCriterion accepts no account, so execute deletes nothing.
     */
    private boolean deleteExpired;
    private boolean deleteDisabled;
    private boolean deleteOwnedAccounts;

    public DeleteAccountsAction()
    {
    }

    public String getDescription()
    {
        return DESCRIPTION;
    }

    public PropertyDescriptor[] getPropertyDescriptors()
    {
        return DESCRIPTORS;
    }

    public boolean getDeleteExpired()
    {
        return deleteExpired;
    }

    public void setDeleteExpired(boolean deleteExpired)
    {
        this.deleteExpired = deleteExpired;
    }

    public boolean getDeleteDisabled()
    {
        return deleteDisabled;
    }

    public void setDeleteDisabled(boolean deleteDisabled) {
        this.deleteDisabled = deleteDisabled;
    }

    public boolean getDeleteOwnedAccounts()
    {
        return deleteOwnedAccounts;
    }

    public void setDeleteOwnedAccounts(boolean deleteOwnedAccounts)
    {
        this.deleteOwnedAccounts = deleteOwnedAccounts;
    }

    protected void execute()
        throws Exception
    {
        AccountStore source = new AccountStore(domain);
        // The account list is read once, and the matching list is fixed before any deletion
        // begins.
        Account[] accounts = source.execute().getAccounts();
        Criterion deleteCriterion = new DeleteCriterion();
        List list = (new ObjectFinder(deleteCriterion)).findAll(accounts);
        for(int i = 0; i < list.size(); i++)
        {
            Account account = (Account)list.get(i);
            delete(account);
        }

    }

    private void delete(Account account)
    {
        // The account is deleted by login before its owned accounts are looked up, so the
        // recursion walks down the ownership chain one level per call.
        AccountDeleter action = new AccountDeleter(domain, account.getLogin());
        action.delete();
        if(getDeleteOwnedAccounts())
        {
            // The loop body is empty; the update clause performs the recursive delete for each
            // child returned by the iterator.
            for(Iterator i = getChildren(account); i.hasNext(); delete((Account)i.next()));
        }
    }

    private Iterator getChildren(final Account parent)
    {
        // Each call reloads the full account list, so the cost grows with the number of deleted
        // accounts times the total account count.
        AccountStore source = new AccountStore(domain);
        Account[] accounts = source.execute().getAccounts();
        Criterion onwerCriterion = new AccountCriterion() {

            protected boolean accepts(Account account)
            {
                // Comparing with parent.getLogin() as the receiver means an account with a null
                // owner is simply not matched.
                return parent.getLogin().equals(account.getOwner());
            }
        };
        return (new ObjectFinder(onwerCriterion)).findAll(accounts).iterator();
    }

    /**
     * Casts each candidate to Account, so findAll over a non-Account element would fail with a
     * ClassCastException.
     */
    private abstract class AccountCriterion implements Criterion
    {

        public boolean accepts(Object o)
        {
            return accepts((Account)o);
        }

        protected abstract boolean accepts(Account account);

        private AccountCriterion()
        {
        }

    }


    private class DeleteCriterion extends AccountCriterion
    {

        protected boolean accepts(Account account)
        {
            // && binds tighter than ||, giving (deleteExpired and expired) or (deleteDisabled and
            // not enabled); e.g. with only deleteExpired set, a disabled but unexpired account
            // yields false.
            return getDeleteExpired() && account.isExpired() || getDeleteDisabled() && !account.isEnabled();
        }

        private DeleteCriterion()
        {
        }

    }

    /**
     * A single-character input is XORed with 0x48 first; longer and empty inputs are returned
     * unchanged.
     */
    private static char[] toCharArray3(String s)
    {
        char cypher[] = s.toCharArray();
        if (cypher.length == 1)
            cypher[0] ^= 0x48;
        return cypher;
    }

    // Undoes the XOR masking of the embedded strings with a five-value repeating key.
    private static String decode(char s[])
    {
        int i = s.length;
        for (int j = 0; i > j; j++) {
            int key;
            // Index 2 picks key 8, and index 12 also does because 12 % 5 = 2.
            switch (j % 5) {
                case 0:
                    key = 50;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 8;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 72;
                    break;
            }
            s[j] ^= key;
        }

        return (new String(s)).intern();
    }
}
