package com.elrorio.util.workflow;

import com.elrorio.util.Assert;

/**
 * An expression that computes to the value of a variable of the context.
 */
public class VariableExpression implements Expression {

    private String variableName;

    public VariableExpression() {
    }

    public VariableExpression(String variableName) {
        setVariableName(variableName);
    }

    public String getVariableName() {
        return variableName;
    }

    public void setVariableName(String variableName) {
        Assert.notNull(variableName);
        this.variableName = variableName;
    }

    /**
     * @throws IllegalArgumentException if the context holds no variable of that name
     */
    public Object compute(Context context) {
        Variable variable = context.getVariable(variableName);
        // Fails rather than returning null, so a misspelt name is not mistaken for a missing
        // value. A variable present with a null value still yields null.
        Assert.notNull(variable, "unknown variable " + variableName);
        return variable.getValue();
    }

    public String toString() {
        return variableName;
    }
}
