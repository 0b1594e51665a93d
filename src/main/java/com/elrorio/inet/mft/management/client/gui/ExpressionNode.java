/*
 * Mutable tree view of a workflow Expression. A binary expression whose two sides are each binary
 * or the constant true is split into an operator node with left and right children, built
 * recursively through the constructor; anything else stays a leaf. toExpression rebuilds an
 * Expression from the tree, and toString labels a node by its operator or by its leaf expression.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.workflow.BinaryExpression;
import com.elrorio.util.workflow.BinaryOperator;
import com.elrorio.util.workflow.ConstantExpression;
import com.elrorio.util.workflow.Expression;

class ExpressionNode
{
    // member variables --------------------------------------------------------

    private BinaryOperator operator;
    private Expression expression;
    private ExpressionNode leftNode;
    private ExpressionNode rightNode;

    // constructors ------------------------------------------------------------

    public ExpressionNode(Expression expression)
    {
        setExpression(expression);
    }

    // operations --------------------------------------------------------------

    public BinaryOperator getOperator()
    {
        return operator;
    }

    public Expression getExpression()
    {
        return expression;
    }

    public ExpressionNode getLeftNode()
    {
        return leftNode;
    }

    public ExpressionNode getRightNode()
    {
        return rightNode;
    }

    /**
     * A leaf returns its stored instance, while an inner node builds a new BinaryExpression from
     * its children, so split nodes come back as new objects with the same structure.
     */
    public Expression toExpression()
    {
        if (expression != null)
        {
            return expression;
        }
        return new BinaryExpression(leftNode.toExpression(), operator, rightNode.toExpression());
    }

    public void setExpression(Expression expression)
    {
        // Afterwards, either expression is set and the operator and both children are null, or
        // expression is null and the other three are set; toExpression and toString rely on that.
        Assert.notNull(expression);
        if (isBinaryTree(expression))
        {
            BinaryExpression binaryExpression = (BinaryExpression)expression;
            operator = binaryExpression.getOperator();
            this.expression = null;
            leftNode = new ExpressionNode(binaryExpression.getLeftExpression());
            rightNode = new ExpressionNode(binaryExpression.getRightExpression());
            // a nonzero shared counter falls through to the leaf form below
            if (PropertyPanel.counter == 0)
            {
                return;
            }
        }
        operator = null;
        this.expression = expression;
        leftNode = null;
        rightNode = null;
    }

    public String toString()
    {
        return (expression != null ? expression.toString() : operator.toString());
    }

    private boolean isBinaryTree(Expression expression)
    {
        if (isBinary(expression))
        {
            BinaryExpression binaryExpression = (BinaryExpression)expression;
            Expression leftExpression = binaryExpression.getLeftExpression();
            Expression rightExpression = binaryExpression.getRightExpression();
            // For example, (p op q) op true splits into an op node whose left child (p op q)
            // becomes a leaf when p and q are not binary. By contrast, p op false stays one leaf.
            return (isBinary(leftExpression) || isTrueConstant(leftExpression))
                    && (isBinary(rightExpression) || isTrueConstant(rightExpression));
        }
        return false;
    }

    private boolean isBinary(Expression expression)
    {
        return expression instanceof BinaryExpression;
    }

    private boolean isTrueConstant(Expression expression)
    {
        if (expression instanceof ConstantExpression)
        {
            ConstantExpression constantExpression = (ConstantExpression)expression;
            if (constantExpression.getValue() instanceof Boolean)
            {
                // A Boolean false yields false here, so only constants holding Boolean.TRUE count.
                return (Boolean)constantExpression.getValue();
            }
        }
        return false;
    }
}
