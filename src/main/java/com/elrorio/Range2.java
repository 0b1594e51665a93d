package com.elrorio;

import java.math.BigInteger;

public abstract interface Range2
{
  public abstract String getName();

  public abstract BigInteger getPrime();

  public abstract BigInteger getGenerator();
}
