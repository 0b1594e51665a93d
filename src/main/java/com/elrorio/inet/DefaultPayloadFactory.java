/*
 * Both factory methods return a new ByteWriter on every call, never a shared one.
 */
package com.elrorio.inet;

public final class DefaultPayloadFactory implements PayloadFactory {

    public Mac2 createPrimary() {
        return new ByteWriter();
    }

    public Mac2 createSecondary() {
        return new ByteWriter();
    }
}
