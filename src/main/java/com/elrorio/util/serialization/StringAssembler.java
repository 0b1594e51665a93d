package com.elrorio.util.serialization;

/**
 * <code>StringAssembler</code> specifies storing objects in/restoring objects from their
 * <code>String</code> forms.
 */
public interface StringAssembler {

    /**
     * Stores object in string.
     *
     * @param object object to be stored in string.
     * @return string representation of specified object.
     * @throws AssemblingException error while storing/creating.
     */
    String store(Object object) throws AssemblingException;

    /**
     * Restores object from string.
     *
     * @param data string to be restored as object.
     * @return object which was restored from string.
     * @throws AssemblingException error while restoring/creating.
     */
    Object restore(String data) throws AssemblingException;

    /**
     * <code>AssemblingException</code>, specifies exception while storing/restoring.
     */
    static class AssemblingException extends Exception {

        public AssemblingException() {
        }

        public AssemblingException(String msg) {
            super(msg);
        }

        public AssemblingException(String msg, Throwable previous) {
            super(msg, previous);
        }

        public AssemblingException(Throwable previous) {
            super(previous);
        }

    }

}
