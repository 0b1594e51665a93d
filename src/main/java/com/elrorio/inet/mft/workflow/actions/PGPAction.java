/*
 * Holds the PGP key lookups shared by the workflow's encrypt and decrypt actions. Each find method
 * turns a blank alias into null, strips a public or secret prefix from the alias with stripAlias,
 * then dispatches a ResponseEvent for the action's domain and asks its response for the matching
 * key or key ring. Subclasses use the shared FACTORY and PASSWORD to build their encryptors and
 * decryptors. String constants are built once at class load by passing a literal through
 * toCharArray3 and then decode.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.CryptoFactory;
import com.elrorio.PgpFactory;
import com.elrorio.inet.mft.common.ResponseEvent;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.StringTools;

import java.util.Iterator;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public abstract class PGPAction extends AbstractAction {

    /**
     * stripAlias checks PUBLIC_KEY_PREFIX before SECRET_KEY_PREFIX.
     */
    public static final String PUBLIC_KEY_PREFIX = decode(toCharArray3(""));
    public static final String SECRET_KEY_PREFIX = decode(toCharArray3(""));


    protected static final CryptoFactory FACTORY = new PgpFactory();
    /**
     * One mutable array shared by every action, so any change to its contents affects all later
     * key extractions.
     */
    protected static final char[] PASSWORD = decode(toCharArray3("")).toCharArray();


    /**
     * Returns null for an alias that fails isValidString, and otherwise returns whatever the
     * response holds for the stripped alias.
     */
    protected PGPPublicKey findEncryptionKey(String keyAlias) {

        if (!StringTools.isValidString(keyAlias)) {
            return null;
        }

        String alias = stripAlias(keyAlias);
        return new ResponseEvent(domain).dispatch().getResponse().getPublicKey(alias);
    }

    protected PGPSecretKeyRing findDecryptionKeys(String keyAlias) throws Exception {
        if (!StringTools.isValidString(keyAlias)) {
            return null;
        }

        String alias = stripAlias(keyAlias);
        return new ResponseEvent(domain).dispatch().getResponse().getSecretKeyRing(alias);
    }

    /**
     * Returns the first key in the ring whose isSigningKey is true. Returns null when the alias is
     * blank, the ring is missing or no key qualifies.
     */
    protected PGPSecretKey findSigningKey(String keyAlias) throws Exception {
        int counter = AbstractRemoteAction.counter;

        if (!StringTools.isValidString(keyAlias)) {
            return null;
        }

        String alias = stripAlias(keyAlias);
        PGPSecretKeyRing keyRing = new ResponseEvent(domain).
                dispatch().getResponse().getSecretKeyRing(alias);

        if (keyRing == null) {
            return null;
        }

        // The iterator is raw, so each element is cast to PGPSecretKey below.
        Iterator iterator = keyRing.getSecretKeys();

        while (iterator.hasNext()) {
            PGPSecretKey key = (PGPSecretKey) iterator.next();

            if (key.isSigningKey()) {
                return key;
            }

            // When AbstractRemoteAction.counter is nonzero, the loop stops after the first key, so
            // only that key is tested.
            if (counter != 0) {
                break;
            }
        }

        return null;
    }

    protected PGPPublicKeyRing findVerificationKeys(String keyAlias) {
        if (!StringTools.isValidString(keyAlias)) {
            return null;
        }

        String alias = stripAlias(keyAlias);
        return new ResponseEvent(domain).dispatch().getResponse().getPublicKeyRing(alias);


    }

    /**
     * Removes only one prefix, and the public one wins if both match; for example
     * PUBLIC_KEY_PREFIX + "abc" becomes "abc". Callers check isValidString first, because a null
     * alias would throw here.
     */
    protected String stripAlias(String keyAlias) {
        if (keyAlias.startsWith(PUBLIC_KEY_PREFIX)) {
            return keyAlias.substring(PUBLIC_KEY_PREFIX.length());
        } else if (keyAlias.startsWith(SECRET_KEY_PREFIX)) {
            return keyAlias.substring(SECRET_KEY_PREFIX.length());
        } else {
            return keyAlias;
        }

    }

    protected String getUserId(PGPPublicKey key) {
        Iterator iterator = key.getUserIDs();

        // Takes only the first user ID and yields "" when the key has none.
        return iterator.hasNext() ? (String) iterator.next() : "";
    }

    /**
     * Only a one-character input is changed, by XOR with 0x2b. Empty or longer inputs pass through
     * unchanged.
     */
    private static char[] toCharArray3(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2b;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles over five values by position; for example index 7 gives 7 % 5 = 2, so
            // the key is 19.
            switch (i % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 43;
                    break;
            }
            // XOR is its own inverse, so applying the same cycle twice restores the input.
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal constants share one String instance.
        return new String(chars).intern();
    }
}
