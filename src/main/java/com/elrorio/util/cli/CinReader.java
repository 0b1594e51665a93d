package com.elrorio.util.cli;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

/**
 * A class used to interact with the console or standard input.
 * <p/>
 * It provides helper methods for prompting the user and getting the response.
 * <p/>
 * When using prompt with choices, the choices are compared to the response case-insensitively.
 * In other words if the choices are ['A','b','C'] the user can enter 'A', 'a', 'b', 'B', 'c', 'C'.
 * The value returned is exactly what the user typed.
 */
public final class CinReader {

    private final BufferedReader reader;

    public CinReader() {
        reader = new BufferedReader(new InputStreamReader(System.in));
    }

    /**
     * Read a line from the user and return the String.
     *
     * @param theQuestion a question
     * @return a string
     * @throws IOException thrown when problems occur while reading from the user.
     */
    public String prompt(String theQuestion) throws IOException {
        return prompt(theQuestion, false);
    }

    /**
     * Read a line from the user and return the String.
     *
     * @param theQuestion a question
     * @param echo        if true a line break is printed after the question.
     * @return a string
     * @throws IOException thrown when problems occur while reading from the user.
     */
    public String prompt(String theQuestion, boolean echo)
            throws IOException {
        System.out.print(theQuestion);
        if (echo) {
            System.out.println();
        }
        return reader.readLine();
    }

    /**
     * Prompt the user for a pass phrase and mask the response.
     *
     * @param theQuestion question to ask user
     * @return response from user
     * @throws IOException thrown when problems occur while reading from the user.
     */
    public String promptPassword(String theQuestion) throws IOException {
        return promptPassword(theQuestion, '*', false);
    }

    /**
     * Prompt the user for a pass phrase and mask the response.
     *
     * @param theQuestion question to ask user
     * @param maskChar    char used to mask user input
     * @param echo        if true a line break is printed after the question.
     * @return response from user
     * @throws IOException thrown when problems occur while reading from the user.
     */
    public String promptPassword(String theQuestion, char maskChar,
                                 boolean echo) throws IOException {

        String password;

        MaskingThread masker = new MaskingThread(maskChar);

        try {
            masker.start();
            password = prompt(theQuestion, echo);
        } finally {
            masker.stopMasking();
        }
        return password;
    }

    /**
     * Read a line from the user.
     *
     * @return a string
     * @throws IOException thrown when problems occur while reading from the user.
     */
    public String read() throws IOException {
        return reader.readLine();
    }

    /**
     * Prompt the user to answer a question until one of the acceptable responses is given.
     *
     * @param theQuestion the question to ask
     * @param choices     the list of acceptable responses
     * @return the user's response
     * @throws IOException thrown when problems occur while reading from the user.
     */
    public String prompt(String theQuestion, String choices[])
            throws IOException {

        String response = null;
        List responses = makeResponses(choices);

        do {
            response = prompt(theQuestion);
        } while (!responses.contains(response.toUpperCase()));
        return response;
    }

    private List makeResponses(String theList[]) {

        int guard = AbstractOption.guardFlag;
        List responses = new LinkedList();
        for (int i = 0; i < theList.length; i++) {
            responses.add(theList[i].toUpperCase());
            if (guard != 0) {
                break;
            }
        }
        return responses;
    }

    private class MaskingThread extends Thread {

        private boolean stop;

        private char echochar;

        public MaskingThread(char echo) {
            stop = false;
            echochar = echo;
        }

        public void run() {
            while (!stop) {
                System.out.print("\b" + echochar);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException iex) {
                }
            }
        }

        public void stopMasking() {

            this.stop = true;
        }
    }
}
