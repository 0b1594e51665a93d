/*
 * Serves the web pages where a domain administrator lists, adds, edits and deletes the user
 * accounts they may manage. handle(SourceEvent) binds this instance on the session for the four
 * message types, and each message handler then works out which form button was posted. It checks
 * the input with UserValidator, writes changes through AccountUpdate or AccountDeleter, and ends
 * by rendering a redirect, forward or JSTL view and marking the message handled. The add and list
 * handlers call removeManagedAccount first, while the edit handler reads getManagedAccount and
 * calls removeManagedAccount only when leaving the form. The administrator's DomainAdministration
 * decides which accounts are visible, whether groups may be assigned and whether quotas are
 * written.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.datastore.AccountDeleter;
import com.elrorio.inet.mft.datastore.AccountStore;
import com.elrorio.inet.mft.datastore.AccountUpdate;
import com.elrorio.inet.mft.datastore.GroupStore;
import com.elrorio.inet.mft.transport.web.accounts.validator.UserValidator;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.InternalResourceView;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.StringTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One instance implements all four message Handler interfaces, so each bound message type reaches
 * the matching handle overload on this same object.
 */
public class ManageUsersHandler extends AccountMessageHandler implements ManageUsersMsg.Handler, AddUserMsg.Handler, EditUserMsg.Handler, DeleteUserMsg.Handler {

    /**
     * Request parameter names of the form buttons; a button counts as pressed only when its name
     * is present in a POST request, see isFormSubmission.
     */
    private static final String PARAM_CANCEL;
    private static final String PARAM_SAVE;
    private static final String PARAM_ADD_PATH;
    private static final String PARAM_EDIT_PATH;
    private static final String PARAM_ADD_USER;
    private static final String PARAM_DELETE_USER;

    /**
     * Shared pattern used both by UserValidator and by getExpirationDate in setupAccount, so a
     * date that passes validation is parsed with the same format.
     */
    private static final SimpleDateFormat DATE_FORMAT;

    /**
     * View paths, model keys and session option names looked up by array index, so reordering the
     * assignments below changes which view or key each handler uses.
     */
    private static final String[] STRINGS;

    static {
        // Every constant is built once at class load by passing its literal through toChars and
        // then decodeString; the array is published to STRINGS only after all twenty slots are
        // filled.
        String[] strings = new String[20];
        PARAM_SAVE = decodeString(toChars(""));
        PARAM_EDIT_PATH = decodeString(toChars(""));
        PARAM_CANCEL = decodeString(toChars(""));
        PARAM_ADD_PATH = decodeString(toChars(""));
        PARAM_ADD_USER = decodeString(toChars(""));
        PARAM_DELETE_USER = decodeString(toChars(""));
        strings[0] = decodeString(toChars(""));
        strings[1] = decodeString(toChars(""));
        strings[2] = decodeString(toChars(""));
        strings[3] = decodeString(toChars(""));
        strings[4] = decodeString(toChars(""));
        strings[5] = decodeString(toChars(""));
        strings[6] = decodeString(toChars(""));
        strings[7] = decodeString(toChars(""));
        strings[8] = decodeString(toChars(""));
        strings[9] = decodeString(toChars(""));
        strings[10] = decodeString(toChars(""));
        strings[11] = decodeString(toChars(""));
        strings[12] = decodeString(toChars(""));
        strings[13] = decodeString(toChars(""));
        strings[14] = decodeString(toChars(""));
        strings[15] = decodeString(toChars(""));
        strings[16] = decodeString(toChars(""));
        strings[17] = decodeString(toChars(""));
        strings[18] = decodeString(toChars(""));
        strings[19] = decodeString(toChars(""));
        STRINGS = strings;
        DATE_FORMAT = new SimpleDateFormat(decodeString(toChars("")));
    }

    /**
     * Pairs each message class with a session option named by a STRINGS entry, then binds this
     * handler to that class; until this runs the session has no handler for these messages.
     */
    public void handle(SourceEvent sourceEvent) {
        Session session = sourceEvent.getSource();
        session.setOption(STRINGS[15], ManageUsersMsg.class);
        session.bind(ManageUsersMsg.class, this);

        session.setOption(STRINGS[16], AddUserMsg.class);
        session.bind(AddUserMsg.class, this);

        session.setOption(STRINGS[14], EditUserMsg.class);
        session.bind(EditUserMsg.class, this);

        session.setOption(STRINGS[12], DeleteUserMsg.class);
        session.bind(DeleteUserMsg.class, this);
    }

