package com.elrorio.inet.managedtransfer;

/**
 * Signals a managed transfer exception.
 *
 */
public class TransferException extends Exception {

    /**
     * Constructs a new managed transfer exception with <code>null</code>
     * as its detail message.
     */
    public TransferException() {

        // no-op
        
    }

    /**
     * Constructs a new managed transfer exception with the specified detail
     * message.
     *
     * @param message The managed transfer exception's detail message.
     */
    public TransferException(String message) {

        super(message);
        
    }

    /**
     * Constructs a new managed transfer exception with the specified detail
     * message and underlying exception.
     *
     * @param message The managed transfer exception's detail message.
     * @param e The exception causing this exception.
     */
    public TransferException(String message, Throwable e) {

        super(message, e);
        
    }

    /**
     * Constructs a new managed transfer exception with the specified underlying
     * exception.
     *
     * @param e The exception causing this exception.
     */
    public TransferException(Throwable e) {

        super(e);
        
    }

    public static boolean verbose;
    
}
