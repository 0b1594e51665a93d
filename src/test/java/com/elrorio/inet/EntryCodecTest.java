/*
 * Formats an EntryProperties with a name and two properties through EntryCodec, then parses the
 * text back. Checks that the name and each property return with their own values, not run
 * together.
 */
package com.elrorio.inet;

import org.junit.Assert;
import org.junit.Test;

/**
 * An entry with more than one property, formatted and parsed back.
 */
public class EntryCodecTest {

    @Test
    public void twoPropertiesComeBackApart() {
        EntryCodec codec = new EntryCodec();
        EntryProperties entry = new EntryProperties("a.txt");
        entry.setProperty("unique", "1");
        entry.setProperty("lang", "en");

        EntryProperties parsed = codec.parseEntry(codec.formatEntry(entry));

        Assert.assertEquals("a.txt", parsed.getName());
        Assert.assertEquals("1", parsed.getProperties().get("unique"));
        Assert.assertEquals("en", parsed.getProperties().get("lang"));
    }
}
