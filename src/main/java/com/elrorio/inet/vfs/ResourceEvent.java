package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

/**
 A permission request for an access to a resource.
 */
public class ResourceEvent extends FilePermissionRequest {
	private final VirtualFile resource;

	/**Constructs an ResourceEvent with specified context, account and resource.
	 * @param context the event context.
	 * @param account the source (initiator account) of event.
	 * @param path  the path of the resource to which the event refers.
	 * @param resource the resource to which the event refers.
	 */
	public ResourceEvent(final EventContext context, final Account account,
											 final VirtualFile path,
											 final VirtualFile resource) {
		super(context, account, path);
		Assert.notNull(resource);
		this.resource = resource;
	}

	/**
	 * Returns referred object.
	 */
	public VirtualFile getResource() {
		return resource;
	}

	/** Iterates through all handlers and returns itself.
	 * @throws PermissionException - if request was denied
	 */
	public ResourceEvent dispatch() throws PermissionException {
		iterateHandlers();
		assertNotDenied();
		return this;
	}
	protected void accept(final EventHandler handler) {
		((ResourceEventHandler) handler).onResource(this);
	}
}
