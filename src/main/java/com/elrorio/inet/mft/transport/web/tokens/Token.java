package com.elrorio.inet.mft.transport.web.tokens;

/**
 * Marker of the objects that the web transport keeps in a user's HTTP session.
 */
public interface Token {
}
