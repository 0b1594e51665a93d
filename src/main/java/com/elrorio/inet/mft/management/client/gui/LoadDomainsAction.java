/*
 * Ctrl+Alt+C action that reloads the domain list. It launches a QuitTask, posts a loading status,
 * clears the main frame's domains and logs in. It then loads the settings and server aliases and
 * adds each domain from DomainListTask in sorted order. A failed login shows a notification and
 * exits the process. A failure while loading is fired as an ErrorEvent and launches another
 * QuitTask.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.containers.StatusEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;

final class LoadDomainsAction extends ContextAction {

    private static final String nameKey;
    private static final String descriptionKey;
    private static final String exitTitleKey;
    private static final String errorTitleKey;
    private static final String loadedMessageKey;
    /**
     * Like the keys set in the static block, this is produced once at class load by prepareChars
     * and then decode.
     */
    private static final String loadingMessageKey = decode(prepareChars(""));
    private static final String exitMessageKey;

    private final MainFrame controller;

    static {
        exitTitleKey = decode(prepareChars(""));
        nameKey = decode(prepareChars(""));
        loadedMessageKey = decode(prepareChars(""));
        errorTitleKey = decode(prepareChars(""));
        descriptionKey = decode(prepareChars(""));
        exitMessageKey = decode(prepareChars(""));
    }

    public LoadDomainsAction(MainFrame controller) {
        super(controller.getEventContext(), nameKey, descriptionKey);
        // The accelerator is set before the null check; controller.getEventContext in the super
        // call has already dereferenced controller.
        setAccelerator(KeyEvent.VK_C, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK);
        Assert.notNull(controller);
        this.controller = controller;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        // Read once at the start; when it is true, only the first domain in sorted order is added.
        boolean singleStep = MainFrame.singleStep;

        new QuitTask(context).launch();
        new StatusEvent(context, new StringResource(context, loadingMessageKey).toString()).fire();
        // The domains are cleared before login, so any later failure leaves the frame with no
        // domains.
        controller.removeAllDomains();

        ManagerLoginTask loginTask = new ManagerLoginTask(context);
        if (!loginTask.runSucceeded()) {
            // exitApplication ends the JVM through System.exit, so the loading code below runs
            // only after a successful login.
            exitApplication();
        }

        try {
            // The settings and aliases are loaded before the domains are listed, and their return
            // values are not used here.
            ManagerSettings.load(context);
            ServerAliasSource.load(context);
            DomainListTask task = new DomainListTask(context);
            DomainDescriptor[] domains = task.runAndCheck().getDomains();
            // Arrays.sort uses the natural ordering of DomainDescriptor, so addDomain receives the
            // domains in that order.
            Arrays.sort(domains);
            for (int n = 0; n < domains.length; ++n) {
                controller.addDomain(domains[n]);
                if (singleStep)
                    break;
            }
            new StatusEvent(context, new StringResource(context, loadedMessageKey).toString()).fire();
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
            new QuitTask(context).launch();
        }
    }

    /**
     * Shows the exit notification, then terminates the JVM with status 0.
     */
    private void exitApplication() {
        new Notification(context, exitMessageKey, exitTitleKey).show();
        System.exit(0);
    }

    /**
     * Only an input of exactly one character is changed: it is XORed with '!' before decode runs.
     */
    private static char[] prepareChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1)
            chars[0] = (char)(chars[0] ^ '!');
        return chars;
    }

    private static String decode(char[] chars) {
        // Each character is XORed with '\t', 'r', '\036', '\\' or '!', chosen by index mod 5; for
        // example, index 4 uses '!'. The result is interned.
        for (int i = 0, ii = chars.length; i < ii; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char)(chars[i] ^ '\t');
                    break;
                case 1:
                    chars[i] = (char)(chars[i] ^ 'r');
                    break;
                case 2:
                    chars[i] = (char)(chars[i] ^ '\036');
                    break;
                case 3:
                    chars[i] = (char)(chars[i] ^ '\\');
                    break;
                default:
                    chars[i] = (char)(chars[i] ^ '!');
                    break;
            }
        }
        return new String(chars).intern();
    }

}
