/*
 * Read-only view of service settings: debug flag and account template.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.common.Account2;

public interface ServiceSettingsGetter
{
    boolean isDebugEnabled();

    Account2 getAccountTemplate();
}
