/*
 * Runs PasswordPolicy2.runExpiryCheck for the policy given at construction once the thread is
 * started, and keeps no other state.
 */
package com.elrorio.inet.mft.security;

class MonitorThread extends Thread
{

    MonitorThread(PasswordPolicy2 policy)
    {
        monitor = policy;
    }

    public void run()
    {
        PasswordPolicy2.runExpiryCheck(monitor);
    }

    private final PasswordPolicy2 monitor;
}
