package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.common.Account2;
import com.elrorio.inet.mft.common.FilteringAccountSource;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

final class PamServiceSettings implements ServiceSettingsGetter, ServiceSettingsSetter
{

    public static PamServiceSettings of(PamAuthenticationServiceDescriptor pamauthenticationservicedescriptor)
    {
        Assert.notNull(pamauthenticationservicedescriptor);
        return new PamServiceSettings(pamauthenticationservicedescriptor);
    }

    public static PamServiceSettings newDefault()
    {
        return new PamServiceSettings(new PamAuthenticationServiceDescriptor());
    }

    private PamServiceSettings(PamAuthenticationServiceDescriptor pamauthenticationservicedescriptor)
    {
        descriptor = pamauthenticationservicedescriptor;
    }

    public PamAuthenticationServiceDescriptor getDescriptor()
    {
        return descriptor;
    }

    public boolean isDebugEnabled()
    {
        return descriptor.isDebugEnabled();
    }

    public void setDebugEnabled(boolean flag)
    {
        descriptor.setDebugEnabled(flag);
    }

    public Account2 getAccountTemplate()
    {
        return StringTools.isValidString(descriptor.getAccountTemplate()) ? new FilteringAccountSource(descriptor.getAccountTemplate()) : null;
    }

    public void setAccountTemplate(Account2 account2)
    {
        if(account2 instanceof FilteringAccountSource)
        {
            descriptor.setAccountTemplate(((FilteringAccountSource)account2).getRoot());
            if(!PamAuthenticationServiceDescriptor.verifyFlag)
                return;
        }
        descriptor.setAccountTemplate(null);
    }

    private final PamAuthenticationServiceDescriptor descriptor;
}
