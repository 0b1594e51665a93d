/*
 * Command-line tool that reads a text file line by line, turns each line into an Account and adds
 * it to one domain through the inherited manager. main loads the arguments into the shared static
 * CommandLine, createCommand builds an instance from them, and process runs the per-line loop.
 * restoreAccount splits each line into fields and checks its password against the domain's
 * password service descriptor, and it reports any failure as ParseException. The skip option
 * decides whether such a failure is printed and passed over or ends the run.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

import java.io.BufferedReader;
import java.io.FileReader;

public class ImportUsersCommand extends AbstractCommand {

  private static final PairOption DOMAIN_OPT;
  private static final PairOption FILE_OPT;
  private static final SingleOption HELP_OPT;
  private static final SingleOption SKIP_BAD_LINES_OPT;
  private static final CommandLine CMD;

  /**
   * Passed as both the opening and the closing quote character when lines are split.
   */
  private static final char DEFAULT_QUOTE_SYMBOL = '"';
  private static final String SEPARATOR = "";

  private final String domain;
  private final String file;
  private final String separator;
  private final char quoteSymbol;
  private final boolean skipBadLines;

  /**
   * With the help option set, only the help lines are printed and the JVM exits with status 1.
   * Otherwise any exception is printed after a prefix from strings, and main returns without
   * calling System.exit.
   */
  public static void main(String[] args) {
    try {
      CMD.setArguments(args);

      if (CMD.isSet(HELP_OPT)) {
        printUsage();
        System.exit(1);
      } else {
        createCommand().execute();
      }
    } catch (Exception e) {
      System.out.println(strings[17] + e.getMessage());
    }
  }

  private static void printUsage() {
    System.out.println(strings[3]);
    System.out.println();
    System.out.println(strings[4]);
    System.out.println();
    System.out.println(strings[2]);
    System.out.println(strings[5]);
    System.out.println(strings[1]);
    System.out.println(strings[0]);
  }

  private static AbstractCommand createCommand() throws Exception {
    String domain = getStringValue(CMD, DOMAIN_OPT, strings[7]);
    String file = getStringValue(CMD, FILE_OPT, strings[8]);
    boolean skipBadLines = CMD.isSet(SKIP_BAD_LINES_OPT);

    // The separator and quote come from class constants, not from options, so every run splits
    // lines the same way.
    return new ImportUsersCommand(getConfigFile(), domain, file, SEPARATOR, DEFAULT_QUOTE_SYMBOL, skipBadLines);
  }

  private ImportUsersCommand(String cfgFile, String domain, String file,
                             String separator, char quoteSymbol, boolean skipBadLines) throws Exception {
    super(cfgFile);
    this.domain = domain;
    this.file = file;
    this.separator = separator;
    this.quoteSymbol = quoteSymbol;
    this.skipBadLines = skipBadLines;
  }

  protected void process() throws Exception {
    int fBreak = AbstractCommand.breakFlag;
    System.out.println(strings[12]);

    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new FileReader(file));

      String line;
      while ((line = reader.readLine()) != null) {
        try {
          // Only ParseException is caught here, so an exception from manager.addAccount ends the
          // import and leaves the accounts added before it in place.
          Account account = restoreAccount(line);
          manager.addAccount(domain, account);
          System.out.println(strings[14] + account.getLogin() + strings[15]);
        } catch (ParseException e) {
          processError(line, e);
          if (fBreak != 0) {
            break;
          }
        }
      }

      System.out.println(strings[13]);
    } finally {
      // The reader is closed on every exit path, including when processError rethrows.
      IOTools.close(reader);
    }
  }

  /**
   * Returns normally only when skipBadLines is set and breakFlag is zero, after printing the
   * offending line. Otherwise it rethrows, which ends process.
   */
  private void processError(String line, ParseException e) throws Exception {
    if (skipBadLines) {
      System.out.println(strings[11] + line);
      if (AbstractCommand.breakFlag == 0) {
        return;
      }
    }
    throw e;
  }

  private Account restoreAccount(String aString) throws Exception {
    try {
      // quoteSymbol is passed as both quote characters.
      String[] strings = StringTools.splitQuoted(aString, separator, quoteSymbol, quoteSymbol, true);
      // At least four fields are required, so a line that splits into three fails here. The catch
      // below wraps this exception, and callers see it only as the cause.
      if (strings.length < 4) {
        throw new ParseException(ImportUsersCommand.strings[6]);
      }

      // The password field is not trimmed, unlike fields 0, 1 and 3, so spaces around it count
      // toward the rule checks.
      char[] password = strings[2].toCharArray();

      verifyPassword(password);

      // Each account gets exactly one local file descriptor, built from the trimmed fourth field
      // with default AccessPermissions.
      Account account = new Account(strings[0].trim(), strings[1].trim(), password,
              new VirtualFileDescriptor[]{
                      new VirtualLocalFileDescriptor(
                              "",
                              new AccessPermissions(),
                              strings[3].trim(),
                              true)
              },
              null
      );

      account.setEmailFileTransferAllowed(true);
      account.setPasswordChangingAllowed(true);

      // Field 4 is optional and used untrimmed. A line with exactly four fields leaves the email
      // address null.
      account.setEmailAddress(strings.length > 4 ? strings[4] : null);

      // An empty sixth field counts as absent. getGroup is called on the target domain before the
      // name is stored and its result is ignored, so an exception from it fails this line.
      if (strings.length > 5 && strings[5].length() > 0) {
        getGroup(domain, strings[5]);
        account.setGroupName(strings[5]);
      }

      return account;
    } catch (Exception e) {
      throw new ParseException(e);
    }
  }

  /**
   * Runs the five rule checks in a fixed order, and the first failing check throws before the rest
   * run. The descriptor is looked up again, through all domains, for every imported line.
   */
  private void verifyPassword(char[] password) throws ManagerException, PasswordServiceDescriptor.BadPasswordException {
    PasswordServiceDescriptor descriptor = getPasswordServiceDescriptor();
    descriptor.assertLengthValid(password);
    descriptor.assertUppercaseIncluded(password);
    descriptor.assertLowercaseIncluded(password);
    descriptor.assertNumericIncluded(password);
    descriptor.assertNonAlphaNumericIncluded(password);
  }

  /**
   * On first use the descriptor class is loaded by a name from strings and cached in the static
   * field, so later calls skip Class.forName. If the domain has no such service descriptor, a new
   * default PasswordServiceDescriptor supplies the rules.
   */
  private PasswordServiceDescriptor getPasswordServiceDescriptor() throws ManagerException {
    PasswordServiceDescriptor descriptor = (PasswordServiceDescriptor) findCurrentDomainDescriptor()
        .findServiceDescriptor(
        passwordServiceDescriptorClass == null
            ? (passwordServiceDescriptorClass = loadClass(strings[16]))
            : passwordServiceDescriptorClass
    );
    return descriptor != null ? descriptor : new PasswordServiceDescriptor();
  }

  /**
   * Linear search over all domains by exact, case-sensitive name. If nothing matches, it throws
   * ManagerException naming the domain.
   */
  private DomainDescriptor findCurrentDomainDescriptor() throws ManagerException {
    int fBreak = AbstractCommand.breakFlag;
    for (DomainDescriptor descriptor : manager.getAllDomains()) {
      if (domain.equals(descriptor.getName())) {
        return descriptor;
      }
      if (fBreak != 0) {
        break;
      }
    }

    throw new ManagerException(strings[10] + domain + strings[9]);
  }

  /**
   * Null until the first password check, then holds the loaded descriptor class for all instances.
   */
  static Class passwordServiceDescriptorClass;

  static Class loadClass(String aName) {
    try {
      return Class.forName(aName);
    } catch (ClassNotFoundException e) {
      // Turns the checked ClassNotFoundException into an unchecked error that keeps it as the
      // cause, so callers need not declare it.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  // First decoding step: single-character strings get an extra XOR on their only character.
  private static char[] toXorChars(String aString) {
    // toCharArray returns a new array, so the in-place writes in decrypt never touch the literal.
    char[] chars = aString.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ 0x18);
    }
    return chars;
  }

  // Second decoding step: XORs each character with a key that cycles every five positions.
  private static String decrypt(char[] aString) {
    int fIndex = 0;
    for (char c : aString) {
      switch (fIndex % 5) {
        case 0:
          aString[fIndex++] = (char) (c ^ 0x57);
          break;
        case 1:
          aString[fIndex++] = (char) (c ^ 0x5D);
          break;
        case 2:
          aString[fIndex++] = (char) (c ^ 0x43);
          break;
        case 3:
          aString[fIndex++] = (char) (c ^ 0x2B);
          break;
        default:
          aString[fIndex++] = (char) (c ^ 0x18);
          break;
      }
    }
    // The input array has been overwritten in place before it is copied into the result. intern
    // makes equal results share one instance.
    return new String(aString).intern();
  }

  /**
   * Messages are fetched by index throughout the class, so reordering entries changes which text
   * each call prints.
   */
  private static final String[] strings = {
          decrypt(toXorChars("")), decrypt(toXorChars("")),
          decrypt(toXorChars("")), decrypt(toXorChars("")),
          decrypt(toXorChars("")), decrypt(toXorChars("")), decrypt(toXorChars("")),
          decrypt(toXorChars("")), decrypt(toXorChars("")), decrypt(toXorChars("")),
          decrypt(toXorChars("")), decrypt(toXorChars("")), decrypt(toXorChars("")),
          decrypt(toXorChars("")), decrypt(toXorChars("")), decrypt(toXorChars("")),
          decrypt(toXorChars("")),
          decrypt(toXorChars(""))
  };

  static {
    DOMAIN_OPT = new PairOption(decrypt(toXorChars("")), decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    FILE_OPT = new PairOption(decrypt(toXorChars("")), decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    HELP_OPT = new SingleOption(decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    SKIP_BAD_LINES_OPT = new SingleOption(decrypt(toXorChars("")), false, Integer.MAX_VALUE);
    // CMD is built last because it takes the four option objects, which must already be assigned.
    CMD = new CommandLine(new Option[]{DOMAIN_OPT, FILE_OPT, HELP_OPT, SKIP_BAD_LINES_OPT});
  }
}
