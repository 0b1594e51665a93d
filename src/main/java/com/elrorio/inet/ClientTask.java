package com.elrorio.inet;

import com.elrorio.inet.io.ConnectionSettings;
import com.elrorio.util.task.Task;

/**
 * Work performed by the client.
 *
 */
public interface ClientTask extends Task, Cloneable {
    /**
     * @return the credentials the task uses
     */
    ConnectionSettings getConnection();
    /**
     * @param connection the credentials to use
     */
    void setConnection(ConnectionSettings connection);
    /**
     * @return the name of the service the task is for
     */
    String getHost();
    /**
     * @param host the name of the service the task is for
     */
    void setHost(String host);
    /**
     * @return connection
     */
    SecureConnection getDestination();
    /**
     * @param destination connection to set
     */
    void setDestination(SecureConnection destination);
    /**
     * @return <code>true</code> if the task completed without error
     */
    boolean isDone();
    /**
     * @return the messages the server sent while the task ran
     */
    String getMessage();
    /**
     * @return error that caused the failure
     */
    Throwable getError();
    /**
     * @return a clone of this object
     */
    Object clone();
}
