package com.elrorio.inet;

/**
 * The message that ends the entries of a directory.
 *
 * @see EndMarkerMessageCodec
 */
public final class EndOfDirectory implements Message {
}
