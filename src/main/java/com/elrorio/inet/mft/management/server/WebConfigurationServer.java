/*
 * Runs the embedded Jetty server for the web application and lets management sessions read and
 * replace its configuration. The constructor reads the stored WebConfiguration and builds a server
 * with one web-app context. It adds an HTTP and an HTTPS connector as the configuration enables
 * them, then binds itself on the event context, where the start and dispose handlers start and
 * stop Jetty. For each SourceEvent, the source session gets the get and set configuration handlers
 * plus three message assemblers. A set request stops Jetty, rebuilds connectors if the
 * configuration changed, persists it, updates resources and logo, restarts Jetty and fires a
 * WebConfigurationEvent.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.CommandEventHandler2;
import com.elrorio.inet.mft.common.KeyEntryBuilder;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.messages.GetWebConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetWebConfigurationMsg;
import com.elrorio.inet.mft.management.messages.WebConfigurationMsg;
import com.elrorio.inet.mft.transport.web.context.WebApplicationContext;
import com.elrorio.inet.mft.transport.web.context.WebApplicationContextImpl;
import com.elrorio.util.Assert;
import com.elrorio.util.KeyStoreTools;
import com.elrorio.util.application.ApplicationDisposedEvent;
import com.elrorio.util.application.StartApplicationRequest;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFile;

import java.io.File;
import java.security.KeyStore;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLSocketFactory;

import org.mortbay.jetty.Connector;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.bio.SocketConnector;
import org.mortbay.jetty.security.SslSocketConnector;
import org.mortbay.jetty.webapp.WebAppContext;

public final class WebConfigurationServer extends AbstractManagerHandler implements com.elrorio.util.application.StartApplicationRequest.Handler, com.elrorio.util.application.ApplicationDisposedEvent.Handler, CommandEventHandler2, ManagedComponent, GetWebConfigurationMsg.Handler, SetWebConfigurationMsg.Handler {

    /**
     * Entry 0 is the toString text and entry 8 the logger name. Entries 3 to 7 and 9 are class
     * names resolved for binding, entry 10 the error text sent to sessions, and the rest log
     * messages.
     */
    private static final String[] strings;
    private static final String keyStorePassword;
    /**
     * The cipher suites supported by the JVM default SSL socket factory. They are captured once at
     * class load and sent in every configuration reply.
     */
    private static final String[] supportedCiphers;
    private static final ManagerMsgAssembler[] assemblers;
    private final PropertiesRepository environment;
    private final String keyStorePath;
    private final DataFile configFile;
    private final Logger logger3;
    /**
     * Replaced by a set request only after the new configuration has been written to configFile.
     */
    private WebConfiguration configuration;
    private Server jettyServer;
    /**
     * Each connector field is null while its protocol is disabled. replaceConnector keeps these
     * fields in step with what is attached to Jetty.
     */
    private Connector httpConnector;
    private Connector httpsConnector;
    /**
     * Bound classes are resolved by name on first use and cached for later binds.
     */
    static Class startRequestType;
    static Class disposedEventType;
    static Class contextType;
    static Class settingsType;
    static Class getConfigMsgType;
    static Class setConfigMsgType;

    public WebConfigurationServer(EventContext eventContext, PropertiesRepository environment, String keyStorePath, DataFile configFile) throws Exception {
        super(eventContext);
        boolean stopFlag = TaggedPropertiesStore.stopFlag;
        Assert.notNull(environment);
        this.environment = environment;
        Assert.isValidString(keyStorePath);
        // Resolved to an absolute path once. storeKeyEntry writes that same path, and the HTTPS
        // connector uses it as both key store and trust store.
        this.keyStorePath = new File(keyStorePath).getAbsolutePath();
        Assert.notNull(configFile);
        this.configFile = configFile;
        // A read failure propagates out of the constructor, so no server is built.
        configuration = (WebConfiguration) this.configFile.read();
        logger3 = Logger.getLogger(strings[8]);
        jettyServer = new Server();
        final WebAppContext context = new WebAppContext(this.environment.getWebAppPath(), this.environment.getContextPath());
        context.setTempDirectory(new File(this.environment.getTempDirectory()));
        // The web application reaches the event context through this attribute.
        context.setAttribute(WebApplicationContext.APPLICATION_CONTEXT_KEY, new WebApplicationContextImpl(this.eventContext));
        jettyServer.setHandler(context);
        jettyServer.setStopAtShutdown(true);
        jettyServer.setSendServerVersion(false);
        // Both fields start null, so these calls only add connectors. Creating the HTTPS connector
        // also writes the key store file.
        httpConnector = replaceConnector(httpConnector, createHttpConnector(configuration));
        httpsConnector = replaceConnector(httpsConnector, createHttpsConnector(configuration));
        this.eventContext.bind(
                startRequestType == null ? (startRequestType = truncateMessage(strings[7])) : startRequestType,
                this);
        this.eventContext.bind(
                disposedEventType == null ? (disposedEventType = truncateMessage(strings[6])) : disposedEventType,
                this);
        this.eventContext.bind(contextType == null ? (contextType = truncateMessage(strings[5])) : contextType, this);
        this.eventContext.bind(
                settingsType == null ? (settingsType = truncateMessage(strings[9])) : settingsType,
                this);
        if (stopFlag) {
            Event.eventToggle = !Event.eventToggle;
        }
    }

    @Override
    public void handle(StartApplicationRequest startApplicationRequest) {
        try {
            // A start failure is logged and not rethrown.
            jettyServer.start();
        } catch (Exception ex) {
            logger3.log(Level.WARNING, strings[1], ex);
        }
    }

    @Override
    public synchronized void handle(ApplicationDisposedEvent applicationDisposedEvent) {
        try {
            jettyServer.stop();
        } catch (Exception ex) {
            logger3.log(Level.WARNING, strings[12], ex);
        }
    }

    @Override
    public void handle(SourceEvent sourceEvent) {
        Session session = sourceEvent.getSource();
        // Each announced session gets both message handlers and the three assemblers listed in the
        // static block.
        session.bind(getConfigMsgType == null ? (getConfigMsgType = truncateMessage(strings[3])) : getConfigMsgType, this);
        session.bind(setConfigMsgType == null ? (setConfigMsgType = truncateMessage(strings[4])) : setConfigMsgType, this);
        registerAssemblers(session, assemblers);
    }

    @Override
    public synchronized void applyTo(ConfigurationLoader configurationLoader) {
        try {
            // Passes the current configuration, resources and logo to the loader. Failures are
            // logged, not rethrown.
            configurationLoader.load(configuration, environment.getResources(), environment.getLogoData());
        } catch (Exception ex) {
            logger3.log(Level.WARNING, strings[2], ex);
        }
    }

    public synchronized void handle(GetWebConfigurationMsg msg) {
        try {
            WebConfigurationMsg reply = new WebConfigurationMsg(msg.getSession(), msg.getId(),
                    configuration, supportedCiphers, environment.getResources(), environment.getLogoData());
            reply.send();
        } catch (Throwable t) {
            logger3.log(Level.WARNING, strings[2], t);
        } finally {
            // Marking the message handled in finally means it counts as handled even when building
            // or sending the reply fails.
            msg.setHandled();
        }
    }

    public synchronized void handle(SetWebConfigurationMsg msg) {
        WebConfiguration newConfiguration = msg.getConfiguration();
        try {
            // Jetty stays stopped while connectors are swapped and restarts at the end. An equal
            // configuration keeps the existing connectors and key store file.
            jettyServer.stop();
            if (!configuration.equals(newConfiguration)) {
                httpConnector = replaceConnector(httpConnector, createHttpConnector(newConfiguration));
                httpsConnector = replaceConnector(httpsConnector, createHttpsConnector(newConfiguration));
            }
            configFile.write(newConfiguration);
            environment.setResources(msg.getResources());
            // An empty logo array keeps the current logo, while resources are always replaced.
            if (msg.getLogoData().length > 0) {
                environment.setLogoData(msg.getLogoData());
            }
            // The field changes only after the write succeeded.
            configuration = newConfiguration;
            jettyServer.start();
            new WebConfigurationEvent(eventContext, configuration, msg.getResources(), msg.getLogoData()).fire();
            sendOk(msg.getSession(), msg.getId());
        } catch (Throwable th) {
            logger3.log(Level.WARNING, strings[11], th);
            sendError(msg.getSession(), msg.getId(), strings[10], th);
        } finally {
            msg.setHandled();
        }
    }

    public String toString() {
        return strings[0];
    }

    private Connector createHttpConnector(WebConfiguration configuration) throws Exception {
        // Returning null makes replaceConnector drop the old HTTP connector without adding a new
        // one.
        if (!configuration.getHttpEnabled()) {
            return null;
        } else {
            Connector httpConnector = new SocketConnector();
            httpConnector.setHost(configuration.getHttpAddress());
            httpConnector.setPort(configuration.getHttpPort());
            return httpConnector;
        }
    }

    private Connector createHttpsConnector(WebConfiguration configuration) throws Exception {
        if (!configuration.getHttpsEnabled()) {
            return null;
        } else {
            SslSocketConnector httpsConnector = new SslSocketConnector();
            httpsConnector.setHost(configuration.getHttpsAddress());
            httpsConnector.setPort(configuration.getHttpsPort());
            // Each HTTPS connector creation rewrites the key store file with the entry for the
            // configured alias.
            storeKeyEntry(configuration.getKeyAlias());
            httpsConnector.setKeystore(keyStorePath);
            httpsConnector.setPassword(keyStorePassword);
            httpsConnector.setKeyPassword(keyStorePassword);
            httpsConnector.setTruststore(keyStorePath);
            httpsConnector.setTrustPassword(keyStorePassword);
            // With a null list, no exclusion is set on the connector.
            if (configuration.getExcludedCiphers() != null) {
                httpsConnector.setExcludeCipherSuites(configuration.getExcludedCiphers());
            }
            return httpsConnector;
        }
    }

    /**
     * Detaches the old connector and attaches the new one, each only when non-null. The caller
     * stores the return value, so a disabled protocol leaves its field null.
     */
    private Connector replaceConnector(Connector oldConnector, Connector newConnector) {
        if (oldConnector != null) {
            jettyServer.removeConnector(oldConnector);
        }
        if (newConnector != null) {
            jettyServer.addConnector(newConnector);
        }
        return newConnector;
    }

    private void storeKeyEntry(String alias) throws Exception {
        char[] password = keyStorePassword.toCharArray();
        // The store from KeyStoreTools.createNew gets this alias' private key and certificate
        // chain under the shared password. It is then written to keyStorePath.
        KeyStore keyStore = KeyStoreTools.createNew();
        KeyEntryBuilder keyEntryBuilder = new KeyEntryBuilder(eventContext, alias);
        keyEntryBuilder = keyEntryBuilder.load();
        keyStore.setKeyEntry(alias, keyEntryBuilder.getPrivateKey(), password, keyEntryBuilder.getCertificateChain());
        KeyStoreTools.store(keyStore, keyStorePath, password);
    }

    static {
        String[] data = new String[13];
        data[0] = xorDecode(toXorChars(""));
        data[1] = xorDecode(toXorChars(""));
        data[2] = xorDecode(toXorChars(""));
        data[3] = xorDecode(toXorChars(""));
        data[4] = xorDecode(toXorChars(""));
        data[5] = xorDecode(toXorChars(""));
        data[6] = xorDecode(toXorChars(""));
        data[7] = xorDecode(toXorChars(""));
        data[8] = xorDecode(toXorChars(""));
        data[9] = xorDecode(toXorChars(""));
        data[10] = xorDecode(toXorChars(""));
        data[11] = xorDecode(toXorChars(""));
        data[12] = xorDecode(toXorChars(""));
        strings = data;
        // One password guards the key store file, the key entry and the trust store.
        keyStorePassword = xorDecode(toXorChars(""));
        supportedCiphers = ((SSLSocketFactory) SSLSocketFactory.getDefault()).getSupportedCipherSuites();
        assemblers = new ManagerMsgAssembler[]{
                new GetWebConfigurationMsg.Assembler(),
                new WebConfigurationMsg.Assembler(),
                new SetWebConfigurationMsg.Assembler()
        };
    }

    /**
     * Loads a class by name. A missing class is thrown as NoClassDefFoundError with the lookup
     * exception as its cause, so callers need no checked handling.
     */
    static Class truncateMessage(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            NoClassDefFoundError ncdfe = new NoClassDefFoundError();
            ncdfe.initCause(e);
            throw ncdfe;
        }
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();

        if (chars.length == 1) {
            // Only one-character inputs change here. With xorDecode's first key, such a character
            // is XORed with 30 and then 61, a net XOR of 35.
            chars[0] = (char) (chars[0] ^ 30);
        }

        return chars;
    }

    // Decodes the string constants with a repeating five-value XOR key.
    private static String xorDecode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            int key;
            // The key follows the index: index 7 gives 7 % 5 = 2, so key 45.
            switch (i % 5) {
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 105;
                    break;
                default:
                    key = 30;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        // Interning returns the pooled instance, so equal decoded constants share one String.
        return new String(chars).intern();
    }
}
