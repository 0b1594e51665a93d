/*
 * Runs a JudoScript program held as text. The text is written to a temporary file, JudoEngine
 * executes it from that path, and the file is deleted afterwards whether or not the run throws.
 * The script is set through the bean setter, which checks it with Assert.isValidString.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.MemoField;
import com.judoscript.JudoEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class JudoScriptAction extends AbstractAction {
    private static final String DESCRIPTION = decode(toCharArray3(""));
    private static final String[] STRINGS = {
            decode(toCharArray3("")),
            decode(toCharArray3("")),
            decode(toCharArray3(""))
    };
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(decode(toCharArray3("")), true, new MemoField()),
            LOG_ACTION_DESCRIPTOR
    };
    /**
     * Script source text. Its bytes are written using the platform default charset, through
     * String.getBytes().
     */
    private String script;

    public JudoScriptAction() {
    }

    @Override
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

    public void execute() throws Exception {
        File file = createScriptFile();

        try {
            JudoEngine engine = new JudoEngine();
            // The script runs from the temp file's absolute path, with both extra arguments passed
            // as null.
            engine.runScript(file.getAbsolutePath(), null, null);
            // Set only when runScript returns without throwing.
            resultMessage = STRINGS[0];
        } finally {
            // Deletes the temp file on both success and failure.
            file.delete();
        }

    }

    private File createScriptFile() throws IOException {
        // STRINGS[1] and STRINGS[2] are the prefix and suffix of the temp file's name.
        File file = File.createTempFile(STRINGS[1], STRINGS[2]);

        try {
            FileOutputStream stream = new FileOutputStream(file);
            stream.write(script.getBytes());
            stream.close();
            return file;
        } catch (IOException e) {
            // A failed write deletes the just-created file before the exception propagates, so
            // execute never receives a partly written file.
            file.delete();
            throw e;
        }
    }


    /**
     * Only a one-character input has its character XORed with 0x59; other lengths pass through
     * unchanged.
     */
    private static char[] toCharArray3(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x59;
        }
        return chars;
    }


    private static String decode(char[] chars) {
        int length = chars.length;
        char[] buffer = chars;

        for (int i = 0; length > i; ++i) {
            int index = i;
            char current = buffer[i];
            char key;
            // The key is picked by index mod 5. For example, index 9 gives 9 % 5 = 4 and uses 'Y'.
            switch (i % 5) {
                case 0:
                    key = 'R';
                    break;
                case 1:
                    key = 'E';
                    break;
                case 2:
                    key = 'r';
                    break;
                case 3:
                    key = '|';
                    break;
                default:
                    key = 'Y';
            }
            chars[index] = (char) (current ^ key);
        }

        // The input array is overwritten in place, and the resulting string is interned.
        return new String(buffer).intern();
    }
}
