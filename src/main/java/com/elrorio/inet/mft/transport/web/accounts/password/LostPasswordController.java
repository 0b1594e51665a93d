/*
 * Form controller for the lost-password page. validate checks, in order, that the domain parameter
 * names a domain, that the username names an account, and that the account may change its password
 * and has a valid e-mail address. It stops at the first failure. onSubmit fires a
 * LostPasswordRequest with the web request's scheme, host and port and an expiry date computed
 * from expiresDays. It then shows the success view with the account's e-mail address, or
 * redisplays the form with an error key.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.inet.EmailAddress;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainFinder;
import com.elrorio.inet.mft.datastore.AccountLookupEvent;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.controller.CancellableFormController;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.StringTools;

import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

public class LostPasswordController extends CancellableFormController {

    private static final String PARAM_DOMAIN;
    private static final String PARAM_USERNAME;
    private static final String INIT_PARAM_EXPIRES;
    /**
     * Number of days until a reset request expires; set by init from a servlet init parameter.
     */
    private int expiresDays;
    private static final int DEFAUL_EXPIRES_DAYS = 10;
    private static final String[] encodedStrings;

    public LostPasswordController() {
        // The form and success views use decoded JSP paths; a cancel redirects to the empty path.
        setFormView(new JstlView(encodedStrings[8]));
        setSuccessView(new JstlView(encodedStrings[9]));
        setCancelView(new RedirectView(""));
    }

    public void init(ServletConfig config) throws ServletException {
        super.init(config);

        try {
            // String.valueOf turns a missing parameter into the text "null", which fails to parse.
            // An absent or non-numeric value therefore falls back to 10 days. Any numeric value,
            // including zero or a negative number, is used as it is.
            expiresDays = Integer.parseInt(String.valueOf(config.getInitParameter(INIT_PARAM_EXPIRES)));
        } catch (NumberFormatException e) {
            expiresDays = 10;
        }

    }

    protected View onSubmit(RequestContext requestContext,
            ResponseContext responseContext) {

        HttpServletRequest request = requestContext.getRequest();
        ResponseResult result = responseContext.getResult();

        // The domain and account are looked up again from the parameters rather than reused from
        // validate.
        Domain domain = getDomain(requestContext.getParameter(PARAM_DOMAIN));
        Account account = getAccount(domain, requestContext.getParameter(PARAM_USERNAME));
        Date expirationDate = getExpirationDate();
        try {
            new LostPasswordRequest(domain, account, request.getScheme(), 
                    request.getServerName(), request.getServerPort(), expirationDate).fire();
            // The account's e-mail address is attached to the success view under a decoded key.
            return super.onSubmit(requestContext, responseContext)
                    .addObject(encodedStrings[7], account.getEmailAddress());
        } catch (Exception e) {
            logger.log(Level.WARNING, encodedStrings[5], e);
            result.setErrorKey(encodedStrings[6]);
            return showForm(requestContext, responseContext);
        }
    }

    private Date getExpirationDate() {
        Calendar cal = Calendar.getInstance();
        // Adds calendar days to the current moment and rolls over into later months. For example,
        // 10 days from the 25th of a 30-day month gives the 5th of the next month, at the same
        // time of day.
        cal.add(Calendar.DAY_OF_MONTH, expiresDays);
        return cal.getTime();
    }

    protected void validate(RequestContext requestContext,
            ResponseResult result) {
        Account account;
        String domainId = requestContext.getParameter(PARAM_DOMAIN);
        // Each check returns at its first failure, so at most one error key is set per submission.
        if (!StringTools.isValidString(domainId)) {
            result.setErrorKey(encodedStrings[3]);
            return;
        }
        Domain domain = getDomain(domainId);
        if (domain == null) {
            result.setErrorKey(encodedStrings[1]);
            return;
        }

        String username = requestContext.getParameter(PARAM_USERNAME);
        if (!StringTools.isValidString(username)) {
            // A missing username and an unknown account share one error key, so the form does not
            // tell them apart.
            result.setErrorKey(encodedStrings[2]);
            return;
        }
        account = getAccount(domain, username);
        if (account == null) {
            result.setErrorKey(encodedStrings[2]);
            return;
        }
        // This error key takes the username as an argument. The e-mail check runs only when
        // password changing is allowed; it fails on an empty address as well as on one that
        // EmailAddress judges invalid.
        if (!account.getPasswordChangingAllowed())
            result.setErrorKey(encodedStrings[0], username);
        else if (!StringTools.isValidString(account.getEmailAddress())
                || !new EmailAddress(account.getEmailAddress()).isValid())
            result.setErrorKey(encodedStrings[4]);
    }

    private Account getAccount(Domain domain, String login) {
        AccountLookupEvent finder = new AccountLookupEvent(domain, login);
        return finder.execute().getAccount();
    }

    private Domain getDomain(String domainId) {
        DomainFinder domainFinder = new DomainFinder(getApplicationContext(), domainId);
        return domainFinder.execute().getDomain();
    }

    /**
     * Returns a fresh array for decodeString to overwrite. Only a one-character input is XORed
     * with an extra value first.
     */
    private static char[] encodeChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 1;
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
                    key = 89;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 117;
                    break;
                default:
                    key = 1;
                    break;
            }
            chars[index] = (char)(c ^ key);
        }

        return (new String(chars)).intern();
    }

    static {
        // Assignment order fixes each entry's index in encodedStrings, which the constructor,
        // validate and onSubmit read by position.
        String strings[] = new String[10];
        int i = 0;
        PARAM_USERNAME = decodeString(encodeChars(""));
        INIT_PARAM_EXPIRES = decodeString(encodeChars(""));
        PARAM_DOMAIN = decodeString(encodeChars(""));
        strings[i++] = decodeString(encodeChars(""));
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
