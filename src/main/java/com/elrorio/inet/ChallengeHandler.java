/*
 * Callback interface that receives a NamedValueCommand as a challenge.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ChallengeHandler extends EventHandler {
  void handleChallenge(final NamedValueCommand command);
}
