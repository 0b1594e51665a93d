/*
 * Option that matches any one of several flags. The flags are joined with '|' into the name given
 * to AbstractOption, so {"-block", "-unblock"} becomes "-block|-unblock". found compares each
 * argument with the flags exactly.
 */
package com.elrorio.util.cli;

import com.elrorio.util.Assert;

/**
 * Concrete implementation of Option that matches any one of several flags, e.g.
 * &quot;-block&quot; or &quot;-unblock&quot;. Its value is the flag found.
 */
public class MutuallyExclusiveOption extends AbstractOption {

    private final String[] names;

    public MutuallyExclusiveOption(String[] names, boolean required, int position) {
        super(join(names), required, position);
        // The copy here and the one in getNames keep callers from changing the flags after the
        // name was built.
        this.names = names.clone();
    }

    public String[] getNames() {
        return names.clone();
    }

    protected boolean found(String s) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(s)) {
                return true;
            }
        }
        return false;
    }

    private static String join(String[] names) {
        Assert.notNull(names);
        // join runs inside the super call, before any field is set. These checks therefore reject
        // a null or empty array, or a null flag, before the option exists.
        Assert.isTrue(names.length > 0, "no option names");
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < names.length; i++) {
            Assert.notNull(names[i]);
            if (i > 0) {
                buffer.append('|');
            }
            buffer.append(names[i]);
        }
        return buffer.toString();
    }
}
