package com.elrorio.inet.mft.workflow;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.workflow.Context;
import com.elrorio.util.workflow.Variable;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class WorkflowBase implements Workflow {
    protected static final String placeholderPattern;
    private static final String[] strings;
    public static int iterationFlag;
    static Class eventClass;

    static {
        String[] str = new String[5];
        placeholderPattern = xorDecode(toXorChars(""));

        str[0] = xorDecode(toXorChars(""));

        str[1] = xorDecode(toXorChars(""));
        str[2] = xorDecode(toXorChars(""));
        str[3] = xorDecode(toXorChars(""));
        str[4] = xorDecode(toXorChars(""));
        strings = str;
    }

    protected final Logger logger;
    protected final EventContext eventContext;

    protected WorkflowBase(EventContext eventContext) {
        final int i = iterationFlag;

        this.eventContext = eventContext;
        this.logger = Logger.getLogger(strings[4]);
        this.eventContext.bind(eventClass == null ?
                               (eventClass = loadClass(strings[3])) :
                               eventClass,
                               this);
        if (i != 0) {
            Event.eventToggle = !Event.eventToggle;
        }
    }

    public void substituteVariables(SubstitutionRequest request) {
        final int i = iterationFlag;
        int num = 0;
        if (!this.isAccepted(request.getType()))
            return;
        String value = request.getValue();
        try {
            Pattern pattern = Pattern.compile(this.placeholderPattern);
            Matcher matcher = pattern.matcher(value);
            String[] tags = this.findMatches(matcher);
            while (num < tags.length) {
                String tag = tags[num];
                // the variable name sits between the tag's first and last character
                String variableValue = this.resolveVariable(tag.substring(1,
                  tag.length() - 1), request.getContext());
                String replacement = variableValue.replaceAll(this.strings[1],
                  this.strings[2]);
                value = value.replaceAll(tag, replacement);
                if (i != 0) {
                    break;
                }
                num += 1;
            }
            Object result = this.lookupValue(value);
            request.setResult(result);
        } catch (Throwable e) {
            this.logger.log(Level.WARNING, this.strings[0], e);
        }
    }

    protected String[] findMatches(Matcher matcher) {
        final int i = iterationFlag;
        List matched = new ArrayList();
        String match;
        while ((matcher.find())) {
            match = matcher.group();
            if (!matched.contains(match))
                matched.add(match);
            if (i != 0) {
                break;
            }
        }
        String[] array = (String[]) matched.toArray(new String[matched.size()]);
        if (Event.eventToggle)
            iterationFlag = i + 1;
        return array;
    }

    protected String resolveVariable(String name, Context wfContext) {
        Variable variable = wfContext.getVariable(name);
        if (variable == null)
            return name;
        Object value = variable.getValue();
        return value != null ? value.toString() : "";
    }

    protected abstract boolean isAccepted(Class clazz);

    protected abstract Object lookupValue(String str);

    static Class loadClass(String encodedString) {
        try {
            return Class.forName(encodedString);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toXorChars(final String name) {
        char[] nameChars = name.toCharArray();
        return nameChars.length == 1 ?
               new char[]{nameChars[0] ^= '.'} :
               nameChars;
    }

    private static String xorDecode(final char[] nameChars) {
        for (int i = 0,
               len = nameChars.length; i < len; i++)
            nameChars[i] ^= i % 5 == 0 ? '-' : i % 5 == 1 ? '?' : i % 5 == 2 ?
                          '\u0005' : i % 5 == 3 ? 'p' : '.';
        return new String(nameChars).intern();
    }
}
