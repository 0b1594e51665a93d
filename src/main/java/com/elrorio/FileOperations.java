/*
 * Local file-system helpers that read, append, copy, move and delete files and directory trees,
 * and notify registered listeners of copies and deletions. Copies go through copyPath, which
 * dispatches on whether the source and destination are files or directories. It recurses through
 * copyDirectory and writes contents in copyFileContents. Moves are a copy of every source followed
 * by a delete, and deletion goes through deleteRecursively, optionally limited by the age filter.
 * Each method reads the static interruptFlag once on entry; when it is set, most loops stop after
 * their first element.
 */
package com.elrorio;

import com.elrorio.util.event.Event;
import com.elrorio.util.regex.Perl5RegexFactory;
import com.elrorio.util.regex.Regex;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class FileOperations {
    /**
     * Holds ClientEventListener instances; it is changed and copied only while holding the
     * instance lock.
     */
    private Vector listeners = new Vector();
    /**
     * When true, deleteRecursively removes only files older than maxAgeDays and only directories
     * left empty.
     */
    private boolean useAgeFilter = false;
    private int maxAgeDays = 0;
    /**
     * Static and shared by every instance and thread; each method reads it once into a local, so a
     * change takes effect only on the next call.
     */
    public static boolean interruptFlag = false;
    private static final String[] strings = new String[] {
        decodeXor(toCharsXor("")),
        decodeXor(toCharsXor("")),
        decodeXor(toCharsXor("")),
        decodeXor(toCharsXor("")),
        decodeXor(toCharsXor("")),
        decodeXor(toCharsXor("")),
        decodeXor(toCharsXor("")),
        decodeXor(toCharsXor("")),
        decodeXor(toCharsXor("")),
        decodeXor(toCharsXor("")),
        decodeXor(toCharsXor("")),
        decodeXor(toCharsXor("")),
        decodeXor(toCharsXor(""))
    };

    /**
     * Reads the whole file into memory one byte at a time through a buffered stream.
     */
    public byte[] readBytes( File file ) throws IOException {
        boolean endianFlag = FileOperations.interruptFlag;
        int tempInt = -1;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        BufferedInputStream bis = openInput(file);
        int ch = -1;
        while ((ch = bis.read()) != -1) {
            bos.write(ch);
            if (endianFlag) {
                break;
            }
        }
        bis.close();
        return bos.toByteArray();
    }


    public synchronized void addListener( ClientEventListener listener) {
        listeners.addElement(listener);
    }

    /**
     * Appends the source to dest in 1024-byte chunks rather than replacing it. A 3000-byte file
     * copied onto an existing 500-byte file leaves 3500 bytes, written as chunks of 1024, 1024 and
     * 952. A null source returns quietly. A directory source, or a directory dest, ends in an
     * IOException naming the path.
     */
    public void copyFile( File source, File dest) throws IOException {
        boolean endianFlag = FileOperations.interruptFlag;
        if (source == null) {
            return;
        }
        if (source.isFile() && !dest.isDirectory()) {
            byte[] buffer = new byte['Ѐ'];
            int read = -1;
            BufferedInputStream bis = openInput(source);
            while ((read = bis.read(buffer)) != -1) {
                appendBytes(buffer, 0, read, dest);
                if (endianFlag) {
                    break;
                }
            }
            bis.close();
            if (!endianFlag) {
                return;
            }
        }
        if (source.isDirectory()) {
            throw new IOException(strings[5] + source.getAbsolutePath());
        }
        if (dest.isDirectory()) {
            throw new IOException(strings[4] + dest.getAbsolutePath());
        }
    }


    /**
     * Appends as well, so existing content of dest is kept ahead of the new bytes.
     */
    public void writeBytes( byte[] bytes, File dest) throws IOException {
        appendBytes(bytes, 0, bytes.length, dest);
    }


    /**
     * Opens and closes the file on every call. The seek to the current length places the bytes
     * after any existing content.
     */
    public void appendBytes( byte[] bytes, int start, int length, File dest) throws IOException {
        RandomAccessFile ras = new RandomAccessFile(dest, strings[12]);
        ras.seek(ras.length());
        ras.write(bytes, start, length);
        ras.close();
    }

    /**
     * Every source goes through copyFile against the same dest, so the files are concatenated into
     * one file.
     */
    public void copyFiles( File[] source, File dest) throws IOException {
        boolean endianFlag = FileOperations.interruptFlag;
        for (int i = 0; i < source.length; i++) {
            copyFile(source[i], dest);
            if (endianFlag) {
                break;
            }
        }
    }


    /**
     * Each element must be a File, or the cast throws ClassCastException.
     */
    public void copyFileEnumeration( Enumeration sources, File dest) throws IOException {
        boolean endianFlag = FileOperations.interruptFlag;
        while (sources.hasMoreElements()) {
            copyFile((File)sources.nextElement(),dest);
            if (endianFlag) {
                break;
            }
        }
    }


    /**
     * Passes each listed entry to deleteRecursively; the directory itself is never passed. A null
     * path, a missing path or a plain file returns without action.
     */
    public void deleteContents( File path) throws IOException {
        boolean endianFlag = FileOperations.interruptFlag;
        if (path == null || !path.exists() || !path.isDirectory()) {
            return;
        }

        String parent = path.getAbsolutePath();
        String[] children = path.list();
        for (int i = 0; i < children.length ; i++){
            String child = children[i];
            File absChild = new File(parent+""+child);
            deleteRecursively(absChild);
            if (endianFlag) {
                break;
            }
        }
    }


    /**
     * Dispatch rules: a file onto a non-directory overwrites its contents, and a file onto a
     * directory is copied into it under the same name. A directory onto a directory is copied as a
     * new subdirectory named after the source. For example, /a/x.txt into the directory /b gives
     * /b/x.txt. Any other combination throws an IOException naming both paths.
     */
    public void copyPath( File source, File dest) throws IOException {
        boolean endianFlag = FileOperations.interruptFlag;
        if (source == null || !source.exists()) {
            throw new IOException(strings[8]+source.getAbsolutePath()+strings[9]);
        }
        if (source.isFile() && !dest.isDirectory()) {
            copyFileContents(source,dest);
            if (!endianFlag) {
                return;
            }
        }
        if (source.isFile() && dest.isDirectory()) {
            copyFileInto(source,dest);
            if (!endianFlag) {
                return;
            }
        }
        if (source.isDirectory() && dest.isDirectory()) {
            copyDirectoryInto(source,dest);
            if (!endianFlag) {
                return;
            }
        }
        throw new IOException(strings[7]+source.getAbsolutePath()+strings[6]+dest.getAbsolutePath());
    }


    public void copyPaths( File[] source, File dest) throws IOException {
        boolean endianFlag = FileOperations.interruptFlag;
        // A null array is treated as nothing to copy.
        if (source == null) {
            return;
        }
        for (int i = 0; i < source.length; i++) {
            copyPath(source[i], dest );
            if (endianFlag) {
                return;
            }
        }
    }


    public void copyPathEnumeration( Enumeration sources, File dest ) throws IOException {
        boolean endianFlag = FileOperations.interruptFlag;
        while( sources.hasMoreElements()){
            copyPath((File)sources.nextElement(),dest);
            if (endianFlag) {
                break;
            }
        }
    }


    /**
     * With createParent true the target is dest/<source name>, otherwise dest itself. A missing
     * target is created and given the source's timestamp. Child files are copied into the target
     * and subdirectories recurse with createParent true. A child that is neither a file nor a
     * directory when checked throws an IOException.
     */
    public void copyDirectory(
         File source,
         File dest,
         boolean createParent)
    throws IOException {
        boolean endianFlag = FileOperations.interruptFlag;
        if (source == null || !source.exists() || !source.isDirectory()) {
            return;
        }

        File tryDir = null;
        if (createParent) {
            tryDir = new File(dest, source.getName());
        } else {
            tryDir = dest;
        }

        if( !isExistingDirectory(tryDir)) {
            tryDir.mkdirs();
            copyTimestamp(source,tryDir);
        }

        File[] children = source.listFiles();
        // listFiles returns null when the directory cannot be read, and that case ends the copy
        // quietly.
        if (children == null) {
            return;
        }

        for (int i = 0; i < children.length; i ++) {
            File child = children[i];
            if (child.isFile() && tryDir.isDirectory()) {
                copyFileInto(child,tryDir);
                if (!endianFlag) {
                    continue;
                }
            }
            if (child.isDirectory() && tryDir.isDirectory()) {
                copyDirectory(child,tryDir,true);
                if (!endianFlag) {
                    continue;
                }
            }
            throw new IOException(strings[7]+source.getAbsolutePath()+strings[6]+dest.getAbsolutePath());
        }
    }


    public void deleteFiles( File[] files) throws IOException {
        boolean endianFlag = FileOperations.interruptFlag;
        for (int i = 0; i < files.length; i++) {
            deleteRecursively(files[i]);
            if (endianFlag) {
                break;
            }
        }
    }


    /**
     * Examines only plain files directly inside dir; subdirectories are never descended. Names are
     * tested against a case-insensitive regex built from the normalized pattern. A failed delete
     * is recorded and the loop carries on, so the remaining matches are still tried before one
     * IOException is thrown.
     */
    public void deleteMatching( File dir, String pattern) throws Exception {
        boolean endianFlag = FileOperations.interruptFlag;
        boolean failed = false;
        if (dir == null) {
            dir = new File("");
        }
        pattern = normalizePath(pattern);
        File[] children = dir.listFiles();
        // The pattern is compiled before the null check on the listing, so a bad pattern fails
        // even for an unreadable directory.
        Regex re = new Perl5RegexFactory().setCaseInsensetiveCompilation().create(pattern);
        if (children == null) {
            return;
        }
        for (int i = 0; i < children.length; i ++) {
            File child = children[i];
            if (child.isFile()) {
                if (re.matches(child.getName())) {
                    try{
                        deleteRecursively(child);
                    }
                    catch(IOException ex) {
                        failed = true;
                    }
                }
            }
            if (endianFlag) {
                break;
            }
        }
        if (failed) {
            throw new IOException(strings[11]+dir.getAbsolutePath());
        }
    }


    /**
     * A plain file is deleted unless the age filter is on and the file is too recent, in which
     * case it is kept without error. A directory is emptied by recursion first. Under the age
     * filter it is removed only if nothing was left in it. A failed delete throws an IOException
     * naming the path, and each success is announced to the listeners.
     */
    public void deleteRecursively( File file) throws IOException {
        boolean endianFlag = FileOperations.interruptFlag;
        if (file == null || !file.exists()) {
            return;
        }

        String name = file.getAbsolutePath();

        if (file.isFile()) {
            if (!useAgeFilter || isModifiedWithin(file, maxAgeDays)) {
                if (file.delete()) {
                    fireDeleteEvent(name);
                    if (!endianFlag) {
                        return;
                    }
                }
                throw new IOException(strings[0]+name);
            }
        }
        else {
            File[] children = file.listFiles();
            if (children != null) {
                for (int i = 0; i < children.length; i ++) {
                    deleteRecursively(children[i]);
                    if (endianFlag) {
                        break;
                    }
                }
            }
            if (!useAgeFilter || file.listFiles().length == 0) {
                if (file.delete()) {
                    fireDeleteEvent(name);
                    if (!endianFlag) {
                        return;
                    }
                }
                throw new IOException(strings[0]+name);
            }
        }
    }

    public void moveFile( File source, File dest) throws IOException {
        File[] sources = new File[] {source};
        moveFiles(sources,dest);
    }


    /**
     * Deletion runs only after copyPaths returns, so a failed copy leaves every source in place. A
     * null array throws an IOException.
     */
    public void moveFiles( File[] source, File dest) throws IOException {
        if (source != null){
            copyPaths(source,dest);
            deleteFiles(source);
            if (!FileOperations.interruptFlag) {
                return;
            }
        }
        throw new IOException(strings[1]);
    }


    /**
     * Collects the enumeration into an array so the whole batch goes through moveFiles.
     */
    public void moveFileEnumeration( Enumeration sources, File dest) throws IOException {
        boolean endianFlag = FileOperations.interruptFlag;
        Vector v = new Vector();
        while (sources.hasMoreElements()) {
            v.add(sources.nextElement());
            if (endianFlag) {
                break;
            }
        }
        File[] files = new File[v.size()];
        for (int i = 0; i < v.size(); i++) {
            files[i] = (File)v.get(i);
            if (endianFlag) {
                break;
            }
        }
        moveFiles(files,dest);
    }


    public synchronized void removeListener( ClientEventListener listener) {
        listeners.removeElement(listener);
    }


    public synchronized void setMaxAgeDays( int value) {
        maxAgeDays = value;
    }


    public synchronized void setAgeFilterEnabled( boolean value) {
        useAgeFilter = value;
    }

    /**
     * The listener list is cloned under the lock and then called outside it, so listeners may add
     * or remove themselves during the callback without disturbing this pass.
     */
    protected void fireCopyEvent(File source, File dest) {
        boolean endianFlag = FileOperations.interruptFlag;
        int i = 0;
        Vector cloneList = new Vector();

        CopyStartedEvent event =
            new CopyStartedEvent(
                this,
                source.getAbsolutePath(),
                dest.getAbsolutePath());

        synchronized (this) {
            cloneList = (Vector)listeners.clone();
        }
        while (i < cloneList.size()) {
            ((ClientEventListener)cloneList.elementAt(i ++)).onProgress(event);
            if (endianFlag) {
                break;
            }
        }
        if (Event.eventToggle)
            FileOperations.interruptFlag = !endianFlag;
    }


    /**
     * Each deleted path is sent to the listeners' onStatus as a MessageEvent.
     */
    protected void fireDeleteEvent( String arg) {
        boolean endianFlag = FileOperations.interruptFlag;
        int i = 0;
        Vector cloneList = new Vector();
        MessageEvent event = new MessageEvent(this,arg);
        synchronized (this) {
            cloneList = (Vector)listeners.clone();
        }
        while (i < cloneList.size()) {
            ((ClientEventListener)cloneList.elementAt(i++)).onStatus(event);
            if (endianFlag) {
                break;
            }
        }

    }


    protected void fireMoveEvent( String source, String dest) {
        boolean endianFlag = FileOperations.interruptFlag;
        int i = 0;
        Vector cloneList = new Vector();
        MoveEvent event = new MoveEvent(this,source,dest);
        synchronized (this) {
            cloneList = (Vector)listeners.clone();
        }
        while (i < cloneList.size()) {
            ((ClientEventListener)cloneList.elementAt(i ++)).onStatus(event);
            if (endianFlag) {
                break;
            }
        }
    }

    private BufferedInputStream openInput( File src) throws IOException {
        FileInputStream fis = new FileInputStream(src);
        return new BufferedInputStream(fis);
    }


    /**
     * FileOutputStream truncates an existing file, so this output replaces dest's contents.
     */
    private BufferedOutputStream openOutput( File dest) throws IOException {
        FileOutputStream fos = new FileOutputStream(dest);
        return new BufferedOutputStream(fos);
    }


    private static String escapePathSpaces( String text) {
        boolean endianFlag = FileOperations.interruptFlag;
        StringTokenizer tokenizer = new StringTokenizer(text,"", true);
        // Text with no tokens is returned unchanged.
        if (!tokenizer.hasMoreElements()) {
            return text;
        }
        StringBuffer buf = new StringBuffer();
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            if (token.equals("")) {
                buf.append(strings[3]);
                if (endianFlag) {
                    buf.append(token);
                }
            }
            else {
                buf.append(token);
            }
            if (endianFlag) {
                break;
            }
        }
        return buf.toString();
    }

    private static String escapePathChars( String text) {
        boolean endianFlag = FileOperations.interruptFlag;
        StringTokenizer tokenizer = new StringTokenizer(text,"", true);
        if (!tokenizer.hasMoreElements()){
            return text;
        }
        StringBuffer buf = new StringBuffer();
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            if (token.equals("")){
                buf.append(strings[2]);
                if (endianFlag) {
                    buf.append(token);
                }
            }
            else {
                buf.append(token);
            }
            if (endianFlag) {
                break;
            }
        }
        return buf.toString();
    }


    /**
     * Applies escapePathChars and then escapePathSpaces. deleteMatching runs its pattern through
     * this before compiling it.
     */
    private static String normalizePath( String src) {
        return escapePathSpaces(escapePathChars(src));
    }

    private void copyDirectoryInto( File source, File dest) throws IOException{
        copyDirectory(source,dest,true);
    }

    private void copyTimestamp( File source, File dest) throws IOException {
        // The boolean result of setLastModified is ignored, so a failure to set the time is not
        // reported.
        dest.setLastModified(source.lastModified());
    }

    private void copyFileInto( File source, File dest) throws IOException {
        copyFileContents(source,new File(dest,source.getName()));
    }

    /**
     * Refuses an existing read-only dest up front. It then copies byte by byte through buffered
     * streams, closes them, copies the timestamp and only then fires the copy event. Listeners
     * therefore hear about a file only once it is complete.
     */
    private void copyFileContents( File source, File dest) throws IOException {
        boolean endianFlag = FileOperations.interruptFlag;
        if (dest.exists() && !dest.canWrite()) {
            throw new IOException(strings[10]+dest.getAbsolutePath());
        }

        BufferedInputStream bis = openInput(source);
        BufferedOutputStream bos = openOutput(dest);

        int ch = -1;
        while ((ch = bis.read()) != -1) {
            bos.write(ch);
            if (endianFlag) {
                break;
            }
        }
        bos.flush();
        bos.close();
        bis.close();
        copyTimestamp(source,dest);
        fireCopyEvent(source,dest);
    }

    private boolean isExistingDirectory( File path) {
        return (path.exists() && path.isDirectory());
    }

    /**
     * Returns true when the last modification is at or before now minus maxDays. With maxDays 7, a
     * file changed 10 days ago gives true and one changed 2 days ago gives false.
     */
    private boolean isModifiedWithin( File file, int maxDays ) {
        long lastModified = file.lastModified();
        Calendar fileModified = Calendar.getInstance();
        fileModified.setTime(new Date(lastModified));
        Calendar rightNow = Calendar.getInstance();
        rightNow.add(Calendar.DAY_OF_YEAR,-maxDays);
        return !rightNow.before(fileModified);
    }


    /**
     * Only a single-character input is changed, XORed with 14, the key decodeXor uses at position
     * 4.
     */
    private static char[] toCharsXor(String str) {
        char[] value = str.toCharArray();
        if (value.length==1) {
            value[0] ^= 14;
        }
        return value;
    }

    /**
     * XORs each character in place with a key chosen by its position modulo 5 (69, 109, 34, 107,
     * 14) and interns the result.
     */
    private static String decodeXor(char[] value) {
        for (int i=0, length=value.length; i<length; i++){
            switch (i % 5){
                case 0:
                    value[i] ^= 69;
                    break;
                case 1:
                    value[i] ^= 109;
                    break;
                case 2:
                    value[i] ^= 34;
                    break;
                case 3:
                    value[i] ^= 107;
                    break;
                default:
                    value[i] ^= 14;
                    break;
            }
        }
        return new String(value).intern();
    }
}
