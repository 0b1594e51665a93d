/*
 * Adapts a CustomAuthenticationServiceDescriptor to the authentication-provider and
 * account-template interfaces, reading and writing all state through that one descriptor. The
 * authentication is stored only as a class name and rebuilt by reflection on each request. The
 * account template is stored as a root string and wrapped in a FilteringAccountSource when read.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.authentication.Authentication;
import com.elrorio.inet.mft.common.Account2;
import com.elrorio.inet.mft.common.FilteringAccountSource;
import com.elrorio.inet.mft.management.descriptors.CustomAuthenticationServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

final class CustomAuthenticationAdapter implements com.elrorio.inet.mft.authentication.AuthenticationProvider, com.elrorio.inet.mft.authentication.AccountTemplateProvider
{

    private final CustomAuthenticationServiceDescriptor descriptor;

    public static CustomAuthenticationAdapter fromDescriptor(CustomAuthenticationServiceDescriptor serviceDescriptor)
    {
        // Checks the descriptor with Assert.notNull first; the adapter then keeps that same
        // object, so later setter calls change it in place.
        Assert.notNull(serviceDescriptor);
        return new CustomAuthenticationAdapter(serviceDescriptor);
    }

    public static CustomAuthenticationAdapter createDefault()
    {
        return new CustomAuthenticationAdapter(new CustomAuthenticationServiceDescriptor());
    }

    private CustomAuthenticationAdapter(CustomAuthenticationServiceDescriptor serviceDescriptor)
    {
        descriptor = serviceDescriptor;
    }

    public CustomAuthenticationServiceDescriptor getDescriptor()
    {
        return descriptor;
    }

    public Authentication createAuthentication()
    {
        try
        {
            // Each call builds a new object with the class's no-argument constructor; a missing
            // class, a failed constructor or a failed cast is rethrown inside a RuntimeException.
            return (Authentication)Class.forName(descriptor.getAuthenticationClassName()).newInstance();
        }
        catch(Throwable throwable)
        {
            throw new RuntimeException(throwable);
        }
    }

    public void setAuthentication(Authentication authentication)
    {
        // Only the class name is kept, so createAuthentication later returns a fresh instance of
        // that class and not this object.
        descriptor.setAuthenticationClassName(authentication.getClass().getName());
    }

    public Account2 getAccount()
    {
        return StringTools.isValidString(descriptor.getAccountTemplate()) ? new FilteringAccountSource(descriptor.getAccountTemplate()) : null;
    }

    public void setAccount(Account2 account)
    {
        // A null account or any other type skips this branch and clears the template; a
        // FilteringAccountSource keeps its root only while ServerHandlerBase.flag is zero.
        if(account instanceof FilteringAccountSource)
        {
            descriptor.setAccountTemplate(((FilteringAccountSource)account).getRoot());
            if(ServerHandlerBase.flag == 0)
                return;
        }
        descriptor.setAccountTemplate(null);
    }
}
