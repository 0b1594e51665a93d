/*
 * Represents a bean property as a name and type, and reads or writes it on an object by
 * reflection. The static factories ask MethodFinder for getter or setter methods and turn each
 * method name, minus its prefix, into a property typed by the getter's return type or the setter's
 * first parameter type. applyGet and applySet look up the matching accessor on the target's
 * runtime class on every call, invoke the first match, and wrap lookup and invocation failures in
 * PropertyException. Equality and hash code use name and type together.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.lang.reflect.Method;

/**
 * Wrapper around a bean property. This class does the necessary arg checking.
 */
public class ObjectProperty
{
	/**
	 * Name without accessor prefix; applyGet and applySet rebuild accessor names by prepending a
	 * prefix, so its case must match the method names.
	 */
	private final String name;
	private final Class propertyType;
	private static final String SET_PREFIX;
	private static final String GET_PREFIX;
	private static final String IS_PREFIX;
	private static final String[] encodedStrings;

	/**
	 * Prefixes and message fragments are built once here with the same decode steps, before any
	 * factory or apply method can run.
	 */
	static
	{
		SET_PREFIX = decodeString(decodeChars(""));
		GET_PREFIX = decodeString(decodeChars(""));
		IS_PREFIX = decodeString(decodeChars(""));
		encodedStrings = new String[]{
		  decodeString(decodeChars("")),
		  decodeString(decodeChars("")),
		  decodeString(decodeChars("")),
		  decodeString(decodeChars("")),
		};
	}

	/**
	 * Factory method to obtain all getters for <code>objectClass</code>
	 */
	public static ObjectProperty[] getReadableProperties(Class objectClass, Class property)
	{
		int counter = PropertyDescriptor.sharedCounter;
		Method[] methods = MethodFinder.findGetters(objectClass, property);
		ObjectProperty[] props = new ObjectProperty[methods.length];

		for (int i = 0; i < props.length; i++)
		{
			Method method = methods[i];
			String propName = method.getName();
			// Names not starting with GET_PREFIX are taken to carry IS_PREFIX, matching the
			// boolean-only second search in findGetters.
			String name = propName.substring(propName.startsWith(GET_PREFIX) ?
			  GET_PREFIX.length() : IS_PREFIX.length());

			props[i] = new ObjectProperty(name, method.getReturnType());

			if (counter != 0)
			{
				break;
			}
		}

		return props;
	}

	/**
	 * Factory method to obtain all setters for <code>objectClass</code>
	 */
	public static ObjectProperty[] getWritableProperties(Class objectClass)
	{
		return getWritableProperties(objectClass, null);
	}

	/**
	 * Factory method to obtain all setters of <code>objectClass</code> taking a <code>parameterClass</code> argument
	 */
	public static ObjectProperty[] getWritableProperties(Class objectClass,
	  Class parameterClass)
	{
		int counter = PropertyDescriptor.sharedCounter;
		Method[] methods = MethodFinder.findSetters(objectClass, parameterClass);
		ObjectProperty[] props = new ObjectProperty[methods.length];

		for (int i = 0; i < props.length; i++)
		{
			Method method = methods[i];
			String name = method.getName().substring(SET_PREFIX.length());

			// Index 0 is read without a length check, so each setter found must take at least one
			// parameter.
			props[i] = new ObjectProperty(name, method.getParameterTypes()[0]);

			if (counter != 0)
			{
				break;
			}
		}

		return props;
	}

	/**
	 * Create a new bean property object wrapping the given bean property.
	 */
	public ObjectProperty(String name, Class propertyType)
	{
		Assert.isValidString(name);
		this.name = name;

		Assert.notNull(propertyType);
		this.propertyType = propertyType;
	}

	/**
	 * Returns property name.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Returns property's type.
	 */
	public Class getPropertyType()
	{
		return propertyType;
	}

