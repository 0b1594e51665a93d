package com.elrorio.inet;

/**
 * The message that acknowledges a message or the end of a file: a single zero byte.
 *
 * @see ZeroByteSerializer
 */
public final class DefaultSerializer implements Message {
}
