/*
 * Builds a socket IoConnector with overridable processor count, executor and filter chain. The
 * connect timeout is given to create and placed in the default configuration.
 */
package com.elrorio.util.net.mina;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.mina.common.DefaultIoFilterChainBuilder;
import org.apache.mina.common.IoConnector;
import org.apache.mina.common.IoFilterChainBuilder;
import org.apache.mina.common.ThreadModel;
import org.apache.mina.transport.socket.nio.SocketConnector;
import org.apache.mina.transport.socket.nio.SocketConnectorConfig;

public class IoConnectorFactory {

    public IoConnector create(long connectTimeout) {
        SocketConnector connector = new SocketConnector(getThreadNumber(), getExecutor());
        connector.setDefaultConfig(createConfiguration(connectTimeout));
        return connector;
    }

    protected int getThreadNumber() {
        // One more than the processor count, for example 5 on a 4-core machine.
        return Runtime.getRuntime().availableProcessors() + 1;
    }

    protected ExecutorService getExecutor() {
        return Executors.newCachedThreadPool();
    }

    protected SocketConnectorConfig createConfiguration(long connectTimeout) {
        SocketConnectorConfig config = new SocketConnectorConfig();
        // A timeout of zero or less becomes Integer.MAX_VALUE: 0 gives 2147483647, while 30 stays
        // 30.
        config.setConnectTimeout((int)(connectTimeout > 0 ? connectTimeout : Integer.MAX_VALUE));
        // MANUAL adds no executor filter of its own, so any threading must come from
        // createFilters.
        config.setThreadModel(ThreadModel.MANUAL);
        config.setFilterChainBuilder(createFilters());
        return config;
    }

    protected IoFilterChainBuilder createFilters() {
        return new DefaultIoFilterChainBuilder();
    }

}
