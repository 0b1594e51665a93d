/*
 * Command-line tool that either lists a domain's IP access rules or blocks or unblocks one address
 * mask in them. main loads the arguments into the shared static CommandLine, and createCommand
 * picks list mode or update mode from the options. process then reads the domain's rules from the
 * manager. In update mode it changes the matching rule or puts a new blocking rule at the front,
 * and it writes the whole list back with setAccessRules. In list mode it prints the rules.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.MutuallyExclusiveOption;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class IpAccessCommand extends AbstractCommand {

  private static final Option DOMAIN_OPTION;
  private static final Option IP_ADDRESS_OPTION;
  private static final String BLOCK_OPT_VALUE;
  private static final String UNBLOCK_OPT_VALUE;
  private static final Option ACCESS_OPTION;
  private static final Option LIST_OPTION;
  private static final Option HELP_OPTION;
  private static final CommandLine CMD;

  /**
   * Exit status 0 follows only a command that ran without exception. Help, an
   * IllegalArgumentException (which prints the help lines) and any other exception all reach the
   * final exit with status 1.
   */
  public static void main(String[] argv) {
    int fBreak = AbstractCommand.breakFlag;
    try {
      CMD.setArguments(argv);

      if (CMD.isSet(HELP_OPTION)) {
        printUsage();
        if (fBreak != 0) {
          createCommand().execute();
          System.exit(0);
        }
      } else {
        createCommand().execute();
        System.exit(0);
      }

    } catch (IllegalArgumentException argEx) {
      printUsage();
    } catch (Exception ex) {
      System.out.println(strings[6] + ex.getMessage());
    }
    System.exit(1);
  }

  private static IpAccessCommand createCommand() throws IOException, ManagerException {
    int fBreak = AbstractCommand.breakFlag;
    String domain = getStringValue(CMD, DOMAIN_OPTION, strings[25]);
    // The list option takes precedence: the IP address and access options are not read, and the
    // two-argument constructor leaves ipAddress null.
    if (CMD.isSet(LIST_OPTION)) {
      return new IpAccessCommand(
          getConfigFile(),
          domain
      );
    }

    String ipAddress = getStringValue(CMD, IP_ADDRESS_OPTION, strings[22]);
    String option = "";
    // Calls getStringValue again until the value equals the block or the unblock value.
    while (!(option.equals(BLOCK_OPT_VALUE) || option.equals(UNBLOCK_OPT_VALUE))) {
      option = getStringValue(
          CMD,
          ACCESS_OPTION,
          strings[27]
              + ipAddress
              + strings[24]
              + BLOCK_OPT_VALUE
              + strings[26]
              + UNBLOCK_OPT_VALUE
              + strings[23]
      );
      if (fBreak != 0) {
        break;
      }
    }
    // allowed is true only for the unblock value, so blocking stores false on the rule.
    return new IpAccessCommand(
        getConfigFile(),
        domain,
        ipAddress,
        UNBLOCK_OPT_VALUE.equals(option)
    );
  }

  private static void printUsage() {
    System.out.println(strings[17]);
    System.out.println();
    System.out.println(strings[18] + CMD);
    System.out.println();
    System.out.println(strings[13]);
    System.out.println();
    System.out.println(strings[16]);
    System.out.println(strings[21]);
    System.out.println(strings[15]);
    System.out.println(strings[20]);
    System.out.println(strings[14]);
    System.out.println(strings[19]);
  }

  private String domain;
  /**
   * Null selects list mode in process.
   */
  private String ipAddress;
  /**
   * Value written to the rule: true after unblocking, false after blocking.
   */
  private boolean allowed;

  /**
   * List-mode constructor. It passes a null address, so process never reads the false allowed
   * flag.
   */
  public IpAccessCommand(String cfgFile, String aDomain) throws ManagerException {
    this(cfgFile, aDomain, null, false);
  }

  public IpAccessCommand(String cfgFile, String aDomain, String aIpAddress, boolean aAllowed)
      throws ManagerException {
    super(cfgFile);
    domain = aDomain;
    ipAddress = aIpAddress;
    allowed = aAllowed;
  }

  protected void process() throws Exception {
    int fBreak = AbstractCommand.breakFlag;
    assertValidDomain(domain);

    // The rules are copied into a LinkedList because the Arrays.asList view is fixed-size and
    // addFirst below needs a growable list.
    LinkedList rules = new LinkedList<>(Arrays.asList(manager.getAccessRules(domain)));

    if (ipAddress != null) {
      System.out.println(strings[9]);

      // The mask is matched by exact string equality, so the same address written another way is
      // not found.
      IPAccessRule rule = findIpAccessRule(rules, ipAddress);

      if (rule == null) {
        if (!allowed) {
          rule = new IPAccessRule();
          rule.setAddressMask(ipAddress);
          rules.addFirst(rule);
        } else {
          throw new Exception(strings[7] + ipAddress + strings[11]);
        }
      }
      rule.setAllowed(allowed);
      // The full list, not just the changed rule, is sent back.
      manager.setAccessRules(
          domain,
          (IPAccessRule[]) rules.toArray(new IPAccessRule[rules.size()])
      );
      System.out.println(
          strings[7] + ipAddress + strings[10]
              + (allowed == false ? strings[12] : strings[8]) + "");

      // After an update the command ends here, so the list is printed only in list mode.
      if (fBreak == 0) {
        return;
      }
    }

    printAccessList(rules);
  }

  /**
   * Returns the first rule whose mask equals aCidr, or null when none does. The caller decides
   * whether null means create or fail.
   */
  private IPAccessRule findIpAccessRule(List aRules, String aCidr) throws Exception {
    int fBreak = AbstractCommand.breakFlag;
    for (int i = 0; i < aRules.size(); i++) {
      IPAccessRule rule = (IPAccessRule) aRules.get(i);
      if (rule.getAddressMask().equals(aCidr)) {
        return rule;
      }
      if (fBreak != 0) {
        break;
      }
    }
    return null;
  }

  /**
   * Prints a header, then for each rule a blank line, its mask, a label from strings chosen by
   * isAllowed, and its reason. An empty list prints only the header.
   */
  private void printAccessList(List aRules) {
    int fBreak = AbstractCommand.breakFlag;
    System.out.println(strings[1]);
    for (int i = 0; i < aRules.size(); i++) {
      IPAccessRule rule = (IPAccessRule) aRules.get(i);
      System.out.println();
      System.out.println(strings[3] + rule.getAddressMask());
      System.out.println(strings[5] + (rule.isAllowed() ? strings[4] : strings[0]));
      System.out.println(strings[2] + rule.getReason());
      if (fBreak != 0) {
        break;
      }
    }
  }

  /**
   * The result of getDomainDescriptor is discarded. Any exception it throws ends process before
   * the rules are read.
   */
  private void assertValidDomain(String aDomainName) throws Exception {
    getDomainDescriptor(aDomainName);
  }

  // First decoding step: single-character strings get an extra XOR on their only character.
  private static char[] toXorChars(String aString) {
    // toCharArray gives a new array, which decrypt then overwrites in place.
    char[] chars = aString.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ 0x39);
    }
    return chars;
  }

  // Second decoding step: XORs each character with a key that cycles every five positions.
  private static String decrypt(char[] aString) {
    int fIndex = 0;
    for (char c : aString) {
      switch (fIndex % 5) {
        case 0:
          aString[fIndex++] = (char) (c ^ 0x43);
          break;
        case 1:
          aString[fIndex++] = (char) (c ^ 0x48);
          break;
        case 2:
          aString[fIndex++] = (char) (c ^ 0xA);
          break;
        case 3:
          aString[fIndex++] = (char) (c ^ 0x39);
          break;
        default:
          aString[fIndex++] = (char) (c ^ 0x39);
          break;
      }
    }
    // intern makes equal decoded results share one instance.
    return new String(aString).intern();
  }

  /**
   * Entries are looked up by index throughout the class, so order matters.
   */
  private static final String[] strings = {
          decrypt(toXorChars(""))
          , decrypt(toXorChars(""))
          , decrypt(toXorChars(""))
          , decrypt(toXorChars(""))
          , decrypt(toXorChars(""))
          , decrypt(toXorChars(""))
          , decrypt(toXorChars(""))
          , decrypt(toXorChars(""))
          , decrypt(toXorChars(""))
          , decrypt(toXorChars(""))
          , decrypt(toXorChars(""))
          , decrypt(toXorChars(""))
          , decrypt(toXorChars(""))
          , decrypt(toXorChars(""))
          , decrypt(toXorChars(""))
          , decrypt(toXorChars(""))
          , decrypt(toXorChars(""))
          , decrypt(toXorChars(""))
          , decrypt(toXorChars(""))
          , decrypt(toXorChars(""))
          , decrypt(toXorChars(""))
          , decrypt(toXorChars(""))
          , decrypt(toXorChars(""))
          , decrypt(toXorChars(""))
          , decrypt(toXorChars(""))
          , decrypt(toXorChars(""))
          , decrypt(toXorChars(""))
          , decrypt(toXorChars(""))
  };

  static {
    // Both values are assigned before ACCESS_OPTION, which is built from them, and before CMD,
    // which takes all five options.
    UNBLOCK_OPT_VALUE = decrypt(toXorChars(""));
    BLOCK_OPT_VALUE = decrypt(toXorChars(""));
    DOMAIN_OPTION = new PairOption(
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        false,
        Integer.MAX_VALUE
    );
    IP_ADDRESS_OPTION = new PairOption(
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        false,
        Integer.MAX_VALUE
    );
    ACCESS_OPTION = new MutuallyExclusiveOption(
        new String[]{BLOCK_OPT_VALUE, UNBLOCK_OPT_VALUE},
        false,
        Integer.MAX_VALUE
    );
    LIST_OPTION = new SingleOption(
        decrypt(toXorChars("")),
        false,
        Integer.MAX_VALUE
    );
    HELP_OPTION = new SingleOption(
        decrypt(toXorChars("")),
        false,
        Integer.MAX_VALUE
    );
    CMD = new CommandLine(
        new Option[]{
            DOMAIN_OPTION,
            IP_ADDRESS_OPTION,
            ACCESS_OPTION,
            LIST_OPTION,
            HELP_OPTION
        }
    );
  }
}
