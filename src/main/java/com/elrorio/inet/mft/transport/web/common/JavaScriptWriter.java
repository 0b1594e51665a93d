/*
 * PrintWriter that writes JavaScript text, with optional wrapping around each batch. When
 * htmlScript is set, the first write after construction or after a flush is preceded by
 * messages[1], and flush appends messages[2] before flushing. Every write overload calls
 * writeHeader first. writeObject and writeFunction build object literals and call expressions from
 * those writes, escaping String values and using toString for all others.
 */
package com.elrorio.inet.mft.transport.web.common;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;

public class JavaScriptWriter extends PrintWriter {

	private boolean htmlScript;
	/**
	 * True from the moment the header is written until the next flush, which resets it so the next
	 * write starts a new wrapped batch.
	 */
	private boolean headerWroten;

	private static final String[] messages = {
		unscramble(toScrambledChars("")), // NON-NLS
		unscramble(toScrambledChars("")), // NON-NLS
		unscramble(toScrambledChars("")), // NON-NLS
		unscramble(toScrambledChars("")), // NON-NLS
	};

	public JavaScriptWriter(Writer out) {
		this(out, false);
	}

	public JavaScriptWriter(Writer out, boolean htmlScript) {
		super(out);
		this.htmlScript = htmlScript;

		headerWroten = false;
	}

	public void write(char[] buf, int off, int len) {
		writeHeader();
		super.write(buf, off, len);
	}

	public void flush() {
		// The closing text is written only when a header went out, so a flush with no writes adds
		// nothing; this write does not add a new header because the flag is still set.
		if (htmlScript && headerWroten) {
			write(messages[2]);
			headerWroten = false;
		}
		super.flush();
	}

	public void write(int c) {
		writeHeader();
		super.write(c);
	}

	public void write(char[] buf) {
		writeHeader();
		super.write(buf);
	}

	public void write(String s, int off, int len) {
		writeHeader();
		super.write(s, off, len);
	}

	public void write(String s) {
		writeHeader();
		super.write(s);
	}

	public void writeObject(Map object) {
		write("{");

		// Entries appear in the map's iteration order, with commas only between them; for example,
		// {a=1, b=2} is written as {a:1,b:2}. Keys and values must be non-null.
		for (Iterator it = object.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			Object value = entry.getValue();

			write(entry.getKey().toString());
			write(":");
			if (value instanceof String) {
				write("");
				write(escapeQuotes((String) value));
				write("");
			}
			else {
				write(value.toString());
			}

			if (it.hasNext()) write(",");
		}
		write("}");
	}

	public void writeFunction(String name) {
		// A call with no arguments, for example name followed by "(" and messages[3].
		writeFunction(name, new Object[0]);
	}

	public void writeFunction(String name, Object parameter) {
		writeFunction(name, new Object[] {parameter});
	}

	public void writeFunction(String name, Object[] parameters) {
		write(name);
		write("(");

		// Arguments are separated by commas with none after the last; {1, 2} is written as f(1,2
		// followed by messages[3]. Each parameter must be non-null.
		for (int i = 0; i < parameters.length; i++) {
			Object parameter = parameters[i];
			if (parameter instanceof String) {
				write("");
				write(escapeQuotes((String) parameter));
				write("");
			}
			else {
				write(parameter.toString());
			}
			if (i < parameters.length - 1) {
				write(",");
			}
		}
		write(messages[3]);
	}

	private void writeHeader() {
		if (!headerWroten && htmlScript) {
			// The flag is set before writing, because write calls writeHeader again; setting it
			// afterwards would recurse without end.
			headerWroten = true;
			write(messages[1]);
		}
	}

	private String escapeQuotes(String string) {
		return string.replaceAll("", messages[0]);
	}

	private static char[] toScrambledChars(String source) {
		char[] result = source.toCharArray();
		// A one-character source is XORed with 95 before unscramble runs.
		if (result.length == 1) result[0] ^= 95;
		return result;
	}

	private static String unscramble(char[] string) {
		for (int x = 0, n = string.length; x < n; x++) {
			// Each character is XORed with a key value chosen by index mod 5, and the result is
			// interned.
			string[x] ^= (int) (x % 5 == 0 ? 61 :
					x % 5 == 1 ? 16 :
					x % 5 == 2 ? 108 :
					x % 5 == 3 ? 70 :
					95);
		}
		return new String(string).intern();
	}
}
