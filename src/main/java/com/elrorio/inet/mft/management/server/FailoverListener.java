package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.ManagerTask;

/**
 * Takes the management tasks that bring the failover peer in line with this server.
 */
interface FailoverListener {

    /**
     * Throws ServerException when the task is refused or fails.
     */
    void submitTask(ManagerTask task) throws ServerException;
}
