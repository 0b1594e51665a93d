/*
 * The read side of the service endpoint settings: host, port, name and a task executor.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.task.TaskExecutor;

public interface ServiceAccessor {

    public String getHost();

    public int getPort();

    public String getName();

    public TaskExecutor getExecutor();
}
