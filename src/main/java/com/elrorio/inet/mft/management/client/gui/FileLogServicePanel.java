package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

final class FileLogServicePanel extends JPanel implements ServiceEditor {

 private final EventContext context;

 private final JLabel sectionLabel;

 private final JTextField directoryField;
 private final JButton directoryButton;

 private final JLabel strategyLabel;
 private final JRadioButton strategyOne;
 private final JRadioButton strategyTwo;
 private final JRadioButton strategyThree;
 private final JRadioButton strategyFour;

 private final IntegerSpinner sizeSpinner;
 private final JLabel sizeLabel;

 private static final String[] labels = {
  decode(prepareChars("")), decode(prepareChars("")),
  decode(prepareChars("")), decode(prepareChars("")),
  decode(prepareChars("")), decode(prepareChars("")),
  decode(prepareChars("")), decode(prepareChars(""))
 };

 private static final String sectionLabelText = decode(prepareChars(""));
 private static final String optionOneLabel = decode(prepareChars(""));
 private static final String optionTwoLabel = decode(prepareChars(""));
 private static final String optionThreeLabel = decode(prepareChars(""));
 private static final String optionFourLabel = decode(prepareChars(""));
 private static final String sizeLabelText = decode(prepareChars(""));
 private static final String browseTitle = decode(prepareChars(""));
 private static final String browseMnemonic = decode(prepareChars(""));

 private static final String strategyLabelText = decode(prepareChars(""));

 private static final String directoryRequiredMessage = decode(prepareChars(""));


 private static final String errorTitle = decode(prepareChars(""));
 private static final String chooserTitle = decode(prepareChars(""));
 private static final int fileSizeColumns = 5;
 private static final int defaultFileSize = 10;
 private static final int minFileSize = 1;
 private static final int maxFileSize = 4000;
 private static final int fileSizeStep = 1;
 private static final int bytesPerMegabyte = 1024 * 1024;

 private static final String defaultDirectory = decode(prepareChars(""));

 public FileLogServicePanel(EventContext context) {
  super();

  // Make sure that we have a context.

  Assert.notNull(context);
  this.context = context;

  // Prepare for the layout.

  sectionLabel = new MarkedLabel();

  directoryField = new JTextField(defaultDirectory);

  directoryButton = new JButton(new ColumnChooserAction(
          new StringResource(this.context, browseTitle).toString(),
          new StringResource(this.context, browseMnemonic).toString().charAt(0),
          createFileChooser(), directoryField));

  strategyLabel = new JLabel();
  strategyOne = new JRadioButton();
  strategyTwo = new JRadioButton();
  strategyThree = new JRadioButton();
  strategyFour = new JRadioButton();

  sizeSpinner = new IntegerSpinner((long) minFileSize, (long) maxFileSize, (long) fileSizeStep, (long) defaultFileSize);
  sizeSpinner.setColumns(fileSizeColumns);
  sizeLabel = new JLabel();

  // Do the layout.

  initLabels();
  layoutComponents();
 }

 public FileLogServicePanel(EventContext context, FileLogServiceDescriptor descriptor) {
  this(context);
  setDescriptor(descriptor);
 }

 public boolean accepts(ServiceDescriptor descriptor) {
  return (descriptor instanceof FileLogServiceDescriptor);
 }

 public ServiceDescriptor getDescriptor() {
  return new FileLogServiceDescriptor
   (directoryField.getText(), getStrategyName(), 
    sizeSpinner.getLongValue() * (long) bytesPerMegabyte);
 }

 public void setDescriptor(ServiceDescriptor descriptor) {
  FileLogServiceDescriptor inDescriptor = (FileLogServiceDescriptor) descriptor;
  directoryField.setText(inDescriptor.getDirectory());
  selectStrategy(inDescriptor.getStrategyName());
  sizeSpinner.setLongValue(inDescriptor.getFileSize() / (long) bytesPerMegabyte);
 }

 public void reset() {}

 public boolean isCorrect() {

  try {
   ComponentVerifier.notEmpty
    (directoryField, new StringResource(context, directoryRequiredMessage).toString());
  } catch (VerificationException e) {
   Notification notification = new Notification(context, errorTitle, e.getMessage());
   notification.show();
   e.getComponent().requestFocus();
   return false;
  }
  return true;
 }

 public String toString() {
  return labels[7];
 }


 //
 // Other methods
 //

 /**
  * Creates and returns instance of <code>JFileChooser</code> for choosing the log directory.
  */

 private JFileChooser createFileChooser() {
  JFileChooser fileChooser = new JFileChooser();
  fileChooser.setDialogTitle(new StringResource(context, chooserTitle).toString());
  fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
  return fileChooser;
 }

