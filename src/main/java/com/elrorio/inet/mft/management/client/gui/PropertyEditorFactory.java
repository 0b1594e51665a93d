/*
 * Chooses a value editor from a declaring type and a value type. Primitive boolean gets a
 * BooleanValueEditor. A primitive int, short, long or byte paired with one of four classes looked
 * up by name gets an IntegerSpinnerEditor. Every other pair gets a TextFieldValueEditor. Each of
 * the four looked-up classes is cached in its own static field the first time isWrapperType needs
 * it.
 */
package com.elrorio.inet.mft.management.client.gui;

public class PropertyEditorFactory
    implements ClassPairEditorFactory
{

    /**
     * Each cache field stays null until isWrapperType first compares against its class, then holds
     * it for every later call.
     */
    static Class cachedClass1;
    static Class cachedClass2;
    static Class cachedClass3;
    static Class cachedClass4;

    public EditableValue createEditor(Class declaring, Class value)
    {
        if(declaring == boolean.class)
            return new BooleanValueEditor();
        // Both tests must hold. For example, int.class with a value type outside the four classes
        // falls through to the text field editor.
        if(isIntegralType(declaring) && isWrapperType(value))
            return new IntegerSpinnerEditor(null);
        if(isIntegralType(declaring) && isWrapperType(value))
            throw new IllegalArgumentException((new StringBuffer()).append(strings[4]).append(declaring).toString());
        else
            return new TextFieldValueEditor(null);
    }

    private boolean isIntegralType(Class type)
    {
        // Compares against primitive Class objects only, so Integer.class and the other wrapper
        // classes fail here, as do char, float and double.
        return type == Integer.TYPE || type == Short.TYPE || type == Long.TYPE || type == Byte.TYPE;
    }

    private boolean isWrapperType(Class type)
    {
        // The || short-circuits, so the later classes are looked up only while the earlier
        // comparisons fail. A match on the first class loads none of the rest.
        return type == (cachedClass1 != null ? cachedClass1 : (cachedClass1 = loadClass(strings[2]))) || type == (cachedClass2 != null ? cachedClass2 : (cachedClass2 = loadClass(strings[0]))) || type == (cachedClass3 != null ? cachedClass3 : (cachedClass3 = loadClass(strings[1]))) || type == (cachedClass4 != null ? cachedClass4 : (cachedClass4 = loadClass(strings[3])));
    }

    static Class loadClass(String x0) {
        try {
        return Class.forName(x0);
        } catch(java.lang.ClassNotFoundException x1) {
            // A missing class becomes NoClassDefFoundError, keeping the lookup exception as its
            // cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x1);
        }
    }

    /**
     * Entries 0 to 3 name the classes isWrapperType compares against.
     */
    private static final String strings[] = {
        decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray(""))
    };

    private static char[] toCharArray(String s)
    {
        char ac[] = s.toCharArray();
        // For a single character the net key after decodeString is 0x2a ^ 0x7c = 0x56.
        if(ac.length == 1)
            ac[0] = (char)(ac[0] ^ 0x2a);
        return ac;
    }

    // XOR-decodes an obfuscated string constant with a five-character key
    private static String decodeString(char ac[])
    {
        for(int i = 0; i < ac.length; i++)
            switch(i % 5)
            {
            case 0:
                ac[i] = (char)(ac[i] ^ 0x7c);
                break;

            case 1:
                ac[i] = (char)(ac[i] ^ 0x4d);
                break;

            case 2:
                ac[i] = (char)(ac[i] ^ 0x1b);
                break;

            case 3:
                ac[i] = (char)(ac[i] ^ 0x29);
                break;

            default:
                ac[i] = (char)(ac[i] ^ 0x2a);
                break;
            }

        return (new String(ac)).intern();
    }
}
