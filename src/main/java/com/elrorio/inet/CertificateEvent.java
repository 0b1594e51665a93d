/*
 * An event that gathers key material for named entries: dispatch runs its handlers, and setMaps
 * stores a certificate map and a public key map and marks the event handled. The lookup methods
 * then check the certificate map first and fall back to the public key map, returning null when
 * neither has the name. Both maps start null, and every accessor handles that unset state.
 */
package com.elrorio.inet;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.CertificateRecord;
import com.elrorio.util.keystore.PublicKeyMap;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.security.PublicKey;
import java.security.cert.Certificate;

public class CertificateEvent extends Event {

    private CertificateMap certificateMap;
    private PublicKeyMap publicKeyMap;

    public CertificateEvent(EventContext context) {
        super(context);
    }

    public CertificateMap getCertificateMap() {
        return certificateMap;
    }

    public PublicKeyMap getPublicKeyMap() {
        return publicKeyMap;
    }

    /**
     * Returns an empty array when no certificate map was set. Otherwise it returns one certificate
     * per alias, in the order getAliases gives them.
     */
    public Certificate[] getCertificates() {
        if (certificateMap == null) {
            return new Certificate[0];
        }

        String[] aliases = certificateMap.getAliases();
        Certificate[] ret = new Certificate[aliases.length];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = certificateMap.get(aliases[i]).getCertificate();
        }
        return ret;
    }

    /**
     * A certificate entry wins over a bare key, so a name present in both maps yields the
     * certificate's public key. The result is null when the name is in neither map or both maps
     * are unset.
     */
    public PublicKey getPublicKey2(String name) {
        if (certificateMap != null && certificateMap.contains(name)) {
            return certificateMap.get(name).getPublicKey();
        }
        if (publicKeyMap != null && publicKeyMap.contains(name)) {
            return publicKeyMap.get(name).getKey();
        }
        return null;
    }

    /**
     * Uses the same precedence as getPublicKey2. A certificate hit is wrapped in a new record
     * built from the certificate's key and creation date, while a key-map hit returns the stored
     * record itself.
     */
    public PublicKeyRecord getPublicKeyRecord(String name) {
        if (certificateMap != null && certificateMap.contains(name)) {
            CertificateRecord record = certificateMap.get(name);
            return new PublicKeyRecord(record.getPublicKey(), record.getCreationDate());
        }
        if (publicKeyMap != null && publicKeyMap.contains(name)) {
            return publicKeyMap.get(name);
        }
        return null;
    }

    /**
     * Either map may be null, since each lookup skips a null map.
     */
    public void setMaps(CertificateMap certs, PublicKeyMap keys) {
        this.certificateMap = certs;
        this.publicKeyMap = keys;
        setHandled();
    }

    /**
     * Returns this event so its results can be read in the same expression that runs the handlers.
     */
    public CertificateEvent dispatch() {
        iterateHandlers();
        return this;
    }

    /**
     * Every handler passed here must implement CertificateEventHandler, or the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((CertificateEventHandler) handler).handleCertificateEvent(this);
    }

}
