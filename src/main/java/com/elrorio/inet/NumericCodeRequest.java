/*
 * Builds a request packet that carries a path plus a three-digit permission code, turned into
 * FilePermissions metadata of unknown file type.
 */
package com.elrorio.inet;

import com.elrorio.inet.localfs.FilePermissions;
import com.elrorio.inet.localfs.FileType;
import com.elrorio.inet.localfs.PermissionTriplet;
import com.elrorio.inet.message.Packet;
import com.elrorio.util.event.Event;

public class NumericCodeRequest extends ExceptionMapper2 {

    protected Packet buildRequest()
    {
        boolean flag = toggleEvents;
        ConfigFlags extendedOptions = new ConfigFlags();
        // Splits the decimal code into digits: 755 gives owner 7, group 5, other 5. A code above
        // 999 puts more than one digit into owner, so 1755 gives owner 17.
        PermissionTriplet owner = new PermissionTriplet(code.intValue() / 100);
        PermissionTriplet group = new PermissionTriplet((code.intValue() / 10) % 10);
        PermissionTriplet other = new PermissionTriplet(code.intValue() % 10);
        extendedOptions.setMetadata(new FilePermissions(FileType.UNKNOWN, owner, group, other));
        NamedPayload localizedPrompt = new NamedPayload(path, extendedOptions);
        if(Event.flag)
            toggleEvents = !flag;
        return localizedPrompt;
    }

}
