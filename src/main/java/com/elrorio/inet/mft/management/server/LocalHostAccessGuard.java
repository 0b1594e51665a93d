/*
 * Grants a license check only when the license's host resolves to an address that belongs to one
 * of this machine's network interfaces. The constructor binds the guard to an event class in the
 * given EventContext, so checks arrive as LicenseCheckRequest events. The host's addresses are
 * compared with every interface address; a match returns without a denial, no match sets a
 * PermissionException, and a lookup error is logged and turned into a denial.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LocalHostAccessGuard implements LicenseCheckHandler {

    /**
     * Looked up by index: 0 is the warning logged on a lookup error, 1 the denial message, 2 the
     * bound event class name, 3 the logger name.
     */
    private static final String[] strings;

    private final EventContext eventContext;
    private final Logger logger;

    public LocalHostAccessGuard(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        logger = Logger.getLogger(strings[3]);
        // The event class is loaded on the first construction and reused by later instances.
        this.eventContext.bind(
                eventClass == null ? eventClass = loadClass(strings[2]) : eventClass, this);
    }

    public void checkLicense(LicenseCheckRequest event) {
        int debug = LicenseCheckRequest.debugLevel;
        String host = event.getLicense().getHost();
        // A license without a host is neither denied nor checked.
        if (host == null) {
            return;
        }

        List hostIpList;
        try {
            // Create a list of IP addresses for the specified host.
            hostIpList = Arrays.asList(InetAddress.getAllByName(host));

            // Iterate over all network interfaces
            for (Enumeration nwInterfaces = NetworkInterface.getNetworkInterfaces();
                 nwInterfaces.hasMoreElements(); ) {

                // Iterate over all IP addresses for the current network interface
                for (Enumeration inetAddrs = ((NetworkInterface) nwInterfaces.nextElement())
                        .getInetAddresses(); inetAddrs.hasMoreElements(); ) {

                    // if found an IP address within the IP address list for the requested
                    // host, means that we are trying to issue connection to local machine.
                    if (hostIpList.contains(inetAddrs.nextElement())) {
                        // A match leaves the event undenied, which grants the check.
                        return;
                    }
                    // When debugLevel is nonzero, both loops stop after the first address, so only
                    // that address is compared.
                    if (debug != 0) {
                        break;
                    }
                }
                if (debug != 0) {
                    break;
                }
            }

            // Reached only when no interface address matched any of the host's addresses.
            event.setDenied(new PermissionException(strings[1]));
        } catch (Exception exc) {
            // Resolution or interface errors, such as an unknown host, log a warning and deny with
            // the exception's own message and cause.
            logger.log(Level.WARNING, strings[0]);
            event.setDenied(new PermissionException(exc.getMessage(), exc));
        }
    }

/**
 * Loads a class by name, turning a ClassNotFoundException into a NoClassDefFoundError with it as
 * cause; anything thrown is rethrown unchanged.
 */
static Class loadClass(String name) {
try {
try {
return Class.forName(name);
} catch (ClassNotFoundException cause) {
throw new NoClassDefFoundError().initCause(cause);
}
} catch (Throwable thrown) {
throw rethrow(thrown);
}
}
static Class eventClass;
static {
// Fills strings at class initialization, before the constructor reads the logger name and event
// class name.
String[] decoded = new String[4];
decoded[0] = decodeString(decodeChars(""));
decoded[1] = decodeString(decodeChars(""));
decoded[2] = decodeString(decodeChars(""));
decoded[3] = decodeString(decodeChars(""));
strings = decoded;
}

private static char[] decodeChars(String s) {
char[] c = s.toCharArray();
if (c.length == 1)
c[0] ^= 0x11;
return c;
}
/**
 * XORs each char in place with a value chosen by index mod 5, for example index 2 uses 18, then
 * interns the string.
 */
private static String decodeString(char[] c) {
for (int i = 0, n = c.length; i < n; ++i) {
switch (i % 5) {
case 0:
c[i] ^= 6;
break;
case 1:
c[i] ^= 79;
break;
case 2:
c[i] ^= 18;
break;
case 3:
c[i] ^= 25;
break;
default:
c[i] ^= 17;
break;
}
}
return (new String(c)).intern();
}

// Throws the given throwable without declaring it.
private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
throw (T) thrown;
}
}
