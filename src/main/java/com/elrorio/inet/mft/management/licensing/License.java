/*
 * Holds one license's product, owner, type, optional host and optional expiration date in final
 * fields. LicenseFile writes and reads these values, and LicenseGenerator builds one from
 * command-line options.
 */
package com.elrorio.inet.mft.management.licensing;

import com.elrorio.util.Assert;

import java.util.Date;

public class License {

    private final String product;
    private final String owner;
    private final String type;
    private final String host;
    private final Date expirationDate;
    public static int loadCount;

    /**
     * Product, owner and type must pass Assert.isValidString before they are assigned. Host and
     * expirationDate are stored unchecked, so either may be null, and LicenseFile writes a null as
     * a marker string.
     */
    public License(String product, String owner, String type, String host, Date expirationDate) {
        Assert.isValidString(product);
        this.product = product;
        Assert.isValidString(owner);
        this.owner = owner;
        Assert.isValidString(type);
        this.type = type;
        this.host = host;
        this.expirationDate = expirationDate;
    }

    public String getProduct() {
        return product;
    }

    public String getOwner() {
        return owner;
    }

    public String getType() {
        return type;
    }

    public String getHost() {
        return host;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }
}
