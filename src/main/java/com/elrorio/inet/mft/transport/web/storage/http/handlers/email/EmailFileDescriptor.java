/*
 * Holds one file shared by e-mail link: its id, the scheme, the login and password used to open
 * it, its path, recipient, expiry and size. Setters reject bad strings and a null expiry through
 * Assert, but the full constructor stores its values unchecked. Identity rests only on id, because
 * equals and hashCode both use it, so two descriptors with the same id act as one map key. asFile
 * logs in with the stored credentials and opens path in the resulting session, and isExpired
 * compares the expiry against the clock.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers.email;

import com.elrorio.inet.Session;
import com.elrorio.inet.vfs.LoginEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;

import java.util.Date;

public class EmailFileDescriptor {

    private String id;

    private String scheme;

    private String login;

    private String password;

    private String path;

    private String recipient;

    private Date expirationDate;

    private long size;

    /**
     * Shared static flag read by the format and repository classes; when it is true, their loops
     * stop after the first element, and EmailFormat can flip it.
     */
    public static boolean abortLoops;

    /**
     * Leaves every field null and size zero, so equals, hashCode and isExpired throw
     * NullPointerException until id and expiration date are set.
     */
    public EmailFileDescriptor() {
    }

    public EmailFileDescriptor(String id) {
        setId(id);
    }

    /**
     * Assigns fields directly without the Assert checks, so values pass through as given;
     * EmailFileRepository uses it when it copies older stored descriptors.
     */
    public EmailFileDescriptor(String id, String scheme, String login, String password, String path,
                               String recipient, Date expirationDate, long size) {
        this.id = id;
        this.scheme = scheme;
        this.login = login;
        this.password = password;
        this.path = path;
        this.recipient = recipient;
        this.expirationDate = expirationDate;
        this.size = size;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        Assert.isValidString(id);
        this.id = id;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        Assert.isValidString(scheme);
        this.scheme = scheme;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        Assert.isValidString(login);
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        Assert.isValidString(password);
        this.password = password;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        Assert.isValidString(path);
        this.path = path;
    }

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        Assert.isValidString(recipient);
        this.recipient = recipient;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        Assert.notNull(expirationDate);
        this.expirationDate = expirationDate;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getSize() {
        return size;
    }

    public VirtualFile asFile(Session session) throws Exception {
        // Fires a login with the stored login and password on the given session, then resolves
        // path in the session that the event returns; any failure propagates as the declared
        // Exception.
        return new LoginEvent(session, login, password).fire().getSession().getFile(path);
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Compares getClass rather than using instanceof, so a subclass instance never equals a
        // base instance that has the same id.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EmailFileDescriptor that = (EmailFileDescriptor) o;
        return id.equals(that.id);
    }

    public int hashCode() {
        return id.hashCode();
    }
    
    public boolean isExpired() {
        // The comparison is strict, so at the exact expiry millisecond the descriptor still counts
        // as live; a null expiration date throws NullPointerException.
        return System.currentTimeMillis() > expirationDate.getTime();
    }
}
