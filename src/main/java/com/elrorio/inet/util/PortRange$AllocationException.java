package com.elrorio.inet.util;

/**
 * Thrown by {@link PortRange#allocatePort()} when every port of the range is allocated.
 */
public class PortRange$AllocationException extends Exception {

    public PortRange$AllocationException(String message) {
        super(message);
    }

}
