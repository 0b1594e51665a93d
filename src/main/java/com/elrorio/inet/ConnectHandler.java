package com.elrorio.inet;

/**
 * A part of a secure shell service that a session takes on by name: a key exchange method, a host
 * key algorithm, a service, an authentication method or a channel type. It sets the session up for
 * its part, binding its handlers and codecs.
 */
public interface ConnectHandler {

    /**
     * Sets the session up for this part.
     *
     * @return whether the session took it on
     */
    boolean initialize(Session session);
}
