/*
 * Keeps a timestamp that a daemon timer refreshes periodically and, when a permission check
 * allows, persists through an EncryptedLongFile. The constructor seeds the time from that file or
 * from the clock, starts the timer and binds the task under two event classes in the given
 * EventContext. When an ApplicationDisposedEvent arrives, the timer stops and one final run
 * records the shutdown time. pushLastTime hands the current value to an ElapsedTimeCalculator
 * under the same lock that run uses.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.application.ApplicationDisposedEvent;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class PeriodicStatusTask extends TimerTask
  implements com.elrorio.util.application.ApplicationDisposedEvent.Handler, LastTimeSource
{
  private static final int initialDelay = 335421;
  private static final int period = 567232;
  private final EventContext eventContext;
  /**
   * Stays null when the permission check in initMonitor fails; run then updates lastTime only in
   * memory.
   */
  private EncryptedLongFile monitor;
  private final Timer timer;
  /**
   * Written by run on the timer thread and read by pushLastTime; both hold this object's lock.
   */
  private long lastTime;
  static Class cachedClass1;
  static Class cachedClass2;
  /**
   * Two class names, resolved lazily through loadClass for the two bindings in the constructor.
   */
  private static final String[] strings = { decodeString(decodeChars("")), decodeString(decodeChars("")) };

  public PeriodicStatusTask(EventContext eventContext, String dataPath)
    throws IOException
  {
    int flag = ServerFlags.flag;

    Assert.notNull(eventContext);

    this.eventContext = eventContext;

    // Must come after the eventContext assignment, because isPermitted builds its
    // PermissionRequest2 from that field; an IOException from reading the stored value aborts
    // construction.
    initMonitor(dataPath);

    // A daemon timer, so it does not keep the JVM alive; the first run comes after 335421 ms
    // (about 5.6 minutes), then one every 567232 ms (about 9.5 minutes).
    this.timer = new Timer(true);
    this.timer.schedule(this, 335421L, 567232L);

    eventContext.bind(
      cachedClass1 == null ? (cachedClass1 = loadClass(strings[1])) : cachedClass1, this);
    eventContext.bind(
      cachedClass2 == null ? (cachedClass2 = loadClass(strings[0])) : cachedClass2, this);
    // A nonzero ServerFlags.flag flips the shared Event.eventToggle, which
    // SftpSessionConfigurer.getSessionInfo reads.
    if (flag != 0) {
      Event.eventToggle = !Event.eventToggle;
    }
  }

  public void handle(ApplicationDisposedEvent evt)
  {
    // Cancelling stops future runs but not one already in progress; since run is synchronized, the
    // call below waits for it and then writes the shutdown time.
    this.timer.cancel();
    run();
  }

  public synchronized void pushLastTime(ElapsedTimeCalculator calculator)
  {
    // Holding the lock means the calculator gets a value from before or after a timer update,
    // never a half-written long.
    calculator.setLastTime(this.lastTime);
  }

  // Records the current time and persists it; write failures are ignored.
  public synchronized void run()
  {
    // The in-memory time advances even when the write fails; catching Throwable keeps a failure
    // out of the Timer thread, where an escaping exception would end all later runs.
    this.lastTime = System.currentTimeMillis();
    if (this.monitor == null) return;
    try {
      this.monitor.writeValue(this.lastTime);
    } catch (Throwable ignored) {
    }
  }

  private void initMonitor(String dataPath) throws IOException {
    // When permitted, the stored value becomes lastTime and is kept while ServerFlags.flag is
    // zero; otherwise, and whenever the check fails, lastTime starts at the current time.
    if (isPermitted()) {
      this.monitor = new EncryptedLongFile(dataPath);
      this.lastTime = this.monitor.readValue();
      if (ServerFlags.flag == 0) return;
    }
    this.lastTime = System.currentTimeMillis();
  }

  private boolean isPermitted() {
    try {
      // check() signals denial by throwing PermissionException, which maps to false; other
      // exceptions propagate to the constructor.
      new PermissionRequest2(this.eventContext, getClass())
        .check();
    } catch (PermissionException e) {
      return false;
    }
    return true;
  }

  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw 
        (NoClassDefFoundError)new NoClassDefFoundError()
        .initCause(e);
    }
  }

  private static char[] decodeChars(String buf) {
    char[] chars = buf.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char)(chars[0] ^ '"');
    }
    return chars;
  }

  // Reverses the XOR obfuscation applied to string literals.
  private static String decodeString(char[] chars) {
    int count = chars.length;
    for (int i = 0; count > i; i++) {
      char c = chars[i];
      switch (i % 5)
      {
      case 0:
        c = (char)(c ^ '{');
        break;
      case 1:
        c = (char)(c ^ 'l');
        break;
      case 2:
        c = (char)(c ^ '\037');
        break;
      case 3:
        c = (char)(c ^ 'v');
        break;
      default:
        c = (char)(c ^ '"');
      }

      chars[i] = c;
    }
    return new String(chars).intern();
  }
}
