/*
 * A pair of a namespace and a name, with four shared constants built when the class initialises.
 * The public constructor checks both parts, and the private one used by the constants fixes the
 * namespace and delegates to it, so the constants pass the same checks. The fields are never
 * reassigned after construction, and the class is final, so values can be shared freely.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

/**
 * Qualified name: a name within a namespace.
 */
public final class QualifiedName {
    /**
     * Each constant is built through the private constructor, so it gets the fixed namespace and a
     * name produced by toKeyChars and decodeString.
     */
    public static final QualifiedName TOKEN_ONE = new QualifiedName(
            String.valueOf(decodeString(toKeyChars(""))).intern()
    );
    public static final QualifiedName TOKEN_TWO = new QualifiedName(
            String.valueOf(decodeString(toKeyChars(""))).intern()
    );
    public static final QualifiedName TOKEN_THREE = new QualifiedName(
            String.valueOf(decodeString(toKeyChars(""))).intern()
    );
    public static final QualifiedName TOKEN_FOUR = new QualifiedName(
            String.valueOf(decodeString(toKeyChars(""))).intern()
    );

    /**
     * Set only by the constructor.
     */
    private String namespace;
    private String name;

    /**
     * Creates qualified name.
     *
     * @param namespace namespace
     * @param name      name within specified namespace
     */
    public QualifiedName(String namespace, String name) {
        // The namespace is only checked for null, while the name goes through
        // Assert.isValidString.
        Assert.notNull(namespace);
        Assert.isValidString(name);

        this.namespace = namespace;
        this.name = name;
    }

    private QualifiedName(String name) {
        // Delegates so that the name check in the public constructor also applies to every
        // constant.
        this("", name);
    }

    /**
     * Returns qualified name namespace.
     *
     * @return namespace
     */
    public String getNamespace() {
        return namespace;
    }

    /**
     * Returns qualified name within namespace.
     *
     * @return qualified name
     */
    public String getName() {
        return name;
    }
    private static char[] toKeyChars(String value) {
        char key[] = value.toCharArray();
        if (key.length == 1) {
            key[0] ^= 50;
        }
        return key;
    }
    // Decodes an obfuscated string constant.
    private static String decodeString(char[] keyChars) {
        // Each character is XORed with a constant chosen by its index modulo 5, and the result is
        // interned.
        for (int i = 0, keysLen; i < (keysLen = keyChars.length); i++) {
            switch (i % 5) {
                case 0: {
                    keyChars[i] ^= 98;
                    break;
                }
                case 1: {
                    keyChars[i] ^= 111;
                    break;
                }
                case 2: {
                    keyChars[i] ^= 110;
                    break;
                }
                case 3: {
                    keyChars[i] ^= 109;
                    break;
                }
                default: {
                    keyChars[i] ^= 50;
                    break;
                }
            }
        }
        return String.valueOf(keyChars).intern();
    }
}
