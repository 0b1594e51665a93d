/*
 * Login request passed to RenameHandler.onRename handlers. It carries the user name, an optional
 * realm and an optional certificate or public key. A handler answers with either setLoginResult or
 * setError, and both mark the event handled. fire then asserts that one of them happened and
 * throws any stored AccessException, so the caller gets back either a session or the error.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.security.PublicKey;
import java.security.cert.Certificate;

public class LoginEvent extends Event {

    private final String userName;
    private final String realm;
    private final Certificate certificate;
    private final PublicKey publicKey;
    private Account account;
    private Group group;
    private VirtualFileSystem session;
    private AccessException error;


    /**
     * Takes the public key from the certificate when one is given; a null certificate leaves both
     * the certificate and the key null.
     */
    public LoginEvent(EventContext context, String userName, String realm, Certificate cert) {
        this(context, userName, realm, cert, cert != null ? cert.getPublicKey() : null);
    }

    /**
     * Only the user name is checked for null; realm, certificate and key may each be null.
     */
    private LoginEvent(EventContext context, String userName, String realm, Certificate cert, PublicKey pubKey) {
        super(context);

        Assert.notNull(userName);

        this.userName = userName;
        this.realm = realm;
        this.certificate = cert;
        this.publicKey = pubKey;
    }


    public LoginEvent(EventContext context, String userName, String realm, PublicKey key) {
        this(context, userName, realm, null, key);
    }


    public LoginEvent(EventContext context, String userName, String realm) {
        this(context, userName, realm, null, null);
    }


    public String getUserName() {
        return userName;
    }

    public String getRealm() {
        return realm;
    }

    public Certificate getCertificate() {
        return certificate;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    public Account getAccount() {
        return account;
    }

    public Group getGroup(){
        return group;
    }

    public VirtualFileSystem getSession() {
        return session;
    }


    /**
     * Account and session must be non-null, while group may be null. Account and group are stored
     * before the session check, so a null session leaves them set on an event that is not marked
     * handled.
     */
    public void setLoginResult(Account account, Group group, VirtualFileSystem session) {
        int instCount = FilePermissionRequest.toggleCount;
        Assert.notNull(account);
        this.account = account;
        this.group = group;
        Assert.notNull(session);
        this.session = session;
        setHandled();
        if(instCount!=0){
            eventToggle = !eventToggle;
        }
    }


    public void setError(AccessException error) {
        Assert.notNull(error);
        this.error = error;

        setHandled();
    }


    /**
     * A stored error is thrown even if a handler also called setLoginResult, because the error
     * check comes after the handled assertion.
     */
    public LoginEvent fire() throws AccessException {
        iterateHandlers();

        assertHandled();

        if (error != null) {
            throw error;
        }

        return this;
    }


    protected void accept(EventHandler handler) {
        ((RenameHandler)handler).onRename(this);
    }


}
