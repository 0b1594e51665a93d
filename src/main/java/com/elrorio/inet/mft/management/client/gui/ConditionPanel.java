/*
 * Edits one condition of a boolean expression tree as a Swing panel. Three radio buttons choose
 * between a logical And node, a logical Or node, or a comparison row made of a property, an
 * operator and a constant value. setTargetClass fills the property chooser with the target class's
 * readable properties, setExpression loads a tree node into the controls, and getExpression builds
 * a new expression from them. The property and operator choosers are built with this panel, and
 * the static invoke methods give other classes in the package access to its private refresh and
 * lookup methods. setEnabled is overridden so a change of radio selection switches the three
 * comparison editors together.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.workflow.BinaryExpression;
import com.elrorio.util.workflow.BinaryOperator;
import com.elrorio.util.workflow.ConstantExpression;
import com.elrorio.util.workflow.Expression;
import com.elrorio.util.workflow.VariableExpression;
import com.elrorio.util.workflow.operators.BooleanAndOperator;
import com.elrorio.util.workflow.operators.BooleanEqualsOperator;
import com.elrorio.util.workflow.operators.BooleanNotEqualOperator;
import com.elrorio.util.workflow.operators.BooleanOrOperator;
import com.elrorio.util.workflow.operators.NumberContainsOperator;
import com.elrorio.util.workflow.operators.NumberEqualsOperator;
import com.elrorio.util.workflow.operators.NumberGreaterOperator;
import com.elrorio.util.workflow.operators.NumberLessOperator;
import com.elrorio.util.workflow.operators.NumberMatchesOperator;
import com.elrorio.util.workflow.operators.NumberNotContainOperator;
import com.elrorio.util.workflow.operators.NumberNotEqualOperator;
import com.elrorio.util.workflow.operators.NumberNotMatchOperator;
import com.elrorio.util.workflow.operators.StringContainsOperator;
import com.elrorio.util.workflow.operators.StringEqualsOperator;
import com.elrorio.util.workflow.operators.StringMatchesOperator;
import com.elrorio.util.workflow.operators.StringNotContainOperator;
import com.elrorio.util.workflow.operators.StringNotEqualOperator;
import com.elrorio.util.workflow.operators.StringNotMatchOperator;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

/**
 * Provides editor for boolean {@link Expression}s.
 */
