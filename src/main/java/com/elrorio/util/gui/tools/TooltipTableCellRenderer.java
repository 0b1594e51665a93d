/*
 * Renders table cells whose tooltip is built from the cell's text. The text is split on newlines,
 * any line longer than 30 characters is cut into 30-character fragments, and the pieces are joined
 * with a separator between an opening part and a closing part. The three parts are constant
 * strings built when the class loads, using toChars and decodeString.
 */
package com.elrorio.util.gui.tools;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableCellRenderer;

public class TooltipTableCellRenderer extends DefaultTableCellRenderer {

    private final static int MAX_LINE_LENGTH = 30;
    private static final String[] tooltipParts = {decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars(""))};

    @Override
    public String getToolTipText() {
        // Part 1 opens the tooltip, part 0 goes only between lines, and part 2 closes it.
        StringBuffer tooltip = new StringBuffer(tooltipParts[1]);
        List lines = split(getText());
        int i = 0;
        int size = lines.size();
        while (i < size) {
            if (i > 0) {
                tooltip.append(tooltipParts[0]);
            }
            tooltip.append(lines.get(i));
            i++;
        }
        tooltip.append(tooltipParts[2]);
        return tooltip.toString();
    }

    private List split(String text) {
        // String.split drops trailing empty strings, and empty text yields one empty line.
        String[] effectiveLines = text.split("\n");
        List result = new ArrayList();
        int i = 0;
        while (i < effectiveLines.length) {
            if (effectiveLines[i].length() > MAX_LINE_LENGTH) {
                result.addAll(splitLongLine(effectiveLines[i]));
            } else {
                result.add(effectiveLines[i]);
            }
            i++;
        }
        return result;
    }

    private List splitLongLine(String line) {
        List fragments = new ArrayList();
        int from = 0;
        int i = 1;
        // Starting at 1 avoids cutting at index 0, and a cut is made at each multiple of 30, so a
        // 65-character line becomes the ranges [0,30), [30,60) and [60,65), while a 60-character
        // line becomes two fragments of 30.
        while (i < line.length()) {
            if (i % MAX_LINE_LENGTH == 0) {
                fragments.add(line.substring(from, i));
                from = i;
            }
            i++;
        }
        fragments.add(line.substring(from));
        return fragments;
    }

    private static char[] toChars(String in) {
        // Only a one-character input has its character changed by XOR.
        char[] result = in.toCharArray();
        if (result.length == 1) {
            result[0] = (char) (result[0] ^ 0x09);
        }
        return result;
    }

    // Decodes an obfuscated string constant.
    private static String decodeString(char[] in) {
        // XORs each character in place with a key chosen by its index mod 5, so the passed array
        // is modified, and returns the interned result.
        int size = in.length;
        char[] result = in;
        int i = 0;
        while (i < size) {
            switch (i % 5) {
                case 0: {
                    result[i] = (char) (result[i] ^ 0x44);
                    break;
                }
                case 1: {
                    result[i] = (char) (result[i] ^ 0x68);
                    break;
                }
                case 2: {
                    result[i] = (char) (result[i] ^ 0x16);
                    break;
                }
                case 3: {
                    result[i] = (char) (result[i] ^ 0x39);
                    break;
                }
                default: {
                    result[i] = (char) (result[i] ^ 0x09);
                }
            }
            i++;
        }
        return new String(result).intern();
    }
}
