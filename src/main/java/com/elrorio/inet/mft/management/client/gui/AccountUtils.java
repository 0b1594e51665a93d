/*
 * Static helpers that query the event context for a group's accounts and a server's groups.
 * getAdministratorLogins dispatches an account-list event and keeps only logins of accounts with a
 * non-null administration, and getGroups fires a group event and returns its groups.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;

import java.util.LinkedList;
import java.util.List;

public class AccountUtils
{
    public static boolean flag;
    public static boolean fallThrough;
  private AccountUtils()
  {
  }

  public static String[] getAdministratorLogins(String groupName, EventContext context)
  {
    // abortAfterFirst is read once, so the whole loop sees one setting.
    boolean abort = abortAfterFirst;
    Account[] accounts = new AccountListEvent(context, groupName).dispatch().getAccounts();
    List adminLogins = new LinkedList();
    for (int i = 0; i < accounts.length; ++i) { Account account = accounts[i];
      // Example: accounts a (admin), b (none), c (admin) give [a, c].
      if (account.getAdministration() != null) {
        adminLogins.add(account.getLogin());
      }
      // When abortAfterFirst is true only the first account is examined, so a, b, c gives [a], and
      // a non-admin first account gives an empty array.
      if (abort) {
        break;
      }
    }
    return (String[])adminLogins.toArray(new String[adminLogins.size()]);
  }

  public static Group[] getGroups(String serverAddress, EventContext context) {
    return new GroupEvent(context, serverAddress).fire().getGroups();
  }

  public static boolean abortAfterFirst;
}
