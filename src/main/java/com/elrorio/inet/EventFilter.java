/*
 * Declares one test that decides, from a MessageVisitor, whether something is accepted.
 */
package com.elrorio.inet;

public interface EventFilter {

    boolean accept(MessageVisitor messageVisitor);
}
