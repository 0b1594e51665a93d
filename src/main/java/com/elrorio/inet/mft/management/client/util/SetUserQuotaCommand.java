/*
 * Reads a domain, an account and up to three quota settings from the command line, builds a
 * command instance holding them, and on execution loads the account, rewrites its quotas and
 * stores it back through the manager. main parses the arguments into the shared static CMD, which
 * createCommand and quotaSet then read, so setArguments must run before either. Quota values are
 * multiplied by 1,048,576 and reset values by the milliseconds in a day. A transfer quota replaces
 * the separate upload and download quotas, and the other way round. Option names and printed text
 * are decoded at class load by toXorChars and decrypt.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

/**
 * Command line utility that sets the upload, download or transfer quota of a user account in a domain.
 */

public class SetUserQuotaCommand extends AbstractCommand {

    /**
     * Option descriptors are built during static initialization, before the messages table further
     * down; that order is harmless because decrypt reads no static state.
     */
    private static final PairOption DOMAIN_OPT = new PairOption(
            decrypt(toXorChars("")),
            decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption HELP_OPT = new SingleOption(
            decrypt(toXorChars("")),  false, Integer.MAX_VALUE);
    private static final PairOption UPLOAD_QUOTA_OPT = new PairOption(
            decrypt(toXorChars("")),
            decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption UPLOAD_RESET_OPT = new PairOption(
            decrypt(toXorChars("")),
            decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption DOWNLOAD_QUOTA_OPT = new PairOption(
            decrypt(toXorChars("")),
            decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption DOWNLOAD_RESET_OPT = new PairOption(
            decrypt(toXorChars("")),
            decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption TRANSFER_QUOTA_OPT = new PairOption(
            decrypt(toXorChars("")),
            decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption TRANSFER_RESET_OPT = new PairOption(
            decrypt(toXorChars("")),
            decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    private static final PairOption USER_OPT = new PairOption(
            decrypt(toXorChars("")), decrypt(toXorChars("")), false, Integer.MAX_VALUE);

    /**
     * CMD is static and holds the parsed arguments for the whole run, so createCommand and
     * quotaSet only see values after main has called setArguments.
     */
    private static final CommandLine CMD = new CommandLine(
        new Option[] { DOMAIN_OPT, USER_OPT, HELP_OPT, UPLOAD_QUOTA_OPT,
            UPLOAD_RESET_OPT, DOWNLOAD_QUOTA_OPT, DOWNLOAD_RESET_OPT,
            TRANSFER_QUOTA_OPT, TRANSFER_RESET_OPT });

    /**
     * Multiplier applied to each quota argument before it reaches Quota; for example, 5 becomes 5
     * * 1,048,576 = 5,242,880.
     */
    private static final int QUOTA_FACTOR = 1024 * 1024;

    /**
     * Reset period used when a quota is present but its reset option is absent; times TIME_FACTOR,
     * 10 becomes 864,000,000.
     */
    private static final Long DEFAULT_RESET_PERIOD = new Long(10);

    /**
     * The int product 86,400,000 fits without overflow, and each multiplication by a reset value
     * is done in long arithmetic.
     */
    private static final long TIME_FACTOR = 24 * 60 * 60 * 1000;

    /**
     * This is the main entry method when running from the command line.
     * Screen output is printed to System.out.
     */
    public static void main(String[] args) {

        try {
            CMD.setArguments(args);
            // Help short-circuits everything: usage is printed and the process exits with status 1
            // before any other option is read.
            if (CMD.isSet(HELP_OPT)) {
                printUsage();
                System.exit(1);
            }
            AbstractCommand cmd = createCommand();
            cmd.execute();
        } catch (Exception e) {
            // Failures from parsing, number conversion, construction or execution all end here;
            // only the message is printed, and the exception is not rethrown.
            System.out.println(messages[23] + e.getMessage());
        }
    }

    private static void printUsage() {
        // Usage lines are printed in a fixed order of indices that differs from array order.
        System.out.println(messages[14]);
        System.out.println();
        System.out.println(messages[20]);
        System.out.println();
        System.out.println(messages[12]);
        System.out.println(messages[21]);
        System.out.println(messages[13]);
        System.out.println(messages[17]);
        System.out.println(messages[22]);
        System.out.println(messages[18]);
        System.out.println(messages[15]);
        System.out.println(messages[19]);
        System.out.println(messages[16]);
    }

    private static AbstractCommand createCommand() throws Exception {

        // Domain and account are read first; any exception from getStringValue goes to main's
        // handler, and no quota is examined.
        String domain = getStringValue(CMD, DOMAIN_OPT, messages[6]);
        String account = getStringValue(CMD, USER_OPT, messages[8]);

        Long uploadQuota = null;
        // With no quota option on the command line, the upload value goes through getLongValue
        // with a null default. Once any quota option is given, only an explicit upload option is
        // parsed, and an absent one stays null. new Long throws NumberFormatException on
        // non-numeric text, which main reports.
        if (!quotaSet()) {
            uploadQuota = getLongValue(CMD, UPLOAD_QUOTA_OPT, messages[7], null);
        } else if (CMD.isSet(UPLOAD_QUOTA_OPT)) {
            uploadQuota = new Long(CMD.getOptionValue(UPLOAD_QUOTA_OPT));
        }
        Long uploadReset = null;
        // A reset period is looked up only for a quota that exists, defaulting to
        // DEFAULT_RESET_PERIOD. A null quota keeps its reset null, and the null checks at
        // construction rely on that pairing.
        if (uploadQuota != null) {
            uploadReset = getLongValue(CMD, UPLOAD_RESET_OPT, messages[9], DEFAULT_RESET_PERIOD);
        }

        Long downloadQuota = null;
        if (!quotaSet()) {
            downloadQuota = getLongValue(CMD, DOWNLOAD_QUOTA_OPT, messages[10], null);
        } else if (CMD.isSet(DOWNLOAD_QUOTA_OPT)) {
            downloadQuota = new Long(CMD.getOptionValue(DOWNLOAD_QUOTA_OPT));
        }
        Long downloadReset = null;
        if (downloadQuota != null) {
            downloadReset = getLongValue(CMD, DOWNLOAD_RESET_OPT, messages[11], DEFAULT_RESET_PERIOD);
        }

        Long transferQuota = null;
        // Transfer goes through getLongValue only when no quota option was set and neither upload
        // nor download produced a value, so an upload or download answer rules it out; otherwise
        // it is taken only if given explicitly.
        if (!quotaSet()
            && uploadQuota == null
            && downloadQuota == null) {
            transferQuota = getLongValue(CMD, TRANSFER_QUOTA_OPT, messages[4], null);
        } else if (CMD.isSet(TRANSFER_QUOTA_OPT)) {
            transferQuota = new Long(CMD.getOptionValue(TRANSFER_QUOTA_OPT));
        }
        Long transferReset = null;
        if (transferQuota != null) {
            transferReset = getLongValue(CMD, TRANSFER_RESET_OPT, messages[5], DEFAULT_RESET_PERIOD);
        }


        // Each non-null quota becomes a scaled Quota; for example, upload 5 with reset 2 gives
        // Quota(5,242,880, 172,800,000). Unboxing a reset never meets null, because a reset is set
        // whenever its quota is.
        return new SetUserQuotaCommand(
            getConfigFile(),
            domain,
            account,
            uploadQuota != null ? new Quota(uploadQuota.longValue() * QUOTA_FACTOR, uploadReset.longValue() * TIME_FACTOR) : null,
            downloadQuota != null ? new Quota(downloadQuota.longValue() * QUOTA_FACTOR, downloadReset.longValue() * TIME_FACTOR) : null,
            transferQuota != null ? new Quota(transferQuota.longValue() * QUOTA_FACTOR, transferReset.longValue() * TIME_FACTOR) : null);
    }

    /**
     * True if any of the three quota options appears on the command line; each call reads CMD's
     * current state.
     */
    private static boolean quotaSet() {
        return CMD.isSet(UPLOAD_QUOTA_OPT)
            || CMD.isSet(DOWNLOAD_QUOTA_OPT)
            || CMD.isSet(TRANSFER_QUOTA_OPT);
    }

    private String domain;
    private String account;
    /**
     * Each of these may be null, and setQuotas writes that null to the account, removing the
     * quota.
     */
    private Quota uploadQuota;
    private Quota downloadQuota;
    private Quota transferQuota;

    public SetUserQuotaCommand(
        String configFile,
        String domain, String account,
        Quota uploadQuota, Quota downloadQuota, Quota transferQuota)
        throws ManagerException {

        super(configFile);
        this.domain = domain;
        this.account = account;
        this.uploadQuota = uploadQuota;
        this.downloadQuota = downloadQuota;
        this.transferQuota = transferQuota;
    }



    protected void process() throws Exception {
        System.out.println(messages[2]);
        try {
            // The account is loaded, changed in memory and then written back; the write must
            // follow setQuotas so that the stored account carries the new limits.
            Account account = getAccount(domain, this.account);
            setQuotas(account);
            manager.setAccount(domain, account);
            System.out.println(messages[3] + this.account + messages[1]);
        } catch (AbstractCommand.NoSuchAccountException e) {
            // A missing account is reported as a message rather than an error, and nothing is
            // saved.
            System.out.println(messages[3] + this.account + messages[0]);
        }
    }

    private void setQuotas(Account account) {
        // Transfer wins: when it is set, both separate quotas are cleared. Otherwise the transfer
        // quota is cleared and upload and download are written as given, so with all three null
        // every quota is removed.
        if (transferQuota != null) {
            account.setTransfersQuota(transferQuota);
            account.setUploadsQuota(null);
            account.setDownloadsQuota(null);
        } else {
            account.setTransfersQuota(null);
            account.setUploadsQuota(uploadQuota);
            account.setDownloadsQuota(downloadQuota);
        }
    }

    /**
     * The entries are decoded once at class load, and callers use fixed indices, so adding or
     * reordering entries changes what every messages[n] reference prints.
     */
    private static final String messages[] = {
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")), decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")) };

    // Single-character strings get an extra XOR on their only character before decryption.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // Only length-1 inputs are altered. toCharArray yields a new array, so the literal is
        // untouched and decrypt may overwrite the array in place.
        if (chars.length == 1) {
            chars[0] ^= 0x60;
        }
        return chars;
    }

    // XORs each character with a key that cycles over five values.
    private static String decrypt(char[] chars) {
        // The key depends on position modulo 5; for example, index 7 falls to case 2 and uses key
        // 98. Each character is overwritten in place.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 98;
                    break;
                case 3:
                    key = 77;
                    break;
                default:
                    key = 96;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the pooled instance, so equal decoded strings share one object.
        return new String(chars).intern();
    }
}
