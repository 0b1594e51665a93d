package com.elrorio.inet.header;

/**
 * Marks the parts of a mail message that are made of header fields: a field, a header and a part.
 */
public interface Headed {
}
