package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.CommandEventHandler2;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.datastore.AccountLookupEvent;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.tokens.AutoLogoutToken;
import com.elrorio.inet.vfs.Account;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public abstract class AccountMessageHandler implements CommandEventHandler2 {

	private static final String MANAGED_ACCOUNT_KEY = decodeString(encodeChars(""));
    private static final String[] lookupNames = {
            decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars(""))
    };

    protected Map createLoginInfoModel(final AccountMsg msg) {
        return createLoginInfoModel(msg, isShowLoginInfo(msg.getSession()).booleanValue(), true, false);
    }

    protected Map createLoginInfoModel(final AccountMsg msg, final boolean showLoginInfo, final boolean enabled, final boolean remember) {
        final Map model = new HashMap();
        final AuthToken authentication = msg.getRequestContext().getAuthentication();
        model.put(lookupNames[5], authentication.getDomain());
        model.put(lookupNames[4], authentication.getUsername());
        model.put(lookupNames[7], showLoginInfo);
        model.put(lookupNames[6], enabled);
        model.put(lookupNames[2], remember);
        model.put(lookupNames[3], getAutoLogoutToken(msg.getRequest()));
        return model;
    }

    private AutoLogoutToken getAutoLogoutToken(final HttpServletRequest request) {
        return (AutoLogoutToken) request.getSession().getAttribute(AutoLogoutToken.class.getName());
    }

    protected Account getAccount(final Session session) {
        return (Account) session.getOption(
                lookupNames[8]);
    }

    protected Account getManagedAccount(final AccountMsg msg) {
        final RequestContext context = msg.getRequestContext();
        Account vfsAccount = (Account) context.getHttpSessionAttribute(MANAGED_ACCOUNT_KEY);
        if (vfsAccount == null) {
            final AccountLookupEvent acctStore = new AccountLookupEvent(msg.getDomain(), msg.getLogin()).execute();
            vfsAccount = acctStore.getAccount();
            context.setHttpSessionAttribute(MANAGED_ACCOUNT_KEY, new Account(vfsAccount));
        }
        return vfsAccount;
    }

    protected void removeManagedAccount(final AccountMsg msg) {
        msg.getRequestContext().removeHttpSessionAttribute(MANAGED_ACCOUNT_KEY);
    }

    protected Boolean isShowLoginInfo(final Session session) {
        return (Boolean) session.getOption(lookupNames[1]);
    }

    private static char[] encodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length==1)
            chars[0] ^= 0x0038;
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a repeating 5-char key
    private static String decodeString(char[] chars) {
        int i=0;
        for(int length=chars.length;length>i;++i)
            chars[i] ^= "{\u000B\u001EL8".charAt(i % 5);
        return new String(chars).intern();
    }
}
