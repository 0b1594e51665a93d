package com.elrorio.util.cli;

/**
 * Concrete implementation of Option that matches a single flag, e.g. &quot;-h&quot;. Its value
 * is the flag itself.
 */
public class SingleOption extends AbstractOption {

    /**
     * The name is the one flag this option matches.
     */
    public SingleOption(String name, boolean required, int position) {
        super(name, required, position);
    }
}
