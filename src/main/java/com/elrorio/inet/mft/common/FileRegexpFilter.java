/*
 * Rewrites a file path string through a chain of four RegexpFilter objects, each built from a
 * pattern and a string and, for all but the innermost, the next filter. The outermost uses the
 * shared directory's canonical path with pathSeparatorRegexp matches removed, and the next two
 * take the caller's include and exclude expressions. doApply passes its input to that chain.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.RegexpFilter;
import com.elrorio.util.StringFilter;

import java.io.File;
import java.io.IOException;

public class FileRegexpFilter extends StringFilter
{
	public static final String pathRegexp = decodeString(toCharArray(""));
	public static final String includeRegexp = decodeString(toCharArray(""));
	public static final String excludeRegexp = decodeString(toCharArray(""));
	private final StringFilter filter;

	public FileRegexpFilter(File sharedDirectory, String includeRegexp, String excludeRegexp)
		throws StringFilter.ProcessException
	{
		try
		{
			// getCanonicalPath can touch the file system, so its IOException is rethrown as a
			// ProcessException that names this filter.
			filter = new RegexpFilter(FileRegexpFilter.pathRegexp, sharedDirectory.getCanonicalPath().replaceAll(FileRegexpFilter.pathSeparatorRegexp, ""), new RegexpFilter(FileRegexpFilter.includeRegexp, includeRegexp, new RegexpFilter(FileRegexpFilter.excludeRegexp, excludeRegexp, new RegexpFilter(FileRegexpFilter.pathSeparatorRegexp, ""))));
		}
		catch(IOException e)
		{
			throw new StringFilter.ProcessException(this, e);
		}
	}

	public FileRegexpFilter(String includeRegexp, String excludeRegexp)
		throws StringFilter.ProcessException
	{
		this(new File(""), includeRegexp, excludeRegexp);
	}

	protected String doApply(String input)
		throws StringFilter.ProcessException
	{
		return filter.apply(input);
	}

	private static char[] toCharArray(String input)
	{
		char name[] = input.toCharArray();
		// A one-character input gets an extra XOR before decodeString runs.
		if(name.length == 1)
			name[0] ^= 6;
		return name;
	}

	// Reverses the XOR masking of an encoded string literal
	private static String decodeString(char name[])
	{
		for(int j = 0; j < name.length; j++)
		{
			int key;
			switch(j % 5)
			{
			case 0:
				key = 13;
				break;
			case 1:
				key = 122;
				break;
			case 2:
				key = 2;
				break;
			case 3:
				key = 40;
				break;
			default:
				key = 6;
				break;
			}
			name[j] ^= key;
		}
		return (new String(name)).intern();
	}

	private static final String pathSeparatorRegexp = decodeString(toCharArray(""));

}
