package com.elrorio.archive;

import static org.junit.Assert.*;

import com.elrorio.util.LicenseChecker;

import org.junit.Test;

public class LicenceGateTest {

    @Test
    public void withoutLicenceKeyTheArchiversRefuseToStart() {
        assertFalse(new LicenseChecker().isValid());
        try {
            new ZipArchiver();
            fail("the archiver started without a licence");
        } catch (RuntimeException refused) {
        }
        try {
            new GzipArchiver();
            fail("the archiver started without a licence");
        } catch (RuntimeException refused) {
        }
    }
}
