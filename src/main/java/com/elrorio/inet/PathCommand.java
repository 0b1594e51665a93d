package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class PathCommand extends Command {

    private final String path;
    private final String target;
    static Class cachedClass;

    // ------------- constants -------------

    private static final String name = fromXorChars(toXorChars("")); //$NON-NLS-1$

    // ------------- constructors -------------

    public PathCommand(Session session, String path, String target) {
        super(session);
        Assert.isValidString(path);
        this.path = path;
        Assert.isValidString(target);
        this.target = target;
    }

    // ------------- public methods -------------

    public String getPath() {
        return path;
    }

    public String getTarget() {
        return target;
    }

    public String getName() {
        return name;
    }

    public String getParametersString() {
        return "";
    }

    protected void accept(EventHandler handler) {
        ((DataEventListener) handler).onData(this);
    }

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    private static char[] toXorChars(String arg) {
        char[] arr = arg.toCharArray();
        if (arr.length == 1) {
            arr[0] = (char) (arr[0] ^ 'F');
        }

        return arr;
    }

    private static String fromXorChars(char[] arr) {
        for (int i = 0, n = arr.length; i < n; ++i) {
            arr[i] = (char) (arr[i] ^ (char) (
                                i % 5 == 0 ? '\u000f' : i % 5 == 1 ? 'r' :
                                i % 5 == 2 ? '#' : i % 5 == 3 ? 'x' : 'F'));
        }

        return new String(arr).intern();
    }

    static Class classRef;
}
