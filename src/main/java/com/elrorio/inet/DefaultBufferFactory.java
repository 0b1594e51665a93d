/*
 * Supplies a DeflateStreamWriter as the primary writer and a CompressingWriter as the secondary
 * one, each built with a 64 KiB buffer.
 */
package com.elrorio.inet;

public class DefaultBufferFactory implements PayloadFactory {

    /**
     * 65536 bytes, shared by both writers.
     */
    private static final int BUFFER_SIZE = 65536;

    public static boolean enabled;

    public Mac2 createPrimary() {
        return new DeflateStreamWriter(BUFFER_SIZE);
    }

    public Mac2 createSecondary() {
        return new CompressingWriter(BUFFER_SIZE);
    }

}
