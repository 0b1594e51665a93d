package com.elrorio.util.workflow;

import com.elrorio.util.Assert;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The variables that expressions and statements are evaluated against, by name.
 */
public class Context {

    /**
     * Linked, so getVariables keeps the order of first addition; replacing a variable keeps its
     * place.
     */
    private final Map variables = new LinkedHashMap();

    /**
     * Adds a variable; one of the same name is replaced.
     */
    public void addVariable(Variable variable) {
        Assert.notNull(variable);
        variables.put(variable.getName(), variable);
    }

    /**
     * @return the variable of that name, or null
     */
    public Variable getVariable(String name) {
        return (Variable) variables.get(name);
    }

    public Variable[] getVariables() {
        // Returns a new array; changing it leaves the context unchanged.
        return (Variable[]) variables.values().toArray(new Variable[variables.size()]);
    }
}
