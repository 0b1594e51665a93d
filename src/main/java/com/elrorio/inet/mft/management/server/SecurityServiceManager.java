/*
 * Keeps the security service configuration, holding IP access rules, an authentication timeout and
 * failed-login limits, and saves it in a DataFile. Whenever the whole configuration is replaced,
 * it rebuilds a FailedLoginBlocker and an IPAccessControl from it. The constructor loads the file
 * or falls back to defaults, builds both limiters and then binds to the event context. Each
 * session event binds the manager to that session and registers the message assemblers, so clients
 * can get and set the configuration. destroy, also reached through ApplicationDisposedEvent,
 * unbinds the four context bindings.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.CommandEventHandler2;
import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.inet.mft.management.messages.GetSecurityServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SecurityServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetSecurityServiceConfigurationMsg;
import com.elrorio.inet.mft.security.FailedLoginBlocker;
import com.elrorio.inet.mft.security.IPAccessControl;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.inet.mft.security.IPAccessRulesUpdatedEvent;
import com.elrorio.inet.mft.security.IPAccessRulesUpdatedListener;
import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.application.ApplicationDisposedEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.util.logging.Level;

/**
 * Manager for security service.
 */
public class SecurityServiceManager extends AbstractManagerHandler implements Destroyable, com.elrorio.util.application.ApplicationDisposedEvent.Handler, CommandEventHandler2, GetSecurityServiceConfigurationMsg.Handler, SetSecurityServiceConfigurationMsg.Handler, SecurityConfigListener, IPAccessRulesUpdatedListener {

