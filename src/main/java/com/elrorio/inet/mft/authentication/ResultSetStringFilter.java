/*
 * Fills placeholders in text with values from the current row of a ResultSet. Each match of
 * placeholderRegex gives a column name in group 1; that column's value is read and replaces every
 * occurrence of the placeholder for that column. The filter holds the ResultSet and closes it in
 * doDispose, and the caller must have the cursor on a row before a value is read.
 */
package com.elrorio.inet.mft.authentication;

import com.elrorio.util.Assert;
import com.elrorio.util.DBTools;
import com.elrorio.util.StringFilter;

import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces placeholders in a string with column values from a
 * {@link java.sql.ResultSet}; the string value of the named column is
 * substituted for each placeholder.
 *
 */
public class ResultSetStringFilter extends StringFilter {

    private static final String placeholderPattern;
    private static final String columnPlaceholder;
    private static final String valueTemplate;
    private final ResultSet resultSet;
    /**
     * Compiled once per instance and reused on every doApply call.
     */
    private final Pattern placeholderRegex;
    private static final String[] strings;

    public ResultSetStringFilter(ResultSet resultSet) {
        this(resultSet, null);
    }

    public ResultSetStringFilter(ResultSet resultSet, StringFilter filter) {
        // The given filter is passed to StringFilter; the one-argument constructor passes null.
        super(filter);
        Assert.notNull(resultSet);
        this.resultSet = resultSet;
        placeholderRegex = Pattern.compile(placeholderPattern);
    }

    @Override
    protected String doApply(String text) throws StringFilter.ProcessException {
        int flag = FlagException.flag;
        String result;
        try {
            String current = text;
            // The matcher scans only the original text while replacements build up in text; a
            // repeated placeholder is read again, but its second replaceAll finds nothing left to
            // change.
            Matcher matcher = placeholderRegex.matcher(current);
            do {
                if (!matcher.find()) {
                    break;
                }
                String columnName = matcher.group(1);
                String columnValue = readColumn(columnName);
                // buildPlaceholder yields the pattern for this column's placeholder, and the
                // column value serves as the replacement text.
                text = current.replaceAll(buildPlaceholder(columnName), columnValue);
                if (flag != 0) {
                    break;
                }
                current = text;
            } while (true);
            result = text;
        } catch (Exception ex) {
            // Any failure, such as a missing column or a NULL value whose toString throws, is
            // wrapped in a ProcessException naming this filter.
            throw new StringFilter.ProcessException(this, ex);
        }
        return result;
    }

    @Override
    protected void doDispose() {
        // Closing the ResultSet here makes the filter responsible for it once disposed.
        DBTools.close(resultSet);
    }

    private String readColumn(String columnName) throws Exception {
        // getObject reads from the current row; the value's string form passes through one more
        // replaceAll using two table strings before it is used as replacement text.
        return resultSet.getObject(columnName).toString().replaceAll(strings[1], strings[0]);
    }

    private String buildPlaceholder(String columnName) {
        // Puts the column name wherever columnPlaceholder matches in valueTemplate, giving the
        // pattern that doApply replaces.
        return valueTemplate.replaceAll(columnPlaceholder, columnName);
    }

	private static char[] toCharArray2(String s) {
		char chars[] = s.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 85;
		return chars;
	}

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decodeString(char[] chars) {
		char key;
		int length = chars.length;
		for (int index = 0; length > index; index++) {
			char current = chars[index];
			switch (index % 5) {
			case 0:
				key = 82;
				break;

			case 1:
				key = 85;
				break;

			case 2:
				key = 42;
				break;

			case 3:
				key = 115;
				break;

			default:
				key = 85;
				break;
			}
			chars[index] = (char) (current ^ key);
		}

		return new String(chars).intern();
    }
	
	static {
		// Both table entries are set before strings is published, and readColumn reads them by
		// index.
		String values[] = new String[2];
		placeholderPattern = decodeString(toCharArray2(""));
		valueTemplate = decodeString(toCharArray2(""));
		columnPlaceholder = decodeString(toCharArray2(""));
		values[0] = decodeString(toCharArray2(""));
		values[1] = decodeString(toCharArray2(""));
		strings = values;
	}
}
