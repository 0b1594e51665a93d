/*
 * Sets a MimeHeader value long enough to be folded and checks that two toString calls in a row
 * return the same text. Writing the header must not change what the next write produces.
 */
package com.elrorio.inet.header;

import org.junit.Assert;
import org.junit.Test;

/**
 * Long header lines, folded each time the header is written.
 */
public class MimeHeaderTest {

    @Test
    public void longLineIsFoldedOnEveryToString() throws Exception {
        MimeHeader header = new MimeHeader("X-Note", "short");
        header.setValue("one two three four five six seven eight nine ten eleven twelve thirteen"
                + " fourteen fifteen sixteen seventeen eighteen nineteen twenty twenty-one twenty-two"
                + " twenty-three twenty-four twenty-five twenty-six twenty-seven");

        String first = header.toString();

        Assert.assertEquals(first, header.toString());
    }
}
