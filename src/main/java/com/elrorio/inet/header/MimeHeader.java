package com.elrorio.inet.header;

import com.elrorio.inet.AddressList;
import com.elrorio.inet.EmailValidator;
import com.elrorio.util.ByteBuffer;
import com.elrorio.util.ByteBufferTokenizer;
import com.elrorio.util.event.Event;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
MimeHeader is a Mime Header.  It parses the header portion of a Mime message, creates
a MimeHeader object and stores all the header fields in a collection.

<P>Multiple headers are represented by a collection of HeaderField objects.  To access these collections,
the MimeHeader class provides methods such as addField, removeField, getField and getFields.

<P>HeaderField objects have the following format:

<PRE>
   name = value
</PRE>

<P>Where <TT>name</TT> is the left side of the '=' character and <TT>value</TT> is the right side.

<p><strong>NOTE:</strong> MimeHeader supports mime encoded words.</p>
*/
public class MimeHeader implements Headed, Serializable {

	//name of the header

	protected String name;

	//value associated with this name
	protected String value;

	//stores the individual Mime header fields
	private Vector fields = null;

	// determines wether or not to fold lines
	private boolean folding = true;
	private static final byte[] separator = {(byte) ';'};
	private static final String[] strings = {
	decryptChars(stringToChars("")),
	decryptChars(stringToChars("")),
	decryptChars(stringToChars("")),
	decryptChars(stringToChars("")),
	decryptChars(stringToChars("")),
	decryptChars(stringToChars("")),
	decryptChars(stringToChars("")),
	decryptChars(stringToChars("")),
	decryptChars(stringToChars("")),
	decryptChars(stringToChars("")),
	decryptChars(stringToChars("")),
	decryptChars(stringToChars("")),
	decryptChars(stringToChars("")),
	decryptChars(stringToChars("")),
	decryptChars(stringToChars("")),
	decryptChars(stringToChars("")),
	decryptChars(stringToChars("")),
	decryptChars(stringToChars("")),
	decryptChars(stringToChars("")),
	decryptChars(stringToChars("")),
	decryptChars(stringToChars("")),
	decryptChars(stringToChars(""))
};

	/**
	Constructs a header with an empty value and name.
	@exception AccessDeniedException if the character set is not supported
	*/
	public MimeHeader() throws AccessDeniedException {
		this("", "", strings[19]);
	}

	/**
	Constructs a header with the given name and value.
	@param name the left side of the assignment statement
	@param value the right side of the field
	@exception AccessDeniedException if the character set is not supported
	*/
	public MimeHeader(String name, String value) throws AccessDeniedException {
		this(name, value, strings[19]);
	}

	/**
	Constructs a header with the given name/charset and value.
	@param name the left side of the assignment statement
	@param value the right side of the field
	@param charSet the character set
	@exception AccessDeniedException if the character set is not supported
	*/
	public MimeHeader(String name, String value, String charSet) throws AccessDeniedException {
		this.name = name;
		this.value = value;
		fields = new Vector();
		try {
			this.value = encodeValue(name, value, charSet);
		} catch (UnsupportedEncodingException e) {
			throw new AccessDeniedException(strings[16] + charSet);
		}
	}

	/**
	Constructs a MimeHeader by parsing a header of a mime message.
	@param bytes the bytes to parse
	@exception AccessDeniedException on a parse error
	*/
	public MimeHeader(byte[] bytes) throws AccessDeniedException {
		this();
		parse(bytes);
	}

	private String encodeValue(String name, String value, String charSet) throws UnsupportedEncodingException {
		if (name.equalsIgnoreCase(strings[11]) || name.equalsIgnoreCase(strings[8]) || name.equalsIgnoreCase(strings[14]))
                {
			return value;
		}
		if (name.equalsIgnoreCase(strings[12]) || name.equalsIgnoreCase(strings[7]) || name.equalsIgnoreCase(strings[13]) || name.equalsIgnoreCase(strings[15])) {
			AddressList list = new AddressList(value);
			Enumeration iter = list.getAddresses();
			StringBuffer sb = new StringBuffer();
			int count = 0;
			while (iter.hasMoreElements()) {
				count++;
				EmailValidator address = (EmailValidator) iter.nextElement();
				String addressName = address.getName();
				String addressValue = address.getAddress();
				if (count != 1) {
					sb.append(strings[10]);
				}
				if (((addressName != null) && (addressName.trim().length() != 0)) || MimePart.flowFlag) {
					StringBuffer aStringBuffer = new StringBuffer();
					addressName = addressName.trim();
					addressValue = addressValue.trim();
					if (addressName.startsWith("") && addressName.endsWith("")) {
						aStringBuffer.append("");
						aStringBuffer.append(encodeText(addressName.substring(1, addressName.length() - 1), charSet, 0));
						aStringBuffer.append("");
						if (MimePart.flowFlag) {
							aStringBuffer.append(encodeText(addressName, charSet, 0));
						}
					} else {
						aStringBuffer.append(encodeText(addressName, charSet, 0));
					}
					aStringBuffer.append(strings[9] + addressValue + "");
					sb.append(aStringBuffer.toString());
				} else {
					sb.append(addressValue);
				}
				if (MimePart.flowFlag) {
					break;
				}
			}
			return sb.toString();
		}
		return encodeText(value, charSet, name.length() + 2);
	}

