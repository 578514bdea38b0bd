/*
 * Builds a wizard page for entering one condition either as a constant or as a variable schedule
 * (initial and final values, two step lengths, and a read-only length of run). The constructor
 * lays out the widgets in initGUI, then fills them from a CondSchedule through setGUI. The held
 * schedule, the mode field and the text fields are shared state: setGUI writes them, the radio
 * buttons toggle which fields are enabled, and every key release in an editable field runs
 * checkValues, which reports the first problem to the WizardController or clears it. getSchedule
 * copies the current field contents back into the held schedule.
 */
package com.welvitix.workspace.md.dialog;

import com.welvitix.workspace.md.ResourceManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

import org.netbeans.spi.wizard.WizardController;

public class CondSchedulePanel  extends JPanel {

	/**
	 * Limits which choice the user may make: All allows both constant and variable, OnlyConstant
	 * allows only constant, and None locks both radio buttons.
	 */
	public static enum Mode {
		All, OnlyConstant, None
	};

	private static final long serialVersionUID = -8605964319022750127L;

	/**
	 * Formats and parses every numeric field in US style with no grouping and unbounded fraction
	 * digits, so a double such as 0.000125 is shown in full rather than rounded, and parsing
	 * expects a dot as the decimal mark.
	 */
	private NumberFormat formatter;
	/**
	 * Receives every validation message through setProblem; passing null clears the problem.
	 */
	WizardController fcontroller;
	
	private JTextField constantTextField;
	private JLabel constantUnitLabel;

	private JLabel scheduleImageLabel;

	private JLabel initialCaptionLabel;
	private JTextField initialTextField;
	private JLabel initialUnitLabel;

	private JLabel finalCaptionLabel;
	private JTextField finalTextField;	
	private JLabel finalUnitLabel;

	private JLabel len1CaptionLabel;
	private JTextField len1TextField;
	private JLabel len1UnitLabel;

	private JLabel len2CaptionLabel;
	private JTextField len2TextField;
	private JLabel len2UnitLabel;

	private JLabel lenOfRunCaptionLabel;
	private JTextField lenOfRunTextField;
	private JLabel lenOfRunUnitLabel;

	private JRadioButton constantButton;
	private JRadioButton variableButton;
	private ButtonGroup typeButtonGroup;
	
	/**
	 * Read by enableVariablePartToDialog, so it must be assigned before that method runs.
	 */
	private Mode mode;
	/**
	 * Filled by setGUI from schedule.replicate(); checkValues and getSchedule write the typed
	 * values into this instance.
	 */
	private CondSchedule schedule;
	
	/**
	 * The controller must be non-null because setGUI and checkValues call it directly; the
	 * schedule must be non-null because setGUI reads it at once.
	 */
	public CondSchedulePanel(WizardController controller, Mode mode, String title, String description, String unit, CondSchedule schedule, int lengthOfRun) {
		super();
		
		fcontroller = controller;

		formatter = NumberFormat.getNumberInstance(Locale.US);
		formatter.setGroupingUsed(false);
		formatter.setMaximumFractionDigits(Integer.MAX_VALUE);

		initGUI(title, description, unit);

		setGUI(mode, schedule, lengthOfRun);
	}

