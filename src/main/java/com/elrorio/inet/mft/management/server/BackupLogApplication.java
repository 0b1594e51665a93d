/*
 * Boots a standalone event context, replays one domain's audit log records through it, and shuts
 * down. main parses the command line, registers the Bouncy Castle provider and builds the
 * application; the constructor starts a transactional file manager, creates handlers on this
 * context that share one XML file factory, and fires InitApplicationRequest. start then finds the
 * domain named by the server option, turns each audit record into a RecordEvent, runs an
 * ExceptionRequest check and fires ApplicationDisposedEvent, stopping the file manager however
 * start ends. The string constants come from the position-keyed XOR routine at the end of the
 * class.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.application.ApplicationDisposedEvent;
import com.elrorio.util.application.InitApplicationRequest;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.JdkLoggerFacade;
import com.elrorio.util.serialization.TransactedFileSource;
import com.elrorio.util.serialization.XmlFileFactory;

import java.io.IOException;
import java.security.Security;
import java.text.MessageFormat;

import com.elrorio.inet.mft.audit.logging.AuditLogException;
import com.elrorio.inet.mft.audit.logging.AuditLogReader;
import com.elrorio.inet.mft.audit.logging.AuditLogReaderFactory;
import com.elrorio.inet.mft.audit.logging.ExceptionRequest;
import com.elrorio.inet.mft.audit.logging.RecordEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainFinder;
import com.elrorio.inet.mft.common.TransferRecord;

import org.apache.commons.transaction.file.FileResourceManager;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Command-line application that replays the audit log records of the domain given on the command line.
 */
public final class BackupLogApplication extends CommonEventContext {

  /**
   * Timeout in milliseconds handed to the file manager's stop call, so shutdown waits at most 5000
   * ms.
   */
  private static final long stopTimeoutMillis = 5000L;
  /**
   * The single option the command line accepts; its value names the domain that start looks up.
   */
  private static final PairOption serverOption = new PairOption(unscrambleToString(scrambleChars("")),
      unscrambleToString(scrambleChars("")), true, Integer.MAX_VALUE);
  private static final CommandLine commandLine = new CommandLine(new Option[]{
      serverOption
  });

  /**
   * Started in the constructor and stopped only from stopFileManager, which start reaches through
   * its finally block.
   */
  private final FileResourceManager fileManager;

  public static void main(String[] args) {
    // Arguments are parsed before anything is built, so bad input exits with status 1 before a
    // file manager is started.
    setupCommandLine(args);
    // The provider is registered before the constructor runs, so it is in place for everything the
    // constructor and start create.
    Security.addProvider(new BouncyCastleProvider());
    try {
      new BackupLogApplication().start();
    } catch (Exception e) {
      // Catches what escapes the constructor, or the option read in start before its own try
      // block; start handles failures inside that block itself.
      System.out.println(strings[6]);
      e.printStackTrace();
      System.exit(1);
    }
  }

  private static void setupCommandLine(String[] args) {
    try {
      commandLine.setArguments(args);
    } catch (Exception e) {
      // The usage text is built by appending the CommandLine object itself after the prefix
      // message.
      System.out.println(new StringBuffer().append(strings[7])
          .append(commandLine).toString());
      System.exit(1);
    }
  }

  private BackupLogApplication() throws Exception {
    // The file manager must be running before the factory and the file source below receive it.
    this.fileManager = new FileResourceManager("", workDirectory,
                      false, new JdkLoggerFacade(strings[1]));
    fileManager.start();

    XmlFileFactory factory = new XmlFileFactory(fileManager, keyBytes, ivBytes);
    new DBDriversService(this, new TransactedFileSource(storageDirectory, fileManager));
    new LogFileHandler(this, eventLogName, false);
    new DbLogServiceHandler(this, settingsName, factory, false);
    new FileLogServiceManager(this, backupName, factory);
    new StatisticsServerHandler(this, configName, factory);
    new PasswordServiceHandler(this, statusName, factory);
    new AccountTemplateHandler(this, serviceName, factory);
    new DomainManager(this, appName, "");
    // Fired only after every handler above has been constructed on this context.
    new InitApplicationRequest(this).fire();
  }

