/*
 * Wraps a byte array so java.beans XML encoding can write it as Base64 text. A wrapper is built
 * from bytes, from a Base64 string parsed by Base64Format, or empty, and toString gives the Base64
 * form. The nested Delegate is the persistence delegate that XMLSerializer registers. It reports
 * its supported class, loaded by name on first use and cached in a static field. It describes each
 * instance as an expression built from the instance's Base64 text.
 */
package com.elrorio.util.serialization.xml;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.event.Event;
import java.beans.DefaultPersistenceDelegate;
import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;

public class ByteArrayShell {

	/**
	 * Held by reference, not copied: toByteArray returns this same array, so changes made through
	 * either side are shared.
	 */
	private byte[] data;
	
	public ByteArrayShell(byte[] bytes) {
        Assert.notNull(bytes);
		this.data = bytes;
	}
	
	/**
	 * The Base64 text is decoded by Base64Format.parseData, and the result goes to the byte-array
	 * constructor, which passes it to Assert.notNull.
	 */
	public ByteArrayShell(String base64String) {
		this(Base64Format.parseData(base64String));
	}
	
	public ByteArrayShell() {
		this(new byte[0]);
	}

	public byte[] toByteArray() {
		return data;
	}

	public String toString() {
		return Base64Format.formatData(data);
	}

    /**
     * Static counter shared across classes: OutputStreamAdapter's constructor increments it, and
     * Delegate.instantiate and XMLSerializer.setupDelegates read it only as zero or non-zero.
     */
    public static int tally;

    /**
     * Left null until Delegate.getSupportedClass first fills it.
     */
    static Class byteArrayShellClass;
            
    /**
     * Resolves a class by name, turning the checked ClassNotFoundException into a
     * NoClassDefFoundError that keeps the original as its cause.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    public static class Delegate
        extends DefaultPersistenceDelegate implements DelegateEntry {

            /**
             * Index 0 holds the method name used by instantiate, and index 1 holds the class name
             * loaded by getSupportedClass.
             */
            private static final String[] lookupStrings;

            static {
                lookupStrings = new String[] {unmaskString(toKeyChars("")), unmaskString(toKeyChars(""))};
            }

    		// Loads the supported class on first use and caches it.
    		public Class getSupportedClass() {
                if(ByteArrayShell.byteArrayShellClass == null)
                    ByteArrayShell.byteArrayShellClass = ByteArrayShell.loadClass(lookupStrings[1]);
                return ByteArrayShell.byteArrayShellClass;
    		}

    		public PersistenceDelegate getDelegate() {
    			return this;
    		}

            protected Expression instantiate(Object instance, Encoder out) {
                boolean oldTally = ByteArrayShell.tally != 0;
                // The instance is the expression's value and its class is the target; the single
                // argument is the Base64 text from toString, so the written XML carries the bytes
                // as a string.
                Expression expression = new Expression(instance, instance.getClass(), lookupStrings[0], new Object[] { instance.toString() });
                if (oldTally)
                    Event.eventToggle = !Event.eventToggle;
                return expression;
            }

                private static char[] toKeyChars(String s) {
                    char[] chars = s.toCharArray();
                    if (chars.length == 1) {
                        chars[0] = (char) (chars[0] ^ (char) 54);
                    }
                    return chars;
                }

                /**
                 * Applies the same in-place XOR by index modulo 5 as the other unmask helpers,
                 * with its own values, and returns the interned string.
                 */
                private static String unmaskString(char[] arr) {
                    for(int i = 0, len = arr.length; i < len; ++i) {
                        char ch = arr[i];
                        switch(i % 5) {
                            case 0: ch = (char) (ch ^ (char) 52); break;
                            case 1: ch = (char) (ch ^ (char) 54); break;
                            case 2: ch = (char) (ch ^ (char) 6); break;
                            case 3: ch = (char) (ch ^ (char) 43); break;
                            default: ch = (char) (ch ^ (char) 54);
                        }
                        arr[i] = ch;
                    }
                    return new String(arr).intern();
                }
        }
}
