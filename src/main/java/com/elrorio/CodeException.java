package com.elrorio;

class CodeException extends Exception
{
    private CodeException(long code)
    {
        this.code = code;
    }

    public long getCode()
    {
        return code;
    }

    private final long code;
}
