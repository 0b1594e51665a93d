/*
 * Replaces a domain's upload, download or combined transfer quota restrictions from the command
 * line. main loads the arguments into the shared static parser CMD. If the help option is set, it
 * prints usage and exits. Otherwise createCommand turns the options into byte and millisecond
 * Quota values and builds an instance, then main runs its execute. process loads the domain's
 * restriction services, strips the existing quota descriptors, appends the new ones and writes the
 * list back through manager. Option names and messages are stored XOR-encoded and decoded during
 * class initialization.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxTransfersServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SetDomainQuotaCommand extends AbstractCommand {

  /**
   * Option names are decoded while the class is initialized, before CMD is built from these
   * fields.
   */
  private static final PairOption DOMAIN_OPT = new PairOption(decrypt(toXorChars("")), decrypt(toXorChars("")), false, Integer.MAX_VALUE);
  private static final SingleOption HELP_OPT = new SingleOption(decrypt(toXorChars("")), false, Integer.MAX_VALUE);

  private static final PairOption UPLOAD_QUOTA_OPT = new PairOption(decrypt(toXorChars("")), decrypt(toXorChars("")), false, Integer.MAX_VALUE);
  private static final PairOption UPLOAD_RESET_OPT = new PairOption(decrypt(toXorChars("")), decrypt(toXorChars("")), false, Integer.MAX_VALUE);

  private static final PairOption DOWNLOAD_QUOTA_OPT = new PairOption(decrypt(toXorChars("")), decrypt(toXorChars("")), false, Integer.MAX_VALUE);
  private static final PairOption DOWNLOAD_RESET_OPT = new PairOption(decrypt(toXorChars("")), decrypt(toXorChars("")), false, Integer.MAX_VALUE);

  private static final PairOption TRANSFER_QUOTA_OPT = new PairOption(decrypt(toXorChars("")), decrypt(toXorChars("")), false, Integer.MAX_VALUE);
  private static final PairOption TRANSFER_RESET_OPT = new PairOption(decrypt(toXorChars("")), decrypt(toXorChars("")), false, Integer.MAX_VALUE);

  /**
   * One parser is shared by main, createCommand and quotaSet, so the helpers read whatever
   * arguments main last passed to setArguments.
   */
  private static final CommandLine CMD = new CommandLine(new Option[]{
      DOMAIN_OPT, HELP_OPT,
      UPLOAD_QUOTA_OPT, UPLOAD_RESET_OPT,
      DOWNLOAD_QUOTA_OPT, DOWNLOAD_RESET_OPT,
      TRANSFER_QUOTA_OPT, TRANSFER_RESET_OPT
  });

  // quotas are given in megabytes, reset periods in days
  private static final int QUOTA_FACTOR = 1024 * 1024;
  /**
   * Used when a quota is given without its reset option: 10 days times TIME_FACTOR is 864,000,000
   * ms.
   */
  private static final Long DEFAULT_RESET_PERIOD = new Long(10);
  /**
   * 86,400,000 milliseconds per day, which fits in an int before it is widened by the long
   * multiplication.
   */
  private static final long TIME_FACTOR = 24 * 60 * 60 * 1000;

  /**
   * A NumberFormatException from a non-numeric quota, or any other exception, becomes one printed
   * line with a prefix and the message; nothing is rethrown.
   */
  public static void main(String[] args) {
    try {
      CMD.setArguments(args);

      if (CMD.isSet(HELP_OPT)) {
        printUsage();
        System.exit(1);
      }
      createCommand().execute();
    } catch (Exception e) {
      System.out.println(encryptedStrings[22] + e.getMessage());
    }
  }

  /**
   * Prints two header lines, then eight lines drawn from the encoded table in a fixed,
   * non-sequential index order.
   */
  private static void printUsage() {
    System.out.println(encryptedStrings[4]);
    System.out.println();
    System.out.println(encryptedStrings[9]);
    System.out.println();

    System.out.println(encryptedStrings[3]);
    System.out.println(encryptedStrings[8]);
    System.out.println(encryptedStrings[0]);
    System.out.println(encryptedStrings[1]);
    System.out.println(encryptedStrings[7]);
    System.out.println(encryptedStrings[6]);
    System.out.println(encryptedStrings[2]);
    System.out.println(encryptedStrings[5]);
  }

  /**
   * There are two modes. With no quota option on the line, each value goes through getLongValue
   * with a null default. With at least one set, only options actually present are parsed and the
   * rest stay null.
   */
  private static AbstractCommand createCommand() throws Exception {
    String domain = getStringValue(CMD, DOMAIN_OPT, encryptedStrings[16]);

    Long rawUploadQuota = (!quotaSet()) ? getLongValue(CMD, UPLOAD_QUOTA_OPT, encryptedStrings[13], null) :
        (CMD.isSet(UPLOAD_QUOTA_OPT)) ? new Long(CMD.getOptionValue(UPLOAD_QUOTA_OPT)) : null;
    // A reset period is looked up only for a quota that exists, and falls back to 10 days.
    Long uploadResetPeriod = (rawUploadQuota != null) ? getLongValue(CMD, UPLOAD_RESET_OPT, encryptedStrings[11],
        DEFAULT_RESET_PERIOD) : null;
    Long rawDownloadQuota = (!quotaSet()) ? getLongValue(CMD, DOWNLOAD_QUOTA_OPT, encryptedStrings[15], null) :
        (CMD.isSet(DOWNLOAD_QUOTA_OPT)) ? new Long(CMD.getOptionValue(DOWNLOAD_QUOTA_OPT)) : null;
    Long downloadResetPeriod = (rawDownloadQuota != null) ? getLongValue(CMD, DOWNLOAD_RESET_OPT, encryptedStrings[14],
        DEFAULT_RESET_PERIOD) : null;
    // When no quota option was given, the transfer quota is asked for only if neither upload nor
    // download produced a value.
    Long rawTransferQuota = (!quotaSet() && rawUploadQuota == null && rawDownloadQuota == null) ?
        getLongValue(CMD, TRANSFER_QUOTA_OPT, encryptedStrings[10], null) :
        (CMD.isSet(TRANSFER_QUOTA_OPT)) ? new Long(CMD.getOptionValue(TRANSFER_QUOTA_OPT)) : null;
    Long transferResetPeriod = (rawTransferQuota != null) ? getLongValue(CMD, TRANSFER_RESET_OPT, encryptedStrings[12],
        DEFAULT_RESET_PERIOD) : null;

    // Megabytes and days become bytes and milliseconds, e.g. 5 MB with the default period gives
    // Quota(5,242,880, 864,000,000).
    Quota uploadQuota = rawUploadQuota != null ? new Quota(rawUploadQuota.longValue() * QUOTA_FACTOR,
        uploadResetPeriod.longValue() * TIME_FACTOR) : null;
    Quota downloadQuota = rawDownloadQuota != null ? new Quota(rawDownloadQuota.longValue() * QUOTA_FACTOR,
        downloadResetPeriod.longValue() * TIME_FACTOR) : null;
    Quota transferQuota = rawTransferQuota != null ? new Quota(rawTransferQuota.longValue() * QUOTA_FACTOR,
        transferResetPeriod.longValue() * TIME_FACTOR) : null;

    return new SetDomainQuotaCommand(getConfigFile(), domain, uploadQuota, downloadQuota, transferQuota);
  }

  /**
   * True if any of the three quota options appears, which switches createCommand to parsing only
   * explicit options.
   */
  private static boolean quotaSet() {
    return (CMD.isSet(UPLOAD_QUOTA_OPT) || CMD.isSet(DOWNLOAD_QUOTA_OPT) || CMD.isSet(TRANSFER_QUOTA_OPT));
  }

  /**
   * A null quota means that kind is not added by addNewQuotas.
   */
  private String domain;
  private Quota uploadQuota;
  private Quota downloadQuota;
  private Quota transferQuota;

  public SetDomainQuotaCommand(String configFile, String domain,
                               Quota uploadQuota, Quota downloadQuota, Quota transferQuota)
      throws ManagerException {
    super(configFile);

    this.domain = domain;
    this.uploadQuota = uploadQuota;
    this.downloadQuota = downloadQuota;
    this.transferQuota = transferQuota;
  }


  /**
   * The NoSuchDomainException handler reports an unknown domain as a message instead of
   * propagating it.
   */
  protected void process() throws Exception {
    System.out.println(encryptedStrings[21]);
    try {
      DomainDescriptor domainDescr = getDomainDescriptor(domain);
      // The copy is needed because the fixed-size list from Arrays.asList would reject
      // iterator.remove with UnsupportedOperationException.
      List services = new LinkedList(Arrays.asList(domainDescr.findServiceDescriptors(RESTRICTIONS_SERVICES)));
      // Removal must run before addition, or the freshly added quota descriptors would be stripped
      // too.
      removeOldQuotas(services);
      addNewQuotas(services);
      manager.setRestrictionServices(domain, (ServiceDescriptor[]) services.toArray(
          new ServiceDescriptor[services.size()]));
      System.out.println(encryptedStrings[20] + domain + encryptedStrings[17]);
    } catch (AbstractCommand.NoSuchDomainException e) {
      System.out.println(encryptedStrings[19] + domain + encryptedStrings[18]);
    }
  }


  /**
   * Drops every upload, download and transfer quota descriptor whatever new quotas are given, so a
   * kind left null ends up cleared. Other restriction services stay in their original order.
   */
  private void removeOldQuotas(List services) {
    for (Iterator iterator = services.iterator(); iterator.hasNext();) {
      ServiceDescriptor serviceDescriptor = (ServiceDescriptor) iterator.next();
      if ((serviceDescriptor instanceof MaxUploadsServiceDescriptor) ||
          (serviceDescriptor instanceof MaxDownloadsServiceDescriptor) ||
          (serviceDescriptor instanceof MaxTransfersServiceDescriptor)) {
        iterator.remove();
      }
    }
  }


  /**
   * A transfer quota takes precedence: when present, only it is appended and any upload or
   * download quota is ignored.
   */
  private void addNewQuotas(List services) {
    if (transferQuota != null) {
      services.add(new MaxTransfersServiceDescriptor(transferQuota.getBytes(), transferQuota.getResetPeriod()));
      return;
    }

    if (uploadQuota != null) {
      services.add(new MaxUploadsServiceDescriptor(uploadQuota.getBytes(), uploadQuota.getResetPeriod()));
    }
    if (downloadQuota != null) {
      services.add(new MaxDownloadsServiceDescriptor(downloadQuota.getBytes(), downloadQuota.getResetPeriod()));
    }
  }


  /**
   * These messages are used only inside methods, which run after static initialization has filled
   * this array.
   */
  private static final String
      encryptedStrings[] = {
      decrypt(toXorChars("")),  
      decrypt(toXorChars("")),   decrypt(toXorChars("")),    decrypt(toXorChars("")),    decrypt(toXorChars("")),    decrypt(toXorChars("")),    decrypt(toXorChars("")),    decrypt(toXorChars("")),    decrypt(toXorChars("")),    decrypt(toXorChars("")),    decrypt(toXorChars("")),    decrypt(toXorChars("")),    decrypt(toXorChars("")),    decrypt(toXorChars("")),    decrypt(toXorChars("")),    decrypt(toXorChars("")),    decrypt(toXorChars("")),    decrypt(toXorChars("")),    decrypt(toXorChars("")),    decrypt(toXorChars("")),    decrypt(toXorChars("")),    decrypt(toXorChars("")),    decrypt(toXorChars("")),  };
  /**
   * Only a single-character input gets an extra XOR with 61 here, applied before decrypt's
   * position key.
   */
  private static char[] toXorChars(String xorStr) {
    char[] crypted = xorStr.toCharArray();
    if (crypted.length == 1) {
      crypted[0] = (char) (crypted[0] ^ 61);
    }
    return crypted;
  }
  // decodes in place with a repeating five-value XOR key
  private static String decrypt(char key[]) {
    int length = key.length;
    for (int i = 0; i < length; i++) {
      // The key repeats every five positions as 31, 116, 88, 100, 61. For example, index 7 gives 7
      // % 5 = 2 and is XORed with 88.
      key[i] = (char) (key[i] ^ (i % 5 == 0 ? 31 : (i % 5 == 1 ? 116 : (i % 5 == 2 ? 88 : (i % 5 == 3 ? 100 : 61)))));
    }
    // Interning makes equal decoded texts share one String instance.
    return new String(key).intern();
  }
}
