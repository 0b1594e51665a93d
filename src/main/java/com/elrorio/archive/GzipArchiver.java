/*
 * Compresses one file into a single gzip stream and restores it, then tells registered
 * ArchiveListener objects about each finished operation. compress and decompress take the file's
 * parent directory as the target and delegate to compressTo and decompressTo, which pick the
 * output name and copy in BUFFER_SIZE chunks. Construction throws a RuntimeException with the
 * checker's messages when LicenseChecker reports invalid. Each operation reads ZipArchiver.toggled
 * once at its start; while it is true, the copy and notification loops stop after their first
 * pass.
 */
package com.elrorio.archive;

import com.elrorio.util.LicenseChecker;
import com.elrorio.util.event.Event;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
* 
* This class implements a 'gzip' archiver. It can compress and decompress
* files.
* 
*/
public class GzipArchiver implements Archiver {

  public static final int BUFFER_SIZE = 8192;
  private final transient Vector listeners = new Vector();
  
  /**
   * Built once at class load by decode(toXorChars(...)); compressTo appends it to output names and
   * looks for it in destination names.
   */
  private static final String suffix = decode(toXorChars(""));
  
  public GzipArchiver() {
    super();
    LicenseChecker verifier = new LicenseChecker();
    if(!verifier.isValid()) throw new RuntimeException(verifier.getMessages());
  }
  
  public void compress(File file) throws ArchiveException {
    boolean used = ZipArchiver.toggled;
    try {
      // A path without a parent gives null here, and the File constructor then throws
      // NullPointerException, which the catch below reports as an ArchiveException.
      File parentDir = new File(file.getParent());
      compressTo(file, parentDir);
      File archiveFile = new File(parentDir.getPath()+File.separator+file.getName() + suffix);
    }catch(Exception e) {
      throw new ArchiveException(e.getMessage(), e);
    }
    // When toggled was set at entry, a successful compress inverts the shared Event.eventToggle
    // flag, which ZipArchiver.compress reads.
    if(used) Event.eventToggle = !Event.eventToggle;
  }
  
  public void compressTo(File srcFile, File destFile) throws ArchiveException {
    boolean used = ZipArchiver.toggled;
    try{
      File file2compress = null;
      FileOutputStream fos = null;
      // A directory destination gets the source name plus suffix; otherwise suffix is appended
      // unless it already occurs anywhere in the destination name.
      if(destFile.isDirectory()) {
        file2compress = new File(destFile, srcFile.getName() + suffix);
      }else if(destFile.getName().indexOf(suffix) == -1) {
        file2compress = new File(destFile.getAbsolutePath()+suffix);
      }else
        file2compress = destFile;
      fos = new FileOutputStream(file2compress);
      GZIPOutputStream zos = new GZIPOutputStream(new BufferedOutputStream(fos));
      byte[] buffer = new byte[BUFFER_SIZE];
      int cnt = 0;
      FileInputStream fis = new FileInputStream(srcFile);
      BufferedInputStream bis = new BufferedInputStream(fis, BUFFER_SIZE);
      while((cnt = bis.read(buffer, 0, BUFFER_SIZE)) != -1){
        zos.write(buffer, 0, cnt);
        if(used)break;
      }
      fis.close();
      // Closing the gzip stream writes its trailer and closes the streams beneath it; an
      // IOException here is ignored and the event still fires.
      try{ zos.close(); }catch(IOException ioe){
      }
      notifyCompressed(new CompressEvent(this, srcFile));
    }catch(Exception e){
      throw new ArchiveException(e.getMessage(), e);
    }
  }
  
  public void decompress(File file) throws ArchiveException {
      decompressTo(file, new File(file.getParent()));
  }
  
  public void decompressTo(File file, File dest) throws ArchiveException {
    boolean used = ZipArchiver.toggled;
    try{
      FileInputStream fin = new FileInputStream(file);
      BufferedInputStream bifs = new BufferedInputStream(fin);
      GZIPInputStream gzIn = new GZIPInputStream(bifs);
      String fileName = file.getName();
      // The last three characters of the archive name are dropped, e.g. archive.abc becomes
      // archive; a shorter name makes substring throw, which is reported as an ArchiveException.
      fileName = fileName.substring(0, fileName.length()-3);
      File newFile = new File(dest, fileName);
      
      byte[] buffer = new byte[BUFFER_SIZE];
      int cnt = 0;
      FileOutputStream fos = new FileOutputStream(newFile);
      BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER_SIZE);
      while((cnt = gzIn.read(buffer, 0, BUFFER_SIZE)) != -1){
        bos.write(buffer, 0, cnt);
        if(used)break;
      }
      // The buffer is flushed before fos is closed because closing only the file stream would lose
      // bytes still held in bos.
      bos.flush();
      fos.close();
      try{ gzIn.close(); }catch(IOException ioe){
      }
      notifyDecompressed(new DecompressEvent(this, newFile));
    }catch(Exception e){
      throw new ArchiveException(e.getMessage(), e);
    }
  }
  
  public void addListener(ArchiveListener listener) {
     listeners.addElement(listener); 
  }  
  
  public void removeListener(ArchiveListener listener) {
    listeners.removeElement(listener);
  }
  
  protected synchronized void notifyCompressed(CompressEvent evt) {
    boolean used = ZipArchiver.toggled;
    if (listeners.size() > 0) {
      // Iterating over a clone lets a listener add or remove listeners during its callback without
      // disturbing this loop.
      Enumeration e = ((Vector)listeners.clone()).elements();
      while (e.hasMoreElements()) {
        ((ArchiveListener)e.nextElement()).compressed(evt);
        if (used)
          break;
      }
    }
  }
  
  protected synchronized void notifyDecompressed(DecompressEvent evt) {
    boolean used = ZipArchiver.toggled;
    if (listeners.size() > 0) {
      Enumeration e = ((Vector)listeners.clone()).elements();
      while (e.hasMoreElements()) {
        ((ArchiveListener)e.nextElement()).decompressed(evt);
        if (used)
          break;
      }
    }
  }

  // Decoding helpers for the encoded string constants
  private static char[] toXorChars(String plainText) {
    // Only a one-character input is altered, by XOR with a fixed mask; any other length passes
    // through unchanged.
    char[] chars = plainText.toCharArray();
    if(chars.length==1) {
        chars[0] = (char) (((int) chars[0]) ^ 0x3E);
    }
    return chars;
  }

  private static String decode(char[] chars) {
    // Each character is XORed with a key that repeats every five positions, chosen by p % 5;
    // intern returns the canonical String instance.
    int e = chars.length;
    int p = 0;
    while (e>p) {
        int key = 0;
        switch(p % 5) {
          case 0:
            key = (int)'I';
            break;
          case 1:
            key = (int)'\n';
            break;
          case 2:
            key = (int)'<';
            break;
          case 3:
            key = (int)'n';
            break;
          default:
            key = (int)'>';
        }
        chars[p] = (char) (((int) chars[p]) ^ key);
        ++p;
    }
    return new String(chars).intern();
  }
}
