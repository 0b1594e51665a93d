/*
 * Follows a download of one file for one session and account. On each progress callback it
 * dispatches a ByteCountEvent with the transfer's running total, then fires a FileOffsetRequest. A
 * PermissionException from that request is rethrown as an unchecked SecurityException out of the
 * callback. On completion it keeps the final byte count and any error for callers to read.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.Session;
import com.elrorio.inet.ftp2.TransferListener;
import com.elrorio.inet.ftp2.Transfer;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.ByteCountEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.FileOffsetRequest;
import com.elrorio.util.Assert;
import com.elrorio.util.event.PermissionException;

public class DownloadListener implements TransferListener {

	private final Session session;
	private final Account account;
	private final VirtualFile file;

	private long totalBytes;

	private Throwable error;


	public DownloadListener(Session session, Account account, VirtualFile file) {
		Assert.notNull(session);
		this.session = session;
		Assert.notNull(account);
		this.account = account;
		Assert.notNull(file);
		this.file = file;
	}


	public long getTotalBytes() {
		return totalBytes;
	}

	public Throwable getError() {
		return error;
	}

	public void dataTransferred(Transfer transfer, long totalBytes, long delta) {
		// The event carries the cumulative total passed in by the transfer.
		new ByteCountEvent(session, account, file, totalBytes, true).dispatch();
		this.totalBytes = delta;
		// The permission check runs after the event is dispatched, on every progress callback.
		checkReadOperationPermission();
	}

	public void transferCompleted(Transfer transfer, long totalBytes, Throwable error) {
		this.totalBytes = totalBytes;
		this.error = error;
	}


	private void checkReadOperationPermission() {
		try {
			// The offset sent is the value currently held in the field.
			new FileOffsetRequest(session, account, file, totalBytes).fire();
		}
		catch (PermissionException e) {
			// PermissionException is checked, so it is wrapped to get out of a callback that
			// declares no exceptions.
			throw new SecurityException(e.getMessage());
		}
	}

}
