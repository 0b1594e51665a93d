/*
 * Loads key/value text into a Properties subclass and adds typed reads and writes on top of its
 * string storage. Every setter stores the value's string form, and dates are stored as millisecond
 * counts from getTime. Typed reads come in three styles. The getProperty(key, default) overloads
 * fall back to the default on any failure. The getX(key, default) methods fall back only when the
 * key is absent. The getX(key) methods turn a failure into MissingPropertyException.
 */
package com.elrorio.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Properties;

public class DataProperties extends Properties {

    /**
     * The stream is opened, parsed with Properties.load and handed to IOTools.close in the finally
     * block, which runs whether loading succeeds or throws. An IOException from opening or reading
     * the file reaches the caller.
     */
    public static DataProperties load(String fileName)
            throws IOException {
        FileInputStream fileIn = null;
        DataProperties props = new DataProperties();
        try {
            fileIn = new FileInputStream(fileName);
            props.load(fileIn);
            return props;
        }
        finally {
            IOTools.close(fileIn);
        }
    }

    public DataProperties() {
        super();
    }

    /**
     * Passes props to the Properties defaults constructor, so its entries are consulted by
     * getProperty lookups but are not entries of this table.
     */
    public DataProperties(Properties props) {
        super(props);
    }

    /**
     * Boolean.valueOf yields true only for "true" in any letter case, so a stored "yes" or "1"
     * reads as false, not as the default.
     */
    public boolean getProperty(String key, boolean defValue) {
        String value = getProperty(key);
        return ((value != null) ?
                Boolean.valueOf(value).booleanValue() :
                defValue);
    }

    public void setProperty(String key, boolean value) {
        setProperty(key, Boolean.toString(value));
    }

    /**
     * Catching Exception covers an absent key (parsing null throws) as well as malformed or
     * out-of-range text: a stored "300" returns defValue because it exceeds the byte range. The
     * short, int, long, float, double and Date overloads below follow the same pattern. Java
     * overload resolution picks the overload from the default's static type: getProperty(k, 5)
     * uses the int version and getProperty(k, 5L) the long one.
     */
    public byte getProperty(String key, byte defValue) {
        String value = getProperty(key);
        try {
            return Byte.parseByte(value);
        }
        catch (Exception e) {
            return defValue;
        }
    }

    public void setProperty(String key, byte value) {
        setProperty(key, Byte.toString(value));
    }

    public short getProperty(String key, short defValue) {
        String value = getProperty(key);
        try {
            return Short.parseShort(value);
        }
        catch (Exception e) {
            return defValue;
        }
    }

    public void setProperty(String key, short value) {
        setProperty(key, Short.toString(value));
    }

    public int getProperty(String key, int defValue) {
        String value = getProperty(key);
        try {
            return Integer.parseInt(value);
        }
        catch (Exception e) {
            return defValue;
        }
    }

    public void setProperty(String key, int value) {
        setProperty(key, Integer.toString(value));
    }

    public long getProperty(String key, long defValue) {
        String value = getProperty(key);
        try {
            return Long.parseLong(value);
        }
        catch (Exception e) {
            return defValue;
        }
    }

    public void setProperty(String key, long value) {
        setProperty(key, Long.toString(value));
    }

    public float getProperty(String key, float defValue) {
        String value = getProperty(key);
        try {
            return Float.parseFloat(value);
        }
        catch (Exception e) {
            return defValue;
        }
    }

    public void setProperty(String key, float value) {
        setProperty(key, Float.toString(value));
    }

    public double getProperty(String key, double defValue) {
        String value = getProperty(key);
        try {
            return Double.parseDouble(value);
        }
        catch (Exception e) {
            return defValue;
        }
    }

    public void setProperty(String key, double value) {
        setProperty(key, Double.toString(value));
    }

    /**
     * The stored text must be a millisecond count, as written by setProperty(key, Date) or
     * setDate.
     */
    public Date getProperty(String key, Date defValue) {
        String value = getProperty(key);
        try {
            return new Date(Long.parseLong(value));
        }
        catch (Exception e) {
            return defValue;
        }
    }

    /**
     * value.getTime() is called unconditionally, so a null Date throws NullPointerException.
     */
    public void setProperty(String key, Date value) {
        setProperty(key, Long.toString(value.getTime()));
    }

    public boolean getBoolean(String key, boolean defValue) {
        String value = getProperty(key);
        return ((value != null) ?
                Boolean.valueOf(value).booleanValue() :
                defValue);
    }

    /**
     * Boolean.valueOf returns false for null, so an absent key yields false here instead of
     * reaching the catch.
     */
    public boolean getBoolean(String key) {
        try {
            return Boolean.valueOf(getProperty(key)).booleanValue();
        }
        catch (Exception e) {
            throw new DataProperties.MissingPropertyException(key);
        }
    }