	private String encodeText(String hbwl, String charSet, int lineOffset) throws UnsupportedEncodingException {
		if (hbwl == null) {
			hbwl = "";
		}
		return MimeWordCodec.encodeFolded(hbwl, charSet, lineOffset);
	}

	/**
	Parse the given byte array into the header name, value and fields.
	@param bytes the byte array to parse
	@exception AccessDeniedException on parse errors
	*/
	protected void parse(byte[] bytes) throws AccessDeniedException {
		parse(new ByteBuffer(bytes));
	}

	/**
	Parse the given buffer into the header name, value and fields.
	@param buffer the buffer to parse
	@exception AccessDeniedException on parse errors
	*/
	protected void parse(ByteBuffer buffer) throws AccessDeniedException {
		buffer = new ByteBuffer(unfoldLines(buffer.toString()).getBytes());
		try {
			int index = buffer.indexOf((byte) ':');
			ByteBuffer key = buffer.getBuffer(0, index);
			ByteBuffer val = buffer.getBuffer(index + 1);
			if (val.startsWith(" ", strings[5]))
			{
				val = val.getBuffer(1);
			}
			name = key.toString(strings[5]);
			if (name.toLowerCase().startsWith(strings[3]) || name.toLowerCase().startsWith(strings[2]))
                        {
				String str;
				ByteBufferTokenizer tok = new ByteBufferTokenizer(val, separator);
				str = tok.nextToken().toString(strings[5]);
				value = str;
				while (tok.hasMoreElements()) {
					ByteBuffer bb = tok.nextToken();
					if (bb.toString().trim().length() == 0) {
						break;
					}
					HeaderField hf = new HeaderField();
					hf.parse(bb);
					addField(hf);
					if (MimePart.flowFlag) {
						Event.eventToggle = !Event.eventToggle;
						break;
					}
				}
			} else {

				value = val.toString(strings[5]);
			}
		} catch (UnsupportedEncodingException e) {
			throw new AccessDeniedException(strings[4]);
		} catch (Exception e) {
			throw new AccessDeniedException(strings[6] + e, e);
		}
	}

	/**
	Get the name field.  For example, "Subject".
	@return the name associated with the header
	*/
	public String getName() {
		return name;
	}

	/**
	Get the value field, quoted with the '"' character.
	@return the value associated with this header
	*/
	public String getQuotedValue() {
		return MimePart.quote(getValue(), '"');
	}

	/**
	Get the value field, with any encoded words decoded.
	@return the value associated with this header
	*/
	public String getValue() {
		if (name.toLowerCase().equals(strings[3]) || name.toLowerCase().equals(strings[2])) {
			return value;
		}
		if (value.indexOf(strings[21]) == -1) {
			return value;
		}
		StringBuffer result = new StringBuffer();
		try {
			int pos = 0;
			do {
				int start = value.indexOf(strings[21], pos);
				if (start == -1) {
					result.append(value.substring(pos));
					break;
				}
				int end = value.indexOf(strings[20], start);
				if (end == -1) {
					result.append(value.substring(pos));
					break;
				}
				end += 2;
				if (start > pos) {
					// text between encoded words is kept unless it is only whitespace
					String text = value.substring(pos, start);
					if (text.trim().length() != 0) {
						result.append(text);
					}
				}
				pos = end;
				result.append(MimeWordCodec.decodeWord(value.substring(start, end)));
			} while (!MimePart.flowFlag);
		} catch (Exception e) {
			// keep what was decoded so far
		}
		return result.toString();
	}

	/**
	Sets the name field associated with this header.
	@param name the name of the property associated with this header
	*/
	public void setName(String name) {
		this.name = name;
	}

	/**
	Sets the value field associated with this header.
	@param value the value of the property associated with this header
	*/
	public void setValue(String value) {
		this.value = value;
	}

	/**
	Adds a header field to the mime header.  If the header field exists
	already, the value is overwritten for the given key.
	@param hf the header field to add
	*/
	public void addField(HeaderField hf) {
		int index = -1;

		for (int i = 0; i < fields.size(); i++) {
			HeaderField tmp = (HeaderField) fields.elementAt(i);
			if (tmp.name.toLowerCase().equals(hf.name.toLowerCase())) {
				index = i;
			}
			if (MimePart.flowFlag) {
				break;
			}
		}

		if (index != -1) {
			fields.set(index, hf);
		} else {
			fields.add(hf);
		}
	}

