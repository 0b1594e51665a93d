package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.event.EventContext;

/**
 * The management client's handler for the NTLM authentication subsystem, under the name
 * the client's start-up code creates it by.
 */
public class AuthenticationSubsystemHandler extends NtlmServiceHandler
{

    /**
     * Adds nothing to NtlmServiceHandler; only the class name differs.
     */
    public AuthenticationSubsystemHandler(EventContext context)
    {
        super(context);
    }
}
