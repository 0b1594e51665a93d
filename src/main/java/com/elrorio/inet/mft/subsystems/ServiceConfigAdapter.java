/*
 * Exposes one ServiceSettings through both the read and the write interface. Host, port and name
 * pass straight through, so the settings' own checks apply. The executor is never stored: each
 * getExecutor call builds a new one, which is single-threaded when the adapter was created with
 * threaded set and otherwise runs tasks on the caller's thread.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.Assert;
import com.elrorio.util.task.SameThreadExecutor;
import com.elrorio.util.task.SingleThreadedExecutor;
import com.elrorio.util.task.TaskExecutor;

final class ServiceConfigAdapter implements ServiceAccessor, ServiceConfigurer {

    private final ServiceSettings settings;
    private boolean threaded;

    public static ServiceConfigAdapter create(ServiceSettings settings, boolean threaded) {
        Assert.notNull(settings);
        return new ServiceConfigAdapter(settings, threaded);
    }

    public static ServiceConfigAdapter createDefault() {
        // Uses default settings and same-thread execution.
        return new ServiceConfigAdapter(new ServiceSettings(), false);
    }

    private ServiceConfigAdapter(ServiceSettings settings, boolean threaded) {
        this.settings = settings;
        this.threaded = threaded;
    }

    public ServiceSettings getSettings() {
        return settings;
    }

    public String getHost() {
        return settings.getHost();
    }

    public void setHost(String host) {
        settings.setHost(host);
    }

    public int getPort() {
        return settings.getPort();
    }

    public void setPort(int port) {
        settings.setPort(port);
    }

    public String getName() {
        return settings.getName();
    }

    public void setName(String name) {
        settings.setName(name);
    }

    public TaskExecutor getExecutor() {
        // Every call returns a distinct executor object, so callers never receive the same
        // instance twice.
        return (threaded ? new SingleThreadedExecutor(true) : new SameThreadExecutor());
    }

    public void setExecutor(TaskExecutor executor) {
        // ignored: getExecutor() creates a new executor on each call
    }
}
