/*
 * Shows a modal dialog where the user chooses, for single, double and weak bonds, whether labels
 * are generated and over which angle range and how many steps, and whether terminal groups are
 * included. The constructor creates a DihedralLabelSearchParams, takes its three per-bond
 * SearchParams into searchParams, fills the text fields from them and wires each checkbox to
 * enable its own row. OK writes the edited values back into those SearchParams and closes the
 * dialog. Make Default writes them back, stores the terminal-group flag and calls makeDefault,
 * leaving the dialog open. Callers show the dialog, then read isCancelled, getSearchParams and
 * getTerminalGroups.
 */
package com.welvitix.workspace.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.chemicalsample.DihedralLabelSearchParams;
import com.welvitix.chemicalsample.SearchParams;
import com.welvitix.ui.ButtonPanel;
import com.welvitix.ui.RightAlignedTextField;
import com.welvitix.workspace.ChemicalSampleChildWindow;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class GeometryLabelWizard extends JDialog {

	/**
	 * Starts true, so closing the window by any route other than OK or a successful Make Default
	 * reports the dialog as cancelled.
	 */
	private boolean m_cancelled = true;
	private DihedralLabelSearchParams allParams;
	/**
	 * Index 0 holds single bonds, 1 double bonds and 2 weak bonds; the checkbox handlers and both
	 * buttons write straight into these objects.
	 */
	private SearchParams[] searchParams = new SearchParams[3];
	/**
	 * Used both to show stored values and to tell whether a field was edited: if a field's text
	 * still equals the formatted stored value, it is not parsed again, so the stored value keeps
	 * its full precision.
	 */
	private NumberFormat m_format;
	/**
	 * Assigned near the end of the constructor, after the Make Default listener that reads it is
	 * registered, but before that listener can run.
	 */
	private JCheckBox terminalGroups;
	JCheckBox singleBondsCheck = new JCheckBox(ResourceManager.getResource("SINGLE_BONDS"));
	JTextField singleLower = new RightAlignedTextField();
	JTextField singleUpper = new RightAlignedTextField();
	JLabel singleUnits = new JLabel(ResourceManager.getResource("DEGREES"));
	JTextField singleSteps = new RightAlignedTextField();
	JCheckBox doubleBondsCheck = new JCheckBox(ResourceManager.getResource("DOUBLE_BONDS"));
	JTextField doubleLower = new RightAlignedTextField();
	JTextField doubleUpper = new RightAlignedTextField();
	JLabel doubleUnits = new JLabel(ResourceManager.getResource("DEGREES"));
	JTextField doubleSteps = new RightAlignedTextField();
	JCheckBox weakBondsCheck = new JCheckBox(ResourceManager.getResource("WEAK_BONDS"));
	JTextField weakLower = new RightAlignedTextField();
	JTextField weakUpper = new RightAlignedTextField();
	JLabel weakUnits = new JLabel(ResourceManager.getResource("DEGREES"));
	JTextField weakSteps = new RightAlignedTextField();

	public GeometryLabelWizard(ChemicalSampleChildWindow window) {
		// A null window gives the dialog no owner, as main does; the last argument makes it modal,
		// so setVisible blocks the caller until dispose.
		super(window == null ? null : window.getParentWindow(), ResourceManager.getResource("GEOMETRY_LABEL_WIZARD"), true);
		this.setSize(521, 279);
		m_format = NumberFormat.getInstance();
		// Setting both limits to 3 makes every angle show exactly three decimals, for example 180
		// as "180.000" (grouping and decimal sign follow the default locale).
		m_format.setMaximumFractionDigits(3);
		m_format.setMinimumFractionDigits(3);
		allParams = new DihedralLabelSearchParams();
		searchParams[0] = allParams.getParams(DihedralLabelSearchParams.BondType.SINGLE);
		searchParams[1] = allParams.getParams(DihedralLabelSearchParams.BondType.DOUBLE);
		searchParams[2] = allParams.getParams(DihedralLabelSearchParams.BondType.WEAK);

		// Steps fields get the small width and value fields and units labels the large one.
		Dimension small = new Dimension(30, 20);
		Dimension large = new Dimension(60, 20);

		// single bonds
		Box contentBox = Box.createVerticalBox();
		contentBox.setBorder(new CompoundBorder(new EmptyBorder(new Insets(10, 10, 10, 10)), new TitledBorder(new EtchedBorder(), ResourceManager.getResource("GENERATE_LABELS"))));
		contentBox.add(singleBondsCheck);
		contentBox.add(Box.createVerticalStrut(2));
		Box singleRangeBox = Box.createHorizontalBox();
		// The 20-pixel strut indents the range row under its checkbox.
		singleRangeBox.add(Box.createHorizontalStrut(20));
		singleUpper.setPreferredSize(large);
		singleLower.setPreferredSize(large);
		singleUnits.setPreferredSize(large);
		singleSteps.setPreferredSize(small);
		singleRangeBox.add(singleLower);
		singleRangeBox.add(Box.createHorizontalStrut(3));
		singleRangeBox.add(new JLabel(ResourceManager.getResource("GEOMETRY_AND")));
		singleRangeBox.add(Box.createHorizontalStrut(3));
		singleRangeBox.add(singleUpper);
		singleRangeBox.add(Box.createHorizontalStrut(10));
		singleRangeBox.add(singleUnits);
		singleRangeBox.add(Box.createHorizontalStrut(3));
		singleRangeBox.add(new JLabel(ResourceManager.getResource("GEOMETRY_IN")));
		singleRangeBox.add(Box.createHorizontalStrut(3));
		singleRangeBox.add(singleSteps);
		singleRangeBox.add(Box.createHorizontalStrut(3));
		singleRangeBox.add(new JLabel(ResourceManager.getResource("STEPS")));
		singleRangeBox.add(Box.createHorizontalGlue());
		// Left alignment lines the row up with the checkbox above it inside the vertical box.
		singleRangeBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		contentBox.add(singleRangeBox);
		contentBox.add(Box.createVerticalStrut(5));
		// The fields are filled before their enabled state is set, so a disabled row still shows
		// its stored values.
		singleLower.setText(m_format.format(searchParams[0].low));
		singleUpper.setText(m_format.format(searchParams[0].high));
		singleSteps.setText(Integer.toString(searchParams[0].step_size));
		singleBondsCheck.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				singleBondsCheckChanged();
			}
		});
		// setSelected does not fire ActionEvents, so the listener above is not run here.
		// singleBondsCheckChanged is called directly to put the enabled state of the fields in line with the
		// loaded flag.
		singleBondsCheck.setSelected(searchParams[0].active);
		singleBondsCheckChanged();

		// double bonds
		contentBox.add(doubleBondsCheck);
		contentBox.add(Box.createVerticalStrut(2));
		Box doubleRangeBox = Box.createHorizontalBox();
		doubleRangeBox.add(Box.createHorizontalStrut(20));
		doubleUpper.setPreferredSize(large);
		doubleLower.setPreferredSize(large);
		doubleUnits.setPreferredSize(large);
		doubleSteps.setPreferredSize(small);
		doubleRangeBox.add(doubleLower);
		doubleRangeBox.add(Box.createHorizontalStrut(3));
		doubleRangeBox.add(new JLabel(ResourceManager.getResource("GEOMETRY_AND")));
		doubleRangeBox.add(Box.createHorizontalStrut(3));
		doubleRangeBox.add(doubleUpper);
		doubleRangeBox.add(Box.createHorizontalStrut(10));
		doubleRangeBox.add(doubleUnits);
		doubleRangeBox.add(Box.createHorizontalStrut(3));
		doubleRangeBox.add(new JLabel(ResourceManager.getResource("GEOMETRY_IN")));
		doubleRangeBox.add(Box.createHorizontalStrut(3));
		doubleRangeBox.add(doubleSteps);
		doubleRangeBox.add(Box.createHorizontalStrut(3));
		doubleRangeBox.add(new JLabel(ResourceManager.getResource("STEPS")));
		doubleRangeBox.add(Box.createHorizontalGlue());
		doubleRangeBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		contentBox.add(doubleRangeBox);
		contentBox.add(Box.createVerticalStrut(5));
		doubleLower.setText(m_format.format(searchParams[1].low));
		doubleUpper.setText(m_format.format(searchParams[1].high));
		doubleSteps.setText(Integer.toString(searchParams[1].step_size));
		doubleBondsCheck.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				doubleBondsCheckChanged();
			}
		});
		// As for single bonds, setSelected fires no ActionEvent, so the handler is called
		// directly.
		doubleBondsCheck.setSelected(searchParams[1].active);
		doubleBondsCheckChanged();

		// weak bonds
		contentBox.add(weakBondsCheck);
		contentBox.add(Box.createVerticalStrut(2));
		Box weakRangeBox = Box.createHorizontalBox();
		weakRangeBox.add(Box.createHorizontalStrut(20));
		weakUpper.setPreferredSize(large);
		weakLower.setPreferredSize(large);
		weakUnits.setPreferredSize(large);
		weakSteps.setPreferredSize(small);
		weakRangeBox.add(weakLower);
		weakRangeBox.add(Box.createHorizontalStrut(3));
		weakRangeBox.add(new JLabel(ResourceManager.getResource("GEOMETRY_AND")));
		weakRangeBox.add(Box.createHorizontalStrut(3));
		weakRangeBox.add(weakUpper);
		weakRangeBox.add(Box.createHorizontalStrut(10));
		weakRangeBox.add(weakUnits);
		weakRangeBox.add(Box.createHorizontalStrut(3));
		weakRangeBox.add(new JLabel(ResourceManager.getResource("GEOMETRY_IN")));
		weakRangeBox.add(Box.createHorizontalStrut(3));
		weakRangeBox.add(weakSteps);
		weakRangeBox.add(Box.createHorizontalStrut(3));
		weakRangeBox.add(new JLabel(ResourceManager.getResource("STEPS")));
		weakRangeBox.add(Box.createHorizontalGlue());
		weakRangeBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		contentBox.add(weakRangeBox);
		// Unlike the other two rows, no vertical strut follows this one; the border ends the box.
		weakLower.setText(m_format.format(searchParams[2].low));
		weakUpper.setText(m_format.format(searchParams[2].high));
		weakSteps.setText(Integer.toString(searchParams[2].step_size));
		weakBondsCheck.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				weakBondsCheckChanged();
			}
		});
		weakBondsCheck.setSelected(searchParams[2].active);
		weakBondsCheckChanged();

		// button panel
		ButtonPanel vbp = new ButtonPanel(3, 0, 6);
		JButton ok = new JButton(ResourceManager.getResource("BUTTON_OK"));
		ok.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// Only rows whose checkbox is ticked are read; an unticked row's fields are
				// disabled and its stored values are left as they were. This handler has no catch,
				// so if a parse throws, the rows already written keep their new values and the
				// lines that clear m_cancelled and dispose are not reached.
				searchParams[0].active = singleBondsCheck.isSelected();
				if (searchParams[0].active) {
					// Example: a stored low of 60.00049 shows as "60.000"; if the text is still
					// "60.000" the field is skipped and 60.00049 is kept, while "60.500" is parsed
					// and stored.
					if (!m_format.format(searchParams[0].low).equals(singleLower.getText()))
						searchParams[0].low = Util.parseDouble(singleLower.getText());
					if (!m_format.format(searchParams[0].high).equals(singleUpper.getText()))
						searchParams[0].high = Util.parseDouble(singleUpper.getText());
					if (!Integer.toString(searchParams[0].step_size).equals(singleSteps.getText()))
						searchParams[0].step_size = Integer.parseInt(singleSteps.getText());
				}
				searchParams[1].active = doubleBondsCheck.isSelected();
				if (searchParams[1].active) {
					if (!m_format.format(searchParams[1].low).equals(doubleLower.getText()))
						searchParams[1].low = Util.parseDouble(doubleLower.getText());
					if (!m_format.format(searchParams[1].high).equals(doubleUpper.getText()))
						searchParams[1].high = Util.parseDouble(doubleUpper.getText());
					if (!Integer.toString(searchParams[1].step_size).equals(doubleSteps.getText()))
						searchParams[1].step_size = Integer.parseInt(doubleSteps.getText());
				}
				searchParams[2].active = weakBondsCheck.isSelected();
				if (searchParams[2].active) {
					if (!m_format.format(searchParams[2].low).equals(weakLower.getText()))
						searchParams[2].low = Util.parseDouble(weakLower.getText());
					if (!m_format.format(searchParams[2].high).equals(weakUpper.getText()))
						searchParams[2].high = Util.parseDouble(weakUpper.getText());
					if (!Integer.toString(searchParams[2].step_size).equals(weakSteps.getText()))
						searchParams[2].step_size = Integer.parseInt(weakSteps.getText());
				}
				// Cleared just before dispose so that, once the modal setVisible returns, the
				// caller sees the dialog as accepted.
				m_cancelled = false;
				dispose();
			}
		});
		// Pressing Enter in the dialog triggers OK.
		this.getRootPane().setDefaultButton(ok);
		JButton cancel = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
		cancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				m_cancelled = true;
				dispose();
			}
		});
		JButton makeDefault = new JButton(ResourceManager.getResource("BUTTON_MAKEDEFAULT"));
		makeDefault.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// Reads all three rows whether or not their checkbox is ticked, then the
				// terminal-group flag, then calls makeDefault; the dialog stays open.
				try {
					searchParams[0].active = singleBondsCheck.isSelected();
					if (!m_format.format(searchParams[0].low).equals(singleLower.getText()))
						searchParams[0].low = Util.parseDouble(singleLower.getText());
					if (!m_format.format(searchParams[0].high).equals(singleUpper.getText()))
						searchParams[0].high = Util.parseDouble(singleUpper.getText());
					if (!Integer.toString(searchParams[0].step_size).equals(singleSteps.getText()))
						searchParams[0].step_size = Integer.parseInt(singleSteps.getText());
					searchParams[1].active = doubleBondsCheck.isSelected();
					if (!m_format.format(searchParams[1].low).equals(doubleLower.getText()))
						searchParams[1].low = Util.parseDouble(doubleLower.getText());
					if (!m_format.format(searchParams[1].high).equals(doubleUpper.getText()))
						searchParams[1].high = Util.parseDouble(doubleUpper.getText());
					if (!Integer.toString(searchParams[1].step_size).equals(doubleSteps.getText()))
						searchParams[1].step_size = Integer.parseInt(doubleSteps.getText());
					searchParams[2].active = weakBondsCheck.isSelected();
					if (!m_format.format(searchParams[2].low).equals(weakLower.getText()))
						searchParams[2].low = Util.parseDouble(weakLower.getText());
					if (!m_format.format(searchParams[2].high).equals(weakUpper.getText()))
						searchParams[2].high = Util.parseDouble(weakUpper.getText());
					if (!Integer.toString(searchParams[2].step_size).equals(weakSteps.getText()))
						searchParams[2].step_size = Integer.parseInt(weakSteps.getText());
					allParams.setIncludeTerminalGroups(terminalGroups.isSelected());
					allParams.makeDefault();
					// After a successful Make Default, closing the dialog by any route other than
					// Cancel reports it as not cancelled, because only the Cancel button sets the
					// flag back to true.
					m_cancelled = false;
				}
				catch (NumberFormatException nfe) {
					String title = ResourceManager.getResource("GEOMETRY_LABEL_WIZARD");
					// The localized message template is filled with the exception's own text,
					// which names the rejected input.
					String message = ResourceManager.getMessage(ResourceManager.getResource("GEOM_WIZARD_INVALID_VALUE"), nfe.getLocalizedMessage());
					JOptionPane.showMessageDialog(GeometryLabelWizard.this, message, title, JOptionPane.WARNING_MESSAGE);
				}
			}
		});
		// Buttons are added in this order, so Make Default comes first and OK last.
		vbp.addButton(makeDefault);
		vbp.addButton(cancel);
		vbp.addButton(ok);
		// The initial tick state comes from the terminal-group setting of allParams.
		terminalGroups = new JCheckBox(ResourceManager.getResource("INCLUDE_TERMINAL_GROUPS"), allParams.isIncludeTerminalGroups());
		Box bottom = Box.createHorizontalBox();
		bottom.setBorder(new EmptyBorder(new Insets(7, 10, 10, 10)));
		bottom.add(terminalGroups);
		bottom.add(Box.createGlue());
		bottom.add(vbp);

		// "Center" and "South" are BorderLayout constraints; the dialog's content pane uses
		// BorderLayout by default.
		getContentPane().add(contentBox, "Center");
		getContentPane().add(bottom, "South");
	}

	/**
	 * Writes the active flag into searchParams[0] as soon as the box is toggled, so the change is
	 * held there even if the dialog is later cancelled.
	 */
	private void singleBondsCheckChanged() {
		searchParams[0].active = singleBondsCheck.isSelected();
		singleLower.setEnabled(searchParams[0].active);
		singleUpper.setEnabled(searchParams[0].active);
		singleSteps.setEnabled(searchParams[0].active);
	}

	/**
	 * Same as singleBondsCheckChanged, for searchParams[1] and the double-bond fields.
	 */
	private void doubleBondsCheckChanged() {
		searchParams[1].active = doubleBondsCheck.isSelected();
		doubleLower.setEnabled(searchParams[1].active);
		doubleUpper.setEnabled(searchParams[1].active);
		doubleSteps.setEnabled(searchParams[1].active);
	}

	/**
	 * Same as singleBondsCheckChanged, for searchParams[2] and the weak-bond fields.
	 */
	private void weakBondsCheckChanged() {
		searchParams[2].active = weakBondsCheck.isSelected();
		weakLower.setEnabled(searchParams[2].active);
		weakUpper.setEnabled(searchParams[2].active);
		weakSteps.setEnabled(searchParams[2].active);
	}

	// test entry point
	public static void main(String args[]) {
		// Passing null gives the dialog no owner window, which the constructor handles.
		JDialog dialog = new GeometryLabelWizard(null);
		dialog.setVisible(true);
	}

	/**
	 * True until OK succeeds or Make Default completes without a number error.
	 */
	public boolean isCancelled() {
		return m_cancelled;
	}

	/**
	 * @return the searchParams
	 */
	public SearchParams[] getSearchParams() {
		// Returns the dialog's own array, so changes the caller makes to it or its elements are
		// seen by the dialog.
		return searchParams;
	}

	/**
	 * @return whether terminal groups are included
	 */
	public boolean getTerminalGroups() {
		// Reads the checkbox's current state, not a value saved by OK; only Make Default also
		// stores it in allParams.
		return terminalGroups.isSelected();
	}

}
