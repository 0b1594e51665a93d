/*
 * Writes files and directory trees into zip archives and extracts zip archives into a directory,
 * telling registered ArchiveListener objects about each file it writes or extracts. compress and
 * compressTo pick the archive path and hand the source to addToZip, which recurses through
 * directories and uses the instance field currentPath as the entry-name prefix. zipFiles feeds a
 * list of files through the same routine into one archive. decompressTo refuses any entry whose
 * resolved path leaves the target directory. The public static toggled flag is read once per
 * operation; when it is true, it changes the naming branches and stops loops after one pass.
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
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
* This class implements a zip archiver. It can compress and decompress
* files.
*/
public class ZipArchiver implements Archiver{

  public static final int BUFFER_SIZE = 1024;
  
  /**
   * Entry-name prefix for the directory being added; addToZip extends it on entering a directory
   * and trims it on return, and zipFiles resets it for each item, so all calls on this instance
   * share it.
   */
  private String currentPath = "";
  private final transient Vector listeners = new Vector();
  // Read once per operation; when set, the control flow changes (loops stop after one pass)
  public static boolean toggled = false;
  
  /**
   * Decoded at class load: labels[0] is appended to archive names and searched for in destination
   * names, and labels[1] and labels[2] surround the target name in the error decompressTo raises.
   */
  private static final String[] labels = {decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars(""))};

  
  public ZipArchiver() {
    super();
    LicenseChecker verifier = new LicenseChecker();
    if(!verifier.isValid()) throw new RuntimeException(verifier.getMessages());
  }
  
  public void compress(File file) throws ArchiveException {
    boolean set = toggled;
    try{
      File tmpFile = null;
      if(file.isDirectory() && !set) {
        // A directory's archive is placed inside that directory, named after it plus labels[0];
        // this is why addToZip skips the path of the archive being written.
        tmpFile = new File(file.getAbsolutePath()+File.separator+file.getName() + labels[0]);
      }else{
        tmpFile = new File(file.getAbsolutePath()+labels[0]);
      }
      compressTo(file, tmpFile);
    }catch(Exception e){
      throw new ArchiveException(e.getMessage(), e);
    }
    // While Event.eventToggle is true, each successful compress sets toggled to the inverse of its
    // value at entry.
    if(Event.eventToggle)toggled = (!set);
  }
  
  public void compressTo(File srcFile, File destFile) throws ArchiveException {
    boolean set = toggled;
    ZipOutputStream zout = null;
    try{
      File outFile = destFile;
      String newPath = "";
      if(destFile.isDirectory() && !set){
        newPath = destFile.getAbsolutePath()+File.separator+srcFile.getName() + labels[0];
      }else if(destFile.getName().indexOf(labels[0]) == -1) {
        newPath = destFile.getAbsolutePath()+labels[0];
        if(set) newPath = destFile.getName();
      } else
        newPath = destFile.getName();
      if(!destFile.getName().equals(newPath))
        outFile = new File(newPath);
      zout = new ZipOutputStream(new FileOutputStream(outFile));
      addToZip(zout, srcFile, "", outFile);
    }catch(Exception e){
        throw new ArchiveException(e.getMessage(), e);
    }finally{
      if(zout != null){
        // Closing writes the zip central directory; errors from close are ignored.
        try{ zout.close(); }catch(Exception e){}
      }
    }
  }
  
  private void addToZip(ZipOutputStream zout, File srcFile, String path, File toJar) throws ArchiveException{
    File file = null;
    File[] files = null;
    boolean used = toggled;
    if(srcFile.isDirectory()){
      // At the top level the prefix is just the directory name; nested calls append the separator
      // and the name to the caller's prefix.
      if(path.length() == 0 && !used) {
        currentPath = srcFile.getName();
      }else{
        currentPath = path+File.separator+srcFile.getName();
      }
      file = srcFile;
      files = file.listFiles();
    }else{
      file = srcFile;
      files = new File[]{file};
    }
    byte[] buf = new byte[BUFFER_SIZE];
    // An empty directory still gets an entry, named by the prefix followed by the separator.
    if(files.length == 0){
      try{
        zout.putNextEntry(new ZipEntry(currentPath+File.separator));
        return;
      }catch(IOException ioe){
        throw new ArchiveException(ioe.getMessage(), ioe);
      }
    }
    FileInputStream fis = null;
    for(int i=0;i<files.length;i++){
      if(i > 0 && used) break;
      try{
        file = files[i];
        // The archive being written is skipped. fis may still be null or already closed here, so
        // either call can throw, and the catch still moves on to the next file unless toggled is
        // set.
        if(file.getAbsolutePath().equals(toJar.getAbsolutePath())){
          try{
            zout.closeEntry();
            fis.close();
            continue;
          }catch(Exception e){
            if(!used) continue;
          }
        }
        if(file.isDirectory()){
          // After the recursion the prefix is cut back at its last separator, e.g. docs/img
          // returns to docs, so later siblings get the parent's prefix.
          addToZip(zout, file, currentPath, toJar);
          int idx = currentPath.lastIndexOf(File.separator);
          currentPath = currentPath.substring(0, idx);
          try{
            zout.closeEntry();
            fis.close();
            continue;
          }catch(Exception e){
            if(!used) continue;
          }
        }
        fis = new FileInputStream(file);
        // A single file given as the source is stored under its bare name; files found inside a
        // directory carry the prefix.
        if(srcFile.isFile()&&files.length==1) {
          zout.putNextEntry(new ZipEntry(file.getName()));
          if(used) zout.putNextEntry(new ZipEntry(currentPath+File.separator+file.getName()));
        }else{
          zout.putNextEntry(new ZipEntry(currentPath+File.separator+file.getName()));
        }
        int bytesRead = 0;
        while((bytesRead = fis.read(buf)) > 0){
          zout.write(buf, 0, bytesRead);
          if(used) break;
        }
        // Listeners hear about each file after its data is written and before its entry is closed.
        notifyCompressed(new CompressEvent(this, file));
        zout.closeEntry();
        fis.close();
      }catch(Exception re){
        throw new ArchiveException(re.getMessage(), re);
      }finally{
        // Runs after every iteration; exceptions from closing an entry or stream that is already
        // closed, or a null fis, are swallowed.
        try{
          zout.closeEntry();
          fis.close();
        }catch(Exception e){ }
      }
    }
  }
  
  public void zipFiles(File zipFile, Vector vFiles) throws ArchiveException{
    boolean conditizon = toggled;
    File file = null;
    ZipOutputStream zout = null;
    try{
      zout = new ZipOutputStream(new FileOutputStream(zipFile));
    }catch(Exception e){
      throw new ArchiveException(e.getMessage(), e);
    }
    byte[] buf = new byte[BUFFER_SIZE];
    for(int i=0;i<vFiles.size();i++){
      try{
        file = (File)vFiles.get(i);
        // Every item except the output archive itself is added. With currentPath reset to empty, a
        // plain file's entry name starts with the separator, e.g. /a.txt where the separator is
        // '/'.
        if(!file.getAbsolutePath().equals(zipFile.getAbsolutePath()) || conditizon){
          currentPath = "";
          if(file.isDirectory()){
              addToZip(zout, file, currentPath, zipFile);
              if(!conditizon) continue;
          }
          FileInputStream fis = new FileInputStream(file);
          zout.putNextEntry(new ZipEntry(currentPath+File.separator+file.getName()));
          int bytesRead = 0;
          while((bytesRead = fis.read(buf)) > 0){
            zout.write(buf, 0, bytesRead);
            if(conditizon) break;
          }
          notifyCompressed(new CompressEvent(this, file));
          zout.closeEntry();
          fis.close();
        }
      }catch(Exception e){
          throw new ArchiveException(e.getMessage(), e);
      }
      if(conditizon) break;
    }
    try{
      zout.finish();
      zout.close();
    }catch(Exception e){
    }
  }
  
  public void decompress(File toJar) throws ArchiveException {
      decompressTo(toJar, new File(toJar.getParent()));
  }
  
  /**
   * The first parameter is the archive to read and the second is the target directory.
   */
  public void decompressTo(File dest, File toJar) throws ArchiveException {
    boolean used = toggled;
    ZipInputStream jin = null;
    try{
      FileInputStream fis = new FileInputStream(dest);
      jin = new ZipInputStream(new BufferedInputStream(fis));
      ZipEntry entry = null;
      byte[] buf = new byte[BUFFER_SIZE];
      while((entry = jin.getNextEntry()) != null){
        if(entry.isDirectory()){
          continue;
        }
        String name = "";
        if(toJar.isDirectory() && !used){
          name = toJar.getAbsolutePath()+File.separator+entry.getName();
        }else{
          // A target that is not a directory, or toggled being set, stops the extraction at the
          // first file entry.
          throw new ArchiveException(labels[1]+toJar.getName()+labels[2]);
        }
        // Reject entries that would be written outside the target directory
        String targetDir = toJar.getCanonicalPath();
        // The trailing separator makes the prefix test exact, so a target /out does not accept
        // /outside/x.
        if(!targetDir.endsWith(File.separator)) targetDir = targetDir+File.separator;
        if(!new File(name).getCanonicalPath().startsWith(targetDir)){
          throw new ArchiveException("Zip entry is outside of the target directory: "+entry.getName());
        }
        // The entry's parent directories are created before its file is opened.
        String dirName = name.substring(0, name.lastIndexOf(File.separator));
        ensureDirectory(dirName);
        FileOutputStream fos = new FileOutputStream(name);
        BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER_SIZE);
        int cnt = 0;
        while((cnt = jin.read(buf, 0, BUFFER_SIZE)) != -1){
          bos.write(buf, 0, cnt);
          if(used)break;
        }
        bos.flush();
        bos.close();
        notifyDecompressed(new DecompressEvent(this, new File(name)));
        if(used)break;
      }
    }catch(Exception e){
        throw new ArchiveException(e.getMessage(), e);
    }finally{
      // jin is null when the archive could not be opened; that exception is swallowed here along
      // with any close error.
      try{ jin.close(); }catch(Exception e){}
    }
  }
  
  private void ensureDirectory(String dirName){
    File file = new File(dirName);
    if(!file.exists()){
      // If creation fails, the FileOutputStream that follows throws and decompressTo reports an
      // ArchiveException.
      file.mkdirs();
    }
  }
  
  public void addListener(ArchiveListener listener) {
     listeners.addElement(listener); 
  }  
  
  public void removeListener(ArchiveListener listener) {
    listeners.removeElement(listener);
  }
  
  protected synchronized void notifyCompressed(CompressEvent evt) {
    boolean used = toggled;
    if (listeners.size() > 0) {
      // A snapshot of the listeners is notified in insertion order, so a callback can change the
      // list without disturbing this loop.
      Enumeration e = ((Vector)listeners.clone()).elements();
      while (e.hasMoreElements()) {
        ((ArchiveListener)e.nextElement()).compressed(evt);
        if (used)
          break;
      }
    }
  }
  
  protected synchronized void notifyDecompressed(DecompressEvent evt) {
    boolean used = toggled;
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
    char[] chars = plainText.toCharArray();
    if(chars.length==1) {
        chars[0] = (char) (((int) chars[0]) ^ 0x7E);
    }
    return chars;
  }

  /**
   * Each character is XORed with a key that repeats every five positions; toXorChars has already
   * altered any one-character input before this runs.
   */
  private static String decode(char[] chars) {
    int e = chars.length;
    int p = 0;
    while (e>p) {
        int key = 0;
        switch(p % 5) {
          case 0:
            key = (int)'Y';
            break;
          case 1:
            key = (int)'%';
            break;
          case 2:
            key = (int)'[';
            break;
          case 3:
            key = (int)'\\';
            break;
          default:
            key = (int)'~';
        }
        chars[p] = (char) (((int) chars[p]) ^ key);
        ++p;
    }
    return new String(chars).intern();
  }
}
