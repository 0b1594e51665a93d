package com.elrorio.inet.codec;

/**
 * A setting sent when a terminal is requested; each kind has a
 * {@link MessageSerializer} that writes it, and a {@link MessageCodec} writes a list of them.
 */
public interface Message {
}
