package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

/**
 A permission request for a file carrying a user defined amount.
 */
public class CountEvent extends FilePermissionRequest {
	private final long amount;

	/**Constructs an CountEvent with specified context, account and file.
	 * @param context the event context.
     * @param account the source (initiator account) of event.
     * @param file the file to which the event refers.
     * @param amount user defined argument for count.
     */
	public CountEvent(final EventContext context, final Account account,
														 final VirtualFile file, final long amount) {
		super(context, account, file);
		this.amount = amount;
	}

	/**
	 Constructor with amount = 0.
	 @param context the event context.
	 @param account the source (initiator account) of event.
	 @param file the file to which the event refers.
	 */
	public CountEvent(final EventContext context, final Account account,
														 final VirtualFile file) {
		this(context, account, file, 0L);
	}

	/**
	 * Returns the amount of the event.
	 */
	public long getAmount() {
		return amount;
	}

	/** Iterates through all handlers and returns itself.
	 * @return request itself
	 * @throws PermissionException - if request was denied
	 */
	public CountEvent dispatch() throws PermissionException {
		iterateHandlers();
		assertNotDenied();
		return this;
	}
	protected void accept(final EventHandler handler) {
		((CountHandler) handler).denyAboveLimit(this);
	}
}