    /**
     * These are registered on every session in handle(SourceEvent), so the get, reply and set
     * messages can be built for that session.
     */
    private static final ManagerMsgAssembler[] assemblers = {
        new GetSecurityServiceConfigurationMsg.Assembler(),
        new SecurityServiceConfigurationMsg.Assembler(),
        new SetSecurityServiceConfigurationMsg.Assembler(),
    };
    /**
     * Returned only when the data file is not available, and shared as a single static instance.
     */
    private static final SecurityServiceConfiguration defaultConfiguration = new SecurityServiceConfiguration(
        new IPAccessRule[] {
            new IPAccessRule(decode(prepare("")), decode(prepare("")), true),
            new IPAccessRule(decode(prepare("")), decode(prepare("")), true),
        }, 10 * 1000L, 3, 60 * 1000L, 0L);
    private final DataFile dataFile;
    /**
     * Replaced whole by set messages, but changed in place when the rules are updated.
     */
    private SecurityServiceConfiguration configuration;
    /**
     * Stays null when the configuration has no maximum number of attempts.
     */
    private FailedLoginBlocker authLimiter;
    private IPAccessControl ruleFilter;
    static Class firstSessionBindClass;
    static Class secondSessionBindClass;
    static Class destroyClassA;
    static Class destroyClassB;
    static Class destroyClassC;
    static Class destroyClassD;
    /**
     * Index 0 is a warning, 1 the error reply text, 2 to 5 the context event classes, 6 and 7 the
     * session classes, and 8 the startup log message.
     */
    private static final String[] strings = {
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))
    };

    public SecurityServiceManager(EventContext eventContext,
                                  DataFile configurationFile) throws IOException {
        super(eventContext);
        Assert.notNull(configurationFile);
        this.dataFile = configurationFile;
        // The configuration must be loaded before rebuildLimiters reads it, and the listeners are
        // registered last, after both limiters exist.
        this.configuration = loadConfiguration();
        rebuildLimiters();
        logger.log(Level.INFO, strings[8]);
        registerListeners();
    }

    public synchronized void destroy() {
        unregisterListeners();
    }

    public synchronized void handle(ApplicationDisposedEvent event) {
        destroy();
    }

    /**
     * Not synchronized; it only binds this manager to the new session and registers the assemblers
     * there.
     */
    public void handle(SourceEvent e) {
        Session session = e.getSource();
        session.bind((firstSessionBindClass == null ? (firstSessionBindClass = loadClass(strings[7])) : firstSessionBindClass), this);
        session.bind((secondSessionBindClass == null ? (secondSessionBindClass = loadClass(strings[6])) : secondSessionBindClass), this);
        registerAssemblers(session, assemblers);
    }

    /**
     * Handler for timeout for authentication.
     */
    public synchronized void handleTimeout(TimeoutEvent timeoutEvent) {
        // A missing timeout is reported as 0.
        timeoutEvent.setTimeout(configuration.getAuthenticationTimeout() != null ? configuration.getAuthenticationTimeout() : 0);
    }

    /**
     * Replaces the configured rules with the updated ones and saves the configuration.
     */
    public synchronized void onIPAccessRulesUpdated(IPAccessRulesUpdatedEvent event) {
        // The rules change in memory before the write; a failed write is only logged and the new
        // rules stay. The limiters are not rebuilt here.
        configuration.setRules(event.getRules());
        try {
            dataFile.write(configuration);
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[0], e);
        }
    }

    public synchronized void handle(GetSecurityServiceConfigurationMsg msg) {
        new SecurityServiceConfigurationMsg(msg.getSession(), msg.getId(), configuration).send();
        msg.setHandled();
    }

    public synchronized void handle(SetSecurityServiceConfigurationMsg msg) {
        try {
            SecurityServiceConfiguration newConf = msg.getConfiguration();
            // The write happens before the assignment, so if it throws, the old configuration and
            // limiters stay and an error reply is sent instead.
            dataFile.write(newConf);
            configuration = newConf;
            rebuildLimiters();
            sendOk(msg);
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[0], e);
            sendError(msg, strings[1], e);
        } finally {
            // The message is marked handled on both the success path and the error path.
            msg.setHandled();
        }
    }

    /**
     * Loads configuration from file. Returns default configuration if file is not available.
     *
     * @return
     *  configuration loaded
     * @throws IOException
     *  if error occurred
     */
    private SecurityServiceConfiguration loadConfiguration() throws IOException {
        // The read result is cast, so a file holding another type throws ClassCastException.
        return dataFile.isAvailable() ? (SecurityServiceConfiguration)dataFile.read()
            : defaultConfiguration;
    }

    /**
     * Rebuilds limiters. Destroys old limiters (if exist) and creates new ones.
     */
    private void rebuildLimiters() {

        // The old blocker is destroyed before its replacement is created.
        if (authLimiter != null) {
            authLimiter.destroy();
            authLimiter = null;
        }
        // With no maximum number of attempts, failed-login blocking is left off.
        if (configuration.getMaxAuthenticationAttempts() != null) {
            authLimiter = new FailedLoginBlocker(eventContext,
                configuration.getMaxAuthenticationAttempts(),
                configuration.getMaxAuthenticationTimeout(),
                configuration.getRestoringTimeout());
        }

        if (ruleFilter != null) {
            ruleFilter.destroy();
            ruleFilter = null;
        }
        // The IP filter is always recreated, even when the rules have not changed.
        ruleFilter = new IPAccessControl(eventContext, configuration.getRules());
    }

    private void registerListeners() {
        // The same four classes are unbound in the same order in unregisterListeners.
        eventContext.bind((destroyClassA == null ? (destroyClassA = loadClass(strings[3])) : destroyClassA), this);
        eventContext.bind((destroyClassB == null ? (destroyClassB = loadClass(strings[4])) : destroyClassB), this);
        eventContext.bind((destroyClassC == null ? (destroyClassC = loadClass(strings[5])) : destroyClassC), this);
        eventContext.bind((destroyClassD == null ? (destroyClassD = loadClass(strings[2])) : destroyClassD), this);
    }

    private void unregisterListeners() {
        eventContext.unbind((destroyClassA == null ? (destroyClassA = loadClass(strings[3])) : destroyClassA), this);
        eventContext.unbind((destroyClassB == null ? (destroyClassB = loadClass(strings[4])) : destroyClassB), this);
        eventContext.unbind((destroyClassC == null ? (destroyClassC = loadClass(strings[5])) : destroyClassC), this);
        eventContext.unbind((destroyClassD == null ? (destroyClassD = loadClass(strings[2])) : destroyClassD), this);
    }

    /**
     * Converts ClassNotFoundException into a NoClassDefFoundError that keeps the cause, so the
     * lazy lookups need no throws clause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            NoClassDefFoundError msg = new NoClassDefFoundError();
            msg.initCause(e);
            throw msg;
        }
    }

    /**
     * A one-character value gets an extra XOR with 48 before decode.
     */
    private static char[] prepare(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 48;
        return chars;
    }

    // XOR-decodes the given characters in place with a five-value key
    private static String decode(char[] value) {
        {
            char chars[] = value;
            int length = chars.length;
            int i = 0;
            do {
                if (i >= length) break;
                char c;
                c = chars[i];
                // The key depends on the position modulo 5: for example, index 6 gives 6 % 5 = 1
                // and is XORed with 71.
                switch (i % 5) {
                    case 0:
                        c ^= 63;
                        break;

                    case 1:
                        c ^= 71;
                        break;

                    case 2:
                        c ^= 68;
                        break;

                    case 3:
                        c ^= 111;
                        break;

                    default:
                        c ^= 48;
                        break;
                }
                chars[i] = c;
                i++;
            } while (true);
        }
        return (new String(value)).intern();
    }
}
