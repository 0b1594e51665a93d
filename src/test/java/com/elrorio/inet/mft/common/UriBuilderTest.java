/*
 * Checks that a replacement holding backslashes and a dollar sign goes into the path unchanged.
 * Java regex replacement strings would treat those characters as escapes and group references.
 */
package com.elrorio.inet.mft.common;

import static org.junit.Assert.*;

import com.elrorio.util.event.CommonEventContext;
import org.junit.Test;

public class UriBuilderTest {

    @Test
    public void replacementValueIsPutInLiterally() {
        UriBuilder builder = new UriBuilder(new CommonEventContext());
        builder.setPath("/files/DIR/list", "");
        builder.putReplacement("DIR", "C:\\data\\$reports");
        assertEquals("/files/C:\\data\\$reports/list", builder.getPath());
    }
}
