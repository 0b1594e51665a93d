/*
 * Performs a one-time start check for a domain's service during construction. It runs a statistics
 * task, and if the statistics report the service as running it asks the user to confirm, then
 * executes the start task and refreshes the displayed statistics. A later call to start toggles
 * the service state only when that confirmed path completed. isStarted tells the caller whether
 * construction got past the confirmation.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.Confirmation;

public class ServiceStarter {
    private static final String confirmTitle;
    private static final String confirmMessage = decode(unmask(""));

    static {
        confirmTitle = decode(unmask(""));
    }

    private final EventContext context;
    private final String domainName;
    private boolean started;
    private boolean startRequested;

    /**
     * If the user cancels, the constructor returns with both started and startRequested false. If
     * the statistics report the service as not running, no prompt is shown, only started becomes
     * true, and start() later does nothing.
     */
    public ServiceStarter(EventContext context, String domainName) throws Throwable {
        this.context = context;
        this.domainName = domainName;

        if (isServiceRunning()) {
            if (!confirmStart()) {
                return;
            }
            started = true;
            startService();
            startRequested = true;
        }
        started = true;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (startRequested) {
            new ToggleStateAction(context, domainName).actionPerformed(null);
        }
    }

    private boolean isServiceRunning() throws Throwable {
        return new StatisticsTask(context, domainName).startChecked().getStatistics().isRunning();
    }

    private boolean confirmStart() {
        return new Confirmation(context, confirmTitle, confirmMessage, Confirmation.WARNING, Confirmation.OK_CANCEL).show();
    }

    private void startService() throws Throwable {
        new ServiceStartTask7(context, domainName).execute15();

        // refresh the domain statistics
        new ShowStatisticsAction(context, domainName).actionPerformed(null);
    }

    /**
     * Alters only a one-character string, by XOR with 0xa. Empty or longer input comes back as its
     * characters unchanged, ready for decode.
     */
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xa;
        }
        return chars;
    }

    /**
     * XORs each character with a key chosen by its index modulo 5, so indexes 0, 5 and 10 share
     * one key and index 7 uses the case-2 key. It returns the interned result, and applying the
     * same XOR again would restore the input.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 10;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
