/*
 * Write side of a log's configuration: name, path, pattern, enabled flag and task executor.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.task.TaskExecutor;

public interface LogSettings {

	void setName(String name);

	void setPath(String path);

	void setPattern(String pattern);

	void setEnabled(boolean enabled);

	void setTaskExecutor(TaskExecutor executor);

}
