/*
 * The write side of the endpoint settings, matching the getters in ServiceAccessor.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.task.TaskExecutor;

public interface ServiceConfigurer {

    public void setHost(String host);

    public void setPort(int port);

    public void setName(String name);

    public void setExecutor(TaskExecutor executor);
}
