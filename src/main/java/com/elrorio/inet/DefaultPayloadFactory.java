package com.elrorio.inet;

public final class DefaultPayloadFactory implements PayloadFactory {

    public Mac2 createPayload() {
        return new ByteWriter();
    }

    public Mac2 createPayloadCopy() {
        return new ByteWriter();
    }
}
