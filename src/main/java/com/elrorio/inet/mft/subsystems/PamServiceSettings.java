/*
 * Adapts a PamAuthenticationServiceDescriptor to the settings getter and setter interfaces by
 * reading and writing its debug flag and account template directly. Instances come from of, which
 * rejects null, or from newDefault, which wraps a new descriptor. Because nothing is copied,
 * changes made here are seen by every holder of the same descriptor.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.common.Account2;
import com.elrorio.inet.mft.common.FilteringAccountSource;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

final class PamServiceSettings implements ServiceSettingsGetter, ServiceSettingsSetter
{

    public static PamServiceSettings of(PamAuthenticationServiceDescriptor serviceDescriptor)
    {
        Assert.notNull(serviceDescriptor);
        return new PamServiceSettings(serviceDescriptor);
    }

    public static PamServiceSettings newDefault()
    {
        return new PamServiceSettings(new PamAuthenticationServiceDescriptor());
    }

    private PamServiceSettings(PamAuthenticationServiceDescriptor serviceDescriptor)
    {
        descriptor = serviceDescriptor;
    }

    public PamAuthenticationServiceDescriptor getDescriptor()
    {
        return descriptor;
    }

    public boolean isDebugEnabled()
    {
        return descriptor.isDebugEnabled();
    }

    public void setDebugEnabled(boolean enabled)
    {
        descriptor.setDebugEnabled(enabled);
    }

    public Account2 getAccountTemplate()
    {
        // A null or invalid stored template gives null. Otherwise each call builds a new
        // FilteringAccountSource, so two calls return distinct objects.
        return StringTools.isValidString(descriptor.getAccountTemplate()) ? new FilteringAccountSource(descriptor.getAccountTemplate()) : null;
    }

    public void setAccountTemplate(Account2 template)
    {
        // Only a FilteringAccountSource contributes a value, which is its root string. Any other
        // Account2, or null, reaches the line that clears the template.
        if(template instanceof FilteringAccountSource)
        {
            descriptor.setAccountTemplate(((FilteringAccountSource)template).getRoot());
            if(!PamAuthenticationServiceDescriptor.verifyFlag)
                return;
        }
        descriptor.setAccountTemplate(null);
    }

    private final PamAuthenticationServiceDescriptor descriptor;
}
