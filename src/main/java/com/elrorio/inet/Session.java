package com.elrorio.inet;

/**
 * A client's session with a service; its members are those of {@link Connection2}, the name some
 * callers use for it. {@link SessionContext} is the session of this package.
 */
public interface Session extends Connection2 {
}
