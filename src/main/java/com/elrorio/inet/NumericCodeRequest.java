package com.elrorio.inet;

import com.elrorio.inet.attributes.PermissionDigit;
import com.elrorio.inet.attributes.PermissionKind;
import com.elrorio.inet.attributes.Permissions;
import com.elrorio.inet.message.Packet;
import com.elrorio.util.event.Event;

public class NumericCodeRequest extends ExceptionMapper2 {

    protected Packet createPromptMessage()
    {
        boolean flag = ProtocolState.toggle;
        ConfigFlags extendedOptions = new ConfigFlags();
        PermissionDigit s1 = new PermissionDigit(mode.intValue() / 100);
        PermissionDigit s2 = new PermissionDigit((mode.intValue() / 10) % 10);
        PermissionDigit s3 = new PermissionDigit(mode.intValue() % 10);
        extendedOptions.add(new Permissions(PermissionKind.DEFAULT, s1, s2, s3));
        NamedPayload localizedPrompt = new NamedPayload(path, extendedOptions);
        if(Event.flag)
            ProtocolState.toggle = !flag;
        return localizedPrompt;
    }

}
