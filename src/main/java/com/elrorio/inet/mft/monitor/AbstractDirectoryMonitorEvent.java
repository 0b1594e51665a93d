/*
 * Base class for domain events about a DirectoryMonitor. It keeps the monitor, which must not be
 * null. It passes the monitor's name and pathname through to handlers; DirectoryMonitor.start
 * makes that pathname absolute.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public abstract class AbstractDirectoryMonitorEvent extends AbstractDomainEvent {

	protected final DirectoryMonitor monitor;

	protected AbstractDirectoryMonitorEvent(EventContext eventContext, DirectoryMonitor monitor) {
		super(eventContext);
		Assert.notNull(monitor);
		this.monitor = monitor;
	}

	public DirectoryMonitor getMonitor() {
		return monitor;
	}

	public String getMonitorName() {
		return monitor.getName();
	}

	public String getDirectory() {
		return monitor.getPathname();
	}

	public static int eventCount;

}
