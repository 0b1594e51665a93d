package com.elrorio;

/**
 * This class groups together a public and private key into a key pair.
 */
public class RsaKeyPair
{
    private RsaPublicKey publicKey;

    private RsaPrivateKey privateKey;

    public RsaKeyPair(RsaPublicKey publicKey, RsaPrivateKey privateKey)
    {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public RsaPublicKey getPublicKey()
    {
        return publicKey;
    }

    public RsaPrivateKey getPrivateKey()
    {
        return privateKey;
    }

    
}
