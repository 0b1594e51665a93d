/*
 * Serves the account page and its edit form. On a session event it binds itself to the manage and
 * edit message classes. A manage message renders a JSTL view of the session's account, while an
 * edit message may save the username and email, then either shows the form again or redirects. The
 * save and cancel decisions depend on the HTTP method and on which submit parameter is present.
 * The labels and class names come from the XOR routine at class load.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.Session;
import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.mft.datastore.AccountUpdate;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.vfs.Account;

public class ManageAccountHandler
        extends AccountMessageHandler
        implements ManageAccountMsg.Handler, EditAccountMsg.Handler {

    private static final String PARAM_SAVE = encodeString("");
    private static final String PARAM_CANCEL = encodeString("");
    /**
     * Indexes 0 and 6 are view paths, 1 and 3 are class names, 2 and 4 are option keys, 5 is the
     * success key and 7 is the redirect target.
     */
    private static final String[] labels = new String[]{encodeString(""),
                                                        encodeString(""),
                                                        encodeString(""),
                                                        encodeString(""),
                                                        encodeString(""),
                                                        encodeString(""),
                                                        encodeString(""),
                                                        encodeString("")};

    /**
     * Both fields are filled lazily by loadClass on the first session event and reused after that.
     */
    static Class manageAccountMsgClass;
    static Class editAccountMsgClass;

    public void handle(SourceEvent sourceEvent) {
        final Session session = sourceEvent.getSource();

        // Each message class is stored as an option and then bound to this handler; both lines of
        // a pair share the cached class.
        session.setOption(labels[2], manageAccountMsgClass != null ? manageAccountMsgClass : (manageAccountMsgClass = loadClass(labels[1])));
        session.bind(manageAccountMsgClass != null ? manageAccountMsgClass : (manageAccountMsgClass = loadClass(labels[1])), this);
        session.setOption(labels[4], editAccountMsgClass != null ? editAccountMsgClass : (editAccountMsgClass = loadClass(labels[3])));
        session.bind(editAccountMsgClass != null ? editAccountMsgClass : (editAccountMsgClass = loadClass(labels[3])), this);
    }

    public void handle(ManageAccountMsg message) {
        final Account account = getAccount(message.getSession());
        // The account is rendered with whatever result the message already holds; nothing is
        // changed here.
        createView(labels[0], account, message).render(message.getRequest(), message.getResponse());
        message.setHandled();
    }

    public void handle(EditAccountMsg message) {
        final Account account = getAccount(message.getSession());

        // Saving happens before the view is chosen, so the redirect follows a completed update.
        if (isSave(message)) {
            saveAccount(account, message);
        }
        // A POST with the save parameter saves and then redirects, and a POST with cancel
        // redirects without saving. Any other request, including a GET carrying either parameter,
        // re-renders the edit view with the unchanged account. If both parameters are posted, the
        // account is saved and the redirect is taken.
        View view = (!isCancel(message) && !isSave(message) ? createView(labels[6], account, message) : new RedirectView(labels[7]));
        view.render(message.getRequest(), message.getResponse());
        message.setHandled();
    }

    /**
     * The fields are set on the account object first, so AccountUpdate persists the new values for
     * the message's domain. The success key is recorded only after execute returns.
     */
    private void saveAccount(Account acct, EditAccountMsg msg) {
        acct.setUsername(msg.getUsername());
        acct.setEmailAddress(msg.getEmail());
        new AccountUpdate(msg.getDomain(), acct).execute();
        msg.getResult().setSuccessKey(labels[5]);
    }

    /**
     * Bundles the login-info model, the message's result and the account into a JstlView for the
     * given path; the caller renders it.
     */
    private View createView(String pathName, Account acct, AccountMsg msg) {
        final View view = new JstlView(pathName);
        view.addModel(createLoginInfoModel(msg));
        view.addObject(msg.getResult());
        view.addObject(acct);
        return view;
    }

    private boolean isCancel(AccountMsg msg) {
        return isFormSubmission(PARAM_CANCEL, msg);
    }

    private boolean isSave(AccountMsg msg) {
        return isFormSubmission(PARAM_SAVE, msg);
    }

    /**
     * This requires both a POST request and a non-null parameter; an empty-valued parameter still
     * counts, since only null is rejected.
     */
    private boolean isFormSubmission(String actionName, AccountMsg msg) {
        final RequestContext requestContext = msg.getRequestContext();
        return requestContext.isPostMethod() && requestContext.getParameter(actionName) != null;
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError with the original as cause, so a
     * missing message class surfaces as an unchecked error.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause(e);
            throw error;
        }
    }

    /**
     * Encoding methods
     */
    private static char[] toCharArray(String s) {
        char[] toCharArray = s.toCharArray();
        if (toCharArray.length == 1) {
            toCharArray[0] ^= 0x66;
        }
        return toCharArray;
    }

    /**
     * Keys cycle by i % 5 as 073 (octal), 85, 89, 91, 102, with an extra 0x66 XOR for single-char
     * input.
     */
    private static String encodeString(String plain) {
        char[] buffer = toCharArray(plain);

        for (int i = 0, L = buffer.length; i < L; ++i) {
            int key;
            switch (i % 5) {
                case 0 : key = 073;
                    break;
                case 1 : key = 85;
                    break;
                case 2 : key = 89;
                    break;
                case 3 : key = 91;
                    break;
                default : key = 102;
                    break;
            }
            buffer[i] ^= key;
        }
        return new String(buffer).intern();
    }
}
