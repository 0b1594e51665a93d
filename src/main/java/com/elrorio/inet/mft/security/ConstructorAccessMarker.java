/*
 * Empty type whose only role in the code shown is as an extra argument that selects a constructor
 * overload, as in AccountUnlockTask.
 */
package com.elrorio.inet.mft.security;

class ConstructorAccessMarker {
}
