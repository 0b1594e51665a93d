/*
 * Write side of service settings: debug flag and account template.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.common.Account2;

public interface ServiceSettingsSetter
{
    void setDebugEnabled(boolean b);

    void setAccountTemplate(Account2 template);
}
