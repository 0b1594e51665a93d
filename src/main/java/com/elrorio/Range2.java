package com.elrorio;

import java.math.BigInteger;

public abstract interface Range2
{
  public abstract String encode();

  public abstract BigInteger getModulus();

  public abstract BigInteger getExponent();
}
