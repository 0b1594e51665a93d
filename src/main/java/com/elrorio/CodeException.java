/*
 * Checked exception pairing a wrapped cause with a long code returned by getCode.
 */
package com.elrorio;

class CodeException extends Exception
{
    CodeException(long code, Throwable cause)
    {
        super(cause);
        this.code = code;
    }

    public long getCode()
    {
        return code;
    }

    private final long code;
}
