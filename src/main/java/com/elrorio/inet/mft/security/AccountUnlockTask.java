/*
 * Holds a pending re-enable of one named account, with a deadline fixed at construction as the
 * current time plus a timeout in milliseconds. A caller polls isExpired and then calls
 * reenableAccount. That method looks the account up through the event context, sets it enabled and
 * writes it back with an AccountUpdate. Equality and hash depend only on the account name, so two
 * tasks for one account with different deadlines count as duplicates in a set or map.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.datastore.AccountUpdate;
import com.elrorio.inet.mft.datastore.AccountLookupEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;

class AccountUnlockTask {

    private final String accountName;
    /**
     * Absolute epoch-millisecond deadline; a 30000 ms timeout created at time T gives T+30000.
     */
    private final long expiresAt;
    private static final String[] encodedStrings = {decodeString(toCharArray2("")),
            decodeString(toCharArray2(""))};

    private AccountUnlockTask(String accountName, long timeoutMsec) {
        this.accountName = accountName;
        this.expiresAt = System.currentTimeMillis() + timeoutMsec;
    }

    /**
     * Uses <=, so the task already counts as expired in the exact deadline millisecond.
     */
    public boolean isExpired() {
        return expiresAt <= System.currentTimeMillis();
    }

    /**
     * Lookup, enable and update run in this order, and any exception from them reaches the caller;
     * if the lookup throws, this task changes nothing.
     */
    public void reenableAccount(EventContext context) throws Exception {
		Account account = new AccountLookupEvent(context, accountName).execute().getAccount();
		
        account.setEnabled(true);
        AccountUpdate operation = new AccountUpdate(context, account);
        operation.execute();
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AccountUnlockTask task = (AccountUnlockTask) o;

        // expiresAt is not compared, which keeps equals consistent with hashCode, which uses only
        // the name.
        if (!accountName.equals(task.accountName)) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        return accountName.hashCode();
    }

    public String toString() {
        return "" + encodedStrings[0] + accountName + '\''
                + encodedStrings[1] + expiresAt
                + "";
    }

    /**
     * Package-level way into the private constructor; the marker argument is ignored and only
     * selects this overload.
     */
    AccountUnlockTask(String accountName, long timeoutMsec, ConstructorAccessMarker marker) {
        this(accountName, timeoutMsec);
    }

    // Single-character strings get an extra XOR before decoding.
    private static char[] toCharArray2(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 13;
        }
        return chars;
    }

    // Reverses the XOR scrambling of the string constants.
    private static String decodeString(char[] encoded) {
        char[] chars = encoded;
        for (int index = 0; chars.length > index; ++index) {
            char current = chars[index];
            char key;
            // The key cycles over five values by position, so index 7 uses the key for 7 % 5 = 2.
            switch (index % 5) {
            case 0:
                key = 92;
                break;
            case 1:
                key = 38;
                break;
            case 2:
                key = 115;
                break;
            case 3:
                key = 94;
                break;
            default:
                key = 13;
            }

            chars[index] = (char) (current ^ key);
        }

        // Interning lets equal decoded strings share one instance.
        return (new String(chars)).intern();
    }
}
