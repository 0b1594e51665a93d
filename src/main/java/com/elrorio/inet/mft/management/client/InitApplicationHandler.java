/*
 * Starts the manager client when the application's init request is handled. The static block fills
 * the config-file constants and the MESSAGES table. The constructor gets a logger and binds the
 * handler to the event context for the request class named in MESSAGES[3]. handle passes a File
 * built from CONFIG_FILE_PATH to createServiceFromFile, which reads the configuration and builds a
 * ManagerClient; any exception there is logged, not propagated. The other factory, createService,
 * builds a client from a configuration already in memory.
 */
package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfigurationFile;
import com.elrorio.util.Assert;
import com.elrorio.util.application.InitApplicationRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFile;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InitApplicationHandler implements com.elrorio.util.application.InitApplicationRequest.Handler {

    private static final String CONFIG_FILE_PATH;
    private static final String CONFIG_FILE_NAME;
    private static final String CONFIG_FILE_INFO;

    // [0] exception logging, [1] toString text, [2] logger name, [3] request class name
    private static final String[] MESSAGES;

    static Class requestClass;

    static {
        // Filled in the order of the index note on MESSAGES and assigned to the field only once
        // complete.
        String[] strings = new String[4];
        CONFIG_FILE_NAME = decode(prepare(""));
        CONFIG_FILE_PATH = decode(prepare(""));
        CONFIG_FILE_INFO = decode(prepare(""));
        strings[0] = decode(prepare(""));
        strings[1] = decode(prepare(""));
        strings[2] = decode(prepare(""));
        strings[3] = decode(prepare(""));
        MESSAGES = strings;
    }


    /**
     * The client gets no DataFile here, so later configuration updates are not written to disk,
     * because ManagerClient.saveConfiguration returns early when dataFile is null.
     */
    public static ManagerClient createService(EventContext eventContext, ManagerConfiguration initConfiguration) throws Exception {
        return new ManagerClient(eventContext, CONFIG_FILE_NAME, CONFIG_FILE_INFO, initConfiguration);
    }

    public static ManagerClient createServiceFromFile(EventContext eventContext, File configFile) throws Exception {
        // The name given to ManagerClient is CONFIG_FILE_NAME in the config file's directory. A
        // File without a parent has getParent() null, and then File(null, name) resolves name
        // against the working directory.
        String path = new File(configFile.getParent(), CONFIG_FILE_NAME).getAbsolutePath();
        // Reads from the config file's absolute path; the same DataFile is handed to the client,
        // so saved updates go back through it.
        DataFile file = new ManagerConfigurationFile(configFile.getAbsolutePath(), null);
        // The cast assumes the file holds a ManagerConfiguration, and a read failure propagates to
        // the caller.
        ManagerConfiguration config = (ManagerConfiguration) file.read();
        return new ManagerClient(eventContext, path, CONFIG_FILE_INFO, config, file);
    }


    private final EventContext eventContext;
    private final Logger logger;

    public InitApplicationHandler(EventContext ctx) {
        Assert.notNull(ctx);
        eventContext = ctx;
        logger = Logger.getLogger(MESSAGES[2]);
        // Resolves and caches the request class on first construction, then registers this
        // instance as its handler.
        eventContext.bind(requestClass == null ? (requestClass = classForName(MESSAGES[3])) : requestClass, this);
    }

    public void handle(InitApplicationRequest request) {
        try {
            File configFile = new File(CONFIG_FILE_PATH);
            // The returned client is not kept here; it is reachable only through the event-context
            // bindings its constructor makes.
            createServiceFromFile(eventContext, configFile);
        }
        catch (Exception e) {
            // A missing or unreadable config file is logged at WARNING and the application
            // continues without a client.
            logger.log(Level.WARNING, MESSAGES[0], e);
        }
    }


    public String toString() {
        return MESSAGES[1];
    }

    /**
     * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError with the original as
     * cause, so the lazy lookups need no throws clause.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] prepare(String s) {
        // Only a one-character input has its char XORed with 4 before decode; other lengths are
        // returned unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 4;
        }
        return chars;
    }

    // Restores an obfuscated string constant with a repeating five-value key.
    private static String decode(char[] chars) {
        // Each char is XORed with the key chosen by its index modulo 5, for example index 6 uses
        // case 1 and key 11; the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 4;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