    public void setBoolean(String key, boolean value) {
        setProperty(key, Boolean.toString(value));
    }

    /**
     * Unlike getProperty(key, byte), only an absent key gives defValue. Text that is present but
     * unparsable throws NumberFormatException, and the other getX(key, default) numeric and Date
     * readers behave the same way.
     */
    public byte getByte(String key, byte defValue) {
        String value = getProperty(key);
        return ((value != null) ? Byte.parseByte(value) : defValue);
    }

    /**
     * Both an absent key and unparsable text end up as MissingPropertyException with the key. The
     * original exception is not attached as a cause.
     */
    public byte getByte(String key) {
        try {
            return Byte.parseByte(getProperty(key));
        }
        catch (Exception e) {
            throw new DataProperties.MissingPropertyException(key);
        }
    }

    public void setByte(String key, byte value) {
        setProperty(key, Byte.toString(value));
    }

    public short getShort(String key, short defValue) {
        String value = getProperty(key);
        return ((value != null) ? Short.parseShort(value) : defValue);
    }

    public short getShort(String key) {
        try {
            return Short.parseShort(getProperty(key));
        }
        catch (Exception e) {
            throw new DataProperties.MissingPropertyException(key);
        }
    }

    public void setShort(String key, short value) {
        setProperty(key, Short.toString(value));
    }

    public int getInteger(String key, int defValue) {
        String value = getProperty(key);
        return ((value != null) ? Integer.parseInt(value) : defValue);
    }

    public int getInteger(String key) {
        try {
            return Integer.parseInt(getProperty(key));
        }
        catch (Exception e) {
            throw new DataProperties.MissingPropertyException(key);
        }
    }

    public void setInteger(String key, int value) {
        setProperty(key, Integer.toString(value));
    }

    public long getLong(String key, long defValue) {
        String value = getProperty(key);
        return ((value != null) ? Long.parseLong(value) : defValue);
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getProperty(key));
        }
        catch (Exception e) {
            throw new DataProperties.MissingPropertyException(key);
        }
    }

    public void setLong(String key, long value) {
        setProperty(key, Long.toString(value));
    }

    public float getFloat(String key, float defValue) {
        String value = getProperty(key);
        return ((value != null) ? Float.parseFloat(value) : defValue);
    }

    public float getFloat(String key) {
        try {
            return Float.parseFloat(getProperty(key));
        }
        catch (Exception e) {
            throw new DataProperties.MissingPropertyException(key);
        }
    }

    public void setFloat(String key, float value) {
        setProperty(key, Float.toString(value));
    }

    public double getDouble(String key, double defValue) {
        String value = getProperty(key);
        return ((value != null) ? Double.parseDouble(value) : defValue);
    }

    public double getDouble(String key) {
        try {
            return Double.parseDouble(getProperty(key));
        }
        catch (Exception e) {
            throw new DataProperties.MissingPropertyException(key);
        }
    }

    public void setDouble(String key, double value) {
        setProperty(key, Double.toString(value));
    }

    /**
     * containsKey checks only this table, not defaults supplied through the Properties
     * constructor. A key present only in defaults therefore returns defValue here, although
     * getProperty would find it.
     */
    public String getString(String key, String defValue) {
        return (containsKey(key) ? getProperty(key) : defValue);
    }

    /**
     * Throws for keys held only in defaults, for the same containsKey reason as the two-argument
     * form.
     */
    public String getString(String key) {
        if (containsKey(key)) {
            return getProperty(key);
        }
        else {
            throw new DataProperties.MissingPropertyException(key);
        }
    }

    public void setString(String key, String value) {
        setProperty(key, value);
    }

    public Date getDate(String key, Date defValue) {
        String value = getProperty(key);
        return ((value != null) ? new Date(Long.parseLong(value)) : defValue);
    }

    public Date getDate(String key) {
        try {
            return new Date(Long.parseLong(getProperty(key)));
        }
        catch (Exception e) {
            throw new DataProperties.MissingPropertyException(key);
        }
    }

    /**
     * Delegates to setLong, so it writes the same millisecond text as setProperty(key, Date), and
     * either getDate or getProperty(key, Date) can read it back.
     */
    public void setDate(String key, Date date) {
        setLong(key, date.getTime());
    }

    /**
     * Unchecked, so callers of the throwing getters are not forced to catch it. No message is set,
     * and getKey is the way to learn which key failed.
     */
    public static class MissingPropertyException
            extends RuntimeException {
        private final String key;

        public MissingPropertyException(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }
}
