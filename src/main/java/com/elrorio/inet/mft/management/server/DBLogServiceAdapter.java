/*
 * Presents a DBLogServiceDescriptor through the LogSettings and LogSettingsView interfaces. The
 * generic name, path and pattern properties read and write the descriptor's URL, username and
 * password. The enabled state comes from the LogConfiguration's verbose flag. The setters for
 * enabled and task executor ignore their argument.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.audit.logging.LogSettings;
import com.elrorio.inet.mft.audit.logging.LogSettingsView;
import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.task.SameThreadExecutor;
import com.elrorio.util.task.SingleThreadedExecutor;
import com.elrorio.util.task.TaskExecutor;

final class DBLogServiceAdapter implements LogSettingsView, LogSettings {

	public static DBLogServiceAdapter create(LogConfiguration logConfiguration, DBLogServiceDescriptor dbLogServiceDescriptor, boolean singleThreaded) {
		Assert.notNull(logConfiguration);
		Assert.notNull(dbLogServiceDescriptor);
		// Both arguments are asserted non-null here; the private constructor checks nothing.
		return new DBLogServiceAdapter(logConfiguration, dbLogServiceDescriptor, singleThreaded);
	}

	public static DBLogServiceAdapter createDefault() {
		// Builds an adapter with a fresh descriptor and no LogConfiguration, skipping the checks
		// in create.
		return new DBLogServiceAdapter(null, new DBLogServiceDescriptor(), false);
	}

	private final LogConfiguration logConfiguration;
	private final DBLogServiceDescriptor descriptor;
	private final boolean singleThreaded;

	/**
	 * Constructor for internal use only. Client code should use {@link #create(com.elrorio.inet.mft.management.descriptors.LogConfiguration, com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor, boolean )} to instantiate this
	 * adapter.
	 *
	 * @param logConfiguration common configuration, may be <code>null</code>
	 * @param descriptor       DB-specific configuration
	 */
	private DBLogServiceAdapter(LogConfiguration logConfiguration, DBLogServiceDescriptor descriptor, boolean singleThreaded) {
		this.logConfiguration = logConfiguration;
		this.descriptor = descriptor;
		this.singleThreaded = singleThreaded;
	}

	public DBLogServiceDescriptor getDescriptor() {
		return descriptor;
	}

	public String getName() {
		// "Name" maps to the descriptor's URL.
		return descriptor.getUrl();
	}

	public void setName(String name) {
		descriptor.setUrl(name);
	}

	public String getPath() {
		// "Path" maps to the descriptor's username.
		return descriptor.getUsername();
	}

	public void setPath(String username) {
		descriptor.setUsername(username);
	}

	public String getPattern() {
		// "Pattern" maps to the descriptor's password.
		return descriptor.getPassword();
	}

	public void setPattern(String password) {
		descriptor.setPassword(password);
	}

	public boolean isEnabled() {
		// Reads the verbose flag of the shared configuration; nothing in this class stores an
		// enabled state.
		return logConfiguration.getVerbose();
	}

	public void setEnabled(boolean enabled) {
		// nothing to do
	}

	public TaskExecutor getTaskExecutor() {
		// A new executor is built on each call, never cached, so two calls return distinct
		// instances.
		return singleThreaded ? new SingleThreadedExecutor(true) : new SameThreadExecutor();
	}

	public void setTaskExecutor(TaskExecutor taskExecutor) {
		// nothing to do
	}
}
