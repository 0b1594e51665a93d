package com.elrorio.inet;

import org.junit.Assert;
import org.junit.Test;

/**
 * An attribute set on the protocol context is read back as the bytes that were set.
 */
public class SessionContext2Test {

    @Test
    public void attributeReadsBackAsSetBytes() {
        SessionContext2 context = new SessionContext2(1);
        byte[] value = {1, 2, 3};
        context.setAttribute("name", value);

        Object read = context.getAttribute("name");

        Assert.assertArrayEquals(value, (byte[]) read);
    }
}
