/*
 * Turns an ActionBuilder's ActionContext into a configured AbstractAction. The action class is
 * created reflectively, and each named parameter goes to the one single-argument method that
 * matches it. ParameterValueResolver converts the parameter's string value. The finished action
 * then gets the builder's domain and is stored back on the builder. The dispatcher binds itself
 * into the EventContext when constructed, and a failed build is logged rather than thrown.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.MethodFinder;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ActionDispatcher implements ActionHandler
{
    private final EventContext eventContext;
    private final Logger logger;

    public ActionDispatcher(EventContext eventContext)
    {
        Assert.notNull(eventContext);

        this.eventContext = eventContext;
        this.logger = Logger.getLogger(STRINGS[1]);

        // Registers this dispatcher under a class looked up by name once and cached in the static
        // boundClass; if the class cannot be found, loadClass throws NoClassDefFoundError out of
        // this constructor.
        eventContext.bind(boundClass == null ? (boundClass = loadClass(STRINGS[0])) : boundClass, this);
    }

    public void executeAction(ActionBuilder actionBuilder)
    {
        // Read once per call; when nonzero, the loop stops after the first parameter, yet the
        // action still gets its domain and is handed to the builder.
        int controlFlag = TriggerContainer.controlFlag;
        ActionContext actionContext = actionBuilder.getActionContext();
        Class actionClass = actionContext.getActionClass();

        try
        {
            AbstractAction abstractAction = (AbstractAction) actionClass.newInstance();

            String[] names = actionContext.getParameters();
            for (String name : names)
            {
                MethodFinder finder = new MethodFinder();
                finder.setObjectClass(actionClass);
                finder.setNamePattern(STRINGS[5] + name);

                // For a parameter named x, the searched name is STRINGS[5] followed by x; zero
                // matches or several overloads abort the whole action.
                Method method = findSingleMethod(finder);

                Class[] parameterTypes = method.getParameterTypes();
                if (parameterTypes.length != 1)
                {
                    throw new Exception(STRINGS[3]);
                }
                Class parameterType = parameterTypes[0];

                String value = actionContext.getParameter(name);
                ParameterValueResolver parser = new ParameterValueResolver(eventContext, parameterType, value, actionBuilder.getEvaluationContext());
                Object parameter = parser.evaluate().getValue();
                method.invoke(abstractAction, parameter);

                if (controlFlag != 0)
                {
                    break;
                }
            }

            // Reached only when no exception occurred, so a failed build leaves the builder
            // without an action.
            abstractAction.setDomain(actionBuilder.getDomain());
            actionBuilder.setAction(abstractAction);
        }
        catch (Exception e)
        {
            logger.log(Level.WARNING, STRINGS[4], e);
        }
    }

    private Method findSingleMethod(MethodFinder finder) throws Exception
    {
        Method[] methods = finder.execute();

        if (methods.length != 1)
        {
            throw new Exception(STRINGS[2]);
        }
        return methods[0];
    }
    private static final String[] STRINGS;
    static Class boundClass;
    static
    {
        String[] rawStrings = new String[6];
        rawStrings[0] = decode(prepare(""));
        rawStrings[1] = decode(prepare(""));
        rawStrings[2] = decode(prepare(""));
        rawStrings[3] = decode(prepare(""));
        rawStrings[4] = decode(prepare(""));
        rawStrings[5] = decode(prepare(""));
        STRINGS = rawStrings;
    }

    private static String decode(char[] chars)
    {
        // The XOR key depends on the index modulo 5: index 7 gives 7 % 5 = 2, so key 93.
        for (int i = 0, length = chars.length; i < length; i++)
            chars[i] ^= (char) (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 5 : 76 : 93 : 11 : 12);
        return new String(chars).intern();
    }

    private static char[] prepare(String string)
    {
        char[] chars = string.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 5;
        return chars;
    }

    static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e)
        {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
