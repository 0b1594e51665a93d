package com.elrorio.inet.mft.monitor;

/**
 * The same handler as {@link DirectoryMonitorDeletedListener}, under the name some of its implementers use.
 */
public interface DirectoryDeletedEventHandler extends DirectoryMonitorDeletedListener {
}
