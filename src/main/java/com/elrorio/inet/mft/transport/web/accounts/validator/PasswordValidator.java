/*
 * Validates the password fields of two web message types. It sets an error key on the result when
 * the password is missing or differs from its confirmation, and leaves the result untouched when
 * both checks pass.
 */
package com.elrorio.inet.mft.transport.web.accounts.validator;

import com.elrorio.inet.mft.transport.web.accounts.AddUserMsg;
import com.elrorio.inet.mft.transport.web.accounts.password.ChangePasswordMsg;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.Validator;
import com.elrorio.util.StringTools;

/**
 * Checks a password typed in a form: it must be given, and typed the same twice. Whether the
 * password policy of the domain accepts it is decided when it is set.
 */
public class PasswordValidator implements Validator {

    public static final String ERROR_EMPTY_PASSWORD = "passwordValidator.emptyPassword";
    public static final String ERROR_PASSWORDS_DIFFER = "passwordValidator.passwordsDiffer";

    /**
     * ChangePasswordMsg supplies both values itself, while for AddUserMsg the confirmation is read
     * from the request parameter. Any other message, including null, throws
     * IllegalArgumentException with the message text.
     */
    public void validate(WebMsg msg, ResponseResult result) {
        if (msg instanceof ChangePasswordMsg) {
            ChangePasswordMsg changePasswordMsg = (ChangePasswordMsg) msg;
            validate(changePasswordMsg.getPassword(), changePasswordMsg.getPasswordConfirm(), result);
        } else if (msg instanceof AddUserMsg) {
            validate(((AddUserMsg) msg).getPassword(),
                    msg.getRequestContext().getParameter(AddUserMsg.PARAM_PASSWORD_CONFIRM), result);
        } else {
            throw new IllegalArgumentException(String.valueOf(msg));
        }
    }

    private void validate(String password, String passwordConfirm, ResponseResult result) {
        if (!StringTools.isValidString(password)) {
            result.setErrorKey(ERROR_EMPTY_PASSWORD);
        } else if (!password.equals(passwordConfirm)) {
            result.setErrorKey(ERROR_PASSWORDS_DIFFER);
        }
    }
}
