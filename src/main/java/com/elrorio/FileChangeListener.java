package com.elrorio;

/**
 * Interface for objects interested in FileChangeEvent.
 * @see FileLineConverter
 * @see FileChangeEvent
 */
public interface FileChangeListener extends java.util.EventListener
{
    /**
     * Notifies listener object that source file has been changed.
     *
     * @param evt event information.
     * @see FileChangeEvent
     */
    void fileConverted(FileChangeEvent evt);
}
