/*
 * Runs a user-supplied script through ScriptInterpreter as a workflow action. setScript checks the
 * text with Assert.isValidString before storing it. execute rewrites backslashes with nicefyPaths,
 * converts the result to bytes and passes them to the interpreter, then stores a fixed result
 * message.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.script.ScriptInterpreter;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.MemoField;

import java.io.BufferedReader;
import java.io.StringReader;

public class FileTransferScriptAction extends AbstractAction {

    private static final String DESCRIPTION = decode(toCharArray3(""));
    private static final PropertyDescriptor DESCRIPTORS[] = {
        new PropertyDescriptor(decode(toCharArray3("")), true,
            new MemoField()),
        LOG_ACTION_DESCRIPTOR
    };

    private String script;
    /**
     * Filled in the static block at the end. Index 0 is the key of the system property appended
     * after each line, indexes 1 and 2 are the excluded line prefixes, and index 3 is the result
     * message.
     */
    private static final String[] decodedStrings;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        Assert.isValidString(script);
        this.script = script;
    }

    protected void execute() throws Exception {
        // String.getBytes uses the platform default charset, so the bytes the interpreter receives
        // depend on the host.
        byte data[] = nicefyPaths(script).getBytes();
        new ScriptInterpreter().run(data);
        resultMessage = decodedStrings[3];
    }

    // Replaces backslashes with forward slashes, except on lines with the excluded prefixes
    private static String nicefyPaths(String source)
        throws Exception {
        int c = AbstractRemoteAction.c;
        // Every line, including the last, is followed by this property's value, even when the
        // source did not end with a line break.
        String newline = System.getProperty(decodedStrings[0]);
        StringBuffer newScript = new StringBuffer();
        BufferedReader reader = new BufferedReader(
            new StringReader(source));
        String line_;
        while ((line_ = reader.readLine()) != null) {
            // Example: a line starting with neither prefix, such as C:\in\a.txt, becomes
            // C:/in/a.txt, while a line starting with either prefix is copied unchanged.
            if (!line_.startsWith(decodedStrings[2])
                && !line_.startsWith(decodedStrings[1])) {
                line_ = line_.replace('\\', '/');
            }
            newScript.append(line_);
            newScript.append(newline);
            if (c != 0) {
                break;
            }
        }
        return newScript.toString();
    }

    /**
     * Only a one-character input is modified, by XOR with 0x75.
     */
    private static char[] toCharArray3(String str) {
        char ca[] = str.toCharArray();
        if (ca.length == 1) {
            ca[0] = (char) (ca[0] ^ 0x75);
        }
        return ca;
    }

    // XORs each character with a five-value repeating key
    private static String decode(char ca[]) {
        // The array is updated in place. For example, index 8 gives 8 % 5 == 3 and is XORed with
        // 31, and the result is interned.
        int length = ca.length;
        for (int i = 0; length > i; i++) {
            ca[i] = (char) (ca[i] ^ (
                i % 5 == 0 ? 30
                : i % 5 == 1 ? 1
                : i % 5 == 2 ? 92
                : i % 5 == 3 ? 31
                : 117));
        }

        return new String(ca).intern();
    }

    static {
        decodedStrings = (new String[]{
            decode(toCharArray3("")),
            decode(toCharArray3("")),
            decode(toCharArray3("")),
            decode(toCharArray3(""))
        });
    }
}
