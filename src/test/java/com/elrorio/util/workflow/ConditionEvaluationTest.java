package com.elrorio.util.workflow;

import static org.junit.Assert.*;

import com.elrorio.util.workflow.operators.BooleanAndOperator;
import com.elrorio.util.workflow.operators.NumberGreaterOperator;
import com.elrorio.util.workflow.operators.StringMatchesOperator;
import com.elrorio.util.workflow.statements.ConditionalStatement;

import org.junit.Test;

public class ConditionEvaluationTest {

    @Test
    public void triggerConditionComputesFromTheContextsVariables() {
        Expression condition = new BinaryExpression(
            new BinaryExpression(new VariableExpression("FileName"), new StringMatchesOperator(), new ConstantExpression(".*\\.csv")),
            new BooleanAndOperator(),
            new BinaryExpression(new VariableExpression("Length"), new NumberGreaterOperator(), new ConstantExpression(Long.valueOf(100))));

        final Context context = new Context();
        context.addVariable(new Variable("FileName", "orders.csv"));
        context.addVariable(new Variable("Length", Long.valueOf(2048)));
        assertEquals(Boolean.TRUE, condition.compute(context));

        context.addVariable(new Variable("Length", Integer.valueOf(10)));
        assertEquals(Boolean.FALSE, condition.compute(context));

        final String[] ran = new String[1];
        Statement then = new Statement() {
            public void execute(Context c) {
                ran[0] = "then";
            }
        };
        Statement otherwise = new Statement() {
            public void execute(Context c) {
                ran[0] = "else";
            }
        };
        new ConditionalStatement(condition, then, otherwise).execute(context);
        assertEquals("else", ran[0]);
        context.addVariable(new Variable("Length", Long.valueOf(101)));
        new ConditionalStatement(condition, then, otherwise).execute(context);
        assertEquals("then", ran[0]);
    }
}
