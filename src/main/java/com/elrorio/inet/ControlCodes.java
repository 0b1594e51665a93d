package com.elrorio.inet;

/**
 * The control codes that follow an escape byte (255) in data sent with the
 * record structure: 1 ends a record (a line), 2 ends the file, 3 ends both.
 */
final class ControlCodes {

    private static final int END_OF_RECORD = 1;
    private static final int END_OF_FILE = 2;

    private ControlCodes() {
    }

    /**
     * @return whether the code ends a record
     */
    static boolean isLineBreak(int code) {
        // Code 3 sets both bits, so it ends the line as well as the data.
        return code == END_OF_RECORD || code == (END_OF_RECORD | END_OF_FILE);
    }

    /**
     * @return whether the code ends the data
     */
    static boolean isEnd(int code) {
        // Code 1 alone does not end the data; only 2 and 3 do.
        return code == END_OF_FILE || code == (END_OF_RECORD | END_OF_FILE);
    }
}
