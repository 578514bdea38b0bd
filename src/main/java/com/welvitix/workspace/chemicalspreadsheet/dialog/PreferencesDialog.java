/*
 * A modal dialog that shows the current thread-count, QSAR and pre-conditioning settings, lets the
 * user edit them, and exposes the edited values through getters. The constructor seeds each
 * spinner from static values held by ProjectLeader, AutoQSARColumn and BestQSARs, and seeds the
 * model combo from ProjectLeader. The getters read the live controls, so they report the user's
 * edits after the dialog returns, and wasCancelled tells whether OK was pressed. The two
 * checkboxes work differently: they write straight to WELVITIXPreferences on every change, so
 * Cancel does not undo them. The Procedures button opens the shared procedure browser and keeps a
 * chosen descriptor only if its XPath lies under the QSAR pre-conditioning property of a chemical
 * sample.
 */
package com.welvitix.workspace.chemicalspreadsheet.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.ui.ButtonPanel;
import com.welvitix.ui.GriddedPanel;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeader;
import com.welvitix.workspace.chemicalspreadsheet.table.AutoQSARColumn;
import com.welvitix.workspace.chemicalspreadsheet.table.BestQSARs;
import com.welvitix.workspace.chemicalspreadsheet.table.ColumnDescriptor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PreferencesDialog extends JDialog {

	/**
	 * Starts true, so that closing the window without pressing a button reads as a cancel. Only OK
	 * sets it to false.
	 */
	private boolean m_wasCancelled = true;
	private JSpinner numberOfThreadsSpinner;
	private JSpinner acceptableCorrelationMaximumSpinner;
	private JSpinner qsarSamplingFrequencySpinner;
	private JSpinner thresholdForQSARTestSpinner;
	private JSpinner numberOfOtherQSARSSpinner;
	private JComboBox qmMethods;

	/**
	 * Shows the procedure-or-query text of chosenProcedureDescriptor and is refreshed when the
	 * browser returns an accepted choice.
	 */
	private JLabel preConditioningProcedure;

	private JCheckBox initialMicroscope;
	private JCheckBox includeGasteigerChargesInQuickQSAR;

	// stores the column descriptor for the preconditioning query or procedure
	ColumnDescriptor chosenProcedureDescriptor = null;

	public PreferencesDialog(Component wb) {
		super(new JFrame());
		setSize(660, 340);
		setModal(true);

		GriddedPanel panel = new GriddedPanel();

		panel.addComponent(new JLabel(ResourceManager.getResource("Maximum number of concurrent threads:")), 1, 1, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.NONE);
		// SpinnerNumberModel throws IllegalArgumentException when the initial value lies outside
		// its minimum and maximum, so a stored thread count outside 1 to 4096 stops the dialog
		// from being built.
		SpinnerNumberModel numberOfThreadsSpinnerModel = new SpinnerNumberModel(
				ProjectLeader.getNumberOfConcurrentComputeThreads(), 1, 4096, 1);
		numberOfThreadsSpinner = new JSpinner(numberOfThreadsSpinnerModel);
		numberOfThreadsSpinner.setMaximumSize(new Dimension(70, 22));
		numberOfThreadsSpinner.setPreferredSize(new Dimension(70, 22));
		numberOfThreadsSpinner.setName("Maximum number of concurrent threads");
		panel.addComponent(numberOfThreadsSpinner, 1, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);

		panel.addComponent(new JLabel(ResourceManager.getResource("QSAR_MAX_DESCRIPTOR_CORRELATION")), 2, 1, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.NONE);
		// All four arguments are doubles, so this model holds Double values and steps by 0.01
		// between 0.01 and 1.0; getAcceptableCorrelationMaximum relies on that for its cast.
		SpinnerNumberModel acceptableCorrelationMaximumModel = new SpinnerNumberModel(
				AutoQSARColumn.ACCEPTABLE_CORRELATION_MAXIMUM, 0.01, 1.0, 0.01);
		acceptableCorrelationMaximumSpinner = new JSpinner(acceptableCorrelationMaximumModel);
		acceptableCorrelationMaximumSpinner.setMaximumSize(new Dimension(70, 22));
		acceptableCorrelationMaximumSpinner.setPreferredSize(new Dimension(70, 22));
		acceptableCorrelationMaximumSpinner.setName("QSAR acceptable correlation maximum");
		panel.addComponent(acceptableCorrelationMaximumSpinner, 2, 2, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.BOTH);

		panel.addComponent(new JLabel(ResourceManager.getResource("QSAR test sampling frequency:")), 3, 1, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.NONE);
		// The sampling frequency is limited to 2 through 100 in steps of 1.
		SpinnerNumberModel qsarSamplingFrequencyModel = new SpinnerNumberModel(
				AutoQSARColumn.QSAR_TEST_SAMPLING_FREQUENCY, 2, 100, 1);
		qsarSamplingFrequencySpinner = new JSpinner(qsarSamplingFrequencyModel);
		qsarSamplingFrequencySpinner.setMaximumSize(new Dimension(70, 22));
		qsarSamplingFrequencySpinner.setPreferredSize(new Dimension(70, 22));
		qsarSamplingFrequencySpinner.setName("QSAR test sampling frequency");
		panel.addComponent(qsarSamplingFrequencySpinner, 3, 2, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.BOTH);

		panel.addComponent(new JLabel(ResourceManager.getResource("NUMBEROFOTHERQSARS")), 4, 1, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.NONE);
		// The number of other QSARs to report is limited to 7 through 300.
		SpinnerNumberModel numberOfOtherQSARSModel = new SpinnerNumberModel(BestQSARs.MAX_NUMBER_BEST_QSARS, 7, 300, 1);
		numberOfOtherQSARSSpinner = new JSpinner(numberOfOtherQSARSModel);
		numberOfOtherQSARSSpinner.setMaximumSize(new Dimension(70, 22));
		numberOfOtherQSARSSpinner.setPreferredSize(new Dimension(70, 22));
		numberOfOtherQSARSSpinner.setName("Maximum number of other QSARs to report");
		panel.addComponent(numberOfOtherQSARSSpinner, 4, 2, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.BOTH);

		panel.addComponent(new JLabel(ResourceManager.getResource("MINIMUM_NUMBER_OF_VALUES_FOR_QSAR_TEST")), 5, 1, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.NONE);
		// The minimum number of values for a QSAR test is limited to 7 through 99999.
		SpinnerNumberModel thresholdForQSARTestModel = new SpinnerNumberModel(AutoQSARColumn.THRESHOLD_FOR_QSAR_TEST, 7,
				99999, 1);
		thresholdForQSARTestSpinner = new JSpinner(thresholdForQSARTestModel);
		thresholdForQSARTestSpinner.setMaximumSize(new Dimension(70, 22));
		thresholdForQSARTestSpinner.setPreferredSize(new Dimension(70, 22));
		thresholdForQSARTestSpinner.setName("Minimum number of values for QSAR test");
		panel.addComponent(thresholdForQSARTestSpinner, 5, 2, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.BOTH);

		// Only the "Procedure" entry enables the procedure button and labels, through the item
		// listener below.
		String[] qmMethodList = { "AM1", "PM3", "PM5", "Procedure" };
		qmMethods = new JComboBox(qmMethodList);
		qmMethods.setEditable(false);
		panel.addComponent(qmMethods, 6, 2);
		JLabel preConditioningLabel = new JLabel(ResourceManager.getResource("QSAR_PRECONDITIONING_MODEL"));
		panel.addComponent(preConditioningLabel, 6, 1);

		JLabel preConditioningProcedureLabel = new JLabel(
				ResourceManager.getResource("QSAR_PRECONDITIONING_PROCEDURE"));
		panel.addComponent(preConditioningProcedureLabel, 7, 1);

		// Set up the current procedure to be preConditioningProcedure
		chosenProcedureDescriptor = ProjectLeader.getQSARPreconditioningProcedure();
		// An empty label still takes a place in the grid, so a procedure chosen later can be shown
		// by setText without adding a component.
		if (chosenProcedureDescriptor == null) {
			preConditioningProcedure = new JLabel("");
		} else {
			preConditioningProcedure = new JLabel(chosenProcedureDescriptor.getProcedureOrQuery());
		}
		panel.addComponent(preConditioningProcedure, 8, 2);		
		

		JButton procedures = new JButton(ResourceManager.getResource("Procedures"));

		procedures.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				// The browser is a shared instance, so its modality, data model and selection are
				// reset on each use.
				PLProcedureBrowser procedureBrowser = PLProcedureBrowser.getInstance();
				procedureBrowser.setModal(true);
				Util.setWaitCursor(Workspace.getInstance().getMainFrame(), true);

				procedureBrowser.setDataModel(null);
				if (chosenProcedureDescriptor == null) {
					// set default value
					String xpath = "//category[@name='chemical sample']/property[@name='QSAR pre-conditioning']/procedure[@id='QSAR_AM1_Geo_Tab_Polar']";
					procedureBrowser.initializeJListSelection(PLProcedureBrowser.Kind.PROPERTY_OF, xpath);
				} else {
					String xpath = chosenProcedureDescriptor.buildXPath();
					procedureBrowser.initializeJListSelection(PLProcedureBrowser.Kind.PROPERTY_OF, xpath);
				}
				// The browser is modal, so this call blocks until it closes; only then is the wait
				// cursor cleared and the result read.
				procedureBrowser.setVisible(true);
				Util.setWaitCursor(Workspace.getInstance().getMainFrame(), false);
				// On cancel the stored descriptor and the label are left as they were.
				if (!procedureBrowser.wasCancelled()) {
					ColumnDescriptor selectedDescriptor = procedureBrowser.getColumnDescriptor();

					String xpath = selectedDescriptor.buildXPath();
					// A prefix test on the built XPath: a descriptor under any other property or
					// category fails it, and the choice is then cleared to null rather than kept.
					if (xpath.startsWith("//category[@name='chemical sample']/property[@name='QSAR pre-conditioning']")) {
						chosenProcedureDescriptor = selectedDescriptor;
					} else {
						JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), 
								"The preconditiong procedure must be a QSAR pre-conditioning property\n"
								+ "of a chemical sample. The preconditioning procedure has not been set.");
						chosenProcedureDescriptor=null;
					}
					procedureBrowser.setVisible(false);
					procedureBrowser.setModal(false);
					procedureBrowser.dispose();
					// After a rejection the descriptor is null, so the label is not updated here
					// and keeps its earlier text.
					if (preConditioningProcedure!=null && chosenProcedureDescriptor!=null) {
						preConditioningProcedure.setText(chosenProcedureDescriptor.getProcedureOrQuery());
					}
					
				}

			}

		});

		panel.addComponent(procedures, 8, 1);

		qmMethods.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent event) {

				// The combo is not editable and its list is non-empty, so the selected item is one
				// of the four strings.
				if (qmMethods.getSelectedItem().equals("Procedure")) {
					procedures.setEnabled(true);
					preConditioningProcedureLabel.setEnabled(true);
					preConditioningProcedure.setEnabled(true);

				} else {
					procedures.setEnabled(false);
					preConditioningProcedureLabel.setEnabled(false);
					preConditioningProcedure.setEnabled(false);
				}

			}

		});

		// The item listener is registered first, so when this call changes the selection it also
		// sets the enabled state of the procedure controls.
		qmMethods.setSelectedItem(ProjectLeader.getQSARQMModel());

		// The listener saves the preference as soon as the box changes, whatever button later
		// closes the dialog.
		initialMicroscope = new JCheckBox(ResourceManager.getResource("QSAR_SHOW_MICROSCOPE_ON_STARTUP"));
		panel.addComponent(initialMicroscope, 9, 1);
		initialMicroscope.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent event) {
				WELVITIXPreferences.setShowMicroscope(initialMicroscope.isSelected());
			}
		});
		// If the stored value is true, this change fires the listener above, which writes that
		// same value back.
		initialMicroscope.setSelected(WELVITIXPreferences.isShowMicroscope());

		includeGasteigerChargesInQuickQSAR = new JCheckBox(
				ResourceManager.getResource("INCLUDE_GASTEIGER_CHARGES_IN_QUICK_QSAR"));
		panel.addComponent(includeGasteigerChargesInQuickQSAR, 10, 1);
		includeGasteigerChargesInQuickQSAR.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent event) {
				WELVITIXPreferences
						.setIncludeGasteigerChargesInQuickQSAR(includeGasteigerChargesInQuickQSAR.isSelected());
			}
		});
		// As with the microscope box, setting the stored value here may fire the listener, which
		// writes the same value back.
		includeGasteigerChargesInQuickQSAR.setSelected(WELVITIXPreferences.getIncludeGasteigerChargesInQuickQSAR());

		// Disabled so the note is drawn greyed as a hint, not as an input.
		JLabel restartLabel = new JLabel("     " + ResourceManager.getResource("CHANGES_REQUIRE_RESTART"));
		restartLabel.setEnabled(false);
		panel.addComponent(restartLabel, 11, 1);

		ButtonPanel buttons = new ButtonPanel(2, 0, 5);
		JButton ok = new JButton(ResourceManager.getResource("BUTTON_OK"));
		ok.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {

				// OK only flags acceptance and closes the dialog; the settings are read afterwards
				// through the getters.
				m_wasCancelled = false;
				dispose();

			}

		});
		JButton cancel = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
		cancel.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {

				// Reset to true explicitly, matching the field's starting value used when the
				// window is simply closed.
				m_wasCancelled = true;
				dispose();

			}

		});

		// Makes Enter press OK.
		getRootPane().setDefaultButton(ok);
		buttons.addButton(ok);
		buttons.addButton(cancel);
		panel.addComponent(buttons, 11, 2, 6, 1, GridBagConstraints.EAST, GridBagConstraints.NONE);

		panel.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));

		getContentPane().add(panel, BorderLayout.CENTER);

	}

	/**
	 * The model was built from int arguments, so its value is an Integer.
	 */
	public Integer getNumberOfThreads() {
		return (Integer) numberOfThreadsSpinner.getValue();
	}

	public String getQMMethod() {
		return (String) this.qmMethods.getSelectedItem();
	}

	public boolean wasCancelled() {
		return m_wasCancelled;
	}

	/**
	 * Null when no procedure was stored and none accepted, or when the last browser choice failed
	 * the pre-conditioning check.
	 */
	public ColumnDescriptor getQSARPreconditioningProcedure() {
		return chosenProcedureDescriptor;

	}

	/**
	 * The spinner model was built from doubles, so the value is a Double and the cast holds.
	 */
	public Double getAcceptableCorrelationMaximum() {

		Object o = acceptableCorrelationMaximumSpinner.getValue();

		return (Double) o;

	}

	/**
	 * Integer-valued like the other int-built spinners, within 2 to 100.
	 */
	public Integer getQSARSamplingFrequency() {
		return (Integer) qsarSamplingFrequencySpinner.getValue();
	}

	public Integer getThresholdForQSARTest() {
		return (Integer) thresholdForQSARTestSpinner.getValue();
	}

	/**
	 * Within 7 to 300, the range set on its model.
	 */
	public Integer getNumberOfOtherQSARS() {
		return (Integer) numberOfOtherQSARSSpinner.getValue();
	}

}
