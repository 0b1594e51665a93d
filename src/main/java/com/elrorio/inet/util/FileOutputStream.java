/*
 * OutputStream that writes into a file through RandomAccessFile, starting at a chosen byte
 * position. The constructor seeks to that position and sets the file length to it, so bytes before
 * it are kept and everything after is discarded. Writes go straight to the file without buffering,
 * and close hands the file to IOTools.close.
 */
package com.elrorio.inet.util;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class FileOutputStream extends OutputStream {

    
    protected final RandomAccessFile file;
    
    
    /**
     * Access mode passed to RandomAccessFile, built once at class load.
     */
    private static final String mode = decryptString(toScrambledChars(""));        
    
    
    public FileOutputStream(String file, long position)
        throws IOException {
        this(new File(file), position);
    }
    
    
    /**
     * With position 100 on a 250-byte file, 100 bytes remain and the next write lands at offset
     * 100; a position past the end makes setLength extend the file to that size. If seek or
     * setLength fails, the file is closed before the exception is rethrown.
     */
    public FileOutputStream(File file, long position)
        throws IOException {
        Assert.notNull(file);
        this.file = new RandomAccessFile(file, mode);        
        try {
            this.file.seek(position);
            this.file.setLength(position);
        } catch(IOException e) {
            close();
            throw e;
        }       
    }
    
    
    /**
     * Declares no IOException, unlike OutputStream.close, and leaves closing the file to
     * IOTools.close.
     */
    public void close() {           
        IOTools.close(file);        
    }
        
    
    public void write(int b)
        throws IOException {
        
        file.write(b);
    }
    
    
    /**
     * Delegates the whole slice in one call, avoiding OutputStream's default byte-by-byte loop.
     */
    public void write(byte[] buffer, int offset, int length)
        throws IOException {
        file.write(buffer, offset, length);
    }
    
    
    /**
     * A single character is flipped by XOR with a constant; other lengths pass through.
     */
    private static char[] toScrambledChars(String s)
    {
        char chars[] = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x3a;
        return chars;
    }

	/**
	 * Each character is XORed with the key for its index mod 5 (index 4 uses ':'), and the
	 * interned string is returned.
	 */
	private static String decryptString(char chars[])
    {
        int i = chars.length;
        char buffer[] = chars;
        for (int j = 0; i > j; j++)
        {
            char c = buffer[j];
            char key = ' ';
            switch (j % 5)
            {
            case 4:
                key = ':';
                break;

            case 0:
                key = '\031';
                break;

            case 1:
                key = '\017';
                break;

            case 2:
                key = '\027';
                break;

            case 3:
                key = '\022';
                break;
            }
            buffer[j] = (char)(c ^ key);
        }

        return (new String(buffer)).intern();
    }
    
}
