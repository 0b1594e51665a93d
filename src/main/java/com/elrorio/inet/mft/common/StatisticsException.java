package com.elrorio.inet.mft.common;

/**
 * The same handler as {@link CurrentTimeHandler}, under the name some of its implementers use.
 */
public interface StatisticsException extends CurrentTimeHandler {
}
