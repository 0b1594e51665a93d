package com.elrorio.util;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;

public final class JarClassLoader extends URLClassLoader {

    protected static final String EXTENSION = xorDecode(
            toXorChars(""));
    protected static final char PATH_SEPARATOR = '/';
    protected static final char PACKAGE_SEPARATOR = '.';

    protected static final String FILE_PROTOCOL = xorDecode(
            toXorChars(""));
    protected static final String JAR_PROTOCOL = xorDecode(
            toXorChars(""));
    protected static final String JAR_SUFFIX = xorDecode(toXorChars(""));

    protected final URL url;
    protected final Logger logger;

    private static final String[] messages = {
            xorDecode(toXorChars("")),
            xorDecode(
                    toXorChars("")),
            xorDecode(
                    toXorChars(""))};

    public static Class[] loadClasses(File directory, final ClassFilter filter) {
        Assert.notNull(directory);
        Assert.notNull(filter);

        File[] files = directory.listFiles(new FileFilter() {
        	private final static String extension = xorDecode(toXorChars(""));
        									
            public boolean accept(File file) {
                return file.isFile() && file.getName().endsWith(extension);
            }
            
            private static char[] toXorChars(String string) {
	            char[] chars = string.toCharArray();
	            if (chars.length == 1) {
	                  chars[0] ^= (int) 0x0031;
	            }
	            return chars;
            }
            
            private static String xorDecode(char[] chars) {
	            for (int i = 0, n = chars.length; i < n; i++) {
	                  chars[i] ^= (int) "\u000e\u0002\u0016\u00141".charAt(i % 5);
	            }
	            return new String(chars).intern();
            }
        });
        if (files == null) {
            return new Class[0];
        }

        List classes = new ArrayList();
        for (int i = 0; i < files.length; i++) {
            try {
                classes.addAll(
                		java.util.Arrays.asList(new JarClassLoader(files[i]).loadClasses(filter)));
            }
            catch (Exception e) {
                Logger.getLogger(messages[0]).
                        log(Level.WARNING, messages[2], e);
            }
        }
        return (Class[]) classes.toArray(new Class[classes.size()]);
    }

    protected static String getClassName(String entry) {
        String className = entry.replace(PATH_SEPARATOR, PACKAGE_SEPARATOR);
        return className.substring(0, className.lastIndexOf(EXTENSION));
    }

    public JarClassLoader(URL url) {
        super(new URL[] { url });

        this.url = url;
        this.logger = Logger.getLogger(messages[0]);
    }

    public JarClassLoader(File archive) throws IOException {
        this(new URL(FILE_PROTOCOL, "", archive.getPath()));
    }

    public Class[] loadClasses(ClassFilter filter) throws IOException {
        Assert.notNull(filter);

        URLConnection urlc = new URL(JAR_PROTOCOL,
                "",
                new StringBuffer().
                        append(url).
                        append(JAR_SUFFIX).
                        toString()).
                openConnection();
        JarFile jarFile = ((JarURLConnection) urlc).getJarFile();

        List classes = new ArrayList();
        Enumeration e = jarFile.entries();
        while (e.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) e.nextElement();
            String entryName = entry.getName();
            if (!entry.isDirectory() && entryName.endsWith(EXTENSION)) {
                try {
                    Class clazz = loadClass(getClassName(entryName));
                    if (filter.accept(clazz)) {
                        classes.add(clazz);
                    }
                }
                catch (Exception ex) {
                    logger.log(Level.WARNING, messages[1], ex);
                }
            }
        }
        Class[] classArray = new Class[classes.size()];
        return (Class[]) classes.toArray(classArray);
    }

    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= (int) 0x002e;
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            chars[i] ^= (int) "C\u0012|o.".charAt(i % 5);
        }
        return new String(chars).intern();
    }
}
