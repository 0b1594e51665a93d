/*
 * Drives the installer scripts outside an installer: Installation answers the InstallerContext
 * calls from a plain map of variables, a set of selected component ids and an unattended flag.
 * Each test fills that state, calls a script's evaluate with an argument array whose first element
 * is the context, and asserts the returned Boolean or the state of the Swing component passed as
 * the last element. Every test builds its own Installation, so no state carries over between
 * tests.
 */
import com.elrorio.util.net.NetworkInterfaceInfo;
import com.install4j.api.context.InstallationComponentSetup;
import com.install4j.api.context.InstallerContext;

import java.awt.Font;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JSpinner;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Does the installer's part for the installer scripts I4jScript_Internal_13 to _18: gives them a context
 * with the variables and selected components of an installation, calls each script as the installer does
 * and checks what it decides or sets up.
 */
public class InstallerScriptsTest {

    /** The installer's state as the scripts see it. */
    static class Installation implements InstallerContext {
        /**
         * Read by getVariable and getBooleanVariable; the tests put values straight into it.
         */
        final Map variables = new HashMap();
        final Set selectedComponents = new HashSet();
        boolean unattended;

        public Object getVariable(String name) {
            return variables.get(name);
        }

        public boolean getBooleanVariable(String name) {
            // Only a stored Boolean.TRUE counts; the text "true" or a missing variable gives
            // false.
            return Boolean.TRUE.equals(variables.get(name));
        }

        public boolean isUnattended() {
            return unattended;
        }

        public File getInstallationDirectory() {
            // A relative path, so it resolves against the working directory of the test run.
            return new File(".");
        }

        public InstallationComponentSetup getInstallationComponentById(final String id) {
            return new InstallationComponentSetup() {
                // Asked at each call, so ids added or cleared after the setup was obtained still
                // change the answer.
                public boolean isSelected() {
                    return selectedComponents.contains(id);
                }
            };
        }
    }

    /**
     * A context holding only the host, the password and its confirmation; each test below varies
     * one of them.
     */
    private static Installation serverForm(String host, String password, String confirmation) {
        Installation installation = new Installation();
        installation.variables.put("server.host", host);
        installation.variables.put("server.password", password);
        installation.variables.put("server.password.confirm", confirmation);
        return installation;
    }

    private static boolean validateServerForm(Installation installation) throws Exception {
        // The script gets the context followed by two nulls and returns a Boolean, true when it
        // accepts the input.
        return ((Boolean) new I4jScript_Internal_13().evaluate(new Object[] {installation, null, null})).booleanValue();
    }

    @Test
    public void serverFormRefusesEmptyHost() throws Exception {
        assertFalse(validateServerForm(serverForm("", "secret", "secret")));
    }

    @Test
    public void serverFormRefusesUnequalPasswords() throws Exception {
        // The passwords differ only in the case of their last letter, so the check must be case
        // sensitive.
        assertFalse(validateServerForm(serverForm("localhost", "secret", "secreT")));
    }

    @Test
    public void serverFormAcceptsGoodInput() throws Exception {
        assertTrue(validateServerForm(serverForm("localhost", "secret", "secret")));
    }

    @Test
    public void addressListOffersTheSystemsAddresses() throws Exception {
        JComboBox comboBox = new JComboBox();
        // The combo box starts empty, so every item found afterwards was added by the script.
        new I4jScript_Internal_14().evaluate(new Object[] {new Installation(), null, null, comboBox});
        String[] offered = new String[comboBox.getItemCount()];
        for (int i = 0; i < offered.length; i++) {
            offered[i] = (String) comboBox.getItemAt(i);
        }
        // Order counts: the items must equal the result of getSystemInet4Addresses one for one, in
        // the same order.
        assertArrayEquals(NetworkInterfaceInfo.getSystemInet4Addresses(), offered);
    }

    @Test
    public void portSpinnerShowsPlainNumbers() throws Exception {
        JSpinner spinner = new JSpinner();
        new I4jScript_Internal_15().evaluate(new Object[] {new Installation(), null, null, spinner});
        // The editor's format must print 10000 without a grouping separator.
        assertEquals("10000", ((JSpinner.NumberEditor) spinner.getEditor()).getFormat().format(10000));
        // The font must be 11 points and plain, neither bold nor italic.
        assertEquals(11, spinner.getFont().getSize());
        assertEquals(Font.PLAIN, spinner.getFont().getStyle());
    }

    @Test
    public void actionRunsOnlyWithItsComponent() throws Exception {
        Installation installation = new Installation();
        // The same context is reused, so only the selection of the id "48" differs between the two
        // calls.
        assertEquals(Boolean.FALSE, new I4jScript_Internal_16().evaluate(new Object[] {installation, null}));
        installation.selectedComponents.add("48");
        assertEquals(Boolean.TRUE, new I4jScript_Internal_16().evaluate(new Object[] {installation, null}));
    }

    @Test
    public void launcherStartsOnlyWhenAskedAndAttended() throws Exception {
        Installation installation = new Installation();
        installation.variables.put("executeLauncherAction", Boolean.TRUE);
        // The variable holds Boolean.TRUE, as getBooleanVariable requires; only the unattended
        // flag changes before the second call.
        assertEquals(Boolean.TRUE, new I4jScript_Internal_17().evaluate(new Object[] {installation, null}));
        installation.unattended = true;
        assertEquals(Boolean.FALSE, new I4jScript_Internal_17().evaluate(new Object[] {installation, null}));
    }

    @Test
    public void checkBoxFollowsItsComponent() throws Exception {
        Installation installation = new Installation();
        installation.selectedComponents.add("49");
        JCheckBox checkBox = new JCheckBox();
        // The same check box is passed both times, so the second call must turn off both the
        // selection and the visibility the first one set.
        new I4jScript_Internal_18().evaluate(new Object[] {installation, null, null, checkBox});
        assertTrue(checkBox.isSelected() && checkBox.isVisible());
        installation.selectedComponents.clear();
        new I4jScript_Internal_18().evaluate(new Object[] {installation, null, null, checkBox});
        assertFalse(checkBox.isSelected() || checkBox.isVisible());
    }
}
