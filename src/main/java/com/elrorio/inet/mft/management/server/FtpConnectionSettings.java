/*
 * Serves SslConfig values straight from an FtpConfiguration, together with key material from a
 * Domain key store under one alias. Every getter reads the configuration at call time, so later
 * changes to that object show up directly.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.session.SslConfig;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.KeyEntryBuilder;
import com.elrorio.inet.mft.management.descriptors.FtpConfiguration;
import com.elrorio.util.Assert;

import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Locale;

final class FtpConnectionSettings implements SslConfig {

    private final Domain keyStoreSource;
    private final FtpConfiguration ftpConfiguration;
    private final Locale[] supportedLocales;
    /**
     * Not null-checked, unlike the other fields; it is passed to KeyEntryBuilder as it is.
     */
    private final String keyAlias;


    public FtpConnectionSettings(Domain keyStoreSource, Locale[] supportedLocales, FtpConfiguration ftpConfiguration,
                                 String keyAlias) {
        Assert.notNull(keyStoreSource);
        this.keyStoreSource = keyStoreSource;
        Assert.notNull(supportedLocales);
        this.supportedLocales = supportedLocales;
        Assert.notNull(ftpConfiguration);
        this.ftpConfiguration = ftpConfiguration;
        this.keyAlias = keyAlias;
    }

    public String getName() {
        // The welcome message doubles as the name.
        return ftpConfiguration.getWelcomeMessage();
    }

    public Locale[] getLocales() {
        return supportedLocales;
    }

    public long getTimeout() {
        return ftpConfiguration.getCommandConnectionTimeout();
    }

    /**
     * The active flag comes from the PASV-attack blocking setting.
     */
    public boolean isActive() {
        return ftpConfiguration.getBlockPasvAttack();
    }

    /**
     * The verbose flag comes from the bounce-attack blocking setting.
     */
    public boolean isVerbose() {
        return ftpConfiguration.getBlockBounceAttack();
    }

    public PrivateKey getPrivateKey() {
        // A new KeyEntryBuilder loads the entry on every call; nothing is cached between this call
        // and getCertificateChain.
        return new KeyEntryBuilder(keyStoreSource, keyAlias).load().getPrivateKey();
    }

    public Certificate[] getCertificateChain() {
        return new KeyEntryBuilder(keyStoreSource, keyAlias).load().getCertificateChain();
    }

    public boolean isShutdownSslOnClose() {
        return ftpConfiguration.getShutdownSsl();
    }

    /**
     * Maps to the data-channel SSL shutdown setting, while isShutdownSslOnClose uses the general
     * one.
     */
    public boolean isShutdownSsl() {
        return ftpConfiguration.getShutdownDataSsl();
    }

    /**
     * Wanted client auth reads the command-channel need flag, and needed client auth reads the
     * data-channel one.
     */
    public boolean isClientAuthWanted() {
        return ftpConfiguration.getCommandNeedClientAuth();
    }

    public boolean isNeedClientAuth() {
        return ftpConfiguration.getDataNeedClientAuth();
    }

    public String[] getCipherSuites() {
        return ftpConfiguration.getCipherSuites();
    }
}
