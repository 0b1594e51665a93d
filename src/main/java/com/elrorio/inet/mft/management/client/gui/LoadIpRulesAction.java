/*
 * Fetches the IP access rules for the domain named by a DomainRulesPanel and gives them back to
 * that panel. The name is read when the action fires, and the request runs through
 * IpAccessRulesTask.execute17. Any failure is fired as an ErrorEvent, and setRules is then not
 * called.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class LoadIpRulesAction extends ContextAction {

    /**
     * Both keys are produced once at class load by prepareChars and then decode.
     */
    private static final String nameKey = decode(prepareChars(""));
    private static final String descriptionKey = decode(prepareChars(""));

    private final DomainRulesPanel rulesSource;

    public LoadIpRulesAction(EventContext context, DomainRulesPanel rulesSource) {
        super(context, nameKey, descriptionKey);
        Assert.notNull(rulesSource);
        this.rulesSource = rulesSource;
    }

    public void actionPerformed(ActionEvent event) {
        try {
            // getName is read each time the action fires, so the rules loaded follow the panel's
            // current name.
            IpAccessRulesTask task = new IpAccessRulesTask(context, rulesSource.getName());
            IPAccessRule[] rules = task.execute17().getAccessRules();
            // Reached only when execute17 returns without throwing.
            rulesSource.setRules(rules);
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }

    /**
     * Only an input of exactly one character is changed: it is XORed with '\023' before decode
     * runs.
     */
    private static char[] prepareChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1)
            chars[0] = (char)(chars[0] ^ '\023');
        return chars;
    }

    private static String decode(char[] chars) {
        // Each character is XORed with '\r', 'A', '^', '\177' or '\023', chosen by index mod 5;
        // for example, index 5 gives 5 % 5 = 0, which uses '\r'. The result is interned.
        for (int i = 0, ii = chars.length; i < ii; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char)(chars[i] ^ '\r');
                    break;
                case 1:
                    chars[i] = (char)(chars[i] ^ 'A');
                    break;
                case 2:
                    chars[i] = (char)(chars[i] ^ '^');
                    break;
                case 3:
                    chars[i] = (char)(chars[i] ^ '\177');
                    break;
                default:
                    chars[i] = (char)(chars[i] ^ '\023');
                    break;
            }
        }
        return new String(chars).intern();
    }

}
