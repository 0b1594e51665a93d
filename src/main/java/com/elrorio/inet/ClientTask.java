package com.elrorio.inet;

import com.elrorio.inet.io.DataSource;
import com.elrorio.util.task.Task;

/**
 * Work performed by the client.
 *
 */
public interface ClientTask extends Task, Cloneable {

    /**
     * @return source from which data is obtained for the task
     */
    DataSource getSource();

    /**
     * @param source source to set
     */
    void setSource(DataSource source);

    /**
     * @return task label
     */
    String getLabel();

    /**
     * @param label label to set
     */
    void setLabel(String label);

    /**
     * @return connection
     */
    SecureConnection getConnection();

    /**
     * @param connection connection to set
     */
    void setConnection(SecureConnection connection);

    /**
     * @return <code>true</code> if the task is started
     */
    boolean isStarted();

    /**
     * @return <code>true</code> if the task is complete
     */
    boolean isFinished();

    /**
     * @return combined status text
     */
    String getStatusText();

    /**
     * @return error that caused the failure
     */
    Throwable getError();

    /**
     * @return a clone of this object
     */
    Object clone();

}