class ConditionPanel
  extends ContextPanel
  implements ActionListener {

  //~ Static variables/initializers -----------------------------------------

  static Class cachedClass;

  /**
   * Types whose readable properties are offered as comparison targets: boolean, four integral
   * primitives, and a sixth class loaded by name on first use and kept in cachedClass.
   * getReadableProperties queries them in this order.
   */
  private static final Class[] valueTypes =
    new Class[] {boolean.class, byte.class, short.class, int.class, long.class,
      cachedClass == null ? (cachedClass = loadClass(decrypt(toObfuscatedChars("")))) : cachedClass};

  /**
   * The operator tables are single instances shared by every panel; the static getters return
   * these same arrays, not copies.
   */
  private static final BinaryOperator[] booleanOperators = new BinaryOperator[] {
    new BooleanEqualsOperator(),
    new BooleanNotEqualOperator()
  };

  private static final BinaryOperator[] numberOperators = new BinaryOperator[] {
    new NumberGreaterOperator(), new NumberLessOperator(),
    new NumberEqualsOperator(), new NumberNotEqualOperator(),
    new NumberContainsOperator(), new NumberNotContainOperator(),
    new NumberMatchesOperator(), new NumberNotMatchOperator()
  };

  private static final BinaryOperator[] stringOperators = new BinaryOperator[] {
    new StringContainsOperator(), new StringNotContainOperator(),
    new StringMatchesOperator(), new StringNotMatchOperator(),
    new StringEqualsOperator(), new StringNotEqualOperator()
  };

  /**
   * Returned by getExpression when no property is selected, so an empty editor still yields an
   * expression instead of null.
   */
  private static final ConstantExpression trueExpression = new ConstantExpression(Boolean.TRUE);

  /**
   * One factory instance shared by all panels through getPlaceholder.
   */
  private static final PropertyEditorFactory placeholder = new PropertyEditorFactory();

  //~ Instance variables ----------------------------------------------------

  private final PropertyComboPanel propertyChooser;
  private final BinaryOperatorPanel operatorChooser;
  private final ConstantEditorPanel valueEditor;

  private final JRadioButton andButton;
  private final JRadioButton orButton;
  private final JRadioButton conditionButton;

  /**
   * Last class passed to setTargetClass; it is compared by identity, so repeating the same class
   * leaves the current selection untouched.
   */
  private Class currentClass;

  private static final String[] resources;

  static {
      // Both entries come from decrypt; index 0 names a property left out of the chooser, and
      // index 1 is the layout constraint for the scroll pane.
      resources = new String[] {decrypt(toObfuscatedChars("")),
                                decrypt(toObfuscatedChars(""))};
  }

  //~ Constructors ----------------------------------------------------------

  public ConditionPanel(EventContext context) {

    super(new BorderLayout(), context);

    propertyChooser = new PropertyComboPanel(this);
    operatorChooser = new BinaryOperatorPanel(this);
    // The operator and value editors start hidden.
    operatorChooser.setVisible(false);
    valueEditor = new ConstantEditorPanel();
    valueEditor.setVisible(false);

    // The And and Or captions come from the operators' own toString, so the labels match the
    // operator text.
    andButton = new JRadioButton(new BooleanAndOperator().toString());
    andButton.addActionListener(this);

    orButton = new JRadioButton(new BooleanOrOperator().toString());
    orButton.addActionListener(this);

    conditionButton = new JRadioButton();
    conditionButton.addActionListener(this);

    // One ButtonGroup makes the three choices mutually exclusive; each button also reports to
    // actionPerformed.
    ButtonGroup buttonGroup = new ButtonGroup();
    buttonGroup.add(andButton);
    buttonGroup.add(orButton);
    buttonGroup.add(conditionButton);

    JPanel conditionsPanel = UITools.createVerticalPanel();
    conditionsPanel.add(UITools.createHorizontalPanel(new JComponent[]{andButton}, true));
    conditionsPanel.add(UITools.createHorizontalPanel(new JComponent[]{orButton}, true));
    // The condition button shares one horizontal row with the three comparison editors.
    conditionsPanel.add(UITools.createHorizontalPanel(new JComponent[]{
        conditionButton,
        propertyChooser, operatorChooser, valueEditor
      },
      0, true));


    // A left-aligned FlowLayout keeps the rows at their preferred size instead of stretching them
    // across the scroll pane.
    JPanel contentPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    contentPanel.add(conditionsPanel);

    add(new JScrollPane(contentPanel), resources[1]);

  }

  //~ Methods ---------------------------------------------------------------

  public void setTargetClass(Class objectClass) {

    // Null is rejected before the identity check below.
    Assert.notNull(objectClass);

    if (currentClass == objectClass) return;
    currentClass = objectClass;

    ObjectProperty[] properties = getReadableProperties(objectClass);
    propertyChooser.setProperties(properties);

    // When the class has no matching property, all three radio buttons are disabled, though And is
    // still selected.
    boolean available = properties.length != 0;
    andButton.setEnabled(available);
    orButton.setEnabled(available);
    conditionButton.setEnabled(available);
    andButton.setSelected(true);

    // Every new class starts with the comparison editors disabled, matching the And selection made
    // just above.
    setEnabled(false);
    revalidate();
    repaint();
  }

  public Expression getExpression() {
    ObjectProperty property = propertyChooser.getSelectedProperty();
    if (property == null) return trueExpression;

    Expression left = new VariableExpression(property.getName());
    BinaryOperator operator = operatorChooser.getOperator();
    ConstantExpression right = valueEditor.getValue();
    // Example: property size, a greater operator and the value 10 give size > 10; with the
    // condition button selected, this comparison is returned as is.
    Expression result = new BinaryExpression(left, operator, right);

    // With And or Or selected, the comparison is joined to a second BinaryExpression built from
    // the same three parts, giving (size > 10) AND (size > 10).
    BinaryOperator logical = getLogicalOperator();
    if (logical != null) {
      Expression expression = new BinaryExpression(left, operator, right);
      result = new BinaryExpression(result, logical, expression);
    }

    return result;
  }

  public void setExpression(ExpressionNode node) {

    Assert.notNull(node);

    BinaryOperator operator = node.getOperator();
    Expression expression = node.getExpression();
    // A node carrying an operator is a logical node. Only the matching radio button is set, and it
    // is left unchanged for any operator other than And or Or; the comparison editors are
    // disabled.
    if (operator != null) {
      if (operator instanceof BooleanAndOperator) andButton.setSelected(true);
      else if (operator instanceof BooleanOrOperator) orButton.setSelected(true);
      setEnabled(false);
      return;
    }

    // A comparison node needs a VariableExpression on the left and a ConstantExpression on the
    // right, or these casts throw ClassCastException. Its parts go into the three editors and the
    // condition button is selected.
    if (expression instanceof BinaryExpression) {
      BinaryExpression binary = (BinaryExpression) expression;
      VariableExpression left = (VariableExpression) binary.getLeftExpression();
      operator = binary.getOperator();
      ConstantExpression right = (ConstantExpression) binary.getRightExpression();
      propertyChooser.selectVariable(left);
      operatorChooser.setOperator(operator);
      valueEditor.setValue(right);
      conditionButton.setSelected(true);
      setEnabled(true);
      return;
    }

    // Any other node falls back to the And choice with the editors disabled.
    andButton.setSelected(true);
    setEnabled(false);
  }

  private BinaryOperator getLogicalOperator() {
    // Maps the radio selection back to a fresh operator; null means the condition button is
    // chosen.
    if (andButton.isSelected()) return new BooleanAndOperator();
    if (orButton.isSelected()) return new BooleanOrOperator();
    return null;
  }

  public void actionPerformed(ActionEvent e) {
    // A radio click enables the editors only when it came from the condition button; And and Or
    // clicks disable them.
    setEnabled(e.getSource() == conditionButton);
  }

  /**
   * Overridden so that enabling the panel also enables the property, operator and value editors;
   * the super call keeps the panel's own state in step.
   */
  public void setEnabled(boolean enabled) {
    propertyChooser.setEnabled(enabled);
    operatorChooser.setEnabled(enabled);
    valueEditor.setEnabled(enabled);
    super.setEnabled(enabled);
  }

  private void updateEditors() {
    ObjectProperty property = propertyChooser.getSelectedProperty();
    // With no property selected, the comparison editors are disabled instead of refreshed.
    if (property == null) {
      setEnabled(false);
      return;
    }

    // The operator list depends on the property type, so it is refilled first; the value editor is
    // then chosen from the property type and the class of the operator now selected.
    operatorChooser.populateOperators(property.getPropertyType());
    valueEditor.showEditor(
      property.getPropertyType(), operatorChooser.getOperator().getClass()
    );
  }

  private void refreshValueEditor() {
    ObjectProperty property = propertyChooser.getSelectedProperty();
    if (property == null) {
      setEnabled(false);
      return;
    }

    // Keeps the current operator list and only swaps the value editor to match the selected
    // operator.
    valueEditor.showEditor(
      property.getPropertyType(), operatorChooser.getOperator().getClass()
    );
  }

  private ObjectProperty[] getReadableProperties(Class objectClass) {
    List result = new ArrayList();
    // Collects the readable properties for each value type, in valueTypes order, into one list.
    for (int i = 0; i < valueTypes.length; i++) {
      ObjectProperty[] properties =
              ObjectProperty.getReadableProperties(objectClass, valueTypes[i]);
      result.addAll(Arrays.asList(properties));
    }

    // Only the first property named resources[0] is dropped; the break ends the scan, so later
    // entries and the indexes shifted by the removal are not visited.
    for (int i = 0; i < result.size(); i++) {
      ObjectProperty property = (ObjectProperty) result.get(i);
      if (property.getName().equals(resources[0])) {
        result.remove(i);
        break;
      }
    }

    return (ObjectProperty[]) result.toArray(new ObjectProperty[result.size()]);
  }

  private ObjectProperty findProperty(String name) {
    // Recomputes the property list from currentClass on every call, so setTargetClass must have
    // run first; returns null when no name matches.
    ObjectProperty[] properties = getReadableProperties(currentClass);
    for (int i = 0; i < properties.length; i++) {
      ObjectProperty property = properties[i];
      if (property.getName().equals(name)) return property;
    }
    return null;
  }

  static Class stringClassType;

  /**
   * These static bridges let other classes in this package call this panel's private methods.
   */
  static void invokeUpdateEditors(ConditionPanel panel) {
    panel.updateEditors();
  }

  static void invokeRefreshValueEditor(ConditionPanel panel) {
    panel.refreshValueEditor();
  }

  static ObjectProperty invokeFindProperty(ConditionPanel panel, String name) {
    return panel.findProperty(name);
  }

  static BinaryOperator[] getBooleanOperators() {
    return booleanOperators;
  }

  static BinaryOperator[] getNumberOperators() {
    return numberOperators;
  }

  static BinaryOperator[] getStringOperators() {
    return stringOperators;
  }

  static PropertyEditorFactory getPlaceholder() {
    return placeholder;
  }

  /**
   * Loads a class by name; a ClassNotFoundException is rethrown as NoClassDefFoundError with the
   * original exception as its cause.
   */
  static Class loadClass(String name) { try {return Class.forName(name);} catch (ClassNotFoundException e) {throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);}}
  private static char[] toObfuscatedChars(String key) {
    char[] chars = key.toCharArray();
    // A one-character key has its only character XORed with 'j'; keys of any other length are
    // returned as their plain char array.
    if (chars.length == 1) {
      chars[0] ^= 'j';
    }
    return chars;
  }
  private static String decrypt(char[] text) {
    for (int i = 0, size = text.length; i < size; i++) {
      char mask;
      // Each character is XORed in place with a mask chosen by its index modulo 5, so index 7 uses
      // mask 85; the result is interned.
      switch (i % 5) {
        case 0:
          mask = 26;
          break;
        case 1:
          mask = 4;
          break;
        case 2:
          mask = 85;
          break;
        case 3:
          mask = 18;
          break;
        default:
          mask = 106;
          break;
      }
      text[i] ^= mask;
    }
    return new String(text).intern();
  }

}
