/*
 * Turns TransferListener callbacks from transfer sessions into Operation objects and hands each
 * one to every ProgressListener registered on the owning client. The events are file started and
 * finished, plus upload and download progress. dispatch is also called directly by the client for
 * connect and disconnect events.
 */
package com.elrorio.inet.transfer;

import com.elrorio.inet.transfer2.DownloadOperation;
import com.elrorio.inet.transfer2.Operation;
import com.elrorio.inet.transfer2.ProgressListener;
import com.elrorio.inet.transfer2.ProgressOperation;
import com.elrorio.inet.transfer2.UploadOperation;

final class ListenerBroadcaster implements TransferListener {
   private final FileTransferClient client;

   ListenerBroadcaster(FileTransferClient client) {
      this.client = client;
   }

   public void fireStarted(String name, long length, long elapsed) {
      this.dispatch(new UploadOperation(this.client, name, length, elapsed));
   }

   public void fireFinished(String name, long length, long elapsed) {
      this.dispatch(new DownloadOperation(this.client, name, length, elapsed));
   }

   public void fireUploadProgress(String name, long transferred, long total) {
      // The last argument is 0 for upload progress and 1 for download progress.
      this.dispatch(new ProgressOperation(this.client, name, transferred, total, 0));
   }

   public void fireDownloadProgress(String name, long transferred, long total) {
      this.dispatch(new ProgressOperation(this.client, name, transferred, total, 1));
   }

   /**
    * Calls listeners in list order. The size is captured once, but the list is fetched again for
    * each index. A set suspended flag stops delivery after the first listener.
    */
   public void dispatch(Operation operation) {
      boolean suspended = TransferTask.suspended;
      int index = 0;
      int size = FileTransferClient.getListeners(this.client).size();

      while(index < size) {
         operation.reportProgress((ProgressListener)FileTransferClient.getListeners(this.client).get(index));
         ++index;
         if (suspended) {
            break;
         }
      }

   }
}
