package com.elrorio.inet.mft.management.server;

import com.elrorio.util.TaggedProperties;

import java.io.IOException;

/**
 * Where the web server finds its web application and keeps the resources and the logo a manager sets.
 */
public interface PropertiesRepository {

    String getWebAppPath();

    String getContextPath();

    String getTempDirectory();

    TaggedProperties[] getResources();

    /**
     * Throws IOException when the resources cannot be stored.
     */
    void setResources(TaggedProperties[] resources) throws IOException;

    byte[] getLogoData() throws IOException;

    void setLogoData(byte[] data) throws IOException;
}