 /**
  * Initializes labels of the GUI components.
  */

 private void initLabels() {
  sectionLabel.setText(new StringResource(context, sectionLabelText).toString());
  strategyLabel.setText(new StringResource(context, strategyLabelText).toString());
  strategyOne.setText(new StringResource(context, optionOneLabel).toString());
  strategyTwo.setText(new StringResource(context, optionTwoLabel).toString());
  strategyThree.setText(new StringResource(context, optionThreeLabel).toString());
  strategyFour.setText(new StringResource(context, optionFourLabel).toString());
  sizeLabel.setText(new StringBuffer().append(labels[6]).append(new StringResource(context, sizeLabelText).toString()).toString());
 }

 /**
  * Layouts components on the panel.
  */

 private void layoutComponents() {

  // Enable the spinner for the file size, but only when the fourth option is
  // checked.

  strategyFour.addChangeListener(new EnableOnSelectListener(this));

  // Make strategy radio buttons mutually exclusive.

  ButtonGroup buttonGroup = new ButtonGroup();
  buttonGroup.add(strategyOne);
  buttonGroup.add(strategyTwo);
  buttonGroup.add(strategyThree);
  buttonGroup.add(strategyFour);
  strategyOne.setSelected(true);
  sizeSpinner.setEnabled(false);

  // Lay out the panel.

  setLayout(new BorderLayout());
  add(new JScrollPane(createOptionsPanel()), labels[5]);
  add(createButtonsPanel(), labels[4]);

 }

 /**
  * Returns panel, containing options's set up.
  */

 private JPanel createOptionsPanel() {

  StandardPanel panel = new StandardPanel();

  // Add the directory field.

  panel.addTextField(sectionLabel, directoryField, directoryButton);

  // Add options

  JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
  buttonPanel.add(strategyOne);
  buttonPanel.add(strategyTwo);
  buttonPanel.add(strategyThree);
  buttonPanel.add(strategyFour);
  buttonPanel.add(sizeSpinner);
  buttonPanel.add(sizeLabel);

  panel.add
   (strategyLabel,
    new GBC().setGridX(0).setGridY(1).setAnchor(GridBagConstraints.NORTHWEST).setInsets(12, 0, 0, 0));
  panel.add
   (buttonPanel,
    new GBC().setGridX(1).setGridY(1).setAnchor(GridBagConstraints.NORTHWEST)
     .setInsets(12, 5, 0, 0).setWeightX(1.0));

  panel.finish();

  panel.setBorder(UITools.createRecommendedBorder());
  return panel;
 }

 /**
  * Returns an empty buttons panel.
  */

 private JPanel createButtonsPanel() {
  return UITools.createButtonsPanel(new JButton[] {}, 2);
 }

 /**
  * Returns rotation strategy, corresponding to the selection made by user.
  */

 private String getStrategyName() {
  if (strategyOne.isSelected()) return labels[0];
  if (strategyTwo.isSelected()) return labels[2];
  if (strategyThree.isSelected()) return labels[1];
  return labels[3];
 }

 /**
  * Setups controls according to the specified strategy's name.
  */

 private void selectStrategy(String strategyName) {
  if(strategyName.equals(labels[0])) {
   strategyOne.setSelected(true);
   return;
  }
  if(strategyName.equals(labels[2])) {
   strategyTwo.setSelected(true);
   return;
  }
  if(strategyName.equals(labels[1])) {
   strategyThree.setSelected(true);
   return;
  }
  if(strategyName.equals(labels[3])) {
   strategyFour.setSelected(true);
   return;
  }
 }
 
 static JRadioButton getFourthOption(FileLogServicePanel panel) {
	    return panel.strategyFour;
	}

	static IntegerSpinner getFileSizeSpinner(FileLogServicePanel panel) {
	    return panel.sizeSpinner;
	} 
 
 // Decodes an encoded string constant.
 private static String decode(char[] chars) {
  for (int i = 0, l = chars.length; i < l; i++) {
   char aChar = chars[i];
   int key;
   switch (i%5) {
    case 0: key = 'B'; break;

    case 1: key = '\u0004'; break;

    case 2: key = '\n'; break;

    case 3: key = 'z'; break;

    default: key = ',';
   }
   aChar = (char) (aChar ^ key);
   chars[i] = aChar;
  }

  return new String(chars).intern();
 }

 private static char[] prepareChars(String string) {
  char[] chars = string.toCharArray();

  if(chars.length == 1) {
   chars[0] = (char) (chars[0] ^ ',');
  }

  return chars;
 }
}
