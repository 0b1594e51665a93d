/*
 * A context action that applies the IP access rules held by a domain rules panel. When triggered,
 * it first checks that the loaded manager settings include a required handler class. If that check
 * fails, it shows a denial notification carrying the license type and stops. Otherwise it reads
 * the rules from the panel, runs them through a task panel for that domain, and then asks the
 * panel to refresh. Any throwable from the check or the task is fired as an error event, so
 * nothing propagates out of actionPerformed.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

class ApplyIPAccessRulesAction extends ContextAction {

    private final DomainRulesPanel panel;

    /**
     * Cached result of loadClass(strings[0]), filled on the first permission check and reused by
     * every later one.
     */
    static Class handlerClass;


    /**
     * Built once when the class loads: index 0 names the handler class, 1 and 2 go to the action
     * constructor, and 3 and 4 go to the denial notification.
     */
    private static final String[] strings = new String[]{
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars(""))};

    public ApplyIPAccessRulesAction(EventContext context, DomainRulesPanel panel) {
        super(context, strings[1], strings[2]);
        Assert.notNull(panel);
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            if (!checkPermission()) return;
            IPAccessRule[] rules = panel.getRules();
            IpAccessRuleTaskPanel task = new IpAccessRuleTaskPanel(context, panel.getName(), rules);
            task.runAndCheck();
            // Refreshing happens only after runAndCheck returns without throwing; a thrown failure
            // skips it and is reported as an error event instead.
            panel.refreshRules();
        } catch (Throwable throwable) {
            new ErrorEvent(context, throwable, true).fire();
        }
    }

    private boolean checkPermission() throws Throwable {
        ManagerSettings settings = ManagerSettings.load(context);
        // The class is resolved only when handlerClass is still null, so a ClassNotFoundException
        // can surface at most until one lookup succeeds.
        if (!settings.containsClass(handlerClass == null ? (handlerClass = loadClass(strings[0])) : handlerClass)) {
            showDenied(settings.getLicense().getType());
            return false;
        } else {
            return true;
        }
    }

    private void showDenied(String type) {
        new Notification(context, strings[3], strings[4], 0).show(type);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Converts the checked ClassNotFoundException into an unchecked NoClassDefFoundError
            // that keeps the original as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Alters only a one-character input, by XOR with the same key that position 4 uses in
     * xorToString; empty and longer inputs are returned unchanged.
     */
    private static char[] xorChars(String key) {
        char[] k = key.toCharArray();
        if (k.length == 1) {
            k[0] ^= '\u001f';
        }
        return k;
    }

    /**
     * XORs each char in place with one of five fixed keys chosen by index modulo 5, so index 7
     * uses the index-2 key; the result is interned.
     */
    private static String xorToString(char[] a) {
        for (int i = 0, len = a.length; i < len; i++) {
            final char payload = a[i];
            final char hash;
            switch (i % 5) {
                case 0:
                    hash = '2';
                    break;
                case 1:
                    hash = '&';
                    break;
                case 2:
                    hash = '@';
                    break;
                case 3:
                    hash = '\001';
                    break;

                default:
                    hash = '\u001f';
            }
            a[i] = (char) (payload ^ hash);
        }
        return new String(a).intern();
    }


}
