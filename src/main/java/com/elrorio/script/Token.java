package com.elrorio.script;

/**
 * A token read from a script: its kind, its text and where it stands.
 */
public class Token {
    public int kind;
    public int line;
    public int column;
    public int endLine;
    public int endColumn;
    public String image;
    /**
     * Following token in a chain, or null when none is linked.
     */
    public Token next;

    public String toString() {
        return image;
    }
}
