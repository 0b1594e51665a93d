/*
 * Reads the fields of an add-user form from the request context into typed values: flags, a group
 * name, an expiry date, a root path and three quota settings, each made of an enabled flag, a size
 * in megabytes and a reset period in days. A flag is true whenever its parameter is present, sizes
 * are scaled to bytes and periods to milliseconds, and a number that cannot be parsed becomes -1
 * before scaling. accept hands the message to a Handler, so the actual processing lives in
 * whatever implements that interface.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

public class AddUserMsg extends AccountMsg {

    /**
     * Request parameter names that the getters below look up, each built once when the class
     * loads.
     */
    public static final String PARAM_PASSWORD_CONFIRM = decodeString(encodeChars(""));
    public static final String PARAM_ASSIGN_TO_GROUP = decodeString(encodeChars(""));
    public static final String PARAM_GROUP = decodeString(encodeChars(""));
    public static final String PARAM_EXPIRES_ON_DATE = decodeString(encodeChars(""));
    public static final String PARAM_EXPIRATION_DATE = decodeString(encodeChars(""));
    public static final String PARAM_ENABLED = decodeString(encodeChars(""));
    public static final String PARAM_SECURED = decodeString(encodeChars(""));
    public static final String PARAM_ALLOW_PASSWORD_CHANGE = decodeString(encodeChars(""));
    public static final String PARAM_ENABLED_EMAIL_FILE_TRANSFER = decodeString(encodeChars(""));
    public static final String PARAM_PATH = decodeString(encodeChars(""));
    public static final String PARAM_UPLOADS_QUOTA = decodeString(encodeChars(""));
    public static final String PARAM_UPLOADS_QUOTA_PERIOD = decodeString(encodeChars(""));
    public static final String PARAM_UPLOADS_QUOTA_ENABLED = decodeString(encodeChars(""));
    public static final String PARAM_DOWNLOADS_QUOTA = decodeString(encodeChars(""));
    public static final String PARAM_DOWNLOADS_QUOTA_PERIOD = decodeString(encodeChars(""));
    public static final String PARAM_DOWNLOADS_QUOTA_ENABLED = decodeString(encodeChars(""));
    public static final String PARAM_TRANSFERS_QUOTA = decodeString(encodeChars(""));
    public static final String PARAM_TRANSFERS_QUOTA_PERIOD = decodeString(encodeChars(""));
    public static final String PARAM_TRANSFERS_QUOTA_ENABLED = decodeString(encodeChars(""));

    /**
     * Megabyte-to-byte factor, 1048576; for example a quota of 5 becomes 5242880 bytes.
     */
    private static final int BYTES_PER_MB = 1024 * 1024;
    private static final String name = decodeString(encodeChars(""));

    public AddUserMsg(final RequestContext requestContext, final ResponseContext responseContext) {
		super(requestContext, responseContext);
	}

	public String getName() {
        return name;
    }

    public boolean isAssignToGroup() {
        return getBooleanParameter(PARAM_ASSIGN_TO_GROUP);
    }

    public String getGroupName() {
        return requestContext.getParameter(PARAM_GROUP);
    }

    public boolean isExpiresOnDate() {
        return getBooleanParameter(PARAM_EXPIRES_ON_DATE);
    }

    /**
     * The date pattern is the caller's choice through f; text that f cannot parse at its start
     * raises ParseException rather than yielding a default date.
     */
    public Date getExpirationDate(final DateFormat f) throws ParseException {
        return f.parse(requestContext.getParameter(PARAM_EXPIRATION_DATE));
    }

	public boolean isEnabled() {
        return getBooleanParameter(PARAM_ENABLED);
	}

	public boolean isSecured() {
        return getBooleanParameter(PARAM_SECURED);
	}

	public boolean isAllowedPasswordChange() {
        return getBooleanParameter(PARAM_ALLOW_PASSWORD_CHANGE);
    }

	public boolean isEnabledEmailFileTransfer() {
        return getBooleanParameter(PARAM_ENABLED_EMAIL_FILE_TRANSFER);
    }

    public String getRootPath() {
        return requestContext.getParameter(PARAM_PATH);
    }

    public boolean isUploadsQuotaEnabled() {
        return getBooleanParameter(PARAM_UPLOADS_QUOTA_ENABLED);
    }

    public long getMaxUploadsBytes() {
        return getBytesParameter(PARAM_UPLOADS_QUOTA);
    }

    public long getUploadsResetPeriod() {
        return getPeriodParameter(PARAM_UPLOADS_QUOTA_PERIOD);
    }

    public boolean isDownloadsQuotaEnabled() {
        return getBooleanParameter(PARAM_DOWNLOADS_QUOTA_ENABLED);
    }

    public long getMaxDownloadsBytes() {
        return getBytesParameter(PARAM_DOWNLOADS_QUOTA);
    }

    public long getDownloadsResetPeriod() {
        return getPeriodParameter(PARAM_DOWNLOADS_QUOTA_PERIOD);
    }

    public boolean isTransfersQuotaEnabled() {
        return getBooleanParameter(PARAM_TRANSFERS_QUOTA_ENABLED);
    }

    public long getMaxTransfersBytes() {
        return getBytesParameter(PARAM_TRANSFERS_QUOTA);
    }

    public long getTransfersResetPeriod() {
        return getPeriodParameter(PARAM_TRANSFERS_QUOTA_PERIOD);
    }

    /**
     * A missing or non-numeric value comes back as -1 and so as -1048576 bytes; a value large
     * enough that the product exceeds the long range wraps without any error.
     */
    private long getBytesParameter(final String name) {
        return getLongParameter(name) * BYTES_PER_MB;
    }

    // days to milliseconds
    private long getPeriodParameter(final String name) {
        // 86400000 is 24*60*60*1000 milliseconds, so a value of 7 becomes 604800000; a missing or
        // bad value gives -86400000.
        return getLongParameter(name) * 86400000L;
    }

    /**
     * Only presence counts: any value, including an empty one or the text false, reads as true.
     */
    private boolean getBooleanParameter(final String name) {
        return requestContext.getParameter(name) != null;
    }

    private long getLongParameter(final String name) {
        // Long.parseLong throws NumberFormatException for null as well as for bad text, so an
        // absent parameter also lands on -1.
        try {
            return Long.parseLong(requestContext.getParameter(name));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Double dispatch: the handler passed in must implement AddUserMsg.Handler, otherwise the cast
     * throws ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    /**
     * Only a one-character input is changed, by XOR with a fixed mask; inputs of any other length
     * pass through to decodeString untouched.
     */
    private static char[] encodeChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length==1)
            chars[0] ^= 0x0048;
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a repeating 5-char key
    private static String decodeString(char[] chars) {
        int i=0;
        for(int length=chars.length;length>i;++i)
            chars[i] ^= "K\r\u001AgH".charAt(i % 5);
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {
        void handle(AddUserMsg msg);
    }
}
