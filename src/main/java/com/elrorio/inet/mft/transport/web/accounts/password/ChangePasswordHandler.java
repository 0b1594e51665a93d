/*
 * Serves the change-password page for a session and applies password changes, either to the
 * logged-in account or to an account it administers. handle(SourceEvent) registers this object on
 * the session for ChangePasswordMsg. Each message then passes through isChange, validate,
 * getAccount and changePassword, which record success or an error key in the message's
 * ResponseResult. Finally one view is chosen and rendered. Error keys, view paths and the session
 * option name are read by position from encodedStrings.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.inet.AuthenticationFailedException;
import com.elrorio.inet.PasswordRejectedException;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.RequestFailedException;
import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.datastore.AccountLookupEvent;
import com.elrorio.inet.mft.transport.web.accounts.AccountMessageHandler;
import com.elrorio.inet.mft.transport.web.accounts.AccountMsg;
import com.elrorio.inet.mft.transport.web.accounts.validator.PasswordValidator;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.InternalResourceView;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;

public class ChangePasswordHandler extends AccountMessageHandler
        implements ChangePasswordMsg.Handler {

    /**
     * Decoded texts read by index: error and success keys, view paths and the session option name.
     * Each index follows the order of assignment in the static initializer.
     */
    private static final String[] encodedStrings;
    /**
     * Request parameter whose presence on a POST marks a change submission; PARAM_CANCEL does the
     * same for a cancel.
     */
    private static final String PARAM_CHANGE;
    private static final String PARAM_CANCEL;

    public void handle(SourceEvent sourceEvent) {
        Session session = sourceEvent.getSource();
        // Stores the message class under a session option and binds this handler for that class,
        // so later ChangePasswordMsg events on this session are dispatched here.
        session.setOption(encodedStrings[7], ChangePasswordMsg.class);
        session.bind(ChangePasswordMsg.class, this);
    }

    public void handle(ChangePasswordMsg message) {

        ResponseResult result;
        View view;
        Account account;

        boolean trace = ResetPasswordRequest.traceEnabled;
        result = message.getResult();

        // Validation and the change run only for a POST that carries the change parameter; a plain
        // GET goes straight to the form view.
        if (isChange(message)) {
            validate(message, result);
            if (result.isSuccess()) {
                // validate has already set an error for a null target, so changePassword is
                // reached only with a non-null account.
                changePassword(getAccount(message), message, result);
            }
        }
        // Picks exactly one view. A cancel redirects, and a successful change goes to a result
        // page. Anything else (a GET, a validation error or a failed change) redisplays the form
        // with the result attached.
        selectView: {
            if (isCancel(message)) {
                view = new RedirectView(encodedStrings[5]);
                if (!trace) {
                    break selectView;
                }
            }
            if (isChange(message) && result.isSuccess()) {
                account = getAccount(message.getSession());
                Account targetAccount = getAccount(message);
                // When the changed account is the session's own, the user lands on the same target
                // as a cancel; changing another account's password leads to a separate page.
                view = new InternalResourceView(account.equals(targetAccount) ? encodedStrings[5]
                        : encodedStrings[6]);

                view.addObject(message.getResult());
                if (trace) {
                    view = createChangePasswordView(message);
                }
            } else {
                view = createChangePasswordView(message);
            }
        }
        view.render(message.getRequest(), message.getResponse());
        // The message is marked handled only after the response has been rendered.
        message.setHandled();
        if (Event.eventToggle) {
            ResetPasswordRequest.traceEnabled = !trace;
        }
    }

    private View createChangePasswordView(ChangePasswordMsg msg) {
        View view = new JstlView(encodedStrings[4]);
        view.addModel(createLoginInfoModel(msg));
        view.addObject(msg.getResult());
        return view;
    }

    /**
     * Sends the change as a RequestEvent and maps its outcome onto result. Each of the three
     * caught exceptions becomes an error key instead of propagating.
     */
    private void changePassword(Account account, ChangePasswordMsg msg, ResponseResult result) {
        Session session = msg.getSession();
        RequestContext requestContext = msg.getRequestContext();

        String password = msg.getPassword();
        try {
            sendRequest: {
                // the logged-in user changing their own password must supply the current one
                if (account.equals(getAccount(session))) {
                    // The current username and password come from the request's authentication
                    // token and are sent together with the new password.
                    AuthToken authentication = requestContext.getAuthentication();
                    new RequestEvent(session, authentication.getUsername(), authentication.getPassword(),
                            password).throwIfFailed();
                    // After success, the token is replaced by one holding the new password, so the
                    // request context no longer carries the old one.
                    requestContext.setAuthentication(new AuthToken(authentication.getDomain(),
                            authentication.getUsername(), password));
                    if (!ResetPasswordRequest.traceEnabled)
                        break sendRequest;
                }
                // For another account only the login and the new password are sent; no current
                // password is supplied.
                new RequestEvent(session, account.getLogin(), password).throwIfFailed();
            }
            result.setSuccessKey(encodedStrings[3]);
        } catch (AuthenticationFailedException e) {
            result.setErrorKey(encodedStrings[1]);
        } catch (PasswordRejectedException e) {
            result.setErrorKey(encodedStrings[0]);
        } catch (RequestFailedException e) {
            result.setErrorKey(encodedStrings[2]);
        }
    }

    /**
     * A null target (an unknown login, or one the session may not manage) gets the same error key
     * as a failed request. Otherwise PasswordValidator checks the submitted password fields.
     */
    private void validate(ChangePasswordMsg msg, ResponseResult result) {
        Account account = getAccount(msg);
        if (account == null)
            result.setErrorKey(encodedStrings[2]);
        else
            new PasswordValidator().validate(msg, result);
    }

    /**
     * Resolves the account the message targets. An empty login, or the session's own login,
     * returns the session account. Any other login requires the session account to have a
     * DomainAdministration. The named account is then returned only if it exists and either
     * non-owned accounts may be managed or the session user is its owner. Example: session
     * "admin1" without manage-non-owned rights asks for "user2"; it gets user2 if the owner is
     * "admin1", otherwise null.
     */
    protected Account getAccount(ChangePasswordMsg msg) {
        String login = msg.getLogin();
        Account sessionAccount = getAccount(msg.getSession());
        if (!StringTools.isValidString(login) || sessionAccount.getLogin().equals(login))
            return sessionAccount;
        DomainAdministration administration = sessionAccount.getAdministration();
        if (administration == null) {
            return null;
        } else {
            Account account = findNamedAccount(msg.getDomain(), login);
            // && binds tighter than ||, so the result is null when the account is not found, or
            // when non-owned accounts may not be managed and the session user is not the owner.
            return account == null || !administration.isManageNonOwned()
                    && !sessionAccount.getLogin().equals(account.getOwner()) ? null : account;
        }
    }

    private Account findNamedAccount(Domain domain, String login) {
        AccountLookupEvent finder = new AccountLookupEvent(domain, login);
        return finder.execute().getAccount();
    }

    /**
     * The parameter only has to be present; an empty value still counts. A GET request never
     * counts as a change, and the same rule applies to isCancel.
     */
    private boolean isChange(AccountMsg message) {
        RequestContext requestContext = message.getRequestContext();
        return requestContext.isPostMethod() && requestContext.getParameter(PARAM_CHANGE) != null;
    }

    private boolean isCancel(AccountMsg message) {
        RequestContext requestContext = message.getRequestContext();
        return requestContext.isPostMethod() && requestContext.getParameter(PARAM_CANCEL) != null;
    }

    /**
     * Returns a fresh array, so decodeString can overwrite it in place. A one-character input gets
     * an extra XOR first; longer input passes through unchanged.
     */
    private static char[] encodeChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x76;
        return chars;
    }

    // XOR each character with a key that cycles every five positions
    private static String decodeString(char chars[]) {
        int length = chars.length;
        for (int index = 0; length > index; index++) {
            int c = chars[index];
            int key;
            switch (index % 5) {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 96;
                    break;
                case 2:
                    key = 63;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 118;
                    break;
            }
            chars[index] = (char)(c ^ key);
        }

        // Interned so each distinct decoded text is shared as a single String instance.
        return (new String(chars)).intern();
    }

    static {
        // Assignment order fixes each entry's index, so reordering these lines changes which key
        // or path each use site in the handler reads.
        String strings[] = new String[9];
        int i = 0;
        PARAM_CHANGE = decodeString(encodeChars(""));
        PARAM_CANCEL = decodeString(encodeChars(""));
        strings[i++] = decodeString(encodeChars(""));
        strings[i++] = decodeString(encodeChars(""));
        strings[i++] = decodeString(encodeChars(""));
        strings[i++] = decodeString(encodeChars(""));
        strings[i++] = decodeString(encodeChars(""));
        strings[i++] = decodeString(encodeChars(""));
        strings[i++] = decodeString(encodeChars(""));
        strings[i++] = decodeString(encodeChars(""));
        strings[i++] = decodeString(encodeChars(""));
        encodedStrings = strings;
    }
}
