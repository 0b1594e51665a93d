package com.elrorio;

import com.elrorio.util.keystore.KeyPairRecord;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.security.PrivateKey;
import java.security.PublicKey;

import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

/**
 * Crypto components factory abstraction
 */
public interface CryptoFactory {

    /**
     * Create encryptor
     *
     * @param publicKeyRecord public key
     * @param privateKeyRecord local private key
     * @param passphrase local private key passphrase
     * @return encryptor instance
     */
    Encryptor createEncryptor(PublicKeyRecord publicKeyRecord, KeyPairRecord privateKeyRecord, String passphrase);

    /**
     * Create encryptor
     *
     * @param publicKey public key instance
     * @param privateKey form of the local private key
     * @param passphrase local private key passphrase
     * @return encryptor instance
     */
    Encryptor createEncryptorFromKeys(PGPPublicKey publicKey, PGPPrivateKey privateKey, String passphrase);

    /**
     * Create a file codec
     *
     * @param decryptionKey key to decrypt
     * @param encryptionKey key to encrypt
     * @return codec instance
     */
    FileCodec createKeyHolderFromJdkKeys(PrivateKey decryptionKey, PublicKey encryptionKey);

    /**
     * Create a file codec
     *
     * @param secretKeys secret key
     * @param passphrase secret key passphrase
     * @param publicKeys public keyring
     * @return codec instance
     */
    FileCodec createKeyHolder(PGPSecretKeyRing secretKeys, char[] passphrase, PGPPublicKeyRing publicKeys);

    /**
     * Create a stream codec
     * @param keyPairRecord local key
     * @return stream codec
     */
    StreamCodec createSigner(KeyPairRecord keyPairRecord);

    /**
     * Create an open pgp stream codec
     * @param decryptionKey decryption key
     * @param passphrase key passphrase
     * @return stream codec
     */
    StreamCodec createSignerFromKey(PGPPrivateKey decryptionKey, String passphrase);

    /**
     * Create a buffer filler
     * @param publicKey public key
     * @return buffer filler
     */
    BufferFiller createVerifier(PublicKey publicKey);

    /**
     * Create a buffer filler
     * @param keys public keyring
     * @return buffer filler
     */
    BufferFiller createVerifierFromRing(PGPPublicKeyRing keys);

}
