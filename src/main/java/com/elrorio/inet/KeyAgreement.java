package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.security.KeyPair;

/**
 * <p>Base abstraction for key-agreement primitives.</p>
 */
public abstract class KeyAgreement {

  /**
   * Name of the key agreement.
   */
  protected final String name;

  /**
   * Context provider.
   */
  protected final AbstractSecureConnection provider;

  public static int instanceCount;

  /**
   * Create a key agreement primitive.
   *
   * @param name key agreement algorithm.
   */
  protected KeyAgreement(String name, AbstractSecureConnection provider) {
    super();
    // preconditions
    Assert.notNull(name);
    Assert.notNull(provider);
    this.name = name;
    this.provider = provider;
  }

  /**
   * Get the name of the primitive.
   *
   * @return name of the wrapped algorithm.
   */
  public String getName() {
    return this.name;
  }

  /**
   * Create a key context bound to the given codec.
   */
  public abstract KeyDerivation createContext(boolean serverSide, AbstractKeyCodec keyCodec)
      throws IOException;

  /**
   * Create a key context for the given key pair, bound to the given codec.
   */
  public abstract KeyDerivation createContext(KeyPair pair, AbstractKeyCodec keyCodec)
      throws IOException;

}
