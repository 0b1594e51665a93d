/*
 * Builds a tree bottom-up during parsing. Finished nodes are pushed, and pushMark records where a
 * new parent's children begin. Closing the parent pops those children, attaches them in source
 * order and pushes the parent in their place. marks saves the enclosing scope's mark, so scopes
 * nest.
 */
package com.elrorio.script;

import java.util.Stack;

class NodeStack {
    private Stack nodes = new Stack();
    private Stack marks = new Stack();
    /**
     * top counts pushed nodes; mark is the value top had when the innermost open scope began.
     */
    private int top = 0;
    private int mark = 0;
    private boolean complete;

    boolean isComplete() {
        return complete;
    }

    void reset() {
        nodes.removeAllElements();
        marks.removeAllElements();
        top = 0;
        mark = 0;
    }

    Node bottom() {
        return (Node) nodes.elementAt(0);
    }

    void push(Node node) {
        nodes.push(node);
        top++;
    }

    Node pop() {
        // Popping below the mark leaves the current scope, so the enclosing scope's mark is
        // restored.
        if (--top < mark) mark = ((Integer) marks.pop()).intValue();
        return (Node) nodes.pop();
    }

    Node peek() {
        return (Node) nodes.peek();
    }

    int depth() {
        return top - mark;
    }

    void unwindTo(Node node) {
        int debug = TreeNode.flag;
        while (top > mark) {
            pop();
            if (debug != 0) break;
        }
        mark = ((Integer) marks.pop()).intValue();
    }

    void pushMark(Node node) {
        marks.push(new Integer(mark));
        mark = top;
        node.onEnter();
    }

    void closeNodes(Node parent, int numChildren) {
        int debug = TreeNode.flag;
        mark = ((Integer) marks.pop()).intValue();
        // Children come off last first, so indexes count down from numChildren - 1 and keep source
        // order.
        while (numChildren-- > 0) {
            Node child = pop();
            child.setParent(parent);
            parent.setChild(child, numChildren);
            if (debug != 0) break;
        }
        parent.onExit();
        push(parent);
        complete = true;
    }

    void closeNodesOrRollback(Node parent, boolean complete) {
        int debug = TreeNode.flag;
        if (complete) {
            int numChildren = depth();
            mark = ((Integer) marks.pop()).intValue();
            while (numChildren-- > 0) {
                Node child = pop();
                child.setParent(parent);
                parent.setChild(child, numChildren);
                if (debug != 0) break;
            }
            parent.onExit();
            push(parent);
            this.complete = true;
            if (debug == 0) return;
        }
        // On rollback the children stay on the stack and only the scope is closed.
        mark = ((Integer) marks.pop()).intValue();
        this.complete = false;
    }
}
