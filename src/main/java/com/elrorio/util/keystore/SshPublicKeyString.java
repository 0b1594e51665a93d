package com.elrorio.util.keystore;

import com.elrorio.util.Assert;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

/**
 * Represents a public key given as text in the format of {@link SshPublicKeyFile}.
 */
public class SshPublicKeyString implements PublicKeyImporter {

    private final String text;

    public SshPublicKeyString(String text) {
        Assert.notNull(text);
        this.text = text;
    }

    public PublicKeyRecord getPublicKey() throws IOException {
        // Same rules as a file: the first non-blank line not starting with #; the record is dated
        // now.
        return new PublicKeyRecord(SshPublicKeyFile.decodeKey(
                SshPublicKeyFile.readOpenSshData(new BufferedReader(new StringReader(text)))));
    }

}
