package com.elrorio.inet.util;

/**
 * <code>Codec</code> is a MIME content transfer encoding: it turns bytes into text and back.
 *
 * @see CodecFactory
 */
public interface Codec {

    char[] encode(byte[] data);

    /**
     * Turns text made by encode back into the original bytes.
     */
    byte[] decode(char[] chars);

}
