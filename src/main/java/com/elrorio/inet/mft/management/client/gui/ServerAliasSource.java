/*
 * Holds the server's key pairs, certificates, public keys and PGP key source for the management
 * client, cached in the session as an option. load first tries the session and, on any exception,
 * including a missing cached value, runs a GetKeystoreTask, fills a new instance from its results
 * and stores that instance in the session. save sends all four collections back through a
 * SetKeystoreTask and then stores this instance in the session again. Each setter rejects null, so
 * an instance built by createFromTasks has all four fields set.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.GetKeystoreTask;
import com.elrorio.inet.mft.management.SetKeystoreTask;
import com.elrorio.inet.mft.management.client.SessionEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;
import com.elrorio.util.task.AbstractTask;

public class ServerAliasSource {

    private static final String sessionOptionKey = xorToString(xorChars(""));
    private static final String loadTitleKey = xorToString(xorChars(""));
    private static final String saveTitleKey = xorToString(xorChars(""));

    private final EventContext context;
    private KeyPairMap keyPairMap;
    private CertificateMap certificateMap;
    private PublicKeyMap publicKeyMap;
    private com.elrorio.AlgorithmsSource keyStore;

    /**
     * Any exception from the session lookup is swallowed and leads to the task path, whose
     * failures propagate to the caller.
     */
    public static ServerAliasSource load(EventContext context) throws Throwable {
        try {
            return loadFromSession(context);
        } catch (Exception ignore) {
            return createFromTasks(context);
        }
    }

    private static ServerAliasSource loadFromSession(EventContext context) throws Exception {
        // A cached value that is not a ServerAliasSource throws ClassCastException, which load
        // also treats as a miss.
        ServerAliasSource source = (ServerAliasSource) new SessionEvent(
                context).dispatch().getSession().getOption(sessionOptionKey);
        if (source == null) {
            // A missing option becomes an exception, so that load falls through to the task path.
            throw new Exception();
        }

        return source;
    }

    private static ServerAliasSource createFromTasks(EventContext context) throws Throwable {
        GetKeystoreTask task = new GetKeystoreTask(context);
        new TaskPerformer(new StringResource(context, loadTitleKey).toString(), true,
                new AbstractTask[] { task }).start();

        ServerAliasSource source = new ServerAliasSource(context);
        // The task's results are read after start returns, and each setter rejects a null result.
        source.setKeyPairMap(task.getKeyPairs());
        source.setCertificateMap(task.getCertificates());
        source.setPublicKeyMap(task.getPublicKeys());
        source.setKeyStore(task.getPgpKeys());
        // Caching the new instance here lets the next load skip the task.
        source.saveToSession();

        return source;
    }

    /**
     * The constructor is private, so instances come only from createFromTasks.
     */
    private ServerAliasSource(EventContext context) {
        Assert.notNull(context);
        this.context = context;
    }

    public KeyPairMap getKeyPairMap() {
        return keyPairMap;
    }

    public void setKeyPairMap(KeyPairMap keyPairMap) {
        Assert.notNull(keyPairMap);
        this.keyPairMap = keyPairMap;
    }

    public CertificateMap getCertificateMap() {
        return certificateMap;
    }

    public void setCertificateMap(CertificateMap certificateMap) {
        Assert.notNull(certificateMap);
        this.certificateMap = certificateMap;
    }

    public PublicKeyMap getPublicKeyMap() {
        return publicKeyMap;
    }

    public void setPublicKeyMap(PublicKeyMap publicKeyMap) {
        Assert.notNull(publicKeyMap);
        this.publicKeyMap = publicKeyMap;
    }

    public com.elrorio.AlgorithmsSource getKeyStore() {
        return keyStore;
    }

    public void setKeyStore(com.elrorio.AlgorithmsSource keyStore) {
        Assert.notNull(keyStore);
        this.keyStore = keyStore;
    }

    public void save() throws Throwable {
        new TaskPerformer(new StringResource(context, saveTitleKey).toString(), true,
                new AbstractTask[] { new SetKeystoreTask(
                        context, certificateMap, publicKeyMap, keyPairMap, keyStore) }).start();
        // The session is updated only when the task performer returns without throwing.
        saveToSession();
    }

    private void saveToSession() throws HandleException {
        new SessionEvent(context).dispatch().getSession().setOption(sessionOptionKey, this);
    }
    private static char[] xorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            // A one-character input gets an extra XOR before the index-based pass.
            cs[0] ^= 116;
        }
        return cs;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String xorToString(char[] cs) {
        // Each character is XORed with the value for its index modulo 5.
        for (int i = 0, len = cs.length; i < len; i++) {
            cs[i] = (char) (cs[i] ^ switch (i % 5) {
            case 0 -> 88;
            case 1 -> 62;
            case 2 -> '~';
            case 3 -> 'G';
            default -> 't';
            });
        }
        return new String(cs).intern();
    }

}
