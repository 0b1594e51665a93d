/*
 * Keeps a record of which sessions belong to each username, updated by the login and logout events
 * it subscribes to when constructed, so that logoutUser can close all of a user's recorded
 * sessions at once. Every method that touches the map locks on it, so event handlers and forced
 * logouts never update it at the same time.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.mft.transport.events.UserLogoutEvent;
import com.elrorio.util.event.EventContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class UserSessionTracker implements UserLoginEvent.Handler, UserLogoutEvent.Handler {

    /**
     * Username to a raw List of Session objects; an entry is dropped as soon as its list empties,
     * so every list kept here holds at least one session.
     */
    private final Map sessionsByUser = new HashMap();
    private static final String[] lookupStrings= {xorToString(toXorChars("")),
                 xorToString(toXorChars("")),};

    
    /**
     * Resolves each event class once through ManagerServerHandler and caches it in that class's
     * static fields before binding this tracker to it.
     */
    public UserSessionTracker(EventContext context) {
        context.bind(ManagerServerHandler.userLoginEventClass == null? (ManagerServerHandler.userLoginEventClass = ManagerServerHandler.loadClass(lookupStrings[0])) : ManagerServerHandler.userLoginEventClass, this);
        context.bind(ManagerServerHandler.userLogoutEventClass == null? (ManagerServerHandler.userLogoutEventClass = ManagerServerHandler.loadClass(lookupStrings[1])) : ManagerServerHandler.userLogoutEventClass, this);
    }

    public void handle(UserLoginEvent event) {
        synchronized (sessionsByUser) {
            String username = event.getUsername();
            List sessions = (List) sessionsByUser.get(username);
            if (sessions == null) {
                sessions = new ArrayList();
                sessionsByUser.put(username, sessions);
            }
            // A session logged in twice is stored twice, since a List keeps duplicates.
            sessions.add(event.getSession());
        }
    }

    /**
     * Removes one occurrence per event, and unknown users or sessions are ignored; for example,
     * sessions [A, B] become [B] after A logs out, and the entry goes when B does.
     */
    public void handle(UserLogoutEvent event) {
        synchronized (sessionsByUser) {
            String username = event.getUsername();
            List sessions = (List) sessionsByUser.get(username);
            if (sessions != null) {
                sessions.remove(event.getSession());
                if (sessions.size()==0) {
                    sessionsByUser.remove(username);
                }
            }

        }
    }

    public void logoutUser(String username) {
        synchronized (sessionsByUser) {
            // Taking the entry out before closing means any later logout event for these sessions
            // finds no list and does nothing.
            List sessions = (List) sessionsByUser.remove(username);
            if (sessions != null) {
                for (int i = 0, len = sessions.size(); i < len; ++i) {
                    Session session = (Session) sessions.get(i);
                    session.close();
                }
            }
        }
    }

    // First step of the string decoding: single characters get an extra XOR
    private static char[] toXorChars(String aStr) {
        char a[] = aStr.toCharArray();
        if (a.length==1) a[0]^=44;
        return a;
    }

    // XORs every character with a repeating five-value key
    private static String xorToString(char a[]){
        for (int i=0,len=a.length;i<len;i++){
            a[i] = (char)(a[i] ^ "\u001f*\n3,".charAt(i%5));
        }
        return new String(a).intern();
    }

}
