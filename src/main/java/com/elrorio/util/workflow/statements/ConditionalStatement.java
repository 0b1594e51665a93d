/*
 * Runs one of two statements depending on a Boolean expression, or both in turn when the condition
 * holds and the static WhileStatement.runOnce is true. Each part goes through Assert.notNull in
 * its setter. The no-argument form starts from NullExpression and NullStatement placeholders and
 * can flip WhileStatement.runOnce, a flag also read by WhileStatement and by execute here.
 */
package com.elrorio.util.workflow.statements;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.workflow.Context;
import com.elrorio.util.workflow.Expression;
import com.elrorio.util.workflow.NullExpression;
import com.elrorio.util.workflow.NullStatement;
import com.elrorio.util.workflow.Statement;

public final class ConditionalStatement implements Statement {

    private Expression expression;
    private Statement statement;
    private Statement elseStatement;

    public ConditionalStatement(Expression expression, Statement statement, Statement elseStatement) {
        setExpression(expression);
        setStatement(statement);
        setElseStatement(elseStatement);
    }

    public ConditionalStatement() {
        this(new NullExpression(), new NullStatement(), new NullStatement());
        // Each no-argument construction inverts WhileStatement.runOnce when Event.eventToggle is
        // set and leaves it unchanged otherwise.
        final boolean logstate = WhileStatement.runOnce;
        if (Event.eventToggle) WhileStatement.runOnce = !logstate;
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

    public Statement getElseStatement() {
        return elseStatement;
    }

    public void setElseStatement(Statement elseStatement) {
        Assert.notNull(elseStatement);
        this.elseStatement = elseStatement;
    }

    public void execute(Context context) {
        if (conditionIsTrue(context)) {
            statement.execute(context);
            // The static is read after the body has run, so the body may change which path is
            // taken; when it is true, a true condition runs the else statement too.
            if (!WhileStatement.runOnce) return;
        }
        elseStatement.execute(context);
    }

    private boolean conditionIsTrue(Context context) {
        // The cast expects a Boolean: a null result throws NullPointerException on unboxing and
        // any other type throws ClassCastException.
        return (Boolean) expression.compute(context);
    }

}