  private void start() {
    String server = commandLine.getOptionValue(serverOption);
    try {
      DomainFinder finder = new DomainFinder(this, server);
      Domain domain = finder.execute().getDomain();
      // A lookup that finds nothing is turned into an exception whose message formats the server
      // value into the {0}-style pattern; the Throwable catch below prints it.
      if (domain == null) throw new Exception(new MessageFormat(strings[3])
                                                      .format(new Object[]{
                                                          server
                                                      }));
      AuditLogReaderFactory fact = new AuditLogReaderFactory(domain);
      // Replay runs before the ExceptionRequest check and the disposed event, so those see the
      // domain after every record has been fired.
      restoreLog(domain, fact.fire().getReader());
      new ExceptionRequest(domain).check();
      new ApplicationDisposedEvent(this).fire();
    } catch (HandleException e) {
      System.out.println(strings[5]);
    } catch (PermissionException e) {
      System.out.println(new StringBuffer().append(strings[2])
          .append(e.getMessage()).toString());
    } catch (Throwable e) {
      System.out.println(new StringBuffer().append(strings[4])
          .append(e.getMessage()).toString());
    } finally {
      // Runs whether start returns normally or after one of the catches has printed its message.
      stopFileManager();
    }
  }

  private void stopFileManager() {
    try {
      // A failed stop only prints a message, so the finally block in start never throws past its
      // caller.
      fileManager.stop(0, stopTimeoutMillis);
    } catch (Exception e) {
      System.out.println(strings[0]);
    }
  }

  // Fires an event for every record read from the reader, then closes the reader.
  private void restoreLog(Domain domain, AuditLogReader reader) throws IOException, AuditLogException {
    // The flag is read once, before the loop; if it is already set, exactly one record is fired,
    // otherwise reading continues until nextRecord returns null.
    boolean interrupted = ManagerServer.interruptFlag;
    try {
      do {
        TransferRecord record;

        if ((record = reader.nextRecord()) == null) {
          return;
        }

        new RecordEvent(domain, record).fire();
      }
      while (!interrupted);
    } finally {
      // The reader is closed on normal end, on interruption and when nextRecord or an event
      // throws.
      reader.close();
    }
  }

    private static final char[] backupDir = scrambleChars("");
    /**
     * unscrambleToString rewrites the array in place, so after class setup each char[] field holds
     * the same characters as the String built from it.
     */
    private static final String backupName = unscrambleToString(backupDir);
    private static final char[] appName1 = scrambleChars("");
    private static final String appName = unscrambleToString(appName1);
    private static final char[] idName = scrambleChars("");
    /**
     * This string feeds PasswordServiceHandler and serviceName feeds AccountTemplateHandler.
     */
    private static final String statusName = unscrambleToString(idName);
    private static final char[] workDir = scrambleChars("");
    private static final String workDirectory = unscrambleToString(workDir);
    private static final char[] logFile = scrambleChars("");
    private static final String eventLogName = unscrambleToString(logFile);
    private static final char[] configFile = scrambleChars("");
    private static final String configName = unscrambleToString(configFile);
    private static final char[] settingsFile = scrambleChars("");
    private static final String settingsName = unscrambleToString(settingsFile);
    private static final char[] storeDir = scrambleChars("");
    private static final String storageDirectory = unscrambleToString(storeDir);
    private static final char[] templateFile = scrambleChars("");
    private static final String serviceName = unscrambleToString(templateFile);
    private static final String[] strings = new String[]{
        unscrambleToString(scrambleChars("")),
        unscrambleToString(scrambleChars("")),
        unscrambleToString(scrambleChars("")),
        unscrambleToString(scrambleChars("")),
        unscrambleToString(scrambleChars("")),
        unscrambleToString(scrambleChars("")),
        unscrambleToString(scrambleChars("")),
        unscrambleToString(scrambleChars(""))
    };
    /**
     * Handed, together with ivBytes, to XmlFileFactory in the constructor.
     */
    private static final byte[] keyBytes = new byte[]{};
    private static final byte[] ivBytes = new byte[]{};

/**
 * Changes only one-character input, XORing its single char with 22; after unscrambleToString XORs
 * index 0 with 64, the net change is 22 ^ 64 = 86.
 */
private static char[] scrambleChars(String s) {
  char[] chars = s.toCharArray();
  if (chars.length == 1) {
    chars[0] ^= 22;
  }
  return chars;
}

private static String unscrambleToString(char[] s) {
  int count = s.length;
  // XORs each char in place with a key chosen by its index mod 5: indexes 0 and 5 use 64, 1, 2, 6
  // and 7 use 100, 3 and 8 use 15, 4 and 9 use 22; applying the same keys twice restores the
  // input.
  for (int i = 0; count > i; i++) {
    char[] chars = s;
    int pos = i;
    char val = chars[i];
    int xor;
    switch (i % 5) {
      case 0: xor = 64;
        break;
      case 1: xor = 100;
        break;
      case 2: xor = 100;
        break;
      case 3: xor = 15;
        break;
      default: xor = 22;
    }
    int unscrambled = val ^ xor;
    chars[pos] = (char)unscrambled;
  }
  // Interning returns the canonical instance, so equal results share one String object.
  return new String(s).intern();
}

}
