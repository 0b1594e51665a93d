/*
 * Runs a script file with settings from the command line. Argument pairs become executor variables
 * and entries in values. The file is read into bytes, parsed by Parser into a TreeNode tree, and
 * every node is then visited by an FtpScriptExecutor, which first receives settings through
 * applySettings. The private constructor used by main does the whole run and closes the executor
 * at the end. The public constructor with loadFile or load lets other code drive it, and printTo
 * redirects the executor's output. All option names and messages are entries of the strings table,
 * referenced by index.
 */
package com.elrorio.script;

import com.elrorio.ArgumentPairs;
import com.elrorio.FtpException2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class ConfigLoader {
    /**
     * Maps each alternative option name to the canonical key under which values stores it; filled
     * by initAliases in the constructor.
     */
    private Hashtable keyAliases = new Hashtable();
    /**
     * Settings by canonical key; read by applySettings and for the script path.
     */
    private Hashtable values = new Hashtable();
    /**
     * Receives variables, settings and messages, and is the Visitor passed to every node.
     */
    private FtpScriptExecutor reporter = new FtpScriptExecutor();
    private byte[] fileBytes = null;

    public ConfigLoader() {
        initAliases();
    }

    /**
     * For each argument pair the value loses its quotes and the key is replaced by its alias
     * target if one exists, otherwise it loses its first character; each pair is then stored both
     * as an executor variable and in values.
     */
    private ConfigLoader(String args[]) throws FtpException2 {
        this();
        int debug = TreeNode.flag;
        ArgumentPairs pairs = new ArgumentPairs(args);
        Hashtable table = pairs.getTable();
        Enumeration keys = table.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            String value = FtpScriptExecutor.stripQuotes((String) table.get(key));
            if (!key.startsWith("")) {
                throw new FtpException2(key);
            }

            if (keyAliases.get(key) != null) {
                key = (String) keyAliases.get(key);
                if (debug != 0) {
                    key = key.substring(1);
                }

            } else {
                key = key.substring(1);
            }
            reporter.putVariable(key, value);
            values.put(key, value);
            if (debug != 0) break;
        }
        // The script path comes from the values entry under strings[16]; without it, a message is
        // echoed and the executor closed without loading anything.
        String path = (String) values.get(strings[16]);
        if (path == null) {
            reporter.echoLine(strings[17]);
            if (debug == 0) {
                reporter.close();
                return;
            }
        }

        File file = new File(path);
        if (!file.exists()) {
            reporter.echoLine(strings[14] + file.getAbsolutePath() + strings[15]);
            if (debug == 0) {
                reporter.close();
                return;
            }
        }

        // Every Throwable from reading, parsing or visiting is echoed as a message, so control
        // still reaches close below.
        try {
            load(readFile(new File(path)));
        } catch (ConfigException e) {
            reporter.echoLine(e.getMessage());
        } catch (IOException e) {
            reporter.echoLine(e.getMessage());
        } catch (Exception e) {
            reporter.echoLine(e.getMessage());
        } catch (Throwable t) {
            reporter.echoLine(t.getMessage());
        }
        reporter.close();
    }

    /**
     * Reads the whole file into memory, then hands it to load; IOException is wrapped in
     * ConfigException with the cause kept.
     */
    public void loadFile(File file) throws ConfigException {
        try {
            byte data[] = readFile(file);
            load(data);
        } catch (IOException e) {
            throw new ConfigException(e.getMessage(), e);
        }
    }

    /**
     * Settings are applied after parsing succeeds and before any node is visited, so nodes run
     * with the configured values; any Exception, including a ConfigException from a visit, is
     * printed and rewrapped.
     */
    public void load(byte data[]) throws ConfigException {
        try {
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            Parser parser = new Parser(in);
            TreeNode root = parser.parse();
            applySettings();
            visit(root, reporter);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ConfigException(e.getMessage(), e);
        }
    }

    private byte[] readFile(File file) throws IOException {
        int debug = TreeNode.flag;
        FileInputStream in = new FileInputStream(file);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int c;
        // Copies the file one byte at a time until read returns -1, giving the full contents as an
        // array.
        while ((c = in.read()) != -1) {
            out.write(c);
            if (debug != 0) break;
        }
        return out.toByteArray();
    }

    public void printTo(PrintStream out) {
        reporter.setOutput(out);
    }

    /**
     * Pre-order walk: the node's own accept runs before its children, each with the same visitor
     * and null data; children must be TreeNode instances for the cast.
     */
    private void visit(TreeNode node, Visitor v) throws ConfigException {
        int debug = TreeNode.flag;
        node.accept(v, null);
        Node children[] = node.children;
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                visit((TreeNode) children[i], v);
                if (debug != 0) break;
            }
        }
    }

    /**
     * Only keys present in values reach the executor. Boolean.valueOf treats anything except
     * "true" (any case) as false, and an unparsable number throws NumberFormatException, which
     * load turns into ConfigException.
     */
    private void applySettings() throws ConfigException {
        if (values.get(strings[25]) != null) {
            reporter.setHost((String) values.get(strings[25]));
        }
        if (values.get(strings[18]) != null) {
            reporter.setUsername((String) values.get(strings[18]));
        }
        if (values.get(strings[23]) != null) {
            reporter.setPassword((String) values.get(strings[23]));
        }
        if (values.get(strings[20]) != null) {
            reporter.setPassiveMode(Boolean.valueOf((String) values.get(strings[20])).booleanValue());
        }
        if (values.get(strings[21]) != null) {
            reporter.setEchoEnabled(Boolean.valueOf((String) values.get(strings[21])).booleanValue());
        }
        if (values.get(strings[24]) != null) {
            reporter.setKeyFile((String) values.get(strings[24]));
        }
        if (values.get(strings[22]) != null) {
            reporter.setTimeoutSeconds(Integer.parseInt((String) values.get(strings[22])));
        }
        if (values.get(strings[19]) != null) {
            reporter.setPort(Integer.parseInt((String) values.get(strings[19])));
        }
    }

    /**
     * Nine aliases: one for the script path key and one for each of the eight keys applySettings
     * reads.
     */
    private void initAliases() {
        keyAliases.put(strings[28], strings[16]);
        keyAliases.put(strings[34], strings[25]);
        keyAliases.put(strings[29], strings[19]);
        keyAliases.put(strings[31], strings[18]);
        keyAliases.put(strings[33], strings[23]);
        keyAliases.put(strings[27], strings[20]);
        keyAliases.put(strings[30], strings[24]);
        keyAliases.put(strings[26], strings[21]);
        keyAliases.put(strings[32], strings[22]);
    }

    public static void main(String args[]) {
        if (args.length < 1) {
            printUsage();
            if (TreeNode.flag == 0) return;
        }
        try {
            new ConfigLoader(args);
        } catch (FtpException2 e) {
            System.out.println(e.getMessage());
        }
    }

    private static void printUsage() {
        System.out.println(strings[3]);
        System.out.println("");
        System.out.println(strings[10]);
        System.out.println(strings[11]);
        System.out.println(strings[13]);
        System.out.println("");
        System.out.println(strings[12]);
        System.out.println("");
        System.out.println(strings[5]);
        System.out.println("");
        System.out.println(strings[7]);
        System.out.println("");
        System.out.println(strings[6]);
        System.out.println("");
        System.out.println(strings[8]);
        System.out.println("");
        System.out.println(strings[2]);
        System.out.println("");
        System.out.println(strings[4]);
        System.out.println("");
        System.out.println(strings[1]);
        System.out.println("");
        System.out.println(strings[9]);
        System.out.println(strings[0]);
        System.out.println("");
    }


    /**
     * Built at class load by passing each literal through stringToChars and then decodeString;
     * entries are used only by index.
     */
    private static final String strings[] = {
            decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
            decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
            decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
            decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
            decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
            decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
            decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
            decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
            decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
            decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
            decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
            decodeString(stringToChars("")), decodeString(stringToChars(""))};

    private static char[] stringToChars(String s) {
        char dead[] = s.toCharArray();
        // Only a one-character input is XORed with 0x4b here; longer inputs pass through
        // unchanged.
        if (dead.length == 1) {
            dead[0] = (char) (dead[0] ^ 0x4b);
        }
        return dead;
    }

    // Reverses the rotating XOR applied to the string table entries.
    private static String decodeString(char dead[]) {
        int max = dead.length;
        // Each character is XORed with a key chosen by its index mod 5, so indexes 0, 5, 10 share
        // a key; interning lets equal results share one instance.
        for (int x = 0; x < max; x++) {
            int key = 0;
            switch (x % 5) {
                case 0:
                    key = 0x78;
                    break;

                case 1:
                    key = 0x51;
                    break;

                case 2:
                    key = 0x39;
                    break;

                case 3:
                    key = 0x60;
                    break;

                default:
                    key = 0x4b;
                    break;
            }
            dead[x] ^= key;
        }
        return (new String(dead)).intern();
    }
}
