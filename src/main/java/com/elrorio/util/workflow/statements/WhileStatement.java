/*
 * Repeats a statement while a Boolean expression computes true against the shared context. The
 * static runOnce, also read by ConditionalStatement, is captured at the start of each execution
 * and limits the loop to one pass when set. Construction flips Event.eventToggle whenever runOnce
 * is already true.
 */
package com.elrorio.util.workflow.statements;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.workflow.Context;
import com.elrorio.util.workflow.Expression;
import com.elrorio.util.workflow.Statement;

public final class WhileStatement implements Statement {

    private Expression expression;
    private Statement statement;

    public static boolean runOnce;

    public WhileStatement(Expression expression, Statement statement) {
        final boolean logstate = runOnce;
        Assert.notNull(expression);
        this.expression = expression;
        Assert.notNull(statement);
        this.statement = statement;
        // Each construction made while runOnce is true inverts Event.eventToggle, so two such
        // constructions restore its value.
        if (logstate) Event.eventToggle = !Event.eventToggle;
    }

    public Expression getExpression() {
        return expression;
    }

    public void setExpression(Expression expression) {
        Assert.notNull(expression);
        this.expression = expression;
    }

    public Statement getStatement() {
        return statement;
    }

    public void setStatement(Statement statement) {
        Assert.notNull(statement);
        this.statement = statement;
    }

    public void execute(Context context) {
        // Captured before the loop, so changes the body makes to runOnce do not affect this run;
        // when true, the body runs at most once.
        final boolean logstate = runOnce;
        while (conditionIsTrue(context)) {
            statement.execute(context);
            if (logstate) break;
        }
    }

    private boolean conditionIsTrue(Context context) {
        return (Boolean) expression.compute(context);
    }

}
