/*
 * Read-only accessors for a connection's name, locales, timeout, and active and verbose flags.
 */
package com.elrorio.inet.session;

import java.util.Locale;

public interface ConnectionSettings {

    String getName();

    Locale[] getLocales();

    long getTimeout();

    boolean isActive();

    boolean isVerbose();

}
