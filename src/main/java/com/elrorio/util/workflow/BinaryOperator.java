package com.elrorio.util.workflow;

/**
 * Combines two values into one, e.g. compares them to a Boolean.
 *
 * @see BinaryExpression
 */
public interface BinaryOperator {

    /**
     * Either value may be null; the shown operators then return false.
     */
    Object apply(Object o1, Object o2);
}
