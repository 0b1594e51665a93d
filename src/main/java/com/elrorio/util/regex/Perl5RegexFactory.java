package com.elrorio.util.regex;

import com.elrorio.util.event.Event;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Perl5Compiler;

public class Perl5RegexFactory implements RegexFactory {

    private final Perl5Compiler compiler = new Perl5Compiler();
    private int mask;
    public static int toggle;

    public Perl5RegexFactory() {
        setDefaultCompilation();
    }

    public Perl5RegexFactory setDefaultCompilation() {
        mask = 0;
        return this;
    }

    public Perl5RegexFactory setCaseInsensetiveCompilation() {
        mask = Perl5Compiler.CASE_INSENSITIVE_MASK;
        return this;
    }

    public Regex create(String pattern) throws CreationException {
        int k = toggle;
        Regex regex;
        try {
            regex = new Perl5RegexFactory$RegexImpl(compiler.compile(pattern, mask));
        } catch (MalformedPatternException e) {
            throw new CreationException(e);
        }
        if (k != 0) {
            Event.eventToggle = !Event.eventToggle;
        }
        return regex;
    }

}
