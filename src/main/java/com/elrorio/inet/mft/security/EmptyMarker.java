/*
 * Empty package-private class with no members or behaviour.
 */
package com.elrorio.inet.mft.security;

class EmptyMarker {
}
