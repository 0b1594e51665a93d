package com.elrorio.util;

/**
 * Hides what is typed on the console: after printing the prompt it keeps overwriting the
 * last character of the input line until {@link #stopMasking()} is called.
 */
public class MaskingThread implements Runnable {

    private volatile boolean masking;
    private final char echoChar = ' ';

    public MaskingThread(String prompt) {
        masking = true;
        if (prompt != null) {
            System.out.print(prompt);
            System.out.flush();
        }
    }

    public void run() {
        Thread current = Thread.currentThread();
        int priority = current.getPriority();
        current.setPriority(Thread.MAX_PRIORITY);
        try {
            while (masking) {
                System.out.print("\010" + echoChar);
                System.out.flush();
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    current.interrupt();
                    return;
                }
            }
        } finally {
            current.setPriority(priority);
        }
    }

    public void stopMasking() {
        masking = false;
    }
}