    /**
     * The add button wins over delete when both are posted; either one skips loading the account
     * list.
     */
    public void handle(ManageUsersMsg manageUsersMsg) {
        View view;
        if (isAddUser(manageUsersMsg)) {
            view = new RedirectView(STRINGS[7]);
        } else if (isDeleteUser(manageUsersMsg)) {
            // Forwards rather than redirects, so the same request and its posted logins reach the
            // delete page.
            view = new InternalResourceView(STRINGS[6]);
        } else {
            // Leaving for the list clears any account previously picked for editing, so a later
            // edit cannot act on a stale selection.
            removeManagedAccount(manageUsersMsg);

            Account account = getAccount(manageUsersMsg.getSession());
            // Lists the administrator plus the domain accounts they may manage, computed by
            // getDomainAccounts(Domain, Account).
            view = createManageUsersView(getDomainAccounts(manageUsersMsg.getDomain(), account), manageUsersMsg);
        }
        view.render(manageUsersMsg.getRequest(), manageUsersMsg.getResponse());
        manageUsersMsg.setHandled();
    }

    /**
     * Only a POST with the save parameter and a non-null DomainAdministration creates an account;
     * any other request just shows or leaves the form.
     */
    public void handle(AddUserMsg addUserMsg) {
        removeManagedAccount(addUserMsg);

        ResponseResult result = addUserMsg.getResult();

        Domain domain = addUserMsg.getDomain();
        Account administrator = getAccount(addUserMsg.getSession());

        DomainAdministration administration = administrator.getAdministration();
        if (administration != null && isSave(addUserMsg)) {
            new UserValidator(administrator, DATE_FORMAT).validate(addUserMsg, result);
            if (result.isSuccess()) {
                // The new account gets a single resource whose virtual path is the path separator,
                // with default AccessPermissions, mapped to the root path entered in the form.
                VirtualLocalFileDescriptor rootPath = new VirtualLocalFileDescriptor(PathUtils.getSeparator(),
                                                                                     new AccessPermissions(),
                                                                                     addUserMsg.getRootPath(), true);
                Account newAccount = new Account(addUserMsg.getUsername(), addUserMsg.getLogin(),
                                                 addUserMsg.getPassword().toCharArray(),
                                                 new VirtualFileDescriptor[] { rootPath }, null);

                // Recording the creator as owner lets this administrator manage the account later
                // even when managing non-owned accounts is not allowed.
                newAccount.setOwner(administrator.getLogin());
                // Quotas are written only when the administration does not share quotas; group
                // assignment depends on isAllowGroupAssignment.
                setupAccount(newAccount, addUserMsg, administration.isAllowGroupAssignment(),
                             !administration.isShareQuotas());

                new AccountUpdate(domain, newAccount).execute();
            }
        }

        View view;
        // Redirects to the list after cancel or a successful save; otherwise it re-renders the add
        // form, which carries the validation result so errors can be shown.
        if (isCancel(addUserMsg) || (isSave(addUserMsg) && result.isSuccess())) {
            view = new RedirectView(STRINGS[2]);
        } else {
            view = createAddUserView(administrator, addUserMsg);
        }
        view.render(addUserMsg.getRequest(), addUserMsg.getResponse());
        addUserMsg.setHandled();
    }

    /**
     * Works on the account chosen earlier through getManagedAccount; saving follows the same
     * permission and validation gate as adding.
     */
    public void handle(EditUserMsg editUserMsg) {
        ResponseResult result = editUserMsg.getResult();

        Account administrator = getAccount(editUserMsg.getSession());
        Account account = getManagedAccount(editUserMsg);

        DomainAdministration administration = administrator.getAdministration();
        if (administration != null && isSave(editUserMsg)) {
            new UserValidator(administrator, DATE_FORMAT).validate(editUserMsg, result);
            if (result.isSuccess()) {
                // Example: with shared quotas and the administrator as owner both flags are false,
                // so existing quotas stay; if another login owns the account, resetQuotas is true
                // and the form quotas replace them.
                boolean resetQuotas = !administration.isShareQuotas()
                                      || !administrator.getLogin().equals(account.getOwner());
                setupAccount(account, editUserMsg, administration.isAllowGroupAssignment(), resetQuotas);
                // Unlike adding, editing also prunes and reorders the account's resources to match
                // the submitted paths before persisting.
                setupResources(account, editUserMsg);

                new AccountUpdate(editUserMsg.getDomain(), account).execute();
            }
        }

        View view;

        if (isCancel(editUserMsg) || (isSave(editUserMsg) && result.isSuccess())) {
            // The managed account is cleared only when leaving the form, so the add-path and
            // edit-path pages below still see the same account.
            removeManagedAccount(editUserMsg);
            view = new RedirectView(STRINGS[2]);
        } else {
            // Add-path is checked before edit-path, and both forward within the same request
            // instead of redirecting.
            if (isAddPath(editUserMsg)) {
                view = new InternalResourceView(STRINGS[1]);
            } else {
                if (isEditPath(editUserMsg)) {
                    view = new InternalResourceView(STRINGS[0]);
                } else {
                    view = createEditUserView(administrator, editUserMsg);
                }
            }
        }
        view.render(editUserMsg.getRequest(), editUserMsg.getResponse());
        editUserMsg.setHandled();
    }