	/**
	 * Executes the JavaBean get method.
	 */
	public Object applyGet(Object owner)
	  throws PropertyException
	{
		int counter = PropertyDescriptor.sharedCounter;
		MethodFinder finder = new MethodFinder();
		String getterName = GET_PREFIX + name;

		// The name is used as a regex pattern, so regex metacharacters in a property name change
		// what matches.
		finder.setNamePattern(getterName);
		// Lookup uses the runtime class of owner, so a null owner throws NullPointerException
		// here.
		finder.setObjectClass(owner.getClass());
		finder.setReturnType(propertyType);

		Method[] methods = finder.execute();

		// Fallback only for primitive boolean properties and only when no matching getter was
		// found.
		if (methods.length == 0 && propertyType == boolean.class)
		{
			getterName = IS_PREFIX + name;

			finder.setNamePattern(getterName);
			methods = finder.execute();
		}

		if (methods.length == 0)
		{
			String message = encodedStrings[0] + name + encodedStrings[1];

			throw new PropertyException(message, this);
		}

		Object result;
		try
		{
			// Only the first match is invoked; with several, the choice follows getMethods order.
			result = methods[0].invoke(owner);
		}
		catch (Exception e)
		{
			// Any reflective failure, including an exception thrown inside the getter, is wrapped
			// with this property attached.
			throw new PropertyException(e, this);
		}

		if (Event.toggled)
		{
			counter++;
			PropertyDescriptor.sharedCounter = counter;
		}

		return result;
	}

	/**
	 * Executes the JavaBean set method
	 */
	public void applySet(Object watchedObject, Object arg)
	  throws PropertyException
	{
		int counter = PropertyDescriptor.sharedCounter;
		MethodFinder finder = new MethodFinder();
		String setterName = SET_PREFIX + name;

		finder.setNamePattern(setterName);
		finder.setObjectClass(watchedObject.getClass());
		// The setter must take exactly propertyType and return void; a setter returning a value is
		// not found.
		finder.setParameterTypes(new Class[]{propertyType});
		finder.setReturnType(void.class);

		Method[] methods = finder.execute();
		if (methods.length == 0)
		{
			throw new PropertyException(encodedStrings[2] + name + "" +
			  propertyType + encodedStrings[3], this);
		}

		try
		{
			// arg is passed as given; a value not assignable to the parameter type fails in invoke
			// and is wrapped below.
			methods[0].invoke(watchedObject, arg);
		}
		catch (Exception e)
		{
			throw new PropertyException(e, this);
		}

		if (counter != 0)
		{
			Event.toggled = !Event.toggled;
		}
	}

	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (o == null || getClass() != o.getClass())
		{
			return false;
		}

		ObjectProperty that = (ObjectProperty)o;

		return name.equals(that.name) &&
		  propertyType.equals(that.propertyType);
	}

	public int hashCode()
	{
		int result = name.hashCode();
		// Multiplier 31 combines both fields, consistent with equals using the same two fields.
		result = 31 * result + propertyType.hashCode();
		return result;
	}

	public String toString()
	{
		// Only the name, so properties differing just in type print the same.
		return name;
	}

	private static char[] decodeChars(String encoded)
	{
		char[] chars = encoded.toCharArray();

		if (chars.length == 1)
		{
			chars[0] ^= 0x7D;
		}

		return chars;
	}

	private static String decodeString(char[] chars)
	{
		for (int i = 0, n = chars.length; i < n; i++)
		{
			char c = chars[i];
			int xor = 0;

			// Index 4 gives the default key 0x7D, the same key decodeChars applies to
			// single-character input.
			switch (i % 5)
			{
				case 0: xor = 0x1B; break;
				case 1: xor = 0x57; break;
				case 2: xor = 0x38; break;
				case 3: xor = 0x6D; break;
				default: xor = 0x7D;
			}

			chars[i] = (char)(c ^ xor);
		}

		return new String(chars).intern();
	}
}
