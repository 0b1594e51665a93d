/*
 * Describes one action to create: the action's class plus a map from parameter name to string
 * value. When built from an action, it fills the map with a null entry for every single-argument
 * setter, so getParameters lists each settable property before any value is set. The copy
 * constructor and getParametersMap both produce separate HashMaps, so changing a copy leaves this
 * context unchanged.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.Assert;
import com.elrorio.util.reflection.MethodFinder;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ActionContext {

    private Class actionClass;
    private Map parametersMap;

    private final static int SET_PREFIX_LENGTH = "set".length();

    public ActionContext() {
        actionClass = null;
        parametersMap = new HashMap();
    }

    public ActionContext(AbstractAction action) {
        actionClass = action.getClass();
        parametersMap = new HashMap();
        createParametersKeys(action);
    }

    public ActionContext(ActionContext actionContext) {
        actionClass = actionContext.actionClass;
        parametersMap = new HashMap(actionContext.parametersMap);
    }

    public Class getActionClass() {
        return actionClass;
    }

    public void setActionClass(Class actionClass) {
        Assert.notNull(actionClass);
        this.actionClass = actionClass;
    }

    public Map getParametersMap() {
        return new HashMap(parametersMap);
    }

    public void setParametersMap(Map parametersMap) {
        this.parametersMap.clear();
        // Replaces the contents instead of merging, so existing keys, including the ones taken
        // from setters, are removed first.
        this.parametersMap.putAll(parametersMap);
    }

    public void setParameter(String name, String value) {
        parametersMap.put(name, value);
    }

    public String getParameter(String name) {
        // Returns null both for an unknown name and for a key that was filled from a setter but
        // never given a value; a non-String value stored through setParametersMap fails the cast
        // here.
        return (String) parametersMap.get(name);
    }

    public String[] getParameters() {
        Collection c = parametersMap.keySet();
        return (String[]) c.toArray(new String[c.size()]);
    }

    public String toString() {
        return actionClass.getName();
    }

    private void createParametersKeys(AbstractAction action) {
        Method[] setters = MethodFinder.findSetters(action.getClass(), null);
        for (int i = 0 ; i < setters.length ; i++) {
            Method method = setters[i];
            Class[] parameters = method.getParameterTypes();
            // Setters with any number of parameters other than one are skipped.
            if (parameters.length != 1) continue;
            // Drops the first three characters, so a setter named setTimeout gives the key
            // Timeout, keeping its capitalization.
            String name = method.getName().substring(SET_PREFIX_LENGTH);
            parametersMap.put(name, null);
        }
    }
}