    public void handle(DeleteUserMsg deleteUserMsg) {
        Domain domain = deleteUserMsg.getDomain();
        Account account = getAccount(deleteUserMsg.getSession());

        String[] logins = deleteUserMsg.getLogins();
        if (account.getAdministration() != null && logins != null) {
            // The account list is fetched once and reused for every submitted login.
            Account[] domainAccounts = getDomainAccounts(domain);
            for (int i = 0; i < logins.length; i++) {
                String login = logins[i];
                // Blank logins are skipped; a login is deleted only when isManagedLogin allows it,
                // which includes the administrator's own login.
                if (StringTools.isValidString(login) && isManagedLogin(account, domainAccounts, login)) {
                    new AccountDeleter(domain, login).delete();
                }
            }
        }

        // Always redirects to the list, whether or not anything was deleted.
        View view = new RedirectView(STRINGS[2]);
        view.render(deleteUserMsg.getRequest(), deleteUserMsg.getResponse());
        deleteUserMsg.setHandled();
    }

    /**
     * Shared by add and edit: an EditUserMsg is passed here as an AddUserMsg, so it must be a
     * subtype of AddUserMsg.
     */
    private void setupAccount(Account account, AddUserMsg addUserMsg, boolean allowGroupAssignment,
                              boolean resetQuotas) {
        account.setUsername(addUserMsg.getUsername());
        account.setEmailAddress(addUserMsg.getEmail());
        // When group assignment is not allowed or not requested, the group name is left as it is:
        // unchanged on edit, unset on a new account.
        if (allowGroupAssignment && addUserMsg.isAssignToGroup()) {
            account.setGroupName(addUserMsg.getGroupName());
        }
        try {
            // A parse failure clears the expiration date instead of failing the save.
            account.setExpirationDate(addUserMsg.isExpiresOnDate() ? addUserMsg.getExpirationDate(DATE_FORMAT) : null);
        } catch (ParseException e) {
            account.setExpirationDate(null);
        }
        account.setEnabled(addUserMsg.isEnabled());
        account.setSecured(addUserMsg.isSecured());
        account.setPasswordChangingAllowed(addUserMsg.isAllowedPasswordChange());
        account.setEmailFileTransferAllowed(addUserMsg.isEnabledEmailFileTransfer());

        // Each quota is either rebuilt from the form's byte limit and reset period or set to null
        // when its checkbox is off.
        if (resetQuotas) {
            account.setUploadsQuota(addUserMsg.isUploadsQuotaEnabled() ? new Quota(addUserMsg.getMaxUploadsBytes(),
                                                                                   addUserMsg.getUploadsResetPeriod()) : null);
            account.setDownloadsQuota(addUserMsg.isDownloadsQuotaEnabled() ? new Quota(addUserMsg.getMaxDownloadsBytes(),
                                                                                       addUserMsg.getDownloadsResetPeriod()) : null);
            account.setTransfersQuota(addUserMsg.isTransfersQuotaEnabled() ? new Quota(addUserMsg.getMaxTransfersBytes(),
                                                                                       addUserMsg.getTransfersResetPeriod()) : null);
        }
    }

    /**
     * Protected rather than private, so a subclass can reuse or replace the list view.
     */
    protected View createManageUsersView(Collection accounts, AccountMsg accountMsg) {
        View view = new JstlView(STRINGS[9]);
        view.addModel(createLoginInfoModel(accountMsg));
        view.addObject(accountMsg.getResult());
        view.addObject(STRINGS[8], accounts);
        return view;
    }

    private View createAddUserView(Account administrator, AddUserMsg addUserMsg) {
        View view = new JstlView(STRINGS[4]);
        view.addModel(createLoginInfoModel(addUserMsg));
        view.addObject(addUserMsg.getResult());
        view.addObject(STRINGS[3], getDomainGroups(addUserMsg.getDomain()));
        view.addObject(STRINGS[5], administrator);
        return view;
    }

    /**
     * Same model as the add view plus one extra key, so both pages can share group and
     * administrator data.
     */
    private View createEditUserView(Account administrator, AddUserMsg addUserMsg) {
        View view = new JstlView(STRINGS[18]);
        view.addModel(createLoginInfoModel(addUserMsg));
        view.addObject(addUserMsg.getResult());
        view.addObject(STRINGS[3], getDomainGroups(addUserMsg.getDomain()));
        view.addObject(STRINGS[5], administrator);
        view.addObject(STRINGS[19], "");
        return view;
    }

