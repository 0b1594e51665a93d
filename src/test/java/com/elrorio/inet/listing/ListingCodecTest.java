/*
 * Formats a ListingFields with a file name and two extra fields through format2, then parses the
 * text with parseEntry. Checks that the name and each field return with their own values, not run
 * together.
 */
package com.elrorio.inet.listing;

import org.junit.Assert;
import org.junit.Test;

/**
 * Listing fields with more than one field, formatted and parsed back.
 */
public class ListingCodecTest {

    @Test
    public void twoFieldsComeBackApart() {
        ListingCodec codec = new ListingCodec();
        ListingFields fields = new ListingFields("a.txt");
        fields.putOtherField("unique", "1");
        fields.putOtherField("lang", "en");

        ListingFields parsed = codec.parseEntry(codec.format2(fields));

        Assert.assertEquals("a.txt", parsed.getFileName());
        Assert.assertEquals("1", parsed.getOtherFields().get("unique"));
        Assert.assertEquals("en", parsed.getOtherFields().get("lang"));
    }
}
