/*
 * Holds an array of IP access rules. While no array has been set, getRules builds a default list
 * of two rules on every call.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;

public class IPAccessServiceDescriptor implements ServiceDescriptor {

    private IPAccessRule[] rules;

    public IPAccessServiceDescriptor(IPAccessRule[] rules) {
        setRules(rules);
    }

    public IPAccessServiceDescriptor() {
    }

    public IPAccessRule[] getRules() {
        // A new two-element default array is built on each call, so a caller that changes it does
        // not affect this descriptor. Both rules share the second argument and the true flag, and
        // differ in their first argument.
        return rules != null ? rules : new IPAccessRule[]{new IPAccessRule(constants[2], constants[1], true), new IPAccessRule(constants[0], constants[1], true)};
    }

    public void setRules(IPAccessRule[] rules) {
        // Only null is rejected. An empty array is stored and then returned in place of the
        // defaults, because getRules tests only for null.
        Assert.notNull(rules);
        this.rules = rules;
    }

    public String toString() {
        return constants[3];
    }

    private static final String[] constants = new String[]{
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor("")),
        decodeString(toCharArrayXor(""))
    };

    private static char[] toCharArrayXor(String s) {
        char[] chars = s.toCharArray();
        int charsCount = chars.length;
        // Only a one-character input gets this extra XOR.
        if (charsCount == 1) {
            chars[0] = (char)(chars[0] ^ 'c');
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a five-value key cycle
    private static String decodeString(char[] chars) {
        for(int i = 0, len = chars.length; i < len; ++i) {
            char ch1 = chars[i];
            char ch2;
            switch(i % 5) {
                case 0: ch2 = 8; break;
                case 1: ch2 = 8; break;
                case 2: ch2 = 67; break;
                case 3: ch2 = 55; break;
                default: ch2 = 99; break;
            }
            // The array is overwritten in place before the String is built.
            chars[i] = (char)(ch1 ^ ch2);
        }
        String s = new String(chars);
        return s.intern();
    }
}
