package com.elrorio.inet.mft.management.licensing;

import java.io.IOException;

/**
 * A licence file could not be read, or its signature does not match its content.
 */
public class LicenseException extends IOException {

    /**
     * An IOException, so licence readers can catch it along with other read failures.
     */
    public LicenseException(String message) {
        super(message);
    }
}
