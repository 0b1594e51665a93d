/*
 * Starts the desktop management client. main registers the BouncyCastle security provider, builds
 * the one application context and fires its start request. The constructor sets SSL defaults,
 * gathers action classes from a built-in set plus those loaded from a jar, creates handlers and
 * controllers that work on this event context, installs a shutdown hook, binds two classes to it
 * and fires the init request. After that it answers client-option events from its static tables
 * and string lookups from a resource bundle. Every class name, path and theme argument is produced
 * when the class loads, by a two-step character transform.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.DailyStatistics;
import com.elrorio.inet.mft.audit.reporting.metricses.GeneralStatistics;
import com.elrorio.inet.mft.audit.reporting.metricses.HourlyStatistics;
import com.elrorio.inet.mft.audit.reporting.metricses.MonthlyStatistics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopAttachmentsReceived;
import com.elrorio.inet.mft.audit.reporting.metricses.TopAttachmentsSent;
import com.elrorio.inet.mft.audit.reporting.metricses.TopDownloads;
import com.elrorio.inet.mft.audit.reporting.metricses.TopErrors;
import com.elrorio.inet.mft.audit.reporting.metricses.TopExternalDownloads;
import com.elrorio.inet.mft.audit.reporting.metricses.TopExternalUploads;
import com.elrorio.inet.mft.audit.reporting.metricses.TopHosts;
import com.elrorio.inet.mft.audit.reporting.metricses.TopUploads;
import com.elrorio.inet.mft.audit.reporting.metricses.TopUsers;
import com.elrorio.inet.mft.management.client.ClientOptionsEvent;
import com.elrorio.inet.mft.management.client.ClientRequestHandler;
import com.elrorio.inet.mft.management.client.InitApplicationHandler;
import com.elrorio.inet.util.ssl.SSLContextTools;
import com.elrorio.util.JarClassLoader;
import com.elrorio.util.application.InitApplicationRequest;
import com.elrorio.util.application.StartApplicationRequest;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.gui.tools.GetStringRequest;
import com.elrorio.util.gui.tools.ThemeInfo;

import java.io.File;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Acts as the shared event context for the whole client; the handlers it creates receive this
 * instance, and it answers ClientOptionsEvent and GetStringRequest itself.
 */
public final class GuiClientApplication extends CommonEventContext implements ClientRequestHandler, com.elrorio.util.gui.tools.GetStringRequest.Handler {

    /**
     * Passed to SSLContextTools.initDefaults as the first step of the constructor, before any
     * handler exists.
     */
    private static final String sslConfigPath = unscrambleChars(toScrambledChars("")); 

    /**
     * Base name of the bundle read by handle(GetStringRequest); it is resolved at each lookup, not
     * cached here.
     */
    private static final String resourceBundleName = unscrambleChars(toScrambledChars("")); 

    /**
     * Theme choices handed to ClientOptionsEvent.populate; each entry is built from two
     * transformed strings.
     */
    private static final ThemeInfo[] themes = {
            new ThemeInfo(unscrambleChars(toScrambledChars("")), unscrambleChars(toScrambledChars(""))), 
            new ThemeInfo(unscrambleChars(toScrambledChars("")), unscrambleChars(toScrambledChars(""))), 
            new ThemeInfo(unscrambleChars(toScrambledChars("")), unscrambleChars(toScrambledChars(""))), 
            new ThemeInfo(unscrambleChars(toScrambledChars("")), unscrambleChars(toScrambledChars(""))), 
    };

    /**
     * Only English is offered as a supported locale, and string lookups also always use English
     * regardless of this list.
     */
    private static final Locale[] supportedLocales = {
            Locale.ENGLISH, 
    };

    /**
     * Snapshot of the JVM's installed locales, taken once at class initialization and reused for
     * every options event.
     */
    private static final Locale[] availableLocales = Locale.getAvailableLocales();

    /**
     * Report metric instances shared by every options event; they are created once, so any state
     * they hold lives for the whole run.
     */
    private static final Metrics[] metrics = {
            new GeneralStatistics(), 
            new TopUsers(), 
            new TopHosts(), 
            new TopErrors(), 
            new TopUploads(), 
            new TopExternalUploads(), 
            new TopDownloads(), 
            new TopExternalDownloads(), 
            new TopAttachmentsSent(), 
            new TopAttachmentsReceived(), 
            new HourlyStatistics(), 
            new DailyStatistics(), 
            new MonthlyStatistics(), 
    };

