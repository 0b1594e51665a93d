package com.elrorio.inet.mft.transport.web.accounts.password;

import java.util.Date;

/**
 * A request to reset a lost password: the user of a domain it was made for, the id sent to the
 * user's e-mail address, until when it may be used, and whether it has been used.
 * A bean, as the challenge repository stores it.
 */
public class Challenge {

    private String id;
    private String domain;
    private String login;
    private Date expirationDate;
    private boolean used;

    /**
     * For bean handling by the repository: the fields start null and used starts false.
     */
    public Challenge() {
    }

    public Challenge(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public boolean isExpired() {
        // No expiration date means never expired; a date equal to now is not yet expired, since
        // before() is strict.
        return expirationDate != null && expirationDate.before(new Date());
    }
}
