package com.elrorio.util.cli;

import com.elrorio.util.Assert;
import com.elrorio.util.ListIterator;

/**
 * Concrete implementation of Option that matches an argument/parameter pair.
 * The argument/parameter pair differ from the SingleOption in that they include a String parameter associated with the flag.
 * <p/>
 * <br>
 * Example: Given a flag &quot;-f&quot; and a parameter &quot;filepath&quot;, the option looks for "-f" followed by
 * the file path and returns the file path.
 */
public class PairOption extends AbstractOption {

	/**
	 * Creates a pair option with an empty parameter name.
	 *
	 * @param flagAndParameter Flag used as the identifier for this pair.
	 */
	public PairOption(String flagAndParameter, boolean required, int position) {
		this(flagAndParameter, "", required, position);
	}


	public PairOption(String flag, String parameter, boolean required, int position) {
		super(flag, required, position);
		Assert.notNull(parameter);
		this.parameter = parameter;
	}


	public String getParameter() {
		return parameter;
	}


	protected String getOptionString() {
		return new StringBuffer()
				.append(name).append(" ")
				.append(OPEN_PARAMETER_BRACE).append(parameter)
				.append(CLOSE_PARAMETER_BRACE).toString();
	}


	protected String optionFound(Argument argument, ListIterator iterator) {
		super.optionFound(argument, iterator);

		Argument pair = (Argument)iterator.next();
		Assert.isFalse(pair.isParsed(), message);
		pair.setParsed(true);
		return pair.getValue();
	}


	private String parameter;

	public static boolean enabledFlag;

	private static final String message = decodeString(stringToChars(""));

	private static char[] stringToChars(String str) {
		final char chars[] = str.toCharArray();
		if(chars.length == 1) chars[0] = (char)(chars[0] ^ 99);
		return chars;
	}

	private static String decodeString(final char[] chars) {
		for( int i =0 ,length =chars.length ;i <length ;i ++) {
			chars[i] = (char)(chars[i] ^ (i % 5 == 0 ? 82 : (i % 5 == 1 ? 85 : (i % 5 == 2 ? 38 : (i % 5 == 3 ? 50 : 99)))));
		}
		return new String(chars).intern();
	}

}
