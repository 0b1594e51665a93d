/*
 * Authenticates public keys at the transport level and passes session-error and certificate
 * requests on to a Domain. When handle receives a SourceEvent, it binds this instance on the
 * event's Session for four handler types, and the Session then calls onSessionError, handleNotice
 * and handleCertificateEvent. Each of these callbacks builds a fresh event against the stored
 * Domain and copies the outcome back onto the incoming event. The class names used for binding are
 * decoded once, during class initialization, and the loaded classes are cached in static fields
 * that all instances share.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.CertificateEvent;
import com.elrorio.inet.CertificateEventHandler;
import com.elrorio.inet.CommandEventHandler2;
import com.elrorio.inet.Connection2;
import com.elrorio.inet.ContextRequestListener;
import com.elrorio.inet.NoticeHandler;
import com.elrorio.inet.ProtocolException2;
import com.elrorio.inet.PublicKeyEvent;
import com.elrorio.inet.SessionErrorEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.datastore.AccountLookupEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;

import java.security.PublicKey;

/**
 * Transport level key auth handler
 */
public class KeyAuthHandler implements CommandEventHandler2, ContextRequestListener, NoticeHandler, CertificateEventHandler {
    /**
     * Domain that every forwarded event is built against; it is never null after construction
     * because the constructor asserts it.
     */
    private final Domain session;

    public KeyAuthHandler(Domain session) {
        Assert.notNull(session);
        this.session = session;
    }

    public void handle(SourceEvent event) {
        Session connection = event.getSource();
        // Each binding loads its class on first use and stores it in a static cache field, so
        // later calls reuse it; a class that cannot be found surfaces as NoClassDefFoundError from
        // loadClass.
        connection.bind(cachedClassB == null ? (cachedClassB = loadClass(encodedNames[3])) : cachedClassB, this);
        connection.bind(cachedClassC == null ? (cachedClassC = loadClass(encodedNames[0])) : cachedClassC, this);
        connection.bind(cachedClassD == null ? (cachedClassD = loadClass(encodedNames[2])) : cachedClassD, this);
        connection.bind(cachedClassE == null ? (cachedClassE = loadClass(encodedNames[1])) : cachedClassE, this);
    }

    public void onSessionError(SessionErrorEvent event) {
        try {
            // Dispatches the error again on the Domain with the same name and value. setHandled is
            // reached only if dispatch returns without a ProtocolException2; otherwise the
            // exception is stored on the original event instead.
            new SessionErrorEvent(session, event.getName(), event.getValue(), true).dispatch();
            event.setHandled();
        } catch (ProtocolException2 e) {
            event.setError(e);
        }
    }

    public void handleNotice(PublicKeyEvent event) {
        String username = event.getName();
        // An unknown user leaves the event unhandled, so key authentication fails by default
        // rather than by throwing.
        Account account = new AccountLookupEvent(session, username).execute().getAccount();
        if (account == null) {
            return;
        }

        // The certificate lookup is dispatched before the bound-key check, so it runs even for
        // accounts that have no bound keys.
        CertificateEvent certificateEvent = new CertificateEvent(session).dispatch();
        PublicKey publicKey = event.getPublicKey();
        String[] bindedKeys = account.getBindedKeys();
        if (bindedKeys == null) {
            return;
        }
        // Each bound key id is resolved to a public key through the dispatched event and compared
        // with the offered key. Any match marks the event handled, and the loop keeps scanning
        // after a match.
        for (String keyId : bindedKeys) {
            if (publicKey.equals(certificateEvent.getPublicKey2(keyId))) {
                event.setHandled();
            }
        }
    }

    public void handleCertificateEvent(CertificateEvent event) {
        // Fills the incoming event's certificate map and public key map from a fresh dispatch on
        // the Domain.
        CertificateEvent certificateEvent = new CertificateEvent(session).dispatch();
        event.setMaps(certificateEvent.getCertificateMap(), certificateEvent.getPublicKeyMap());
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // initCause returns the same error object, so the cast holds and the
            // ClassNotFoundException stays attached as the cause.
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
        }
    }

    private static String decodeString(char[] chars) {
        int length = chars.length;
        char[] buffer = chars;

        for(int index = 0; (length = length) > index; ++index) {
            char[] target = buffer;
            int position = index;
            char current = buffer[index];
            int key;
            // Rewrites the array in place by XORing each char with one of five keys chosen by
            // index mod 5, then interns the result; for example, index 6 gives 6 % 5 = 1 and key
            // 42.
            switch(index % 5) {
            case 0:
                key = 71;
                break;
            case 1:
                key = 42;
                break;
            case 2:
                key = 41;
                break;
            case 3:
                key = 35;
                break;
            default:
                key = 115;
            }

            target[position] = (char)(current ^ key);
        }

        return (new String(buffer)).intern();
    }

    private static char[] decodeChars(String text) {
        char[] chars = text.toCharArray();
        // Only a one-char input is XORed with 115 here; decodeString then applies key 71 at index
        // 0, so that char ends up XORed with both.
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 115);
        }

        return chars;
    }

    // Fields
    private static final String[] encodedNames = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};
    /**
     * These stay null until handle first needs the class, then hold the loaded Class for every
     * instance; handle fills them from encodedNames entries 3, 0, 2 and 1, in that order.
     */
    static Class cachedClassB;
    static Class cachedClassC;
    static Class cachedClassD;
    static Class cachedClassE;
}
