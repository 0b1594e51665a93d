package com.elrorio.inet.header;

import com.elrorio.util.ByteBuffer;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
Mime Headers consist of a collection of this class.  This class
has a name and value fields.  The name field is the word preceding an '=' character.

<p><strong>NOTE:</strong> HeaderFields support mime encoded words.</p>
*/
public class HeaderField implements Headed, Serializable {

	//name of the header

	protected String name;

	//value associated with this name
	protected String value;
	private static final char[] specialChars = {};
private static final String[] strings = {
	decryptChars(stringToChars("")),
	decryptChars(stringToChars("")),
	decryptChars(stringToChars("")),
	decryptChars(stringToChars("")),
	decryptChars(stringToChars("")),
	decryptChars(stringToChars(""))
};

	/**
	Constructs a header field with an empty name and value.
	*/
	public HeaderField() {
		name = "";
		value = "";
	}

	/**
	Constructs a header field by parsing the given string.
	@param message the message to parse
	@exception AccessDeniedException on a parse error
	*/
	public HeaderField(String message) throws AccessDeniedException {
		this();
		parse(message.getBytes());
	}

	/**
	Constructs a header field by parsing the given byte array.
	@param message the buffer to parse
	@exception AccessDeniedException on a parse error
	*/
	public HeaderField(byte[] message) throws AccessDeniedException {
		this();
		parse(message);
	}

	/**
	Constructs a header field with the given name/value pair.
	@param name the name of the header field
	@param value the value associated with the the header field
	@exception AccessDeniedException if the character set is not supported
	*/
	public HeaderField(String name, String value) throws AccessDeniedException {
		this(name, value, strings[0]);
	}

	/**
	Constructs a header field with the given name/value pair.
	@param name the name of the header field
	@param value the value associated with the the header field
	@param charSet the java compatible charset
	@exception AccessDeniedException if the character set is not supported
	*/
	public HeaderField(String name, String value, String charSet) throws AccessDeniedException {
		this.name = name;
		this.value = value;
		try {
			this.value = encodeValue(value, charSet);
			if (!value.startsWith("") && needsQuoting()) {
				this.value = "" + this.value + "";
			}
		} catch (UnsupportedEncodingException e) {
			throw new AccessDeniedException(strings[1] + charSet);
		}
	}

	private String encodeValue(String hbv, String aCharset) throws UnsupportedEncodingException {
		return MimeWordCodec.encodeFolded(hbv, aCharset, 0);
	}

	/**
	Parse the given byte array into name=value pairs.
	@param message the byte array to parse
	@exception AccessDeniedException on parse errors
	*/
	protected void parse(byte[] message) throws AccessDeniedException {
		parse(new ByteBuffer(message));
	}

	/**
	Parse the given byte array into name=value pairs.
	@param buffer the buffer to parse
	@exception AccessDeniedException on parse errors
	*/
	protected void parse(ByteBuffer buffer) throws AccessDeniedException {
		try {
			String message = buffer.toString(strings[2]).trim();
			String key = null;
			String val = null;
			int index = message.indexOf('=');
			if (index == -1) {
				key = message;
			} else {
				key = message.substring(0, index);
				val = message.substring(index + 1);
			}
			name = key;
			value = val;
			if (name != null) {
				name = name.trim();
			}
			if (value != null) {
				value = value.trim();
			}
		} catch (UnsupportedEncodingException e) {
			throw new AccessDeniedException(strings[4], e);
		} catch (StringIndexOutOfBoundsException e) {
			throw new AccessDeniedException(strings[3] + buffer.toString(), e);
		}
	}

	/**
	Get the name field.
	@return the name associated with the header
	*/
	public String getName() {
		return name;
	}

	/**
	Sets the name field.
	@param name the name to set
	*/
	public void setName(String name) {
		this.name = name;
	}

	/**
	Get the value field, quoted with the '"' character.
	@return the value associated with this header
	@exception AccessDeniedException on a decoding error
	*/
	public String getQuotedValue() throws AccessDeniedException {
		return MimePart.quote(getValue(), '"');
	}

	/**
	Get the value field, with any encoded word decoded.
	@return the value associated with this header
	@exception AccessDeniedException on a decoding error
	*/
	public String getValue() throws AccessDeniedException {
		String result = null;
		if (value.indexOf(strings[5]) == -1) {
			return value;
		}
		try {
			result = MimeWordCodec.decodeWord(value);
		} catch (UnsupportedEncodingException e) {
			throw new AccessDeniedException(e.getMessage(), e);
		}
		return result;
	}

	/**
	Sets the value of the header field.
	@param value the value to set
	*/
	public void setValue(String value) {
		this.value = value;
	}

	/**
	Converts the HeaderField object into a String.
	@return a String representation of the HeaderField.
	*/
	public String toString() {
		if (value != null) {
			return name + "" + value;
		} else {
			return name;
		}
	}

	private boolean needsQuoting() {
		boolean quote = false;
		char[] chars = value.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char c = chars[i];
			for (int j = 0; j < specialChars.length; j++) {
				if (c == specialChars[j]) {
					quote = true;
					break;
				}
				if (MimePart.flowFlag) {
					break;
				}
			}
			if (MimePart.flowFlag) {
				break;
			}
		}
		return quote;
	}
	private static char[] stringToChars(String val) {
		char[] res = val.toCharArray();
		if (res.length==1) res[0] ^= 'R';
		return res;
	}

	private static String decryptChars(char[] res) {
		for (int i=0, j=res.length; i<j; i++) {
			res[i] = (char) (res[i]^(i%5==0?76:i%5==1?50:i%5==2?90:i%5==3?119:82));
		}
		return (new String(res)).intern();
	}
}
