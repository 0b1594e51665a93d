/*
 * Searches a class's public methods, as returned by Class.getMethods, for those whose name fully
 * matches a regular expression and, optionally, whose return type and exact parameter types are
 * identical to the ones given. Callers set the object class and name pattern before calling
 * execute, which compiles the pattern and filters each method through three checks. The static
 * helpers findSetters and findGetters build a finder from stored name patterns. findGetters runs a
 * second search with another pattern when the return type is primitive boolean and concatenates
 * the results.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.Assert;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Finds the public methods of a class by name pattern, return type and parameter types.
 */
public class MethodFinder
{
	private Class objectClass;
	private String namePattern;
	/**
	 * Null means any parameter list passes; the setter stores a copy, so later changes to the
	 * caller's array do not alter the search.
	 */
	private Class[] parameterTypes;
	/**
	 * Null passes any return type; otherwise compared by identity, so a method returning a subtype
	 * does not match.
	 */
	private Class returnType;
	/**
	 * Name patterns built once at class load by passing stored character sequences through
	 * decodeChars and then decodeString.
	 */
	private static final String[] encodedStrings = {
	  decodeString(decodeChars("")),
	  decodeString(decodeChars("")),
	  decodeString(decodeChars("")),
	};

	public static Method[] findSetters(Class objectClass, Class parameterType)
	{
		MethodFinder finder = new MethodFinder();

		finder.setObjectClass(objectClass);
		finder.setNamePattern(encodedStrings[0]);
		// A null parameter type leaves parameterTypes null, so setters with any parameter list
		// pass the parameter check.
		if (parameterType != null)
		{
			finder.setParameterTypes(new Class[]{parameterType});
		}

		return finder.execute();
	}

	public static Method[] findGetters(Class objectClass, Class returnType)
	{
		MethodFinder finder = new MethodFinder();

		finder.setObjectClass(objectClass);
		finder.setNamePattern(encodedStrings[1]);
		finder.setReturnType(returnType);

		Method[] methods = finder.execute();
		// Only primitive boolean triggers the second pattern; Boolean.class compares unequal, so
		// wrapper-typed getters get a single search.
		if (returnType == boolean.class)
		{
			List list = new ArrayList(Arrays.asList(methods));

			// The finder keeps its class and return type, so only the name changes for the second
			// run; both result sets are appended in order, duplicates not removed.
			finder.setNamePattern(encodedStrings[2]);
			list.addAll(Arrays.asList(finder.execute()));
			methods = (Method[])list.toArray(new Method[list.size()]);
		}

		return methods;
	}

	public Class getObjectClass()
	{
		return objectClass;
	}

	public void setObjectClass(Class objectClass)
	{
		Assert.notNull(objectClass);
		this.objectClass = objectClass;
	}

	public String getNamePattern()
	{
		return namePattern;
	}

	/**
	 * Sets the regex pattern for the name of the method to use in the search.
	 */
	public void setNamePattern(String namePattern)
	{
		// execute uses Matcher.matches, so this pattern must cover the whole method name, not just
		// part of it.
		Assert.isValidString(namePattern);
		this.namePattern = namePattern;
	}

	public Class[] getParameterTypes() throws CloneNotSupportedException
	{
		// Returns a copy so callers cannot alter the stored criteria in place.
		return parameterTypes != null ? parameterTypes.clone() : null;
	}

	public void setParameterTypes(Class[] parameterTypes)
	{
		this.parameterTypes =
		  parameterTypes != null ? parameterTypes.clone() : null;
	}

	public Class getReturnType()
	{
		return returnType;
	}

	public void setReturnType(Class returnType)
	{
		this.returnType = returnType;
	}

	/**
	 * Searches class for all methods with names matching {@link #namePattern}, {@link #returnType} and {@link #parameterTypes}.
	 * returnType can be null, match all return types.
	 * parameterTypes can be null, match all parameter types.
	 *
	 * @return an array of Method object containing all matching methods.
	 */
	public Method[] execute()
	{
		int counter = PropertyDescriptor.sharedCounter;
		Method[] methods = objectClass.getMethods();
		// Compiled on each call, so changing namePattern between runs, as findGetters does, takes
		// effect.
		Pattern pattern = Pattern.compile(namePattern);
		List methodList = new ArrayList();

		for (int i = 0; i < methods.length; i++)
		{
			Method method = methods[i];

			// A method is kept only if all three checks pass; a null returnType or parameterTypes
			// makes that check pass for every method.
			if (!isWrongMethodName(pattern, method.getName()) &&
			  !isWrongReturnType(method) && !hasWrongParameters(method))
			{
				methodList.add(method);
			}

			if (counter != 0)
			{
				break;
			}
		}

		return (Method[])methodList.toArray(new Method[methodList.size()]);
	}

	private boolean hasWrongParameters(Method method)
	{
		return parameterTypes != null &&
		  !areParametersEqual(method.getParameterTypes());
	}

	private boolean isWrongReturnType(Method method)
	{
		// Identity comparison: a method returning Integer fails when returnType is int.class.
		return returnType != null && method.getReturnType() != returnType;
	}

	private boolean isWrongMethodName(Pattern pattern, String methodName)
	{
		// Full match, not search: pattern "get" does not match the name "getName".
		return !pattern.matcher(methodName).matches();
	}

	private boolean areParametersEqual(Class[] methodParameters)
	{
		int counter = PropertyDescriptor.sharedCounter;
		// Length compared first, so the loop below never indexes past methodParameters.
		if (parameterTypes.length != methodParameters.length)
		{
			return false;
		}

		for (int j = 0; j < parameterTypes.length; j++)
		{
			// Exact class per position with no widening or subtype matching, so a parameter
			// declared as Object does not match String.class.
			if (parameterTypes[j] != methodParameters[j])
			{
				return false;
			}

			if (counter != 0)
			{
				break;
			}
		}

		return true;
	}

	private static char[] decodeChars(String encoded)
	{
		char[] chars = encoded.toCharArray();

		// Only single-character input gets this extra XOR with 0x24; longer input passes through
		// unchanged.
		if (chars.length == 1)
		{
			chars[0] ^= 0x24;
		}

		return chars;
	}

	private static String decodeString(char[] chars)
	{
		for (int i = 0, n = chars.length; i < n; i++)
		{
			char c = chars[i];
			int xor = 0;

			// Key cycles over five values by position: index 7 gives 7 % 5 = 2, so that char is
			// XORed with 0x35.
			switch (i % 5)
			{
				case 0: xor = 0x0A; break;
				case 1: xor = 0x66; break;
				case 2: xor = 0x35; break;
				case 3: xor = 0x3B; break;
				default: xor = 0x24;
			}

			chars[i] = (char)(c ^ xor);
		}

		// Interned, so equal decoded results share one String instance.
		return new String(chars).intern();
	}
}
