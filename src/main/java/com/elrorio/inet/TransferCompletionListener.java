/*
 * Transfer listener that acts only when a transfer ends. It dispatches a WriteEvent for the file,
 * with success meaning there was no error, and then reports one numeric reply to the session,
 * chosen from the monitor's state and the error. Progress callbacks are ignored. All four
 * collaborators must be non-null at construction.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Transfer;
import com.elrorio.inet.ftp2.TransferListener;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.WriteEvent;
import com.elrorio.util.Assert;

public class TransferCompletionListener extends CommandHandlerBase implements TransferListener
{
   private final Session session;
   private final StreamTransferTask monitor;
   private final VirtualFile file;
   private final Account account;

   public TransferCompletionListener(Session session, Account account, VirtualFile file, StreamTransferTask monitor)
   {
      Assert.notNull(session);
      this.session = session;
      Assert.notNull(account);
      this.account = account;
      Assert.notNull(file);
      this.file = file;
      Assert.notNull(monitor);
      this.monitor = monitor;
   }

   /**
    * Progress reports are deliberately not acted on.
    */
   public void dataTransferred(Transfer transfer, long length, long elapsedTime)
   {
   }

   public void transferCompleted(Transfer transfer, long elapsedTime, Throwable error)
   {
      // The event is dispatched before the reply. A canceled transfer with no error still counts
      // as success in the event, and cancellation is checked before the error, so it decides the
      // reply code.
      new WriteEvent(session, account, file, error == null).dispatch();
      // 426 aborted, 451 failed, 226 or 250 completed
      if (monitor.isCanceled())
         reportMessage(session, 426);
      else if (error != null)
         reportMessage(session, 451);
      else
         reportMessage(session, monitor.isFinished() ? 226 : 250);
   }
}
