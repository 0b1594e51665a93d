package com.elrorio.inet.mft.management.client.util;

public class AbstractCommand$NoSuchAccountException extends Exception
{
    public AbstractCommand$NoSuchAccountException(String s)
    {
        super(s);
    }
}
