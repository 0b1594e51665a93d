/*
 * Wraps a GetAccountsTask in TaskBase so the GUI can load the accounts owned by one account name
 * and then read them back. The constructor passes TaskBase a title, looked up through
 * StringResource with a key built when the class loads, together with the inner task. perform()
 * runs the task and checks its outcome, after which getAccounts and getAccountMap read the inner
 * task's results.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.GetAccountsTask;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import java.util.Map;

final class AccountLoadTask extends TaskBase {

    /**
     * Built once when the class loads by xorChars and then xorToString, and used only as the
     * StringResource key for the task title.
     */
    private static final String resourceKey = xorToString(xorChars(""));

    public AccountLoadTask(EventContext context, String ownerAccountName) {
        super(context, new StringResource(context,
            resourceKey).toString(),
            new GetAccountsTask(context, ownerAccountName)
        );
    }

    public Account[] getAccounts() {
        // The cast relies on the inherited task being the GetAccountsTask handed to the
        // constructor.
        return ((GetAccountsTask) task).getAccounts();
    }

    public Map getAccountMap() {
        // Returns whatever the inner task reports as its quotas.
        return ((GetAccountsTask) task).getQuotas();
    }

    /**
     * Returns this so calls can be chained, as in new AccountLoadTask(ctx,
     * name).perform().getAccounts(); start runs the task before assertSuccess checks it, so
     * results should only be read after perform returns normally.
     */
    public AccountLoadTask perform() throws Throwable {
        start();
        assertSuccess();
        return this;
    }

    // Undoes the XOR obfuscation of the string constants
    private static String xorToString(char[] chars) {
        // Each char is XORed with one of five keys chosen by its index modulo 5, so index 6 uses
        // the same key as index 1; applying the same step twice restores the input.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 0x48;
                    break;
                case 1:
                    key = 0x63;
                    break;
                case 2:
                    key = 0x51;
                    break;
                case 3:
                    key = 0x63;
                    break;
                default:
                    key = 0x1b;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning lets equal decoded strings share one instance.
        return new String(chars).intern();
    }

    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        // The array is XORed in place: a one-char input also gets the fifth key applied before the
        // position cycle, and longer inputs pass through unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x1b;
            return chars;
        }
        return chars;
    }
}
