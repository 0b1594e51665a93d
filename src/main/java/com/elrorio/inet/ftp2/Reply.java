/*
 * Immutable reply event with a session, a numeric code and its text. The constructor passes the
 * code and its bounds to Assert.inRangeInclusive and the text to Assert.notNull. The predicates
 * classify the code by its hundreds digit and its tens digit. CommandCodec builds instances in
 * receiveReply and writes them in sendReply. accept hands the reply to handlers that are
 * ReplyVisitor instances.
 */
package com.elrorio.inet.ftp2;

import com.elrorio.inet.HandledCommand;
import com.elrorio.inet.HandledEvent;
import com.elrorio.inet.Session;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class Reply extends HandledEvent {

    /**
     * Inclusive bounds for the range check, so any three-digit integer is accepted.
     */
    public static final int MIN_CODE = 100;
    public static final int MAX_CODE = 999;

    public static final int RESTART_MARKER = 110;
    public static final int SERVICE_READY_DELAYED = 120;
    public static final int DATA_CONNECTION_OPEN = 125;
    public static final int FILE_STATUS_OK = 150;
    public static final int FILE_STATUS_PENDING = 151;

    public static final int COMMAND_OK = 200;
    public static final int COMMAND_SUPERFLUOUS = 202;
    public static final int SYSTEM_STATUS = 211;
    public static final int DIRECTORY_STATUS = 212;
    public static final int FILE_STATUS = 213;
    public static final int HELP_MESSAGE = 214;
    public static final int SYSTEM_TYPE = 215;
    public static final int SERVICE_READY = 220;
    public static final int SERVICE_CLOSING = 221;
    public static final int DATA_CONNECTION_NO_TRANSFER = 225;
    public static final int CLOSING_DATA_CONNECTION = 226;
    public static final int ENTERING_PASSIVE_MODE = 227;
    public static final int ENTERING_LONG_PASSIVE_MODE = 228;
    public static final int ENTERING_EXTENDED_PASSIVE_MODE = 229;
    public static final int USER_LOGGED_IN = 230;
    public static final int SECURITY_OK = 234;
    public static final int FILE_ACTION_OK = 250;
    public static final int PATHNAME_CREATED = 257;

    public static final int USER_NAME_OK_NEED_PASSWORD = 331;
    public static final int NEED_ACCOUNT = 332;
    public static final int NEED_SECURITY_DATA = 334;

    public static final int FILE_ACTION_PENDING = 350;

    public static final int SERVICE_NOT_AVAILABLE = 421;
    public static final int CANNOT_OPEN_DATA_CONNECTION = 425;
    public static final int CONNECTION_CLOSED_TRANSFER_ABORTED = 426;
    public static final int NO_CAPACITY = 431;
    public static final int HOST_UNAVAILABLE = 434;
    public static final int FILE_UNAVAILABLE_BUSY = 450;
    public static final int LOCAL_ERROR = 451;
    public static final int INSUFFICIENT_STORAGE = 452;

    public static final int SYNTAX_ERROR = 500;
    public static final int PARAMETER_SYNTAX_ERROR = 501;
    public static final int COMMAND_NOT_IMPLEMENTED = 502;
    public static final int BAD_COMMAND_SEQUENCE = 503;
    public static final int PARAMETER_NOT_IMPLEMENTED = 504;
    public static final int ADDRESS_NOT_SUPPORTED = 521;
    public static final int PROTOCOL_NOT_SUPPORTED = 522;
    public static final int NOT_LOGGED_IN = 530;
    public static final int NEED_ACCOUNT_FOR_STORING = 532;
    public static final int AUTHENTICATION_REQUIRED = 534;
    public static final int PROTOCOL_UNSUPPORTED = 536;
    public static final int FILE_UNAVAILABLE = 550;
    public static final int PAGE_TYPE_UNKNOWN = 551;
    public static final int EXCEEDED_STORAGE = 552;
    public static final int FILE_NAME_NOT_ALLOWED = 553;

    private final int code;
    private final String parameters;

    /**
     * Message for the range check, built once at class load.
     */
    private static final String RANGE_ERROR_MESSAGE = decodeString(decodeChars(""));

    public Reply(final Session session, final int code, final String parameters) {
        super(session);
        Assert.inRangeInclusive(code, MIN_CODE, MAX_CODE, RANGE_ERROR_MESSAGE);
        this.code = code;
        // The code is checked before the text, so a reply with a bad code and null text fails on
        // the code first.
        Assert.notNull(parameters);
        this.parameters = parameters;
    }

    public int getCode() {
        return this.code;
    }

    public String getParameters() {
        return this.parameters;
    }

    /**
     * Uses the hundreds digit, e.g. 150 / 100 = 1; the five predicates below follow the same
     * pattern for digits 1 to 5.
     */
    public boolean isPositivePreliminary() {
        return this.code / 100 == 1;
    }

    public boolean isPositiveCompletion() {
        return this.code / 100 == 2;
    }

    public boolean isPositiveIntermediate() {
        return this.code / 100 == 3;
    }

    public boolean isTransientNegative() {
        return this.code / 100 == 4;
    }

    public boolean isPermanentNegative() {
        return this.code / 100 == 5;
    }

    /**
     * Uses the tens digit, e.g. 227 % 100 = 27, / 10 = 2 for isConnection, and 550 gives 5 for
     * isFileSystem. A tens digit of 4 or 6 to 9 matches none of these predicates.
     */
    public boolean isSyntax() {
        return this.code % 100 / 10 == 0;
    }

    public boolean isInformation() {
        return this.code % 100 / 10 == 1;
    }

    public boolean isConnection() {
        return this.code % 100 / 10 == 2;
    }

    public boolean isAuthentication() {
        return this.code % 100 / 10 == 3;
    }

    public boolean isFileSystem() {
        return this.code % 100 / 10 == 5;
    }

    /**
     * The code as a decimal string, e.g. "226".
     */
    public String getName() {
        return Integer.toString(this.code);
    }

    /**
     * Returns the same string as getParameters.
     */
    public String getParametersString() {
        return this.parameters;
    }

    /**
     * Unlike Command.dispatch2, this discards a HandleException, so the caller cannot tell whether
     * dispatch failed.
     */
    public void dispatch3() {
        try {
            new HandledCommand(getSession(), this).iterateAndAssert();
        } catch (HandleException ignored) { }
    }

    /**
     * Casts the handler, so a handler that is not a ReplyVisitor causes a ClassCastException.
     */
    protected void accept(final EventHandler handler) {
        ((ReplyVisitor)handler).visit(this);
    }

    /**
     * A lone character is XORed with 44 here and then again in decodeString.
     */
    private static char[] decodeChars(final String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 44);
        }
        return chars;
    }

    /**
     * XORs each char with a mask that cycles 81, 92, 74, 61, 44 by index mod 5, then interns the
     * result.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; ++i) {
            int mask = i % 5 == 0 ? 81 : i % 5 == 1 ? 92 : i % 5 == 2 ? 74 : i % 5 == 3 ? 61 : 44;
            chars[i] ^= mask;
        }
        return new String(chars).intern();
    }

}