    /**
     * Resolved eagerly through classForName during class initialization, so one unresolvable name
     * stops the class from loading at all.
     */
    private static final Class[] handlerClasses = {
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))) 
    };

    /**
     * Always-present action classes; getActionClasses copies them into a list and adds jar classes
     * after them before sorting.
     */
    private static final Class[] builtInActionClasses = {
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))), 
            classForName(unscrambleChars(toScrambledChars(""))) 
    };

    /**
     * Jar scanned by getActionClasses for extra action classes that pass SuperclassFilter.
     */
    private static final File actionJar = new File(unscrambleChars(toScrambledChars(""))); 

    /**
     * Built-in plus jar-loaded action classes, sorted; final and set once in the constructor, so
     * it reflects the jar contents at startup only.
     */
    private final Class[] actionClasses;
    /**
     * Two classes bound to this context in the constructor, index 1 first and then index 0.
     */
    private static final String bindingClassNames[] = {unscrambleChars(toScrambledChars("")), unscrambleChars(toScrambledChars(""))}; 

    /**
     * Adds the BouncyCastle provider before constructing the application, so the provider is
     * registered for the SSL setup and handlers the constructor runs; start then fires only after
     * construction, so the init request always precedes the start request.
     */
    public static void main(String[] args) throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        new GuiClientApplication().start();
    }

    /**
     * The order here matters: SSL defaults come first, actionClasses must be assigned before
     * handlers that may ask for options, and the init request is fired last so any handler that
     * registers with this context while constructed is in place to receive it.
     */
    private GuiClientApplication() throws Exception {
        SSLContextTools.initDefaults(sslConfigPath);

        actionClasses = getActionClasses();

        new InitApplicationHandler(this);
        new AuditReportingInitializer(this);
        new MenuController(this);

        new ErrorLogHandler(this);

        // Registered before the init request, so disposal is arranged even if initialization later
        // fails and the JVM exits.
        setShutdownHook();

        bind(classForName(bindingClassNames[1]), this);
        bind(classForName(bindingClassNames[0]), this);

        new InitApplicationRequest(this).fire();
    }

    /**
     * Fills the event with all static tables plus this instance's action classes in one call;
     * nothing is computed per event.
     */
    public void handle(ClientOptionsEvent event) {
        event.populate(metrics, themes, supportedLocales, availableLocales, handlerClasses, actionClasses);
    }

    /**
     * Looks up the request code in the English bundle; if the bundle or key is missing, or any
     * other exception occurs, the exception is swallowed and setValue is not called, so the
     * request keeps whatever value it already had.
     */
    public void handle(GetStringRequest request) {
        try {
            request.setValue(ResourceBundle.getBundle(resourceBundleName, Locale.ENGLISH).getString(request.getCode()));
        } catch (Exception ignore) {
        }
    }

    /**
     * Builds the action list: start from builtInActionClasses, append each jar class not already
     * present (List.contains compares Class objects, so a jar class equal to a built-in is
     * skipped), then sort with SimpleNameComparator. With an empty jar result the list is just the
     * sorted built-ins.
     */
    private Class[] getActionClasses() {
        // Read once here; when MainFrame.singleStep is true, the loop below stops after the first
        // jar class, so at most one jar class is added.
        boolean singleStep = MainFrame.singleStep;
        List classes = new ArrayList(Arrays.asList(builtInActionClasses));

        Class[] actionClasses = JarClassLoader.loadClasses(actionJar, new SuperclassFilter());

        int i = 0;
        while (i < actionClasses.length) {
            Class actionClass = actionClasses[i];
            if (!classes.contains(actionClass)) {
                classes.add(actionClass);
            }

            // Increment comes before the singleStep check, so the first class is still processed
            // before the early break.
            i++;

            if (singleStep) {
                break;
            }
        }

        Collections.sort(classes, new SimpleNameComparator(this));

        // Returns a new array sized to the final list; the static built-in array is left
        // unchanged.
        return (Class[]) classes.toArray(new Class[classes.size()]);
    }

    /**
     * Fires the start request on this context; called from main only after the constructor has
     * fired the init request.
     */
    private void start() throws Exception {
        new StartApplicationRequest(this).fire();
    }

    /**
     * The hook thread runs ApplicationDisposer with this context when the JVM shuts down, whether
     * by normal exit or by signal.
     */
    private void setShutdownHook() {
        Runtime.getRuntime().addShutdownHook(new Thread(new ApplicationDisposer(this)));
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError carrying the
     * original as its cause, so the method can be called from static field initializers, where a
     * checked exception cannot be thrown.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cause) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cause);
        }
    }

    // Second step of decoding the encoded string constants: XOR with a repeating five-value key.
    private static String unscrambleChars(char[] chars) {
        // Works in place on the array it receives, which here is always the fresh array from
        // String.toCharArray in toScrambledChars.
        char[] buffer = chars;
        int length = buffer.length;
        for (int i = 0; i < length; i++) {
            int index = i;
            char c = buffer[index];
            int entropy;
            // Key choice cycles with the position: indexes 0, 5, 10 share one value, 1, 6, 11 the
            // next, and so on; for a seven-char input index 5 uses the same key as index 0 and
            // index 6 the same as index 1.
            switch (i % 5) {
                case 0:
                    entropy = 33;
                    break;
                case 1:
                    entropy = 83;
                    break;
                case 2:
                    entropy = 80;
                    break;
                case 3:
                    entropy = 13;
                    break;
                default:
                    entropy = 26;
            }
            // XOR is its own inverse, so applying the same key at the same position twice restores
            // the original char.
            buffer[index] = (char) (c ^ entropy);
        }
        // Interned so equal results share one String instance across all the constants built this
        // way.
        return new String(buffer).intern();
    }

    // First step of decoding the encoded string constants.
    private static char[] toScrambledChars(String src) {
        // String.toCharArray returns a new array, so the in-place changes in unscrambleChars never
        // touch the source literal.
        char[] buffer = src.toCharArray();
        int length = buffer.length;
        // Only a single-char input gets this extra XOR; for that case index 0 ends up XORed first
        // with 26 here and then with the position-0 key in unscrambleChars, while longer inputs
        // pass through unchanged.
        if (length == 1) {
            buffer[0] = (char) (buffer[0] ^ 26);
        }
        return buffer;
    }
}
