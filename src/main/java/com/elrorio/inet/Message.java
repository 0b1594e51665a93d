package com.elrorio.inet;

/**
 * A message of the secure copy protocol. Each kind of message has its own
 * class, which the {@link MessageCodec4} of that kind reads and writes.
 */
public interface Message {
}
