/*
 * An event for a file added to a monitored directory, carrying the non-null file. The getName
 * method gives the file's last path element and getFile gives its absolute path. The accept method
 * casts the handler to FileAddedEventHandler, so a bound handler of another type fails with
 * ClassCastException.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.io.File;

public class DirectoryMonitorFileAddedEvent extends AbstractDirectoryMonitorEvent {

	private final File file;

	public DirectoryMonitorFileAddedEvent(EventContext eventContext, DirectoryMonitor monitor, File file) {
		super(eventContext, monitor);
		Assert.notNull(file);
		this.file = file;
	}

	public String getName() {
		return file.getName();
	}

	public String getFile() {
		return file.getAbsolutePath();
	}

	protected void accept(EventHandler eventHandler) {
        ((FileAddedEventHandler) eventHandler).onFileAdded(this);
	}

}
