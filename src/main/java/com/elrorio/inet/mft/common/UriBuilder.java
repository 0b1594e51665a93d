/*
 * Builds URIs and path or query strings from templates resolved through the event context. Each
 * resolution fires a new FileRegexpFilterPlaceholder event in that context and resolves the given
 * value with it. setPath and setQuery store resolved strings, and getPath and getQuery apply the
 * registered replacements on every read, so replacements added later still take effect.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;

public class UriBuilder
{

	private EventContext context;
	private String scheme;
	private String authority;
	private String path;
	private String query;
	/**
	 * Keys are regular expressions; a HashMap keeps no set order, so overlapping keys can apply in
	 * either order.
	 */
	private Map replacements = new HashMap();

	public UriBuilder(EventContext context)
	{
		Assert.notNull(context);
		this.context = context;
	}

	public URI buildUri(String scheme, String authority, int port, String uriTemplate, String queryTemplate)
		throws URISyntaxException
	{
		authority = resolveTemplate(encodedNames[1], authority);
		// The port passes through a template as text and back; for example, 21 becomes "21", and a
		// resolved "2121" gives port 2121. A non-numeric result throws NumberFormatException.
		port = Integer.parseInt(resolveTemplate(encodedNames[0], String.valueOf(port)));
		// scheme, uriTemplate and queryTemplate are passed as given, and userInfo and fragment are
		// null.
		return new URI(scheme, null, authority, port, uriTemplate, queryTemplate, null);
	}

	public void setPath(String pathTemplate, String sharedFilePath)
	{
		path = resolveTemplate(pathTemplate, sharedFilePath);
	}

	public void setQuery(String queryTemplate, String sharedFilePath)
	{
		query = resolveTemplate(queryTemplate, sharedFilePath);
	}

	public EventContext getContext()
	{
		return context;
	}

	public String getScheme()
	{
		return scheme;
	}

	public void setScheme(String scheme)
	{
		this.scheme = scheme;
	}

	public String getAuthority()
	{
		return authority;
	}

	public void setAuthority(String authority)
	{
		this.authority = authority;
	}

	public void putReplacement(String original, Object replacement)
	{
		Assert.notNull(original);
		Assert.notNull(replacement);
		replacements.put(original, replacement);
	}

	public String getPath()
	{
		return applyReplacements(path);
	}

	public String getQuery()
	{
		return applyReplacements(query);
	}

	protected String resolveTemplate(String template, String sharedFilePath)
	{
		return (new FileRegexpFilterPlaceholder(context, template)).dispatch().resolve(sharedFilePath);
	}

	private String applyReplacements(String original)
	{
		boolean flag = AbstractDomainEvent.flag;
		String result = original;
		for(Iterator iterator = replacements.entrySet().iterator(); iterator.hasNext();)
		{
			Map.Entry entry = (Map.Entry)iterator.next();
			// Quoting the value makes $ and \ literal in the replacement; with no replacements the
			// input, even null, comes back unchanged.
			result = result.replaceAll((String)entry.getKey(), Matcher.quoteReplacement(entry.getValue().toString()));
			if(flag)
				break;
		}

		return result;
	}

	private static char[] toCharArray(String input)
	{
		char name[] = input.toCharArray();
		if(name.length == 1)
			name[0] ^= 2;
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
				key = 90;
				break;
			case 1:
				key = 81;
				break;
			case 2:
				key = 99;
				break;
			case 3:
				key = 44;
				break;
			default:
				key = 2;
				break;
			}
			name[j] ^= key;
		}
		return (new String(name)).intern();
	}

	/**
	 * Index 0 is the port template and index 1 the authority template.
	 */
	private static final String encodedNames[] = new String[] {
		decodeString(toCharArray("")), decodeString(toCharArray(""))
	};
}
