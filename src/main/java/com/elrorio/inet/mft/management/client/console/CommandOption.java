/*
 * Reads one line from standard input and splits it at its first space into a command word and the
 * rest. The upper-cased word is looked up as a ConsoleCommand in the session, and that command
 * builds the event. An unknown word yields a HelpRequest, and a create call that throws yields a
 * ParameterizedEvent; both hold the whole line. printResponse writes a response value back to
 * standard output without a newline.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.Session;
import com.elrorio.inet.HandledEvent;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;

public final class CommandOption {

    private static final char SPACE = ' ';
    /**
     * One reader is kept per instance so that input already buffered is not lost between calls.
     */
    private final BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));

    public void printResponse(ResponseMessage message) throws IOException {
        System.out.print(message.getValue());
    }

    public HandledEvent readCommand(Session session) throws IOException {
        
        String line = reader.readLine();
        // A null line means standard input has ended; it is reported as EOFException rather than
        // returned.
        if (line == null) {
            throw new EOFException();
        }
        
        HandledEvent event;
        int index = line.indexOf(SPACE);
        StringBuilder parameterStringBuilder = new StringBuilder();
        String name;
        // For "send a b" the first space is at 4, giving the name "send" and the parameters "a b".
        // A line that starts with a space has index 0 and keeps the whole line as its name.
        if (index > 0) {
            name = line.substring(0, index);            
        } else {
            name = line;
        }
            
        if (index > 0 && index < line.length()) {
            parameterStringBuilder.append(line.substring(index + 1));
        }
        
        // The lookup ignores the case of the typed word because it is upper-cased first.
        ConsoleCommand option = (ConsoleCommand) session.getOption(name.toUpperCase());
        if (option == null) {
            return new HelpRequest(session, line);
        } else {
            try {
                event = option.create(session, parameterStringBuilder.toString());
            } catch (Exception e) {
                event = new ParameterizedEvent(session, line);
            }
        }
        return event;
    }
}
