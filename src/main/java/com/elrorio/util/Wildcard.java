package com.elrorio.util;

/**
 * A pattern in which '*' stands for any run of characters (also none) and '?' for any one
 * character; every other character stands for itself.
 */
public final class Wildcard {

    private final String wildcard;

    public Wildcard(String wildcard) {
        Assert.notNull(wildcard);
        this.wildcard = wildcard;
    }

    /**
     * Whether a text holds wildcard characters.
     */
    public static boolean isWildcard(String text) {
        return text != null && (text.indexOf('*') >= 0 || text.indexOf('?') >= 0);
    }

    public String getWildcard() {
        return wildcard;
    }

    public boolean matches(String text) {
        if (text == null) {
            return false;
        }
        // greedy matching with backtracking to the last '*'
        int p = 0;
        int t = 0;
        int star = -1;
        int mark = 0;
        while (t < text.length()) {
            if (p < wildcard.length() && (wildcard.charAt(p) == '?' || wildcard.charAt(p) == text.charAt(t))) {
                p++;
                t++;
            } else if (p < wildcard.length() && wildcard.charAt(p) == '*') {
                star = p++;
                mark = t;
            } else if (star != -1) {
                p = star + 1;
                t = ++mark;
            } else {
                return false;
            }
        }
        while (p < wildcard.length() && wildcard.charAt(p) == '*') {
            p++;
        }
        return p == wildcard.length();
    }

    public boolean equals(Object object) {
        return object instanceof Wildcard && wildcard.equals(((Wildcard) object).wildcard);
    }

    public int hashCode() {
        return wildcard.hashCode();
    }

    public String toString() {
        return wildcard;
    }
}
