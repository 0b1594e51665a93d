/*
 * Writes a small ASCII file into a JUnit temporary folder, runs FileLineConverter on it and
 * compares the target byte for byte with the expected text; the rule deletes the folder after each
 * test.
 */
package com.elrorio;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileLineConverterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void convertsLineFeedsToCarriageReturns() throws Exception {
        File source = folder.newFile("source.txt");
        File target = new File(folder.getRoot(), "target.txt");
        FileOutputStream out = new FileOutputStream(source);
        // The last line has no line feed, so the test also checks that a final unterminated line
        // is copied as it is.
        out.write("one\ntwo\nthree".getBytes("US-ASCII"));
        out.close();

        new FileLineConverter().convertLfToCr(source, target);

        InputStream in = new FileInputStream(target);
        ByteArrayOutputStream converted = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1)
            converted.write(c);
        in.close();
        assertEquals("one\rtwo\rthree", converted.toString("US-ASCII"));
    }

    @Test
    public void findsADelimiterAfterAnExtraRepeatOfItsFirstByte() throws Exception {
        File source = folder.newFile("source.txt");
        File target = new File(folder.getRoot(), "target.txt");
        FileOutputStream out = new FileOutputStream(source);
        // Three \r precede the \n; the delimiter \r\r\n only matches from the second \r, so the
        // first \r is copied and the rest becomes \n, giving one\r\ntwo.
        out.write("one\r\r\r\ntwo".getBytes("US-ASCII"));
        out.close();

        new FileLineConverter().convertLineEndings(source, "\r\r\n", target, "\n");

        InputStream in = new FileInputStream(target);
        ByteArrayOutputStream converted = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1)
            converted.write(c);
        in.close();
        assertEquals("one\r\ntwo", converted.toString("US-ASCII"));
    }
}
