package com.elrorio.inet.mft.management.client.util;

public class AbstractCommand$NoSuchDomainException extends Exception
{
    public AbstractCommand$NoSuchDomainException(String s)
    {
        super(s);
    }
}
