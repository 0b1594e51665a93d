/*
 * Loads and verifies the license file when asked. It reads the file with a public key taken from
 * an SSH key string, applies a LicenseCheckRequest through the event context, and only then hands
 * the license to the builder. The constructor binds the loader in the event context under the
 * class named by strings[0]. Every failure in loadLicense is logged as a warning rather than
 * thrown.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.inet.mft.management.licensing.LicenseException;
import com.elrorio.inet.mft.management.licensing.LicenseFile;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.keystore.SshPublicKeyString;

import java.io.File;
import java.io.IOException;
import java.security.PublicKey;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LicenseLoader implements LicenseLoadHandler {
    /**
     * Default key string used by the two-argument constructor, assigned in the static block.
     */
    private static final String publicKeyString;
    private final EventContext eventContext;
    private final File licenseFile;
    private final PublicKey publicKey;
    private final Logger logger;

    public LicenseLoader(EventContext eventContext, String licenseFile, String publicKeyString) throws IOException {
        int i = LicenseCheckRequest.counter;
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        Assert.notNull(licenseFile);
        this.licenseFile = new File(licenseFile);
        // The key is parsed once, at construction, and every later load reuses it.
        this.publicKey = new SshPublicKeyString(publicKeyString).getPublicKey().getKey();
        this.logger = Logger.getLogger(strings[1]);
        eventContext.bind(licenseClass(), this);
        if (Event.eventToggle) {
            LicenseCheckRequest.counter = i + 1;
        }
    }

    public LicenseLoader(EventContext eventContext, String licenseFile) throws IOException {
        this(eventContext, licenseFile, publicKeyString);
    }

    public void loadLicense(LicenseBuilder builder) {
        try {
            // The file is opened afresh on every call, so a replaced file is read at the next
            // load. Its path is resolved to an absolute one each time.
            LicenseFile licenseFile = new LicenseFile(this.licenseFile.getAbsolutePath(), publicKey, null);
            License license = licenseFile.load();
            // Runs before setLicense, so a license refused with PermissionException never reaches
            // the builder.
            new LicenseCheckRequest(eventContext, license).apply();
            // Reached only when loading and checking both succeed. On any failure the builder
            // receives nothing.
            builder.setLicense(license);
        } catch (LicenseException e) {
            // Each failure kind logs its own message prefix together with the file's absolute
            // path.
            logger.log(Level.WARNING,
                    strings[3] + licenseFile.getAbsoluteFile() + strings[5]);
        } catch (IOException e) {
            logger.log(Level.WARNING,
                    strings[2] + licenseFile.getAbsoluteFile() + strings[5]);
        } catch (PermissionException e) {
            logger.log(Level.WARNING,
                    strings[6] + licenseFile.getAbsoluteFile() + strings[5]);
        } catch (Throwable t) {
            // This catch-all logs a fixed message without the path or the cause, and keeps any
            // error from leaving loadLicense.
            logger.log(Level.WARNING,
                    strings[4]);
        }
    }

    Class licenseClass() {
        Class clazz = licenseClass;
        if (clazz == null) {
            // On first use, loads the class named by strings[0] and caches it. It is
            // package-private, unlike the other accessors.
            licenseClass = clazz = loadClass(strings[0]);
        }
        return clazz;
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException fail) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(fail);
        }
    }

    private static char[] toXorChars(String stringy) {
        char ac[] = stringy.toCharArray();
        if (ac.length == 1)
            ac[0] ^= '&';
        return ac;
    }

    /**
     * Applies an in-place XOR with a key that repeats every five characters, then interns the
     * result.
     */
    private static String decode(char[] string) {
        for (int i0 = 0, l0 = string.length; l0 > i0; i0++)
            string[i0] = (char) (string[i0] ^ (switch (i0 % 5) {
                case 0:
                    yield 105;
                case 1:
                    yield 81;
                case 2:
                    yield 95;
                case 3:
                    yield 96;
                default:
                    yield 38;
            }));
        return new String(string).intern();
    }

    static {
        // Assigned before the strings table. Neither is read until an instance is created.
        publicKeyString = decode(toXorChars(""));
        strings = (new String[] {
                decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars(""))
        });
    }
    static Class licenseClass;
    private static final String strings[];
}
