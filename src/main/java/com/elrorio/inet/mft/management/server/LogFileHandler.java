/*
 * Keeps one audit log file per domain in a repository directory. Construction creates the
 * directory if needed, maps the files already there to domain names, and binds to the context;
 * each binding request then binds the handler to that domain. Failure records are appended to the
 * domain's file, which is created on first use. Reader requests open a reader on the file, and
 * exception requests remove and delete it. One map keyed by domain name is shared by these
 * synchronized methods.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.audit.logging.AuditLogReaderFactory;
import com.elrorio.inet.mft.audit.logging.AuditLogReaderFactoryHandler;
import com.elrorio.inet.mft.audit.logging.ExceptionRequest;
import com.elrorio.inet.mft.audit.logging.ExceptionRequestHandler;
import com.elrorio.inet.mft.audit.logging.FailureNotifier;
import com.elrorio.inet.mft.audit.logging.FailureNotifierHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.Event;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFileHandler implements ConnectionRequestHandler2, FailureNotifierHandler, AuditLogReaderFactoryHandler,
    ExceptionRequestHandler {

  /**
   * Each file is named prefix, then domain name, then suffix. The loader strips both to get the
   * domain name back.
   */
  public static final String suffix;

  public static final String prefix;

  private static final String[] strings;

  private final File directory;
  private final boolean useDomainBinding;
  /**
   * Maps domain names to AuditLogFile objects and is accessed from the synchronized handler
   * methods.
   */
  private final Map handlers;
  private final Logger logger;

  public LogFileHandler(CommonEventContext context, String repositoryDirectory, boolean useDomainBinding) {
    int count = instanceCount;
    directory = new File(repositoryDirectory);
    // The path may be missing or a directory, but not an existing plain file, and a missing
    // directory must be created successfully.
    Assert.isTrue(directory.isDirectory() || !directory.exists(), strings[4]);
    if (!directory.exists())
      Assert.isTrue(directory.mkdirs(), strings[3]);
    this.useDomainBinding = useDomainBinding;
    handlers = new HashMap();
    loadExistingFiles();
    logger = Logger.getLogger(strings[0]);
    logger.log(Level.INFO, strings[1]);
    // The context binding comes after the existing files are loaded.
    Class clazz = loggerEventClass == null ? (loggerEventClass = loadClass(strings[2])) : loggerEventClass;
    context.bind(clazz, this);
    if (Event.flowFlag) {
      count++;
      instanceCount = count;
    }
  }

  static Class loggerEventClass;
  static Class domainEventClass;
  static Class firstDomainClass;
  static Class secondDomainClass;

  public void handle(BindingRequest e) {
    Domain domain = e.getDomain();
    // The extra domain binding happens only when useDomainBinding was set at construction; the
    // other two bindings are made for every domain.
    if (useDomainBinding) {
      Class clazz = domainEventClass == null ? (domainEventClass = loadClass(strings[7])) : domainEventClass;
      domain.bind(clazz, this);
    }
    Class clazz = firstDomainClass == null ? (firstDomainClass = loadClass(strings[6])) : firstDomainClass;
    domain.bind(clazz, this);

    clazz = secondDomainClass == null ? (secondDomainClass = loadClass(strings[8])) : secondDomainClass;
    domain.bind(clazz, this);
  }

  public synchronized void handleFailure(FailureNotifier event) {
    // The event's context is cast to Domain, and the domain's name is the map key.
    String domainName = ((Domain) event.getContext()).getName();
    AuditLogFile handler = (AuditLogFile) handlers.get(domainName);
    try {
      if (handler == null) {
        // Creates the domain's file object on its first failure record.
        handler = new AuditLogFile(new File(directory, prefix + domainName + suffix));
        handlers.put(domainName, handler);
      }
      handler.append(event.getRecord());
      // The event is marked handled only after the append succeeds. On any Throwable, a warning is
      // logged and the event stays unhandled.
      event.setHandled();
    } catch (Throwable e) {
      logger.log(Level.WARNING, strings[9], e);
    }
  }

  public synchronized void handleReaderFactory(AuditLogReaderFactory factory) {
    Domain domain = (Domain) factory.getContext();
    AuditLogFile handler = (AuditLogFile) handlers.get(domain.getName());
    // No reader is set for a domain without a file. The file is closed after the reader is opened
    // but stays in the map.
    if (handler != null) {
      factory.setReader(handler.openReader());
      handler.close();
    }
  }

  public synchronized void handleRequest(ExceptionRequest request) {
    Domain domain = (Domain) request.getContext();
    // The file is removed from the map before deletion, so even a failed delete leaves the domain
    // untracked. A domain with no file counts as handled.
    AuditLogFile handler = (AuditLogFile) handlers.remove(domain.getName());
    if (handler == null) {
      request.setHandled();
      return;
    }
    try {
      handler.delete();
      request.setHandled();
    } catch (Exception e) {
      // A failed delete is reported on the request instead of being thrown.
      request.setException(e);
    }
  }

  private void loadExistingFiles() {
    int count = instanceCount;
    // ConfigFileFilter decides which names in the directory count as log files.
    String[] fileNames = directory.list(new ConfigFileFilter());
    for (int i = 0; i < fileNames.length; i++) {
      String fileName = fileNames[i];
      // Strips the prefix and suffix. For example, with a 4-character prefix and a 4-character
      // suffix, a 14-character name gives characters 4 to 9, a 6-character domain name.
      String domainName = fileName.substring(prefix.length(), fileName.length() - suffix.length());
      loadFile(domainName, fileName);
      if (count != 0)
        break;
    }
  }

  private void loadFile(String domainName, String fileName) {
    try {
      handlers.put(domainName, new AuditLogFile(new File(directory, fileName)));
    } catch (Throwable e) {
      logger.log(Level.WARNING, strings[5], e);
    }
  }

  public static int instanceCount;

  static {
    // Entries are decoded into a local array and published to strings at the end; suffix and
    // prefix are set first.
    String[] decoded = new String[10];
    suffix = xorDecode(toXorChars(""));
    prefix = xorDecode(toXorChars(""));
    decoded[0] = xorDecode(toXorChars(""));
    decoded[1] = xorDecode(toXorChars(""));
    decoded[2] = xorDecode(toXorChars(""));
    decoded[3] = xorDecode(toXorChars(""));
    decoded[4] = xorDecode(toXorChars(""));
    decoded[5] = xorDecode(toXorChars(""));
    decoded[6] = xorDecode(toXorChars(""));
    decoded[7] = xorDecode(toXorChars(""));
    decoded[8] = xorDecode(toXorChars(""));
    decoded[9] = xorDecode(toXorChars(""));
    strings = decoded;
  }

  /**
   * A missing class is thrown as NoClassDefFoundError, with the ClassNotFoundException as its
   * cause.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  /**
   * A one-character input is first XORed with 0x6d. Combined with the first key 83, its character
   * ends up XORed with 62.
   */
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x6d;
    }
    return chars;
  }

  // XORs each character with a key that cycles over five values.
  private static String xorDecode(char[] chars) {
    // The key is picked by position modulo 5, the array is rewritten in place, and the result is
    // interned.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 83;
          break;
        case 1:
          key = 75;
          break;
        case 2:
          key = 83;
          break;
        case 3:
          key = 37;
          break;
        default:
          key = 109;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

}
