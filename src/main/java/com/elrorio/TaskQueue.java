/*
 * Runs a set of parallel download workers in one thread group and turns an uncaught failure into
 * an interrupt of all of them. The constructor creates one DownloadThread for each configured
 * thread, each with its own connection, plus one WatchdogThread per worker. startAll starts them,
 * takePending hands out shared items, and joinAll polls until the workers finish and then rethrows
 * any recorded failure. Loops stop after their first element when the shared
 * InterruptibleThread.counter is nonzero.
 */
package com.elrorio;

import com.elrorio.util.event.Event;

import java.io.File;
import java.util.Vector;

public class TaskQueue extends ThreadGroup
{
  /**
   * Download workers, in creation order.
   */
  Vector threads = new Vector(10);
  /**
   * One WatchdogThread for each download worker, in the same order.
   */
  Vector workers = new Vector(10);
  /**
   * Set by uncaughtException or abort, where a later failure replaces an earlier one; joinAll
   * wraps it in TransferException.
   */
  Throwable failure = null;
  /**
   * Shared work list; takePending removes items from its end.
   */
  Vector pending = null;

  private static final String message = decodeString(decodeChars(""));

  public TaskQueue(ThreadGroup parent, String name, ConnectionProfile connectionProfile, File localDir, Vector pending, int retryCount, FileTransferClient primaryDownConn)
    throws FtpException
  {
    super(parent, name);
    int eventToggle = InterruptibleThread.counter;

    this.pending = pending;
    for (int i = 0; i < primaryDownConn.getThreadCount(); i++)
    {
      // Each worker gets its own connection from the profile, copies the primary connection's
      // enabled setting and listens to its own client.
      DownloadThread worker = new DownloadThread(this, i, retryCount, primaryDownConn, connectionProfile, localDir);

      worker.client = connectionProfile.createConnection();
      worker.client.setEnabled(primaryDownConn.getEnabled());
      worker.client.addListener(worker);
      this.threads.add(worker);
      this.workers.add(new WatchdogThread(worker));
      if (eventToggle != 0) {
        break;
      }
    }

    // When Event.eventToggle is set, the shared InterruptibleThread.counter goes up by one.
    if (Event.eventToggle) {
      eventToggle++;
      InterruptibleThread.counter = eventToggle;
    }
  }

  public synchronized Object takePending()
  {
    // Synchronized so that concurrent callers each get a distinct item; taking from the end avoids
    // shifting, e.g. [a, b, c] yields c, then b, then a, then null.
    if (this.pending != null && this.pending.size() > 0) {
      return this.pending.remove(this.pending.size() - 1);
    }
    return null;
  }

  public void startAll()
  {
    int eventToggle = InterruptibleThread.counter;

    // Download threads start before their watchdogs.
    for (int i = 0; i < this.threads.size(); i++)
    {
      ((Thread)this.threads.elementAt(i)).start();
      if (eventToggle != 0) {
        break;
      }
    }
    for (int i = 0; i < this.workers.size(); i++)
    {
      ((Thread)this.workers.elementAt(i)).start();
      if (eventToggle != 0)
        break;
    }
  }

  private void interruptAll()
  {
    int eventToggle = InterruptibleThread.counter;

    // Interrupts only the watchdogs; download threads are reached by the group-wide interrupt in
    // uncaughtException.
    for (int i = 0; i < this.workers.size(); i++)
    {
      ((WatchdogThread)this.workers.elementAt(i)).interrupt();
      if (eventToggle != 0) {
        break;
      }
    }
  }

  /**
   * As a ThreadGroup override, this runs when a thread of the group dies from an uncaught
   * exception: it interrupts the watchdogs, records the failure, then interrupts every thread in
   * the group.
   */
  public synchronized void uncaughtException(Thread thread, Throwable ex)
  {
    interruptAll();
    this.failure = ex;
    interrupt();
  }

  public void joinAll()
    throws TransferException
  {
    int eventToggle = InterruptibleThread.counter;

    // polls until no download thread is left unfinished
    for (int tries = 100; tries > 0; )
    {
      try
      {
        Thread.sleep(100L);
        // Recounted from zero on each pass; e.g. two workers still running leave tries at 2, and
        // polling goes on.
        tries = 0;

        for (int i = 0; i < this.threads.size(); i++)
        {
          if (!((DownloadThread)this.threads.elementAt(i)).finished) {
            tries++;
          }
          if (eventToggle != 0) {
            break;
          }
        }
      }
      catch (InterruptedException e)
      {
        if (eventToggle != 0)
        {
          break;
        }

        // An interrupt during sleep leaves tries unchanged, so waiting continues.
        continue;
      }
    }
    // Watchdogs are stopped once the workers finish, then any recorded failure is rethrown, so an
    // abort or a worker crash makes joinAll fail.
    interruptAll();
    if (this.failure != null)
      throw new TransferException(this.failure);
  }

  public synchronized void abort()
  {
    // Passes a null thread and a new InterruptedException, so abort runs the same shutdown as a
    // worker crash, and joinAll later throws.
    uncaughtException(null, new InterruptedException(message));
  }

  private static char[] decodeChars(String text)
  {
    // A single character gets an extra XOR before decodeString runs; the array is changed in
    // place.
    char[] eData = text.toCharArray();
    if (eData.length == 1) {
      eData[0] = (char)(eData[0] ^ 28);
    }
    return eData;
  }

  // XOR-decodes an encoded string constant with a five-character key
  private static String decodeString(char[] chars)
  {
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      switch (i % 5) {
      case 0:
        key = 44;
        break;
      case 1:
        key = 50;
        break;
      case 2:
        key = 22;
        break;
      case 3:
        key = 43;
        break;
      default:
        key = 28;
        break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }

    return new String(chars).intern();
  }
}
