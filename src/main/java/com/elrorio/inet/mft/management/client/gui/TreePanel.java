/*
 * Wizard step that edits a workflow expression as a binary tree. A tree view of ExpressionNodes
 * sits on the left of a split pane, and the ConditionPanel editor, three action buttons and a
 * read-only text preview sit on the right. setExpression wraps the expression in a root
 * ExpressionNode and rebuilds the view. Selecting a node loads it into the editor, and
 * applyToSelected writes the editor's expression back into that node and rebuilds again. rootNode
 * holds the whole edited tree and getExpression converts it back, so setExpression or reset must
 * run before getExpression.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.Tree;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.workflow.ConstantExpression;
import com.elrorio.util.workflow.Expression;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

final class TreePanel extends WizardStepPanel {
    public static final String expressionTitle;
    public static final String treeTitle;
    public static final String editorTitle;
    public static final String expressionDescription;
    private static final String[] labels;
    private static final Dimension minimumSize;
    /**
     * Initial width in pixels of the tree side of the split pane.
     */
    private static final int dividerLocation = 170;
    /**
     * Number of visible rows in the preview area.
     */
    private static final int textRows = 4;

    static {
    	editorTitle = decryptString(prepareKey(""));
    	expressionTitle = decryptString(prepareKey(""));
    	treeTitle = decryptString(prepareKey(""));
    	expressionDescription = decryptString(prepareKey(""));
    	// labels[0] names the tree's initial root; the other three are used as BorderLayout
    	// constraint strings when components are placed.
    	labels = new String[] {
    	    decryptString(prepareKey("")),
    	    decryptString(prepareKey("")),
    	    decryptString(prepareKey("")),
    	    decryptString(prepareKey(""))
    	};
    	// A zero minimum size on both split-pane sides lets the divider, including its one-touch
    	// buttons, collapse either side fully.
    	minimumSize = new Dimension(0, 0);
    }

    private final ConditionPanel editorFactory;
    private final JTextArea preview;
    private final ExpressionViewAction classPicker;
    private final String displayName;
    private final String description;

    /**
     * Created by the field initializer, before the constructor body runs, so the selection
     * listener can be attached first.
     */
    private Tree tree = new Tree(labels[0]);
    private ExpressionNode rootNode;

    public TreePanel(EventContext ec) {
        super(ec, new JPanel(new BorderLayout(0, 12)));

        // Selection changes reach onSelectionChanged through the static selectionChanged entry
        // point.
        tree.addTreeSelectionListener(new TreeSelectionHandler(this));

        editorFactory = new ConditionPanel(super.context);
        // The action is kept in a field so setTargetClass can update it later; the local JButton
        // below reuses the same name.
        classPicker = new ExpressionViewAction(super.context, this);

        JButton target = new JButton(
            new ActionTargetAction(super.context,this)
        );
        JButton delegator = new JButton(
            new DelegatingAction(super.context, this)
        );
        JButton classPicker = new JButton(this.classPicker);

        JPanel buttons = UITools.createButtonsPanel(
            new JButton[] {
                target, delegator, classPicker
            },
            2
        );

        // The preview shows the current expression's toString and is rewritten by every
        // refreshTree.
        preview = new JTextArea();
        preview.setRows(textRows);
        preview.setEditable(false);
        preview.setBackground(Color.WHITE);

        JPanel expressionPanel = new JPanel(new BorderLayout(0, 12));
        expressionPanel.add(buttons, labels[1]);
        expressionPanel.add(new JScrollPane(preview), labels[3]);

        JPanel treeBasePanel = new JPanel(new BorderLayout(0, 12));
        treeBasePanel.setBorder(BorderFactory.createTitledBorder(
        	new StringResource(super.context, treeTitle).toString()
        ));
        treeBasePanel.add(new JScrollPane(tree), labels[3]);
        treeBasePanel.setMinimumSize(minimumSize);

        JPanel editorPanel = new JPanel(new BorderLayout(0, 12));
        editorPanel.setBorder(BorderFactory.createTitledBorder(
           new StringResource(super.context, editorTitle).toString()
        ));
        editorPanel.add(editorFactory, labels[3]);
        editorPanel.add(expressionPanel, labels[2]);
        editorPanel.setMinimumSize(minimumSize);

        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        splitPane.setDividerSize(5);
        splitPane.setDividerLocation(dividerLocation);
        splitPane.setOneTouchExpandable(true);
        splitPane.setContinuousLayout(true);
        splitPane.setLeftComponent(treeBasePanel);
        splitPane.setRightComponent(editorPanel);

        // innerPanel and dataPanel come from WizardStepPanel. The header uses the resolved title
        // and description strings.
        innerPanel.add(splitPane, labels[3]);
        displayName = new StringResource(super.context, expressionTitle).toString();
        description = new StringResource(super.context, expressionDescription).toString();
        dataPanel.setHeader(displayName, description);
    }

    /**
     * Adds child under parent, then recurses into its left and right subtrees, so nodes are added
     * depth-first with left before right. For a root AND(a, OR(b, c)), the order is a, OR, b, c. A
     * null child ends that branch.
     */
    private void addChildren(ExpressionNode parent, ExpressionNode child) {
        if (child == null) {
            return;
        }

        tree.addNode(parent, child);

        addChildren(child, child.getLeftNode());
        addChildren(child, child.getRightNode());
    }

    /**
     * Converts the current node tree back into an Expression. rootNode is null until setExpression
     * has run.
     */
    public Expression getExpression() {
        return rootNode.toExpression();
    }

    public void setExpression(Expression expression) {
        // The new root replaces any previous tree, and the editor is pointed at it before the view
        // rebuilds.
        rootNode = new ExpressionNode(expression);
        editorFactory.setExpression(rootNode);

        refreshTree();
    }

    public void reset() {
        // Starts over from the constant expression TRUE.
        setExpression(new ConstantExpression(Boolean.TRUE));
    }

    public void applyToSelected() {
        ExpressionNode node = getSelectedNode();
        if (node != null) {
            // Only the selected node's expression changes. The whole view and the preview are then
            // rebuilt from rootNode so they reflect the edit.
            node.setExpression(editorFactory.getExpression());
            refreshTree();
        }
    }

    public void setTargetClass(Class clazz) {
        // The editor and the class picker action both depend on the target class, so both are
        // updated together here.
        editorFactory.setTargetClass(clazz);
        classPicker.setTargetClass(clazz);
    }

    public String getDescription(){
        return description;
    }

    public boolean isCorrect() {
        // This step always reports itself as valid.
        return true;
    }

    public String toString() {
        return displayName;
    }

    private void refreshTree() {
        // Before any expression is set there is nothing to show, so the tree is left as it is.
        if (rootNode == null) {
            return;
        }

        // The tree is cleared and rebuilt from rootNode on every refresh rather than updated in
        // place.
        tree.clearNodes();
        tree.setRoot(rootNode);

        addChildren(rootNode, rootNode.getLeftNode());
        addChildren(rootNode, rootNode.getRightNode());

        tree.revalidate();
        tree.repaint();

        preview.setText(getExpression().toString());
    }

    private ExpressionNode getSelectedNode() {
        TreePath path = tree.getSelectionPath();
        if (path == null) {
            return null;
        }

        // The cast assumes every tree item holds an ExpressionNode as its user object.
        DefaultMutableTreeNode item = (DefaultMutableTreeNode)path.getLastPathComponent();

        return (ExpressionNode)item.getUserObject();
    }

    private void onSelectionChanged(TreeSelectionEvent e) {
        ExpressionNode node = getSelectedNode();
        // A cleared selection leaves the editor showing the last node it was given.
        if (node != null) {
            editorFactory.setExpression(node);
        }
    }

    // Entry point for the tree selection listener.
    static void selectionChanged(TreePanel panel, TreeSelectionEvent e) {
        panel.onSelectionChanged(e);
    }
    
    private static char[] prepareKey(String key) {
    	// A one-character input is XORed with 64 first; other lengths pass through.
    	char[] chars = key.toCharArray();
    	if(chars.length == 1) {
    		chars[0] = (char) (chars[0] ^ 64);
    	}
    	return chars;
    }
    
    // Reverses the XOR masking applied to string constants.
    private static String decryptString(char[] enc) {
    	char C = 79;
    	// Keys cycle by index modulo 5: 18, 34, 79, 126, 64.
    	for(int i = 0, length = enc.length; i < length; i++) {
    		switch(i % 5) {
    		case 0:
    			C = 18;
    			break;

    		case 1:
    			C = 34;
    			break;

    		case 2:
    			C = 79;
    			break;

    		case 3:
    			C = 126;
    			break;

    		default:
    			C = 64;
    		}
    		enc[i] = (char) (enc[i] ^ C);
    	}
    	return new String(enc).intern();
    }
}
