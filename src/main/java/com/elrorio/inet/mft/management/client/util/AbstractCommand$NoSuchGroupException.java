package com.elrorio.inet.mft.management.client.util;

public class AbstractCommand$NoSuchGroupException extends Exception
{
    public AbstractCommand$NoSuchGroupException(String s)
    {
        super(s);
    }
}
