/*
 * Builds a socket IoAcceptor whose processor count and executor come from overridable hooks. Its
 * default configuration reuses addresses, adds no automatic thread filter, and keeps sessions open
 * on unbind. Subclasses override createFilters to add codecs or other filters.
 */
package com.elrorio.util.net.mina;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.mina.common.DefaultIoFilterChainBuilder;
import org.apache.mina.common.IoAcceptor;
import org.apache.mina.common.IoFilterChainBuilder;
import org.apache.mina.common.ThreadModel;
import org.apache.mina.transport.socket.nio.SocketAcceptor;
import org.apache.mina.transport.socket.nio.SocketAcceptorConfig;

public class IoAcceptorFactory {

    public IoAcceptor create() {
        SocketAcceptor acceptor = new SocketAcceptor(getThreadNumber(), getExecutor());
        acceptor.setDefaultConfig(createConfiguration());
        return acceptor;
    }

    protected int getThreadNumber() {
        // One more than the processor count, for example 5 on a 4-core machine.
        return Runtime.getRuntime().availableProcessors() + 1;
    }

    protected ExecutorService getExecutor() {
        return Executors.newCachedThreadPool();
    }

    protected SocketAcceptorConfig createConfiguration() {
        SocketAcceptorConfig config = new SocketAcceptorConfig();
        config.setReuseAddress(true);
        // MANUAL adds no executor filter of its own, so any threading must come from
        // createFilters.
        config.setThreadModel(ThreadModel.MANUAL);
        config.setFilterChainBuilder(createFilters());
        // Unbinding then stops only new accepts; sessions that already exist stay open.
        config.setDisconnectOnUnbind(false);
        return config;
    }

    protected IoFilterChainBuilder createFilters() {
        return new DefaultIoFilterChainBuilder();
    }

}
