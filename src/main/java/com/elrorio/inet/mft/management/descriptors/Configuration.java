package com.elrorio.inet.mft.management.descriptors;

/**
 * Marks the settings that services of one kind share (looked up by class).
 */
public interface Configuration {
}
