/*
 * Empty marker class whose only use here is as the second constructor parameter type of
 * HttpRedirection.
 */
package com.elrorio.inet.mft.transport.web.filter;

class SecurityFilter$1 {
}
