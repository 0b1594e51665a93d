package com.elrorio.inet.client;

import java.io.ByteArrayInputStream;

import org.junit.Assert;
import org.junit.Test;

/**
 * A multi-line reply read up to the line that holds a single dot.
 */
public class ReplyTest {

    @Test
    public void readsReplyUpToDotLine() throws Exception {
        Reply reply = new Reply(new ByteArrayInputStream("+OK\r\nline\r\n.\r\nnext".getBytes("US-ASCII")));
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[4];
        int n;
        while ((n = reply.read(buffer, 0, buffer.length)) != -1) {
            text.append(buffer, 0, n);
        }
        Assert.assertEquals("+OK\r\nline\r\n.\r\n", text.toString());
    }
}
