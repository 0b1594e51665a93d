/*
 * A byte transformation applied to a stream or to an array, where forward selects the direction.
 */
package com.elrorio;

import java.io.IOException;
import java.io.InputStream;

public interface StreamCodec {
    byte[] transform(InputStream input, boolean forward) throws IOException;

    byte[] transform(byte[] data, boolean forward) throws IOException;
}
