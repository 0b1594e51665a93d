/*
 * Buffers characters from a Reader in a circular array and records the line and column of every
 * buffered character, so a tokenizer can read ahead, step back, re-read characters, and then ask
 * for the text and position of the current token. readChar either replays a backed-up character or
 * moves forward, calling fillBuff when the buffered input runs out. fillBuff reuses the space in
 * front of tokenBegin or grows the arrays through expandBuffer. The parallel lines and columns
 * arrays are filled by updateLineColumn at the same index as buffer. tokenBegin marks where the
 * current token starts, and getImage, getSuffix and the begin-position getters read from there.
 */
package com.elrorio.script;

import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class CharStream {
    public static final boolean DEBUG = false;
    /**
     * Length of buffer, lines and columns; the three arrays always have this same size and grow
     * together by 2048 in expandBuffer.
     */
    int bufferSize;
    /**
     * Exclusive upper index fillBuff may read into; it is either bufferSize or tokenBegin, so a
     * fill that has wrapped stops short of the current token's characters.
     */
    int maxNextCharInd;
    /**
     * Index of the current token's first character; peekChar sets it to -1 during its read so
     * fillBuff knows no token text needs keeping.
     */
    int tokenBegin;
    /**
     * Index of the last character handed out; it starts at -1 so the first readChar lands on index
     * 0.
     */
    public int bufferPosition = -1;
    /**
     * lines[i] and columns[i] hold the position of buffer[i], written once when the character is
     * first read from the reader.
     */
    protected int lines[];
    protected int columns[];
    protected int column = 0;
    protected int line = 1;
    /**
     * Remember a preceding CR or LF so the line counter advances on the character after the break;
     * CR directly followed by LF counts as one break.
     */
    protected boolean prevCharIsCR = false;
    protected boolean prevCharIsLF = false;
    protected Reader inputReader;
    protected char buffer[];
    /**
     * One past the last index filled from the reader; readChar calls fillBuff when bufferPosition
     * reaches it.
     */
    protected int available = 0;
    /**
     * Characters stepped back by backup() that readChar will hand out again without reading or
     * recounting positions.
     */
    protected int backup = 0;
    
    /**
     * Grows all three arrays by 2048 and moves the current token to index 0. With wrapAround the
     * token runs from tokenBegin to the end and continues at 0, so both pieces are copied in
     * order: with bufferSize 4096, tokenBegin 4000 and bufferPosition 50, the 96 tail characters
     * go first, then the head, and bufferPosition and available become 50 + 96 = 146.
     */
    protected void expandBuffer(boolean wrapAround) {
        int debug = TreeNode.flag;
        char newbuffer[] = new char[bufferSize + 2048];
        int newlines[] = new int[bufferSize + 2048];
        int newcolumns[] = new int[bufferSize + 2048];
        copy: {
            try {
                if (wrapAround) {
                    System.arraycopy(buffer, tokenBegin, newbuffer, 0, bufferSize - tokenBegin);
                    System.arraycopy(buffer, 0, newbuffer, bufferSize - tokenBegin, bufferPosition);
                    buffer = newbuffer;
                    System.arraycopy(lines, tokenBegin, newlines, 0, bufferSize - tokenBegin);
                    System.arraycopy(lines, 0, newlines, bufferSize - tokenBegin, bufferPosition);
                    lines = newlines;
                    System.arraycopy(columns, tokenBegin, newcolumns, 0, bufferSize - tokenBegin);
                    System.arraycopy(columns, 0, newcolumns, bufferSize - tokenBegin, bufferPosition);
                    columns = newcolumns;
                    available = bufferPosition += bufferSize - tokenBegin;
                    if (debug == 0) break copy;
                    Event.eventToggle = !Event.eventToggle;
                }
                // Without wrap-around the token is one contiguous run, so only the tail from
                // tokenBegin is copied and every index shifts down by tokenBegin.
                System.arraycopy(buffer, tokenBegin, newbuffer, 0, bufferSize - tokenBegin);
                buffer = newbuffer;
                System.arraycopy(lines, tokenBegin, newlines, 0, bufferSize - tokenBegin);
                lines = newlines;
                System.arraycopy(columns, tokenBegin, newcolumns, 0, bufferSize - tokenBegin);
                columns = newcolumns;
                available = bufferPosition -= tokenBegin;
            } catch (Throwable t) {
                throw new Error(t.getMessage());
            }
        }
        // After either copy the token starts at 0 and the enlarged buffer beyond it is free to
        // fill.
        bufferSize += 2048;
        maxNextCharInd = bufferSize;
        tokenBegin = 0;
    }

    /**
     * Makes room when the current fill window is used up, then reads at most maxNextCharInd -
     * available characters at index available.
     */
    protected void fillBuff() throws IOException {
        int debug = TreeNode.flag;
        prepare: {
            if (available == maxNextCharInd) {
                if (maxNextCharInd == bufferSize) {
                    // A token starting past 2048 leaves reusable space in front of it, so filling
                    // wraps to index 0 and stops at tokenBegin instead of growing.
                    if (tokenBegin > 2048) {
                        available = 0;
                        bufferPosition = 0;
                        maxNextCharInd = tokenBegin;
                        if (debug == 0) break prepare;
                    }
                    if (tokenBegin < 0) {
                        available = 0;
                        bufferPosition = 0;
                        if (debug == 0) break prepare;
                    }
                    expandBuffer(false);
                    if (debug == 0) break prepare;
                }
                // Filling has already wrapped; if the window lies beyond the token, it can run on
                // to the end of the buffer.
                if (maxNextCharInd > tokenBegin) {
                    maxNextCharInd = bufferSize;
                    if (debug == 0) break prepare;
                }
                // A wrapped window that is closer than 2048 to the token forces growth, with the
                // two token pieces joined by expandBuffer(true).
                if (tokenBegin - maxNextCharInd < 2048) {
                    expandBuffer(true);
                    if (debug != 0) maxNextCharInd = tokenBegin;
                } else {
                    maxNextCharInd = tokenBegin;
                }
            }
        }
        try {
            int i;
            // End of input: read returns -1, the reader is closed, and an IOException tells the
            // caller no characters remain.
            if ((i = inputReader.read(buffer, available, maxNextCharInd - available)) == -1) {
                inputReader.close();
                throw new IOException();
            }
            available += i;
        } catch (IOException e) {
            // On any failed read, bufferPosition is stepped back so the failed readChar leaves the
            // stream where it was; backup(0) wraps a -1 position to bufferSize - 1, and a token
            // cleared by peekChar is pinned there.
            bufferPosition--;
            backup(0);
            if (tokenBegin == -1) tokenBegin = bufferPosition;
            throw e;
        }
    }

    /**
     * Starts a new token at the character it reads: tokenBegin is -1 during the read, so fillBuff
     * may discard buffered text, and afterwards it points at the returned character.
     */
    public char peekChar() throws IOException {
        tokenBegin = -1;
        char retval = readChar();
        tokenBegin = bufferPosition;
        return retval;
    }

    /**
     * Stores the line and column of buffer[bufferPosition]. A line break takes effect on the
     * following character: after an LF, or after a CR not followed by LF, that character gets the
     * next line and column 1.
     */
    protected void updateLineColumn(char c) {
        int debug = TreeNode.flag;
        column++;
        newline: {
            if (prevCharIsLF) {
                prevCharIsLF = false;
                column = 1;
                line++;
                if (debug == 0) break newline;
            }
            if (prevCharIsCR) {
                prevCharIsCR = false;
                // CR followed by LF does not advance the line here; the LF sets prevCharIsLF so
                // the single increment happens on the character after it.
                if (c == '\n') {
                    prevCharIsLF = true;
                    if (debug != 0) {
                        column = 1;
                        line++;
                    }
                } else {
                    column = 1;
                    line++;
                }
            }
        }
        tab: {
            switch (c) {
                case 9: // '\t'
                    break tab;

                case 10: // '\n'
                    break;

                case 13: // '\r'
                    prevCharIsCR = true;
                    if (debug != 0) break;
                    lines[bufferPosition] = line;
                    columns[bufferPosition] = column;
                    return;

                default:
                    lines[bufferPosition] = line;
                    columns[bufferPosition] = column;
                    return;
            }
            prevCharIsLF = true;
            if (debug == 0) {
                lines[bufferPosition] = line;
                columns[bufferPosition] = column;
                return;
            }
        }
        // Advance the column to the next tab stop (multiple of 8).
        column--;
        // Example: a tab read after column 2 gives column 3, then 2, then 2 + (8 - 2) = 8, so the
        // next character lands at 9.
        column += 8 - (column & 7);
        lines[bufferPosition] = line;
        columns[bufferPosition] = column;
    }

    public char readChar() throws IOException {
        // Replayed characters come straight from the buffer with their stored positions, wrapping
        // at bufferSize, and skip updateLineColumn so lines are not counted twice.
        if (backup > 0) {
            backup--;
            if (++bufferPosition == bufferSize) bufferPosition = 0;
            return buffer[bufferPosition];
        }
        if (++bufferPosition >= available) fillBuff();
        char c = buffer[bufferPosition];
        updateLineColumn(c);
        return c;
    }

    /**
     * The position getters read the arrays at bufferPosition or tokenBegin, so they only give a
     * value after at least one readChar has moved bufferPosition off -1.
     */
    public int getEndColumn() {
        return columns[bufferPosition];
    }

    public int getEndLine() {
        return lines[bufferPosition];
    }

    public int getColumn() {
        return columns[bufferPosition];
    }

    public int getLine() {
        return lines[bufferPosition];
    }

    public int getBeginColumn() {
        return columns[tokenBegin];
    }

    public int getBeginLine() {
        return lines[tokenBegin];
    }

    /**
     * Steps back amount characters around the circle: with bufferSize 4096, bufferPosition 1 and
     * amount 3, -2 becomes 4094.
     */
    public void backup(int amount) {
        backup += amount;
        if ((bufferPosition -= amount) < 0) bufferPosition += bufferSize;
    }

    public CharStream(Reader reader, int line, int column, int buffersize) {
        inputReader = reader;
        this.line = line;
        // Stored one lower because updateLineColumn increments before storing, so the first
        // character gets the given column.
        this.column = column - 1;
        bufferSize = buffersize;
        maxNextCharInd = buffersize;
        buffer = new char[buffersize];
        lines = new int[buffersize];
        columns = new int[buffersize];
    }

    public CharStream(Reader reader, int line, int column) {
        this(reader, line, column, 0x1000);
    }

    public CharStream(Reader reader) {
        this(reader, 1, 1, 0x1000);
    }

    public void reInit(Reader reader, int line, int column, int buffersize) {
        inputReader = reader;
        this.line = line;
        this.column = column - 1;
        // Arrays are reallocated only when the size changes or releaseBuffers has dropped them;
        // all read state is reset so the next readChar starts at index 0.
        if (buffer == null || buffersize != buffer.length) {
            bufferSize = buffersize;
            maxNextCharInd = buffersize;
            buffer = new char[buffersize];
            lines = new int[buffersize];
            columns = new int[buffersize];
        }
        prevCharIsCR = false;
        prevCharIsLF = false;
        backup = 0;
        tokenBegin = available = 0;
        bufferPosition = -1;
    }

    public void reInit(Reader reader, int line, int column) {
        reInit(reader, line, column, 0x1000);
    }

    public void reInit(Reader reader) {
        reInit(reader, 1, 1, 0x1000);
    }

    public CharStream(InputStream dstream, int line, int column, int buffersize) {
        this(new InputStreamReader(dstream), line, column, 0x1000);
    }

    public CharStream(InputStream dstream, int line, int column) {
        this(dstream, line, column, 0x1000);
    }

    public CharStream(InputStream dstream) {
        this(dstream, 1, 1, 0x1000);
    }

    public void reInit(InputStream dstream, int line, int column, int buffersize) {
        reInit(new InputStreamReader(dstream), line, column, 0x1000);
    }

    public void reInit(InputStream dstream) {
        reInit(dstream, 1, 1, 0x1000);
    }

    public void reInit(InputStream dstream, int line, int column) {
        reInit(dstream, line, column, 0x1000);
    }

    public String getImage() {
        // Token text runs from tokenBegin through bufferPosition inclusive; when the token wraps,
        // tail and head are joined, e.g. tokenBegin 4094 and bufferPosition 1 in a 4096 buffer
        // give 2 + 2 characters.
        if (bufferPosition >= tokenBegin) return new String(buffer, tokenBegin, bufferPosition - tokenBegin + 1);
        else return (new StringBuffer()).append(new String(buffer, tokenBegin, bufferSize - tokenBegin)).append(new String(buffer, 0, bufferPosition + 1)).toString();
    }

    /**
     * Returns the last len characters ending at bufferPosition; with bufferPosition 2 and len 5, 2
     * come from the end of the buffer and 3 from its start.
     */
    public char[] getSuffix(int len) {
        char ret[] = new char[len];
        if (bufferPosition + 1 >= len) {
            System.arraycopy(buffer, (bufferPosition - len) + 1, ret, 0, len);
            if (TreeNode.flag == 0) return ret;
        }
        System.arraycopy(buffer, bufferSize - (len - bufferPosition - 1), ret, 0, len - bufferPosition - 1);
        System.arraycopy(buffer, 0, ret, len - bufferPosition - 1, bufferPosition + 1);
        return ret;
    }

    /**
     * After this any read or getter fails until reInit allocates new arrays, since reInit treats a
     * null buffer as needing a new one.
     */
    public void releaseBuffers() {
        buffer = null;
        lines = null;
        columns = null;
    }

    // Renumbers the line/column positions of the current token so it starts at the given position.
    public void adjustBeginLineColumn(int newLine, int newCol) {
        int debug = TreeNode.flag;
        int start = tokenBegin;
        int len;
        if (bufferPosition >= tokenBegin) {
            // Counts the token's characters from tokenBegin through bufferPosition plus those
            // backed up, adding bufferSize when the token wraps.
            len = (bufferPosition - tokenBegin) + backup + 1;
            if (debug != 0) len = (bufferSize - tokenBegin + bufferPosition + 1) + backup;
        } else {
            len = (bufferSize - tokenBegin + bufferPosition) + 1 + backup;
        }
        int i = 0;
        int j = 0;
        int columnDifference = 0;
        // Renumbers the characters on the token's first line to newLine, keeping each one's column
        // offset from the token start; it stops at the first character whose successor carries a
        // different line.
        while (i < len) {
            int currentLine = lines[j = start % bufferSize];
            start++;
            int k;
            if (currentLine != lines[k = start % bufferSize]) break;
            lines[j] = newLine;
            int nextColumnDifference = columnDifference + columns[k] - columns[j];
            columns[j] = newCol + columnDifference;
            columnDifference = nextColumnDifference;
            i++;
            if (debug != 0) break;
        }
        if (i < len) {
            // From the first line break on, each later line gets the next number after newLine,
            // while those characters keep their stored columns.
            lines[j] = newLine++;
            columns[j] = newCol + columnDifference;
            while (i++ < len) {
                int currentLine = lines[j = start % bufferSize];
                start++;
                if (currentLine != lines[start % bufferSize]) {
                    lines[j] = newLine++;
                    if (debug == 0) continue;
                }
                lines[j] = newLine;
                if (debug != 0) break;
            }
        }
        // The running line and column continue from the last rewritten entry, so characters read
        // later follow the new numbering.
        line = lines[j];
        column = columns[j];
    }
}
