/*
 * A node of an expression tree: compute evaluates both sub-expressions against the same context
 * and returns what the operator makes of their two values.
 */
package com.elrorio.util.workflow;

import com.elrorio.util.Assert;

/**
 * Applies an operator to the values of two expressions.
 */
public class BinaryExpression implements Expression {

    private Expression leftExpression;
    private BinaryOperator operator;
    private Expression rightExpression;

    /**
     * Leaves all three parts null; compute throws NullPointerException until the setters have
     * filled them.
     */
    public BinaryExpression() {
    }

    public BinaryExpression(Expression leftExpression, BinaryOperator operator, Expression rightExpression) {
        setLeftExpression(leftExpression);
        setOperator(operator);
        setRightExpression(rightExpression);
    }

    public Expression getLeftExpression() {
        return leftExpression;
    }

    public void setLeftExpression(Expression leftExpression) {
        Assert.notNull(leftExpression);
        this.leftExpression = leftExpression;
    }

    public BinaryOperator getOperator() {
        return operator;
    }

    public void setOperator(BinaryOperator operator) {
        Assert.notNull(operator);
        this.operator = operator;
    }

    public Expression getRightExpression() {
        return rightExpression;
    }

    public void setRightExpression(Expression rightExpression) {
        Assert.notNull(rightExpression);
        this.rightExpression = rightExpression;
    }

    public Object compute(Context context) {
        // Both sides are always computed, left first, with no short-circuit; each operator decides
        // for itself what a null value yields.
        return operator.apply(leftExpression.compute(context), rightExpression.compute(context));
    }

    public String toString() {
        // With the variable x, the operator > and the constant 5 this gives (x > 5).
        return "(" + leftExpression + " " + operator + " " + rightExpression + ")";
    }
}
