/*
 * Gates downloads and uploads within a session. Each check first tests the file's own access
 * permissions. It then fires a domain-level event of the same kind with the account, the file and
 * the number of checks already passed on this context, and records a denial when a listener throws
 * PermissionException. The download and upload counts live as Counter options on the event context
 * and grow only after a check passes. Offset and range requests are re-fired as new domain events
 * with the same fields. handle(SourceEvent) binds this instance for four listener types on each
 * session.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.CommandEventHandler2;
import com.elrorio.inet.Connection2;
import com.elrorio.inet.Session;
import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.vfs.ChangeHandler;
import com.elrorio.inet.vfs.CountEvent;
import com.elrorio.inet.vfs.DownloadDeniedException;
import com.elrorio.inet.vfs.CountHandler;
import com.elrorio.inet.vfs.FileOffsetRequest;
import com.elrorio.inet.vfs.FileRangeRequest;
import com.elrorio.inet.vfs.FileSystemChangeHandler;
import com.elrorio.inet.vfs.MoveHandler;
import com.elrorio.inet.vfs.SizeEvent;
import com.elrorio.inet.vfs.UploadDeniedException;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.Counter;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

public class TransferPermissionHandler implements CommandEventHandler2, CountHandler, MoveHandler, FileSystemChangeHandler, ChangeHandler {

  /**
   * Keys for the download and upload Counters stored on the event context; protected, so
   * subclasses can read the same counts.
   */
  protected static final String DOWNLOAD_COUNT_OPTION;
  protected static final String UPLOAD_COUNT_OPTION;
  private static final String[] strings;

  static {
    // The two option keys are set before the four listener class names; strings is assigned only
    // once the array is full.
    String[] strArray = new String[4];
    UPLOAD_COUNT_OPTION = decrypt(prepareKey(""));
    DOWNLOAD_COUNT_OPTION = decrypt(prepareKey(""));
    strArray[0] = decrypt(prepareKey(""));
    strArray[1] = decrypt(prepareKey(""));
    strArray[2] = decrypt(prepareKey(""));
    strArray[3] = decrypt(prepareKey(""));
    strings = strArray;
  }

  /**
   * Lazily filled caches for the four listener classes bound in handle(SourceEvent).
   */
  static Class firstBoundClass;
  static Class secondBoundClass;
  static Class thirdBoundClass;
  static Class fourthBoundClass;

  protected final Domain config;

  public TransferPermissionHandler(Domain aConfig) {
    Assert.notNull(aConfig);
    config = aConfig;
  }

  /**
   * Binds in index order 2, 1, 0, 3; each cache field stays paired with its index.
   */
  public void handle(SourceEvent anEvent) {
    Session source = anEvent.getSource();
    source.bind((firstBoundClass == null ? (TransferPermissionHandler.firstBoundClass = TransferPermissionHandler.loadClass(strings[2])) : firstBoundClass), this);
    source.bind((secondBoundClass == null ? (TransferPermissionHandler.secondBoundClass = TransferPermissionHandler.loadClass(strings[1])) : secondBoundClass), this);
    source.bind((thirdBoundClass == null ? (TransferPermissionHandler.thirdBoundClass = TransferPermissionHandler.loadClass(strings[0])) : thirdBoundClass), this);
    source.bind(
        (fourthBoundClass == null ? (TransferPermissionHandler.fourthBoundClass = TransferPermissionHandler.loadClass(strings[3])) : fourthBoundClass),
        this);
  }

  public void denyAboveLimit(CountEvent anEvent) {
    VirtualFile file = anEvent.getFile();
    // The permission flag is checked first, so a forbidden file is denied without firing the
    // domain event or touching the counter.
    if (!(file .getAccessPermissions().isFileDownloadingAllowed())) {
      anEvent.setDenied(new DownloadDeniedException());
      return;
    }
    EventContext context = anEvent.getContext();
    Counter counter =
        (Counter) context.getOption(DOWNLOAD_COUNT_OPTION);
    // With no counter on the context yet, no download has passed, so 0 is sent.
    long bytesCounter = counter != null ? counter.getValue() : 0L;
    CountEvent countEvent =
        new CountEvent(
            config, anEvent.getAccount(), file, bytesCounter);
    try {
      // The counter rises only when dispatch returns normally; a denial leaves it unchanged. For
      // example, after two allowed downloads the next event carries 2, and if it passes the option
      // becomes 3.
      countEvent.dispatch();
      incrementCounter(context, DOWNLOAD_COUNT_OPTION);
    } catch (PermissionException e) {
      anEvent.setDenied(e);
    }
  }

  /**
   * Re-fires with the original's account, file and offset; a PermissionException from any listener
   * denies the original request.
   */
  public void onMove(FileOffsetRequest anEvent) {
    FileOffsetRequest ev =
        new FileOffsetRequest(
            config,
            anEvent.getAccount(),
            anEvent.getFile(),
            anEvent.getOffset());
    try {
      ev.fire();
    } catch (PermissionException e) {
      anEvent.setDenied(e);
    }
  }

  public void handle(SizeEvent anEvent) {
    VirtualFile file = anEvent.getFile();
    // Same order as the download path: the upload flag first, then the event with the current
    // upload count.
    if (!file .getAccessPermissions().isFileUploadingAllowed()) {
      anEvent.setDenied(new UploadDeniedException());
      return;
    }
    EventContext context = anEvent.getContext();
    Counter counter =
        (Counter) context.getOption(UPLOAD_COUNT_OPTION);
    long bytesCounter = counter != null ? counter.getValue() : 0L;
    SizeEvent sizeEvent =
        new SizeEvent(
            config, anEvent.getAccount(), file, bytesCounter);
    try {
      sizeEvent.fire();
      // Increments only after fire returns, so a rejected upload is not counted.
      incrementCounter(context, UPLOAD_COUNT_OPTION);
    } catch (PermissionException e) {
      anEvent.setDenied(e);
    }
  }

  /**
   * Forwards the range request's account, file and offset; a PermissionException marks the
   * original as denied.
   */
  public void handle(FileRangeRequest anEvent) {
    FileRangeRequest ev =
        new FileRangeRequest(
            config,
            anEvent.getAccount(),
            anEvent.getFile(),
            anEvent.getOffset());
    try {
      ev.fire();
    } catch (PermissionException e) {
      anEvent.setDenied(e);
    }
  }

  /**
   * Creates the Counter on first use, with bounds 0 and 2147483647, and stores it on the context
   * so later checks in the same context share it; each call adds one.
   */
  private void incrementCounter(EventContext context, String id) {
    Counter counter =
        (Counter) context.getOption(id);
    if (counter == null) {
      counter = new Counter(0L, 2147483647L, false);
      context.setOption(id, counter);
    }
    counter.increment();
  }

  /**
   * Wraps ClassNotFoundException in NoClassDefFoundError with the cause kept, so a missing
   * listener class fails binding with an Error.
   */
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  /**
   * Only a one-character input is altered, by XOR with the value decrypt uses at every fifth
   * position.
   */
  private static char[] prepareKey(String aString) {
    char[] data = aString.toCharArray();
    if (data.length == 1) {
      data[0] = (char)(data[0] ^ 1);
    }
    return (data);
  }

  // Decodes an obfuscated string constant.
  private static String decrypt(char[] data) {
    // XORs each char in place with the key for its index modulo 5, then interns the result so
    // equal constants share one instance.
    int len = data.length;
    int i = 0;
    while (len > i) {
      int key;
      switch (i % 5) {
        case 0:
          key = 36;
          break;
        case 1:
          key = 85;
          break;
        case 2:
          key = 111;
          break;
        case 3:
          key = 94;
          break;
        default:
          key = 1;
          break;
      }
      data[i] = (char)(data[i] ^ key);
      ++i;
      len = data.length;
    }
    return (new String(data).intern());
  }
}
