/*
 * Keeps the email service settings, a configuration object and a Properties map, each loaded at
 * construction from its own data file or taken from a static default when the file is unavailable.
 * Management clients read these settings and replace them through the Get and Set messages. When a
 * command fails, or completes while both the enabled and ad hoc transfer flags are set, the
 * manager builds a SendEmailAction from the current configuration and the event, then runs it.
 * Both settings are volatile fields that are replaced together under a lock. Readers copy a field
 * into a local so that each call works from one snapshot.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.CommandEventHandler2;
import com.elrorio.inet.Session;
import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.managedtransfer.CommandEvent;
import com.elrorio.inet.managedtransfer.CommandHandler;
import com.elrorio.inet.managedtransfer.CommandFailedEvent;
import com.elrorio.inet.managedtransfer.CommandFailedHandler;
import com.elrorio.inet.managedtransfer.PermissionEvent;
import com.elrorio.inet.managedtransfer.PermissionHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.PropertyRequest;
import com.elrorio.inet.mft.common.PropertyRequestListener;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.EmailServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetEmailServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetEmailServiceConfigurationMsg;
import com.elrorio.inet.mft.workflow.actions.SendEmailAction;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;

public class EmailServiceManager
        extends AbstractManagerHandler
        implements ConnectionRequestHandler2,
        PermissionHandler,
        CommandFailedHandler,
        CommandHandler,
        PropertyRequestListener,
        CommandEventHandler2,
        ConfigurationSource,
        GetEmailServiceConfigurationMsg.Handler,
        SetEmailServiceConfigurationMsg.Handler {

    /**
     * Fallback returned by loadConfiguration when the configuration file is not available; it is
     * one shared static instance, so every manager started without a file begins with the same
     * object.
     */
    private static final EmailServiceConfiguration defaultConfiguration =
            new EmailServiceConfiguration(
                    "",
                    25,
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    false,
                    false);

    /**
     * Fallback returned by loadProperties when the properties file is not available; the static
     * block below fills it once, and every instance that starts without a file shares it.
     */
    private static final Properties defaultProperties = new Properties();

    static {
        // Each key and value comes from xorDecode during class initialization, which finishes
        // before any constructor can hand this object out.
        defaultProperties.setProperty(xorDecode(toXorChars("")), "");
        defaultProperties.setProperty(xorDecode(toXorChars("")), "");
        defaultProperties.setProperty(
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")));
        defaultProperties.setProperty(
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")));
        defaultProperties.setProperty(
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")));
        defaultProperties.setProperty(
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")));
        defaultProperties.setProperty(
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")));
        defaultProperties.setProperty(
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")));
    }

    /**
     * Passed to registerAssemblers for every session in handle(SourceEvent), so all instances and
     * sessions share these three assemblers.
     */
    private static final ManagerMsgAssembler[] assemblers =
            new ManagerMsgAssembler[]{
                    new GetEmailServiceConfigurationMsg.Assembler(),
                    new EmailServiceConfigurationMsg.Assembler(),
                    new SetEmailServiceConfigurationMsg.Assembler()};


    /**
     * Written before the in-memory configuration is replaced, so a failed write leaves the old
     * configuration in effect.
     */
    private final DataFile configurationFile;
    private final DataFile propertiesFile;
    /**
     * Volatile so handler threads see the object installed by the synchronized Set handler without
     * locking; each handler reads it once into a local.
     */
    private volatile EmailServiceConfiguration configuration;
    private volatile Properties properties;


    /**
     * Loads both settings before any binding, so every handler reached through the bindings sees
     * non-null configuration and properties; an IOException from either read aborts construction.
     */
    public EmailServiceManager(EventContext eventContext,
                               DataFile configurationFile,
                               DataFile propertiesFile)
            throws IOException {

        super(eventContext);

        Assert.notNull(configurationFile);
        // Must be assigned before loadConfiguration, which reads this field; propertiesFile is
        // likewise set just before loadProperties.
        this.configurationFile = configurationFile;
        this.configuration = loadConfiguration();

        Assert.notNull(propertiesFile);
        this.propertiesFile = propertiesFile;
        this.properties = loadProperties();

        logger.log(Level.INFO, encodedStrings[9]);

        // Registration comes last, so all fields are set before the event context can call back
        // into this object.
        bindMessageClasses();
    }

    /**
     * Binds this instance in the requesting domain under four classes; each class is looked up
     * once and cached in a static field that all instances share.
     */
    public void handle(BindingRequest event) {

        Domain domain = event.getDomain();

        // A failed lookup throws NoClassDefFoundError from loadClass and stops the remaining
        // binds.
        if (cachedClass01 == null) {
            cachedClass01 = loadClass(encodedStrings[5]);
        }
        domain.bind(cachedClass01, this);

        if (cachedClass02 == null) {
            cachedClass02 = loadClass(encodedStrings[4]);
        }
        domain.bind(cachedClass02, this);

        if (cachedClass03 == null) {
            cachedClass03 = loadClass(encodedStrings[3]);
        }
        domain.bind(cachedClass03, this);

        if (cachedClass04 == null) {
            cachedClass04 = loadClass(encodedStrings[2]);
        }
        domain.bind(cachedClass04, this);
    }

    public void permissionRequested(PermissionEvent event) {

        // One read of the volatile field keeps both values from the same configuration, even if a
        // Set message swaps it concurrently.
        EmailServiceConfiguration flag = configuration;

        event.setPermission(flag.getSender());
        event.setGranted(flag.isEnableAdHocTransfer());
    }

    /**
     * Runs only when the configuration is enabled; the event is marked handled only when the
     * action's getError() returns null after run().
     */
    public void commandFailed(CommandFailedEvent event) {

        EmailServiceConfiguration configuration = this.configuration;

        if (!configuration.isEnabled()) {
            return;
        }

        try {
            // Any exception from building or running the action is logged at WARNING and
            // swallowed, so the event stays unhandled and the caller sees no failure.
            SendEmailAction action = buildEmailAction(event, configuration);
            action.run();
            if (action.getError() == null) {
                event.setHandled();
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, encodedStrings[0], e);
        }
    }

    /**
     * Unlike commandFailed, this needs both the enabled flag and the ad hoc transfer flag; if
     * either is false, nothing is sent and the event stays unhandled.
     */
    public void commandCompleted(CommandEvent event) {

        EmailServiceConfiguration configuration = this.configuration;

        boolean isEnabled = configuration.isEnabled();
        boolean isEnableAdHoc = configuration.isEnableAdHocTransfer();

        if (!isEnabled ||
                !isEnableAdHoc) {
            return;
        }

        try {
            SendEmailAction action = buildEmailAction(event, configuration);
            action.run();
            if (action.getError() == null) {
                event.setHandled();
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, encodedStrings[0], e);
        }

    }

    /**
     * Properties.getProperty yields null for a name that is not present, and that null is passed
     * to setValue as is.
     */
    public void propertyRequested(PropertyRequest event) {
        event.setValue(properties.getProperty(event.getName()));
    }

    /**
     * Binds two lazily cached classes on the new session, then registers the shared Get, reply and
     * Set assemblers on it.
     */
    public void handle(SourceEvent event) {

        Session session = event.getSource();

        if (cachedClass05 == null) {
            cachedClass05 = loadClass(encodedStrings[11]);
        }
        session.bind(cachedClass05, this);

        if (cachedClass06 == null) {
            cachedClass06 = loadClass(encodedStrings[10]);
        }
        session.bind(cachedClass06, this);

        registerAssemblers(session, assemblers);
    }

    public void writeConfiguration(EmailConfigurationReader i) {
        // Hands the currently installed configuration and properties to the reader's write method.
        i.write(this.configuration, this.properties);
    }

    /**
     * Replies on the requesting connection with the request's id, carrying the current
     * configuration and properties, and marks the request handled only after the reply is sent.
     */
    public void handle(GetEmailServiceConfigurationMsg message) {
        new EmailServiceConfigurationMsg(
                message.getConnection(),
                message.getId(),
                configuration,
                properties)
                .send();
        message.setHandled();
    }

    /**
     * Synchronized so concurrent updates cannot interleave their file writes and field swaps. The
     * steps run in order: write the configuration file, write the properties file, install both in
     * memory, raise the change event, reply OK. A throw skips the later steps and sends an error
     * reply instead.
     */
    public synchronized void handle(SetEmailServiceConfigurationMsg message) {
        try {
            EmailServiceConfiguration configuration = message.getConfiguration();
            configurationFile.write(configuration);

            Properties properties = message.getProperties();
            propertiesFile.write(properties);

            // Installed only after both writes succeed, so readers never see values that were not
            // persisted.
            this.configuration = configuration;
            this.properties = properties;

            // Raised with the newly installed pair, so listeners receive exactly what this manager
            // now serves.
            new EmailServiceConfigurationChangedEvent(
                    eventContext,
                    this.configuration,
                    this.properties)
                    .raise();

            sendOk(
                    message.getConnection(),
                    message.getId());
        } catch (Throwable e) {
            // Catches Throwable, so errors as well as exceptions become an error reply carrying
            // e.toString() instead of escaping the handler.
            sendError(
                    message.getConnection(),
                    message.getId(),
                    encodedStrings[1],
                    e.toString());
        } finally {
            // Runs on success and on failure, so each Set message is marked handled once.
            message.setHandled();
        }
    }

    private EmailServiceConfiguration loadConfiguration()
            throws IOException {
        // Casts the stored object; a file holding another type fails with ClassCastException,
        // which the constructor does not catch.
        return configurationFile.isAvailable()
                ? (EmailServiceConfiguration) configurationFile.read()
                : defaultConfiguration;
    }

    private Properties loadProperties()
            throws IOException {
        // Same pattern as loadConfiguration; a stored object that is not a Properties fails the
        // cast.
        return propertiesFile.isAvailable()
                ? (Properties) propertiesFile.read()
                : defaultProperties;
    }

    /**
     * Binds this instance to the event context under three lazily cached classes; it is called
     * once, from the constructor.
     */
    private void bindMessageClasses() {

        if (cachedClass07 == null) {
            cachedClass07 = loadClass(encodedStrings[8]);
        }
        eventContext.bind(cachedClass07, this);

        if (cachedClass08 == null) {
            cachedClass08 = loadClass(encodedStrings[7]);
        }
        eventContext.bind(cachedClass08, this);

        if (cachedClass09 == null) {
            cachedClass09 = loadClass(encodedStrings[6]);
        }
        eventContext.bind(cachedClass09, this);
    }

    /**
     * Builds a new action for each event from the given configuration snapshot. Connection,
     * credentials, key aliases and the debug file come from the configuration, and the message
     * fields come from the event. The from address uses the event's command name when StringTools
     * accepts it, otherwise the configured sender.
     */
    private SendEmailAction buildEmailAction(CommandFailedEvent event, EmailServiceConfiguration configuration) {

        SendEmailAction action = new SendEmailAction();
        action.setDomain(new Domain("", ""));
        action.setHostname(configuration.getHost());
        action.setPort(configuration.getPort());
        action.setConnectionType(configuration.getConnectionType());
        action.setUsername(configuration.getUsername());
        action.setPassword(configuration.getPassword());
        action.setPublicEncryptionKey(configuration.getEncryptionKeyAlias());
        action.setPrivateSigningKey(configuration.getSigningKeyAlias());
        action.setFrom(StringTools.isValidString(event.getCommandName()) ? event.getCommandName() : configuration.getSender());
        action.setTo(event.getSourcePath());
        action.setSubject(event.getTargetPath());
        action.setBody(event.getMessage());
        action.setDebugFile(configuration.getDebugFile());

        return action;
    }

    /**
     * Same mapping as the CommandFailedEvent overload, applied to completed commands.
     */
    private SendEmailAction buildEmailAction(CommandEvent event, EmailServiceConfiguration configuration) {

        SendEmailAction action = new SendEmailAction();
        action.setDomain(new Domain("", ""));
        action.setHostname(configuration.getHost());
        action.setPort(configuration.getPort());
        action.setConnectionType(configuration.getConnectionType());
        action.setUsername(configuration.getUsername());
        action.setPassword(configuration.getPassword());
        action.setPublicEncryptionKey(configuration.getEncryptionKeyAlias());
        action.setPrivateSigningKey(configuration.getSigningKeyAlias());
        action.setFrom(StringTools.isValidString(event.getCommandName()) ? event.getCommandName() : configuration.getSender());
        action.setTo(event.getSourcePath());
        action.setSubject(event.getTargetPath());
        action.setBody(event.getMessage());
        action.setDebugFile(configuration.getDebugFile());

        return action;
    }

    /**
     * Filled by the first call that needs each class and reused afterwards; static, so all
     * instances share them.
     */
    static Class cachedClass01;
    static Class cachedClass02;
    static Class cachedClass03;
    static Class cachedClass04;
    static Class cachedClass05;
    static Class cachedClass06;
    static Class cachedClass07;
    static Class cachedClass08;
    static Class cachedClass09;

    /**
     * Wraps ClassNotFoundException in a NoClassDefFoundError with the original as cause, so
     * callers handle no checked exception and a failure surfaces as an Error.
     */
    static Class loadClass(String encodedClass) {
        try {
            return Class.forName(encodedClass);
        } catch (ClassNotFoundException exception) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exception);
        }
    }


    // Single-character literals get an extra XOR before the main decoding pass.
    private static char[] toXorChars(String inputString) {

        // Arrays of any other length, including empty ones, are returned unchanged; a single
        // character is XORed here and then again with the index-0 key in xorDecode.
        int i = 0;
        char[] padded = inputString.toCharArray();

        if (padded.length == 1) {
            padded[i] = (char) (padded[i] ^ 0x5f);
        }

        return padded;
    }

    // Decodes an obfuscated literal with a five-byte repeating XOR key.
    private static String xorDecode(char[] encodedChars) {
        // Decodes in place, overwriting the array it receives, and builds the result from that
        // array.
        int originalLength = encodedChars.length, cacheLimit = originalLength;

        for (int index = 0; cacheLimit > index; index++) {

            originalLength = cacheLimit;

            int cachedKey = 0;

            // The key repeats by position: index 7 gives 7 % 5 = 2 and uses the case-2 key, and
            // index 10 wraps back to case 0.
            switch (index % 5) {
                case 0:
                    cachedKey = (char) 0x76;
                    break;
                case 1:
                    cachedKey = (char) 0x5e;
                    break;
                case 2:
                    cachedKey = (char) 0x6a;
                    break;
                case 3:
                    cachedKey = (char) 0x71;
                    break;
                default:
                    cachedKey = (char) 0x5f;
            }

            char currentChar = encodedChars[index];

            int finalKey = (char) cachedKey;
            int decodedCharCode = currentChar ^ finalKey;

            encodedChars[index] = (char) decodedCharCode;
        }

        // intern() makes equal results share one String instance.
        return new String(encodedChars).intern();
    }

    /**
     * Declared last, so it is initialized after the static block and assemblers; only the
     * constructor and instance methods read it, and those run after class initialization
     * completes.
     */
    private static final String[] encodedStrings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };
}
