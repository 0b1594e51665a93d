package com.elrorio.util.workflow.operators;

import static org.junit.Assert.*;

import com.elrorio.util.workflow.BinaryExpression;
import com.elrorio.util.workflow.ConstantExpression;
import com.elrorio.util.workflow.Context;
import com.elrorio.util.workflow.Expression;
import com.elrorio.util.workflow.Variable;
import com.elrorio.util.workflow.VariableExpression;

import org.junit.Test;

public class StringNotMatchOperatorTest {

    @Test
    public void doesNotMatchConditionHoldsOnlyForAPresentValueOutsideThePattern() {
        // In Java source ".*\\.tmp" is the pattern .*\.tmp, which matches any name ending in
        // ".tmp".
        Expression condition = new BinaryExpression(
            new VariableExpression("FileName"), new StringNotMatchOperator(), new ConstantExpression(".*\\.tmp"));
        Context context = new Context();

        context.addVariable(new Variable("FileName", "orders.csv"));
        assertEquals(Boolean.TRUE, condition.compute(context));

        context.addVariable(new Variable("FileName", "orders.tmp"));
        assertEquals(Boolean.FALSE, condition.compute(context));

        // the whole name must match: a name that only contains the pattern does not match it
        context.addVariable(new Variable("FileName", "orders.tmp.csv"));
        assertEquals(Boolean.TRUE, condition.compute(context));

        context.addVariable(new Variable("FileName", null));
        // A null value gives FALSE, not TRUE, so this operator is not just the negation of a
        // match: the condition also needs a value to be present.
        assertEquals(Boolean.FALSE, condition.compute(context));
    }
}
