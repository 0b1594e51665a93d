/*
 * Validates web requests that add or edit a user and reports problems as error keys on the
 * ResponseResult. For an add, the checks on login, the license user count, a duplicate login and
 * the owner's ownership limit each stop at the first failure. After those, password, root path,
 * expiration date and quotas are all checked. An edit checks only expiration date and quotas. The
 * owner's DomainAdministration supplies the ownership cap, the restricted directory and the
 * resource-mapping flag.
 */
package com.elrorio.inet.mft.transport.web.accounts.validator;

import com.elrorio.inet.mft.datastore.AccountCountEvent;
import com.elrorio.inet.mft.datastore.AccountStore;
import com.elrorio.inet.mft.management.server.ConnectionPermissionRequest;
import com.elrorio.inet.mft.management.server.LicenseApplier;
import com.elrorio.inet.mft.transport.web.accounts.AddUserMsg;
import com.elrorio.inet.mft.transport.web.accounts.EditUserMsg;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.Validator;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.PermissionException;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class UserValidator implements Validator {

    /**
     * The account adding users; its administration settings limit what it may create.
     */
    private Account owner;
    /**
     * Parses expiration dates; its pattern is shown to the user when parsing fails.
     */
    private SimpleDateFormat format;
    

    public UserValidator(Account owner, SimpleDateFormat format) {
        Assert.notNull(owner);
        this.owner = owner;
        
        Assert.notNull(format);
        this.format = format;
    }

    /**
     * EditUserMsg is tested first because edit messages are passed to methods taking AddUserMsg
     * and so are also AddUserMsg instances; any other message type raises
     * IllegalArgumentException.
     */
    public void validate(WebMsg msg, ResponseResult result) {
        if (msg instanceof EditUserMsg)
            validate((EditUserMsg) msg, result);
        else if (msg instanceof AddUserMsg)
            validate((AddUserMsg) msg, result);
        else
            throw new IllegalArgumentException(strings[7] + msg);
    }

    private void validate(AddUserMsg msg, ResponseResult result) {
       
        String login = msg.getLogin();
        if (!StringTools.isValidString(login)) {
            result.setErrorKey(strings[5]);
            return;
        }
        
        // The license check runs before the duplicate-login lookup and reports the license type
        // with the error.
        if (isUserCountExceed(msg)) {
            result.setErrorKey(strings[6], getLicenseType(msg));
            return;
        }

        if (isExistsLogin(login, msg)) {
            result.setErrorKey(strings[3], login);
            return;
        }

        // A null administration or a null cap means no ownership limit. With a cap of 5, an owner
        // who already owns 5 users is rejected, while one with 4 may add a fifth.
        DomainAdministration administration = owner.getAdministration();
        if (administration != null) {
            Integer maxOwnedCount = administration.getMaxOwnedCount();
            if (maxOwnedCount != null) {
                int maxCount = maxOwnedCount.intValue();
                int ownedUserCount = getOwnedUsersCount(msg);
                
                if (ownedUserCount >= maxCount) {
                    result.setErrorKey(strings[4], String.valueOf(maxCount));
                    return;
                }
            }
        }
        
        validatePassword(msg, result);
        
        validateRootPath(msg, result);
        
        validateExpirationDate(msg, result);
        
        validateQuotas(msg, result);
    }
    
    private void validate(EditUserMsg msg, ResponseResult result) {
        validateExpirationDate(msg, result);
        validateQuotas(msg, result);
    }

    private void validatePassword(AddUserMsg msg, ResponseResult result) {
        new PasswordValidator().validate(msg, result);
    }

    private void validateRootPath(AddUserMsg msg, ResponseResult result) {
        String realPath = msg.getRootPath();
        // Without an administration there is no restricted directory and resource mapping is
        // disallowed.
        String restrictDir = owner.getAdministration() != null ? owner.getAdministration().getRestrictDir() : null;
        boolean allowResourceMapping = owner.getAdministration() != null && owner.getAdministration().isAllowResourceMapping();
        new VirtualPathValidator(msg.getLogin(), restrictDir, allowResourceMapping).validateRealPath(realPath, msg, result);
    }

    /**
     * Runs only when the message says it expires on a date; the parsed value is discarded and only
     * a ParseException matters.
     */
    private void validateExpirationDate(AddUserMsg msg, ResponseResult result) {
        if (msg.isExpiresOnDate())
            try {
                msg.getExpirationDate(format);
            } catch (ParseException e) {
                result.setErrorKey(strings[0], format.toPattern());
            }
    }
    
    /**
     * Runs in two stages. Any enabled quota with a byte limit of zero or less sets strings[2] and
     * returns. Otherwise, any enabled quota with a reset period of zero or less sets strings[1].
     * Disabled quotas are ignored whatever their values, so downloads enabled with 0 bytes fails
     * the first stage.
     */
    private void validateQuotas(AddUserMsg msg, ResponseResult result) {
        if ((msg.isDownloadsQuotaEnabled() && msg.getMaxDownloadsBytes() <= 0) ||
                (msg.isUploadsQuotaEnabled() && msg.getMaxUploadsBytes() <= 0) ||
                (msg.isTransfersQuotaEnabled() && msg.getMaxTransfersBytes() <= 0)) {
            
            result.setErrorKey(strings[2]);
            return;
        }

        if ((msg.isDownloadsQuotaEnabled() && msg.getDownloadsResetPeriod() <= 0) ||
                (msg.isUploadsQuotaEnabled() && msg.getUploadsResetPeriod() <= 0) ||
                (msg.isTransfersQuotaEnabled() && msg.getTransfersResetPeriod() <= 0)) {
            
            result.setErrorKey(strings[1]);
        }
    }
    
    /**
     * Case-sensitive exact match against every account currently in the domain.
     */
    private boolean isExistsLogin(String login, AddUserMsg msg) {
        Account[] domainUsers = getDomainAccounts(msg);
        for (int i = 0; i < domainUsers.length; i++) {
            if (domainUsers[i].getLogin().equals(login))
                return true;
        }
        
        return false;
    }

    /**
     * Counts domain accounts whose owner field equals this owner's login.
     */
    private int getOwnedUsersCount(AddUserMsg msg) {
        int result = 0;
        
        Account[] domainUsers = getDomainAccounts(msg);
        for (int i = 0; i < domainUsers.length; i++) {
            if (owner.getLogin().equals(domainUsers[i].getOwner()))
                result++;
        }
        
        return result;
    }

    /**
     * Each call queries the AccountStore again, so the add path can fetch the account list twice.
     */
    private Account[] getDomainAccounts(AddUserMsg msg) {
        return new AccountStore(msg.getDomain()).execute().getAccounts();
    }
    
    /**
     * The current account count is offered to the permission check. A PermissionException means
     * the licensed user count is reached, and any other exception propagates.
     */
    private boolean isUserCountExceed(AddUserMsg msg) {
        try {
            int count = new AccountCountEvent(msg.getDomain()).fire().getCount();
            new ConnectionPermissionRequest(msg.getDomain().getEnclosedContext(), count).check();
            return false;
        } catch (PermissionException e) {
            return true;
        }
    }

    private String getLicenseType(AddUserMsg msg) {
        return new LicenseApplier(msg.getDomain().getEnclosedContext()).execute().getLicense().getType();
    }



    private static final String[] strings;

    static {
        // Holds the error keys and the message prefix in slots 0 to 7.
        String[] strings1 = new String[8];
        strings1[7] = decode(toXorChars(""));
        strings1[6] = decode(toXorChars(""));
        strings1[5] = decode(toXorChars(""));
        strings1[4] = decode(toXorChars(""));
        strings1[3] = decode(toXorChars(""));
        strings1[2] = decode(toXorChars(""));
        strings1[1] = decode(toXorChars(""));
        strings1[0] = decode(toXorChars(""));
        strings = strings1;
    }

    /**
     * Only a one-character input is XORed, with 0x24; other inputs are returned unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1)
            cs[0] = (char) (cs[0] ^ '\u0024');
        return cs;
    }

    // Reverses the XOR applied to the string constants.
    private static String decode(char[] cs) {
        // The five-entry key cycles by position; index 6, for example, uses 6 % 5 = 1, so its key
        // is 'u'.
        for (int i = 0; i < cs.length; ++i) {
            char c = (char) (cs[i] ^ switch (i % 5) {
                case 0 -> '<';
                case 1 -> 'u';
                case 2 -> '6';
                case 3 -> 'l';
                default -> '$';
            });
            cs[i] = c;
        }

        return new String(cs).intern();
    }
}
