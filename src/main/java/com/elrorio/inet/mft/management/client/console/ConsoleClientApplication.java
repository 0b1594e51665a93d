/*
 * Starts the console management client. main registers the Bouncy Castle provider and then builds
 * the application. The constructor sets SSL defaults, constructs the init handler and console
 * initializer against this event context, installs a shutdown hook and binds the application class
 * to the context. It fires the init request only after all of that, and start later fires the
 * start request. The class also answers string lookup requests from a resource bundle fixed to the
 * English locale.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.mft.management.client.InitApplicationHandler;
import com.elrorio.inet.util.ssl.SSLContextTools;
import com.elrorio.util.application.InitApplicationRequest;
import com.elrorio.util.application.StartApplicationRequest;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.gui.tools.GetStringRequest;

import java.security.Security;
import java.util.Locale;
import java.util.ResourceBundle;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class ConsoleClientApplication extends CommonEventContext implements com.elrorio.util.gui.tools.GetStringRequest.Handler {

    /**
     * Assigned once in the static block. The SSL settings name goes to
     * SSLContextTools.initDefaults, and the bundle name is used by every string lookup in handle.
     */
    private static final String sslSettingsName;
    private static final String bundleName;

    static {
        bundleName = decodeString(decodeChars(""));
        sslSettingsName = decodeString(decodeChars(""));
    }

    private static final String applicationClassName = decodeString(decodeChars(""));
    /**
     * Package-visible and static. If it is already set when the constructor runs, that class is
     * bound as it is and no lookup by name happens.
     */
    static Class applicationClass;

    public static void main(String[] args) throws Exception {
        // The provider is added before construction, so it is already registered when the
        // constructor sets the SSL defaults.
        Security.addProvider(new BouncyCastleProvider());
        new ConsoleClientApplication().start();
    }

    private ConsoleClientApplication() throws Exception {
        // SSL defaults are set first, before any handler is constructed or any request is fired.
        SSLContextTools.initDefaults(sslSettingsName);
        new InitApplicationHandler(this);
        new ConsoleInitializer(this);
        // The hook thread fires ApplicationDisposedEvent when the JVM shuts down, including
        // through System.exit.
        setShutdownHook();
        if (applicationClass == null) {
            applicationClass = loadClass(applicationClassName);
        }
        bind(applicationClass, this);
        // Fired last, so the handlers built above and the class binding are in place when the init
        // request is handled.
        new InitApplicationRequest(this).fire();
    }

    public void handle(GetStringRequest request) {
        // Both a missing bundle and a missing key surface as MissingResourceException from
        // ResourceBundle, and the request's value is then left unset.
        request.setValue(ResourceBundle.getBundle(bundleName, Locale.ENGLISH).getString(request.getCode()));
    }

    private void start() throws Exception {
        // Kept apart from the constructor, so the start request can only fire on a fully
        // initialized instance.
        new StartApplicationRequest(this).fire();
    }

    private void setShutdownHook() {
        Runtime.getRuntime().addShutdownHook(new Thread(new ShutdownHook(this)));
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turns the checked ClassNotFoundException into an Error that keeps the original
            // cause, so static and field initializers can call this without a throws clause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Only a one-character array gets this extra XOR with 17. Longer and empty arrays are returned
     * unchanged. For a single character, decodeString then applies key 8 at index 0, so the net
     * key is 8 ^ 17 = 25.
     */
    private static char[] decodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 17;
        }
        return chars;
    }

    // Decodes a string constant stored in XOR-scrambled form.
    private static String decodeString(char[] chars) {
        // The array is rewritten in place. The key is picked by index modulo 5: indices 0 to 4 use
        // 8, 15, 118, 45 and 17, and index 5 starts over at 8.
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            char aChar = chars[i];
            int key;
            switch (i % 5) {
                case 0: {
                    key = 8;
                    break;
                }
                case 1: {
                    key = 15;
                    break;
                }
                case 2: {
                    key = 118;
                    break;
                }
                case 3: {
                    key = 45;
                    break;
                }
                default: {
                    key = 17;
                    break;
                }
            }
            chars[i] = (char) (aChar ^ key);
        }
        // Interning makes equal constants share one String instance.
        return new String(chars).intern();
    }
}