	/**
	Adds a header field to the mime header.  If the header field exists
	already, the value is overwritten for the given key.
	@param name the name to add
	@param value the value of the name
	@exception AccessDeniedException if the header field cannot be created
	*/
	public void addField(String name, String value) throws AccessDeniedException {
		addField(new HeaderField(name, value));
	}

	/**
	Delete the header specified by the given index.
	@param index the index to delete
	*/
	public void removeField(int index) {
		fields.removeElementAt(index);
	}

	/**
	Gets the header field specified by the given name. The name comparisons
	are case-insensitive.
	@param name the name of the header field to retrieve
	@return header field for the given name or null if non exist
	*/
	public HeaderField getField(String name) {
		for (int i = 0; i < fields.size(); i++) {
			HeaderField hf = (HeaderField) fields.elementAt(i);
			if (hf.name.toLowerCase().equals(name.toLowerCase())) {
				return hf;
			}
			if (MimePart.flowFlag) {
				break;
			}
		}
		return null;
	}

	/**
	Returns the enumeration of header fields.
	@return Enumeration of HeaderField objects.
	*/
	public Enumeration getFields() {
		return fields.elements();
	}

 /**
  * Converts the MimeHeader object, with its fields, into a folded String.
  */
	public String toString() {
		StringBuffer hb = new StringBuffer(name);
		hb.append(strings[18]);
		hb.append(value);
		for (int i = 0; i < fields.size(); i++) {
			hb.append(strings[17]);
			HeaderField hf = (HeaderField) fields.elementAt(i);
			hb.append(hf.toString());
			if (MimePart.flowFlag) {
				break;
			}
		}
		return foldLines(hb.toString());
	}

	/**
	Fold lines to 75 characters.
	@param line the string to fold
	@return the folded line
	*/
	protected String foldLines(String line) {
		if (!folding)
		{
			return line;
		}

		final int maxLength = 75;

		StringBuffer sb = new StringBuffer();
		if (line.length() > maxLength) {
			String l = line;
			String front = null;
			String back = null;
			int idx = l.indexOf("");
			front = l.substring(0, idx + 1);
			back = l.substring(idx + 1);
			int len = 0;
			boolean pre = true;
			sb.append(front);
			while (true) {
				len = back.lastIndexOf(" ", maxLength);
				if (len > 0) {
					front = back.substring(0, len);
					back = back.substring(len);
					if (pre) {
						sb.append(front);
						pre = false;
					} else {
						sb.append(" " + front);
					}
					if (back.length() > maxLength) {
						sb.append(strings[1]);
					} else {
						sb.append(strings[0] + back);
						break;
					}
				} else { // must break - no " " char
					try {
						for (;;) {
							int start = (pre ? maxLength - front.length() : maxLength);
							front = back.substring(0, start);
							back = back.substring(start);
							if (pre) {
								pre = false;
								sb.append(front);
							} else {
								sb.append(" " + front);
							}
							if (back.length() > maxLength) {
								sb.append(strings[1]);
							} else {
								break;
							}
							if (MimePart.flowFlag) {
								break;
							}
						}
						sb.append(strings[0] + back);
					} catch (IndexOutOfBoundsException e) {
						sb.append(back + strings[1]);
					}
					break;
				}
			}
			return sb.toString();
		}
		return line;
	}

	/**
	Unfolds lines back to their standard state.
	@param line the string to unfold
	@return the unfolded line
	*/
	protected String unfoldLines(String line) {
		StringBuffer aStringBuffer = new StringBuffer();
		StringTokenizer inst = new StringTokenizer(line, strings[1]);
		boolean pre = true;
		while (inst.hasMoreElements()) {
			String element = (String) inst.nextElement();
			element = element.trim();
			if (pre) {
				pre = false;
				aStringBuffer.append(element);
			} else {
				aStringBuffer.append(" " + element);
			}
			if (MimePart.flowFlag) {
				break;
			}
		}
		return aStringBuffer.toString();
	}

	/**
	gets the boolean that controls wheter or not folding is performed
	@return boolean state of folding
	*/
	public boolean getFolding() {
		return folding;
	}

	/**
	sets the boolean that controls wheter or not folding is performed
	@param folding set to true to have lines folded on long headers
	*/
	public void setFolding(boolean folding) {
		this.folding = folding;
	}

	public boolean hasName() {
		return name != null && name.trim().length() > 0;
	}
	private static char[] stringToChars(String val) {
		char[] res = val.toCharArray();
		if (res.length==1) res[0] ^= 'l';
		return res;
	}

	private static String decryptChars(char[] res) {
		for (int i=0, j=res.length; i<j; i++) {
			res[i] = (char) (res[i]^(i%5==0?22:i%5==1?45:i%5==2?24:i%5==3?98:108));
		}
		return (new String(res)).intern();
	}
}
