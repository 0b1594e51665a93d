/*
 * Read-only counterpart of LogSettings, exposing the same five configuration values.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.task.TaskExecutor;

public interface LogSettingsView {

	String getName();

	String getPath();

	String getPattern();

	boolean isEnabled();

	TaskExecutor getTaskExecutor();
}
