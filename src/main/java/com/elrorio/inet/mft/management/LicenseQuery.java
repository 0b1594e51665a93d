/*
 * Requests licence data over a session and exposes it through getters that all read one stored
 * reply. execute opens a connection and registers the GetLicenseMsg and LicenseMsg assemblers on
 * that session. It then sends a GetLicenseMsg, waits for a reply of the class named by
 * responseClassName, and keeps that reply cast to LicenseMsg. The reply class is resolved by name
 * once and then cached in a static field that every instance shares.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.inet.mft.management.messages.GetLicenseMsg;
import com.elrorio.inet.mft.management.messages.LicenseMsg;
import com.elrorio.util.net.NetworkInterfaceInfo;
import com.elrorio.util.event.EventContext;

public final class LicenseQuery extends ManagerTask {

    //~ Static fields/initializers -------------------------------------------------------------------------------------
    private static final ManagerMsgAssembler[] assemblers = { new GetLicenseMsg.Assembler(),
        new LicenseMsg.Assembler() };
    /**
     * Null until the first execute resolves it through lookupClass; later calls, from any
     * instance, reuse the cached Class instead of calling Class.forName again.
     */
    static Class responseClass;
    /**
     * Computed once at class initialisation by unpack and then decode, and used only as the
     * argument to lookupClass.
     */
    private static final String responseClassName = decode(unpack(""));

    //~ Instance fields ------------------------------------------------------------------------------------------------
    private LicenseMsg license;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public LicenseQuery(EventContext eventContext) {
        super(eventContext);
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public License getLicense() {
        // This and the other getters dereference license, so they need an execute that finished
        // without throwing; before that, or after a failed run, license is null.
        return license.getLicense();
    }

    public Class[] getAllowedDescriptors() {
        return license.getAllowedDescriptors();
    }

    public boolean isClientKeysAllowed() {
        return license.isClientKeysAllowed();
    }

    public boolean isAccountQuotaAllowed() {
        return license.isAccountQuotaAllowed();
    }

    public NetworkInterfaceInfo[] getInterfaces() {
        return license.getInterfaces();
    }

    protected void execute() throws Exception {
        // Cleared first so that, if opening, registering or waiting throws, no reply from an
        // earlier run stays visible.
        license = null;
        Session session = openConnection();
        registerAssemblers(session, assemblers);
        // The ternary resolves and stores the class only while responseClass is null; otherwise
        // the cached value goes straight to sendAndAwait, whose result is cast to LicenseMsg.
        license = (LicenseMsg) sendAndAwait(GetLicenseMsg.createOutgoing(session), responseClass == null
            ? (responseClass = lookupClass(responseClassName))
            : responseClass);
    }

    static Class lookupClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError, with
            // the original attached through initCause, so callers need not declare it.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // XOR-decodes an embedded string
    private static char[] unpack(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-char string is changed here, by the same 0x1f (31) that decode uses at
            // positions 4, 9 and so on; decode then XORs index 0 with 111, so the char ends as c ^
            // 31 ^ 111.
            chars[0] ^= 0x1f;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five positions: index 7 gives 7 % 5 = 2 and so key 53. XOR
            // undoes itself, so the same key cycle turns each char back.
            switch (i % 5) {
                case 0:
                    key = 111;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 31;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the pooled instance for this content, so equal decoded strings are the
        // same object.
        return new String(chars).intern();
    }
}
