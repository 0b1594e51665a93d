package com.elrorio.inet.mft.management.descriptors;

import static org.junit.Assert.*;

import org.junit.Test;

public class PasswordServiceDescriptorTest {

    @Test
    public void passwordMustMeetEveryRuleThePolicyTurnsOn() throws Exception {
        PasswordServiceDescriptor policy = new PasswordServiceDescriptor();
        assertAccepted(policy, "a");

        policy.setMinPasswordLength(Integer.valueOf(8));
        policy.setUppercaseRequired(true);
        policy.setLowercaseRequired(true);
        policy.setNumericRequired(true);
        policy.setNonAlphaNumericRequired(true);
        assertAccepted(policy, "Abcdef1!");

        assertRejected(policy, "Abcde1!");    // one short of the minimum length
        assertRejected(policy, "abcdefg1!");  // no uppercase letter
        assertRejected(policy, "ABCDEFG1!");  // no lowercase letter
        assertRejected(policy, "Abcdefgh!");  // no digit
        assertRejected(policy, "Abcdefgh1");  // letters and digits only
    }

    // the checks in the order the add-user and import-users commands run them
    private static void check(PasswordServiceDescriptor policy, String password) throws Exception {
        char[] chars = password.toCharArray();
        policy.assertLengthValid(chars);
        policy.assertUppercaseIncluded(chars);
        policy.assertLowercaseIncluded(chars);
        policy.assertNumericIncluded(chars);
        policy.assertNonAlphaNumericIncluded(chars);
    }

    private static void assertAccepted(PasswordServiceDescriptor policy, String password) throws Exception {
        check(policy, password);
    }

    private static void assertRejected(PasswordServiceDescriptor policy, String password) throws Exception {
        try {
            check(policy, password);
            fail("accepted " + password);
        } catch (PasswordServiceDescriptor.BadPasswordException expected) {
        }
    }
}
