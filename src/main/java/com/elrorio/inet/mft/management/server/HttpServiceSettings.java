package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.AutoLogoutTimeout;
import com.elrorio.inet.mft.management.descriptors.HttpConfiguration;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.transport.web.storage.HttpService.Exporter;
import com.elrorio.inet.mft.transport.web.storage.HttpService.Importer;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;

import java.util.HashMap;
import java.util.Map;

final class HttpServiceSettings implements Importer, Exporter {

    private static final String logoKey;
    private final HttpConfiguration configuration;
    private final HttpServiceDescriptor descriptor;

    public static HttpServiceSettings create(HttpConfiguration configuration, HttpServiceDescriptor
            serviceDescriptor) {
        Assert.notNull(configuration);
        Assert.notNull(serviceDescriptor);
        return new HttpServiceSettings(configuration, serviceDescriptor);
    }

    public static HttpServiceSettings createDefault() {
        return new HttpServiceSettings(null, new HttpServiceDescriptor());
    }

    private HttpServiceSettings(HttpConfiguration configuration, HttpServiceDescriptor descriptor) {
        this.configuration = configuration;
        this.descriptor = descriptor;
    }

    public HttpServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public boolean getHttpAllowed() {
        return descriptor.getHttpAllowed();
    }

    public void setHttpAllowed(boolean value) {
        descriptor.setHttpAllowed(value);
    }

    public boolean getHttpsAllowed() {
        return descriptor.getHttpsAllowed();
    }

    public void setHttpsAllowed(boolean value) {
        descriptor.setHttpsAllowed(value);
    }

    public String getRedirectionUrl() {
        return configuration.getRedirectionUrl();
    }

    public boolean getShowLoginInfo() {
        return configuration.getShowLoginInfo();
    }

    public boolean getShowAccountLink() {
        return configuration.getShowAccountLink();
    }

    public boolean getShowButtonsShortcuts() {
        return configuration.getShowButtonsShortcuts();
    }

    public long getConnectionTimeout() {
        return configuration.getConnectionTimeout();
    }

    public Map getLanguages() {
        final int flag = ServerHandlerBase.flag;
        final Map map = new HashMap();
        TaggedProperties[] languages;
        for (int length = (languages = configuration.getLanguages()).length, i = 0; i < length; ++i) {
            final TaggedProperties languageBundle = languages[i];
            map.put(languageBundle.getTag(), languageBundle);
            if (flag != 0) {
                break;
            }
        }
        return map;
    }

    public Map getIcons() {
        final Map map = new HashMap();
        map.put(HttpServiceSettings.logoKey, configuration.getLogoBytes());
        return map;
    }

    public AutoLogoutTimeout getAutoLogoutTimeout() {
        return configuration.getAutoLogoutTimeout();
    }

    public boolean getShowTransferType() {
        return configuration.getShowTransferType();
    }

    static {
        logoKey = decodeString(xorChars(""));
    }

    private static char[] xorChars(final String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            final char[] array = charArray;
            final int n = 0;
            array[n] ^= ',';
        }
        return charArray;
    }

    private static String decodeString(final char[] array) {
        for (int length = array.length, i = 0; i < length; ++i) {
            switch (i % 5) {
                case 0: {
                    final char[] array2 = array;
                    final int n = i;
                    array2[n] ^= '\u0002';
                    break;
                }
                case 1: {
                    final char[] array3 = array;
                    final int n2 = i;
                    array3[n2] ^= '_';
                    break;
                }
                case 2: {
                    final char[] array4 = array;
                    final int n3 = i;
                    array4[n3] ^= 'D';
                    break;
                }
                case 3: {
                    final char[] array5 = array;
                    final int n4 = i;
                    array5[n4] ^= '\u0019';
                    break;
                }
                default: {
                    final char[] array6 = array;
                    final int n5 = i;
                    array6[n5] ^= ',';
                    break;
                }
            }
        }
        return new String(array).intern();
    }
}