    private boolean isAddUser(AccountMsg accountMsg) {
        return isFormSubmission(PARAM_ADD_USER, accountMsg);
    }

    private boolean isDeleteUser(AccountMsg accountMsg) {
        return isFormSubmission(PARAM_DELETE_USER, accountMsg);
    }

    private boolean isAddPath(AccountMsg accountMsg) {
        return isFormSubmission(PARAM_ADD_PATH, accountMsg);
    }

    private boolean isEditPath(AccountMsg accountMsg) {
        return isFormSubmission(PARAM_EDIT_PATH, accountMsg);
    }

    private boolean isSave(AccountMsg accountMsg) {
        return isFormSubmission(PARAM_SAVE, accountMsg);
    }

    private boolean isCancel(AccountMsg accountMsg) {
        return isFormSubmission(PARAM_CANCEL, accountMsg);
    }

    /**
     * A GET request never counts as a submission, even when the parameter is in the query string.
     */
    private boolean isFormSubmission(String parameterName, AccountMsg accountMsg) {
        RequestContext context = accountMsg.getRequestContext();
        return context.isPostMethod() && context.getParameter(parameterName) != null;
    }

    /**
     * The administrator is always included, even without a DomainAdministration; the HashSet drops
     * repeats.
     */
    private Set getDomainAccounts(Domain domain, Account administrator) {
        Set accounts = new HashSet();
        accounts.add(administrator);

        Account[] domainAccounts = getDomainAccounts(domain);

        DomainAdministration administration = administrator.getAdministration();

        int i = 0;
        while (i < domainAccounts.length) {
            Account account = domainAccounts[i];
            // Example: with isManageNonOwned false, an administrator whose login is alice sees
            // only accounts whose owner is alice.
            if (administration != null && (administration.isManageNonOwned() || administrator.getLogin().equals(
                    account.getOwner()))) {
                accounts.add(account);
            }
            i++;
        }
        return accounts;
    }

    /**
     * Returns true for the administrator's own login; otherwise the first domain account with that
     * login decides, and an unknown login gives false.
     */
    private boolean isManagedLogin(Account administrator, Account[] domainAccounts, String login) {
        if (login.equals(administrator.getLogin())) {
            return true;
        }
        DomainAdministration administration = administrator.getAdministration();
        for (int i = 0; i < domainAccounts.length; i++) {
            Account account = domainAccounts[i];
            if (login.equals(account.getLogin())) {
                return administration != null && (administration.isManageNonOwned()
                                                  || administrator.getLogin().equals(account.getOwner()));
            }
        }
        return false;
    }

    /**
     * Each call runs a new GroupStore query, so groups are reloaded on every add or edit view.
     */
    private Group[] getDomainGroups(Domain domain) {
        return new GroupStore(domain).execute().getGroups();
    }

    /**
     * Each call runs a new AccountStore query over the whole domain.
     */
    private Account[] getDomainAccounts(Domain domain) {
        return new AccountStore(domain).execute().getAccounts();
    }

    // Drops resources whose paths were not submitted and reorders the rest after the submitted paths
    private void setupResources(Account account, EditUserMsg editUserMsg) {
        // Copied into an ArrayList because the list is modified in place; the asList view over the
        // paths is only searched.
        List resourcesList = new ArrayList(Arrays.asList(account.getResources()));
        List pathsList = Arrays.asList(editUserMsg.getPaths());

        int i = 0;
        while (i < resourcesList.size()) {
            int index = pathsList.indexOf(((VirtualFileDescriptor) resourcesList.get(i)).getPath());
            // remove(i--) followed by i++ re-examines the same index, which now holds the next
            // element. Example: resources A,B,C with paths B,A: A is swapped to index 1, giving
            // B,A,C; C is not found and is removed, leaving B,A.
            if (index == -1) {
                resourcesList.remove(i--);
            } else {
                if (index != i) {
                    Collections.swap(resourcesList, i, index);
                }
            }
            i++;
        }
        account.setResources((VirtualFileDescriptor[]) resourcesList.toArray(
                new VirtualFileDescriptor[resourcesList.size()]));
    }

    /**
     * Only a one-character input is first XORed with a fixed mask; longer inputs pass through
     * unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x40;
        }
        return chars;
    }

    // Decodes an obfuscated string constant
    private static String decodeString(char chars[]) {
        // XORs each character in place with one of five keys chosen by its position modulo 5, then
        // interns the result.
        for (int i = 0, max = chars.length; i < max; i++) {
            char obfuscatedChar = chars[i];
            char key;
            switch (i % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 101;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 64;
                    break;
            }
            chars[i] = (char) (obfuscatedChar ^ key);
        }
        return new String(chars).intern();
    }

}