	private void initGUI(final String title, final String description, final String unit) {

		final String constantString = ResourceManager.getString("MD_COND_CONSTANT");
		final String variableString = ResourceManager.getString("MD_COND_VARIABLE");
		final String initialString = ResourceManager.getString("MD_COND_INITIAL") + ":";
		final String finalString = ResourceManager.getString("MD_COND_FINAL") + ":";
		final String len1String = ResourceManager.getString("MD_COND_LEN1") + ":";
		final String len2String = ResourceManager.getString("MD_COND_LEN2") + ":";
		final String lenOfRunString = ResourceManager.getString("MD_COND_LEN_OF_RUN") + ":";
		final String unitString = "[" + unit + "]";
		final String stepsString = "[" + ResourceManager.getString("MD_COND_STEPS") + "]";

		GridBagLayout thisLayout = new GridBagLayout();
		// Three rows hold, from top to bottom, the constant row, the variable radio button with
		// its picture, and the grid of schedule fields.
		thisLayout.rowWeights = new double[] {0.1, 0.1, 0.1};
		thisLayout.rowHeights = new int[] {7, 7, 7};
		thisLayout.columnWeights = new double[] {0.1};
		thisLayout.columnWidths = new int[] {7};
		setLayout(thisLayout);

		JPanel panel;
		JPanel subPanel;

		// Constant Part
		panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT));

		constantButton = new JRadioButton();
		constantButton.setText(constantString);
		constantButton.setName("Constant");
		constantButton.addActionListener(new ActionListener() {
			// Choosing constant disables the schedule fields and resets the step lengths to 0 and
			// the full length of run.
			public void actionPerformed(ActionEvent evt) {
				
				enableVariablePartToDialog(false);
				
				resetVariablePartToDialog();
			}
		});
		getTypeButtonGroup().add(constantButton);
		panel.add(constantButton);
		
		constantTextField = new JTextField();
		constantTextField.setColumns(7);
		// Validation runs on key release, after the field's text already includes the typed
		// character.
		constantTextField.addKeyListener(new KeyAdapter( ){
			public void keyReleased(KeyEvent evt) {
				checkValues();
			}
		});
		panel.add(constantTextField);

		constantUnitLabel = new JLabel();
		constantUnitLabel.setText(unitString);
		panel.add(constantUnitLabel);

		add(panel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		// Variable Part
		panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT));

		variableButton = new JRadioButton();
		variableButton.setText(variableString);
		variableButton.setName("Variable");
		variableButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				enableVariablePartToDialog(true);
			}
		});
		getTypeButtonGroup().add(variableButton);
		panel.add(variableButton);
		
		scheduleImageLabel = new JLabel();
		scheduleImageLabel.setMinimumSize(new Dimension(240, 145));
		// Starts with the grayed picture; enableVariablePartToDialog swaps in the normal one when
		// the variable part becomes active.
		scheduleImageLabel.setIcon(getIcon("/com/welvitix/workspace/md/images/ScheduleGrayed.png"));
		panel.add(scheduleImageLabel);
		scheduleImageLabel.setPreferredSize(new Dimension(240, 145));
		scheduleImageLabel.setBorder(new LineBorder(new Color(0,0,0), 1, false));
		
		add(panel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		panel = new JPanel();
		GridBagLayout panelLayout = new GridBagLayout();
		panel.setLayout(panelLayout);
		panelLayout.rowWeights = new double[] {0.1, 0.1, 0.1};
		panelLayout.rowHeights = new int[] {7, 7, 7};
		panelLayout.columnWeights = new double[] {0.1, 0.1};
		panelLayout.columnWidths = new int[] {7, 7};

		subPanel = new JPanel();
		subPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		
		initialCaptionLabel = new JLabel();
		initialCaptionLabel.setText(initialString);
		subPanel.add(initialCaptionLabel);

		initialTextField = new JTextField();
		initialTextField.setColumns(7);
		initialTextField.addKeyListener(new KeyAdapter( ){
			public void keyReleased(KeyEvent evt) {
				checkValues();
			}
		});
		subPanel.add(initialTextField);
		
		initialUnitLabel = new JLabel();
		initialUnitLabel.setText(unitString);
		subPanel.add(initialUnitLabel);
		panel.add(subPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		subPanel = new JPanel();
		subPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		
		finalCaptionLabel = new JLabel();
		finalCaptionLabel.setText(finalString);
		subPanel.add(finalCaptionLabel);

		finalTextField = new JTextField();
		finalTextField.setColumns(7);
		finalTextField.addKeyListener(new KeyAdapter( ){
			public void keyReleased(KeyEvent evt) {
				checkValues();
			}
		});
		subPanel.add(finalTextField);
		
		finalUnitLabel = new JLabel();
		finalUnitLabel.setText(unitString);
		subPanel.add(finalUnitLabel);
		panel.add(subPanel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		subPanel = new JPanel();
		subPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		
		len1CaptionLabel = new JLabel();
		len1CaptionLabel.setText(len1String);
		subPanel.add(len1CaptionLabel);

		len1TextField = new JTextField();
		len1TextField.setColumns(7);
		len1TextField.addKeyListener(new KeyAdapter( ){
			public void keyReleased(KeyEvent evt) {
				checkValues();
			}
		});
		subPanel.add(len1TextField);
		
		len1UnitLabel = new JLabel();
		len1UnitLabel.setText(stepsString);
		subPanel.add(len1UnitLabel);
		panel.add(subPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		subPanel = new JPanel();
		subPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		
		len2CaptionLabel = new JLabel();
		len2CaptionLabel.setText(len2String);
		subPanel.add(len2CaptionLabel);

		len2TextField = new JTextField();
		len2TextField.setColumns(7);
		len2TextField.addKeyListener(new KeyAdapter( ){
			public void keyReleased(KeyEvent evt) {
				checkValues();
			}
		});
		subPanel.add(len2TextField);
		
		len2UnitLabel = new JLabel();
		len2UnitLabel.setText(stepsString);
		subPanel.add(len2UnitLabel);
		panel.add(subPanel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		subPanel = new JPanel();
		subPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		
		lenOfRunCaptionLabel = new JLabel();
		lenOfRunCaptionLabel.setText(lenOfRunString);
		subPanel.add(lenOfRunCaptionLabel);

		lenOfRunTextField = new JTextField();
		lenOfRunTextField.setColumns(7);
		// The length of run is only displayed; its value comes from setGUI and is never typed, so
		// it gets no key listener.
		lenOfRunTextField.setEditable(false);
		subPanel.add(lenOfRunTextField);
		
		lenOfRunUnitLabel = new JLabel();
		lenOfRunUnitLabel.setText(stepsString);
		subPanel.add(lenOfRunUnitLabel);
		// Spans both columns so the length-of-run row sits alone under the two pairs of fields.
		panel.add(subPanel, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		add(panel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,	GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

	}

	/**
	 * Created lazily on first use so both radio buttons join the same group and selecting one
	 * deselects the other.
	 */
	private ButtonGroup getTypeButtonGroup() {
		if (typeButtonGroup == null) {
			typeButtonGroup = new ButtonGroup();
		}
		return typeButtonGroup;
	}

	/**
	 * Returns null when the resource is absent, which leaves the label without a picture instead
	 * of failing.
	 */
	private ImageIcon getIcon(String path) {
		URL url = getClass().getResource(path);
		ImageIcon icon = null;
		if (url != null) {
			icon = new ImageIcon(url);
		} else {
			System.err.println("Could not load the image " + path);
		}
		return icon;
	}

	/**
	 * The variable form is used only if the schedule is variable and the mode is All. If the two
	 * step lengths exceed the run, they are replaced by 0 and the whole run: with lengthOfRun
	 * 1000, len1 300 and len2 800 sum to 1100, so the fields show 0 and 1000. The constant field
	 * is seeded with the initial value. Any earlier problem is cleared without running
	 * checkValues.
	 */
	public void setGUI(Mode mode, CondSchedule schedule, int lengthOfRun) {

		boolean variableFlag = schedule.isVariable() && (mode == Mode.All);

		double initialValue = schedule.getInitialValue();
		double finalValue = schedule.getFinalValue();
		
		int len1 = schedule.getLen1Step();
		int len2 = schedule.getLen2Step();

		if (len1 + len2 > lengthOfRun) {
			len1 = 0;
			len2 = lengthOfRun;			
		}
		
		// Must be set before setVaraibleToDialog, whose enabling logic reads this field.
		this.mode = mode;
		this.schedule = schedule.replicate();
		
		setVaraibleToDialog(variableFlag);
		
		setConstantValueToDialog(initialValue);

		setInitialValueToDialog(initialValue);

		setFinalValueToDialog(finalValue);
		
		setLen1ToDialog(len1);
		
		setLen2ToDialog(len2);

		setLengthOfRunToDialog(lengthOfRun);
		
		fcontroller.setProblem(null);

	}

	/**
	 * Re-applies a new mode and length of run while keeping what the user typed. It must follow
	 * the three-argument setGUI, because it writes into the held schedule. An unparseable step
	 * length reads as -1, so the sum may fall below the run and escape the clamp. The initial and
	 * final values are left untouched in both the fields and the schedule.
	 */
	public void setGUI(Mode mode, int lengthOfRun) {

		boolean variableFlag = isVariableFromDialog() && (mode == Mode.All);

		int len1 = getLen1FromDialog();
		int len2 = getLen2FromDialog();

		if (len1 + len2 > lengthOfRun) {
			len1 = 0;
			len2 = lengthOfRun;			
		}
		
		this.mode = mode;
		
		schedule.setVariable(variableFlag);
		
		schedule.setLen1Step(len1);
		schedule.setLen2Step(len2);
		
		setVaraibleToDialog(variableFlag);
		
		setLen1ToDialog(len1);
		
		setLen2ToDialog(len2);

		setLengthOfRunToDialog(lengthOfRun);
						
		fcontroller.setProblem(null);

	}

	/**
	 * Copies every field into the held schedule and returns that same instance. Unparseable values
	 * arrive as NaN or -1, so callers should rely on checkValues having cleared the problem first.
	 */
	public CondSchedule getSchedule() {

		schedule.setVariable(isVariableFromDialog());

		schedule.setInitialValue(getInitialValueFromDialog());
		schedule.setFinalValue(getFinalValueFromDialog());
		
		schedule.setLen1Step(getLen1FromDialog());
		schedule.setLen2Step(getLen2FromDialog());

		return schedule;

	}
	
	public boolean isVariable() {
		return isVariableFromDialog();
	}

	public double getConstantValue() {
		return getConstantValueFromDialog();
	}

	public double getInitialValue() {
		return getInitialValueFromDialog();
	}

	public double getFinalValue() {
		return getFinalValueFromDialog();
	}

	public int getLen1() {
		return getLen1FromDialog();
	}

	public int getLen2() {
		return getLen2FromDialog();
	}

	private void enableVariablePartToDialog(boolean variableMode) {
		
		boolean variableFlag;
		boolean constantFlag;
		
		// With None, both flags end up false, so even the constant field is disabled although the
		// constant button stays selected.
		if (mode == Mode.None) {
			constantButton.setEnabled(false);
			variableButton.setEnabled(false);

			constantButton.setSelected(true);
			variableButton.setSelected(false);
			
			variableFlag = false;
			constantFlag = false;
		} else if (mode == Mode.OnlyConstant) {
			constantButton.setEnabled(true);
			variableButton.setEnabled(false);

			constantButton.setSelected(true);
			variableButton.setSelected(false);

			constantFlag = true;
			variableFlag = false;
		} else {
			// Only in All mode does the variableMode argument decide the outcome; the other
			// branches ignore it.
			constantButton.setEnabled(true);
			variableButton.setEnabled(true);
			
			constantButton.setSelected(!variableMode);
			variableButton.setSelected(variableMode);
			
			constantFlag = !variableMode;
			variableFlag = variableMode;
		}

		if (variableFlag) {
			scheduleImageLabel.setIcon(getIcon("/com/welvitix/workspace/md/images/Schedule.png"));
		} else {
			scheduleImageLabel.setIcon(getIcon("/com/welvitix/workspace/md/images/ScheduleGrayed.png"));
		}

		constantTextField.setEnabled(constantFlag);
		constantUnitLabel.setEnabled(constantFlag);

		initialCaptionLabel.setEnabled(variableFlag);
		initialTextField.setEnabled(variableFlag);
		initialUnitLabel.setEnabled(variableFlag);

		finalCaptionLabel.setEnabled(variableFlag);
		finalTextField.setEnabled(variableFlag);
		finalUnitLabel.setEnabled(variableFlag);

		len1CaptionLabel.setEnabled(variableFlag);
		len1TextField.setEnabled(variableFlag);
		len1UnitLabel.setEnabled(variableFlag);

		len2CaptionLabel.setEnabled(variableFlag);
		len2TextField.setEnabled(variableFlag);
		len2UnitLabel.setEnabled(variableFlag);

		lenOfRunCaptionLabel.setEnabled(variableFlag);
		lenOfRunTextField.setEnabled(variableFlag);
		lenOfRunUnitLabel.setEnabled(variableFlag);

	}

	/**
	 * If the length-of-run field cannot be parsed, len2 becomes -1, which later fails the len2
	 * check in checkValues.
	 */
	private void resetVariablePartToDialog() {
		int lengthOfRun = getLengthOfRunFromDialog();
		
		int len1 = 0;
		int len2 = lengthOfRun;
		
		setLen1ToDialog(len1);
		setLen2ToDialog(len2);

	}

	/**
	 * Sets the radio selection directly because setSelected fires no action listener, then applies
	 * the matching enabled state by hand.
	 */
	private void setVaraibleToDialog(boolean flag) {
		
		constantButton.setSelected(!flag);
		variableButton.setSelected(flag);

		enableVariablePartToDialog(flag);

	}

	private void setConstantValueToDialog(double value) {
		constantTextField.setText(formatter.format(value));
	}

	private void setInitialValueToDialog(double value) {
		initialTextField.setText(formatter.format(value));
	}

	private void setFinalValueToDialog(double value) {
		finalTextField.setText(formatter.format(value));
	}

	/**
	 * Integers pass through the same formatter, so 250 shows as "250" with no grouping separator.
	 */
	private void setLen1ToDialog(int len) {
		len1TextField.setText(formatter.format(len));
	}

	private void setLen2ToDialog(int len) {
		len2TextField.setText(formatter.format(len));
	}

	private void setLengthOfRunToDialog(int len) {
		lenOfRunTextField.setText(formatter.format(len));
	}

	public boolean isConstantFromDialog() {
		return constantButton.isSelected();
	}

	public boolean isVariableFromDialog() {
		return variableButton.isSelected();
	}

	/**
	 * NumberFormat.parse reads the longest leading number and ignores trailing text, so "12abc"
	 * gives 12. An empty or non-numeric field throws, which maps to NaN.
	 */
	private double getConstantValueFromDialog() {
		
		double d;
		
		try {
			d = formatter.parse(constantTextField.getText()).doubleValue();
		} catch (ParseException pe) {
			d = Double.NaN;
		}
		
		return d;

	}

	private double getInitialValueFromDialog() {
		
		double d;
		
		try {
			d = formatter.parse(initialTextField.getText()).doubleValue();
		} catch (ParseException pe) {
			d = Double.NaN;
		}
		
		return d;

	}

	private double getFinalValueFromDialog() {
		double d;
		
		try {
			d = formatter.parse(finalTextField.getText()).doubleValue();
		} catch (ParseException pe) {
			d = Double.NaN;
		}
		
		return d;

	}

	private int getLen1FromDialog() {
		
		int n;
		
		try {
			// intValue truncates any fraction, so "12.9" becomes 12.
			n = formatter.parse(len1TextField.getText()).intValue();
		} catch (ParseException pe) {
			// -1 marks text that cannot be parsed; checkValues treats that value as an error, so a
			// typed "-1" is reported the same way.
			n = -1;
		}
		
		return n;

	}

	private int getLen2FromDialog() {

		int n;
		
		try {
			n = formatter.parse(len2TextField.getText()).intValue();
		} catch (ParseException pe) {
			n = -1;
		}
		
		return n;

	}

	private int getLengthOfRunFromDialog() {

		int n;
		
		try {
			n = formatter.parse(lenOfRunTextField.getText()).intValue();
		} catch (ParseException pe) {
			n = -1;
		}
		
		return n;

	}

	/**
	 * Reports only the first failing check, in order: initial value, final value, len1, len2, then
	 * the schedule's own range check. In constant mode it checks parse failure, then sign. When
	 * nothing fails, the problem is cleared so the wizard may proceed.
	 */
	private void checkValues() {

		final String initialString = ResourceManager.getString("MD_COND_ERR_042");
		final String finalString = ResourceManager.getString("MD_COND_ERR_044");
		final String len1String = ResourceManager.getString("MD_COND_ERR_046");
		final String len2String = ResourceManager.getString("MD_COND_ERR_048");
		final String constValString = ResourceManager.getString("MD_COND_ERR_050");

		final String constString = ResourceManager.getString("MD_COND_ERR_051");

		if (isVariableFromDialog()) {
			
			double iValue = getInitialValueFromDialog();
			// Boxing is needed because Double.equals treats NaN as equal to NaN, whereas the
			// primitive comparison NaN == NaN is always false.
			Double d = iValue;
			
			if (d.equals(Double.NaN)) {
				fcontroller.setProblem(initialString);	
				return;
			}

			double fValue = getFinalValueFromDialog();
			d = fValue;
			if (d.equals(Double.NaN)) {
				fcontroller.setProblem(finalString);	
				return;
			}

			int lengthOfRun = getLengthOfRunFromDialog();

			int len1 = getLen1FromDialog();
			if (len1 == -1) {
				fcontroller.setProblem(len1String);	
				return;				
			}
			
			int len2 = getLen2FromDialog();
			if (len2 == -1) {
				fcontroller.setProblem(len2String);	
				return;				
			}
			
			// Stores the typed values in the held schedule before asking it to check them against
			// the run length; a non-null result is the message to show.
			schedule.setValues(iValue, fValue, len1, len2);
			
			String errString = schedule.checkValues(lengthOfRun);
			if (errString != null) {
				fcontroller.setProblem(errString);	
				return;				
			}
			
		} else {
		
			double cValue = getConstantValueFromDialog();
			Double d = cValue;
			if (d.equals(Double.NaN)) {
				fcontroller.setProblem(constString);	
				return;
			}
			
			// Zero passes this test, since only values strictly below zero are rejected for a
			// positive-only schedule.
			if ((schedule.getValueType() == CondSchedule.ValueType.AcceptOnlyPositive) && (cValue < 0)) {
				fcontroller.setProblem(constValString);	
				return;				
			}		
		}
		
		fcontroller.setProblem(null);

	}

}
