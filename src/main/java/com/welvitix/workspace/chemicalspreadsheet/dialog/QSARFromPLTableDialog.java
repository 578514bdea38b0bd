/*
 * Builds a dialog for setting up an automatic QSAR run from a property-list table. The user picks
 * a molecule column, a numeric column to predict, an optional test-data column and optional extra
 * descriptor columns, and sets a fixed seed, an in-water flag and a previously-preconditioned
 * flag. The constructor seeds these widgets from an earlier QSARSettings object, or from
 * preferences when there is none. OK runs isInputValid and clears the cancelled flag before
 * disposing. The caller then checks wasCancelled and reads getSettings and the other getters from
 * the disposed dialog's widgets.
 */
package com.welvitix.workspace.chemicalspreadsheet.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;
import com.welvitix.workspace.chemicalspreadsheet.table.PropertyColumn;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

/**
 * QSAR settings dialog for a property list table.
 */
public class QSARFromPLTableDialog extends JDialog {
	/**
	 * Starts true, so closing the window any way other than a validated OK reads as cancelled.
	 */
	private boolean m_cancelled = true;
	/**
	 * Lets the anonymous listeners dispose the dialog, because inside them `this` is the listener
	 * rather than the dialog.
	 */
	JDialog m_instance = this;

	private JList<Column> m_additionalDescriptorList, m_dataToPredictList,
			m_moleculeColumnList;
	/**
	 * Set only for quantum QSAR and only when a PropertyColumn with the preconditioning property
	 * ID exists; otherwise it stays null.
	 */
	private Column preConditionedColumn;
	private JList<Column> m_testDataList;
	private JCheckBox inWaterQSAR, useFixedSeed;
	private JTextField fixedSeedText;
	private JCheckBox useAdditionalDescriptors;
	private JCheckBox useTestData;
	private JCheckBox previouslyPreconditioned;
	private JButton okButton;

	/**
	 *
	 * @param parent
	 * @param sampleColumns
	 *            columns that may hold the molecules
	 * @param availableNumericColumns
	 *            all columns with numeric data
	 * @param currentSettings
	 *            previous settings, or null
	 * @param isQuantumQSAR
	 */
	public QSARFromPLTableDialog(Window parent,
			ArrayList<Column> sampleColumns,
			ArrayList<Column> availableNumericColumns,
			QSARSettings currentSettings, boolean isQuantumQSAR) {
		super(parent);

		setSize(870, 420);
		setResizable(true);
		setTitle(ResourceManager.getResource("SETUP_AUTO_QSAR_FROM_PLTABLE"));

		// search for 'QSARPreconditioning' column
		// if found, then we want to make sure that this column is selected
		// below.
		// and select the corresponding checkbox, which indicates that the PL
		// table and QSARSettings object have already been preconditioned
		if (isQuantumQSAR) {
			// If several sample columns match, the last match wins because the loop does not
			// break.
			for (Column sampleColumn : sampleColumns) {
				if (sampleColumn instanceof PropertyColumn) {
					if (((PropertyColumn) sampleColumn).getPropertyID().equals(
							"QSARPreconditioning")) {
						preConditionedColumn = sampleColumn;
					}
				}
			}
		}

		JLabel sourceColumnHeading = new JLabel(
				ResourceManager.getResource("CHOOSE_SOURCE_COLUMN"));
		JLabel dataToPredictHeading = new JLabel(
				ResourceManager.getResource("CHOOSE_DATA_TO_PREDICT"));
		inWaterQSAR = new JCheckBox(
				ResourceManager.getResource("QSAR_IN_WATER"), false);
		inWaterQSAR.setToolTipText(ResourceManager
				.getResource("QSAR_IN_WATER_TOOLTIP"));
		// Without earlier settings, the in-water box starts unticked.
		inWaterQSAR.setSelected(currentSettings!=null?currentSettings.isInWater():false);
		useFixedSeed = new JCheckBox(
				ResourceManager.getResource("QSAR_USE_FIXED_SEED"));
		useFixedSeed
				.setToolTipText(ResourceManager
						.getResource("QSAR_USE_FIXED_SEED_TOOLTIP"));

		fixedSeedText = new JTextField(8);
		// With earlier settings, the seed box is ticked only when a seed was stored. Without
		// settings it is ticked and filled from the preference, which getSettings rewrites, so the
		// last seed used carries over.
		if (currentSettings != null) {
			useFixedSeed.setSelected(currentSettings.getFixedSeed() != null);
			if (currentSettings.getFixedSeed() != null) {
				fixedSeedText.setText(currentSettings.getFixedSeed().toString());
			}
		} else {// initialize fixedSeedText to value in prefs
			useFixedSeed.setSelected(true);
			fixedSeedText.setText(Integer.toString(WELVITIXPreferences
					.getQSARFixedSeed()));
		}
		useAdditionalDescriptors = new JCheckBox(ResourceManager
				.getResource("INCLUDE_ADDITIONAL_DESCRIPTORS"), false);
		previouslyPreconditioned = new JCheckBox(
				ResourceManager.getResource("PREVIOUSLY_PRECONDITIONED"), false);
		useTestData = new JCheckBox(
				ResourceManager.getResource("SELECT_TEST_DATA_COLUMN"), false);
		// Ticked when a preconditioning column was found or the earlier settings say so; either
		// source is enough.
		boolean selectPreconditioned = preConditionedColumn != null
				|| (currentSettings != null && currentSettings
						.isPreviouslyPreconditioned());
		previouslyPreconditioned.setSelected(selectPreconditioned);
		useAdditionalDescriptors
				.setToolTipText(ResourceManager
						.getResource("USE_ADDITIONAL_DESCRIPTORS_TOOLTIP"));
		previouslyPreconditioned.setToolTipText(ResourceManager
				.getResource("PREVIOUSLY_PRECONDITIONED_TOOLTIP"));

		okButton = new JButton(ResourceManager.getResource("OK"));
		okButton.setToolTipText(ResourceManager.getResource("OK_TOOLTIP"));
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// On failed validation a message is shown and the dialog stays open with
				// m_cancelled still true.
				if (isInputValid()) {
					m_cancelled = false;
					m_instance.dispose();
				}
			}
		});

		// dataFields holds all columns with numeric data
		Column[] dataFields = new Column[availableNumericColumns.size()];
		// j always equals i, so dataFields is a straight copy in list order. The same array backs
		// all three numeric lists, so a given column is the same object in each of them.
		int j = 0;
		for (int i = 0, n = availableNumericColumns.size(); i < n; i++) {
			Column numericColumn = availableNumericColumns.get(i);
			dataFields[j] = numericColumn;
			j++;
		}

		m_additionalDescriptorList = new JList<Column>(dataFields);
		m_additionalDescriptorList
				.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		JScrollPane additionalDescrScrollPane = new JScrollPane(
				m_additionalDescriptorList);
		additionalDescrScrollPane
				.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		additionalDescrScrollPane
				.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// Defaults to the second numeric column when there are at least two, otherwise the first.
		// With three columns index 1 is chosen; with none, JList ignores the out-of-range index 0.
		m_additionalDescriptorList
				.setSelectedIndex(availableNumericColumns.size() > 1 ? 1 : 0);
		// Disabled until the checkbox is ticked, and getAdditionalDescriptors ignores any
		// selection while it is unticked.
		m_additionalDescriptorList.setEnabled(useAdditionalDescriptors
				.isSelected());
		useAdditionalDescriptors.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				m_additionalDescriptorList.setEnabled(useAdditionalDescriptors
						.isSelected());
			}
		});
		m_dataToPredictList = new JList<Column>(dataFields);
		m_dataToPredictList
				.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane dataToPredictScrollPane = new JScrollPane(m_dataToPredictList);
		dataToPredictScrollPane
				.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		dataToPredictScrollPane
				.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// The first numeric column is the default prediction target.
		m_dataToPredictList.setSelectedIndex(0);

		m_testDataList = new JList<Column>(dataFields);
		m_testDataList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane testDataScrollPane = new JScrollPane(m_testDataList);
		testDataScrollPane
				.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		testDataScrollPane
				.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// useTestData starts unticked, so the test list starts disabled.
		m_testDataList.setEnabled(useTestData.isSelected());
		useTestData.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				m_testDataList.setEnabled(useTestData.isSelected());
			}
		});

		Column[] sampleColumnsArray = sampleColumns.toArray(new Column[sampleColumns.size()]);
		m_moleculeColumnList = new JList<Column>(sampleColumnsArray);
		m_moleculeColumnList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane sourceColumnScrollPane = new JScrollPane(m_moleculeColumnList);
		sourceColumnScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		sourceColumnScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// Matches on model index rather than object identity, so the earlier choice is found even
		// when the column objects are new. The true argument scrolls the match into view.
		if (currentSettings!=null)
		{
			for (Column sampleColumn : sampleColumnsArray){
				if (sampleColumn.getModelIndex()==currentSettings.getMoleculeColumnModelIndex()) {
	            m_moleculeColumnList.setSelectedValue(sampleColumn, true);
	            break;
				}
			}
		}

		/*
		 * A preconditioned column takes precedence; otherwise keep the
		 * selection from the settings, falling back to the first column.
		 */
		if (preConditionedColumn != null) {
			// A found preconditioning column overrides the selection restored from settings.
			m_moleculeColumnList.setSelectedValue(preConditionedColumn, true);
		} else if (m_moleculeColumnList.getSelectedValue() == null) {
			// With no sample columns nothing gets selected, and isInputValid then rejects OK.
			m_moleculeColumnList.setSelectedIndex(0);
		}

		JButton cancelButton = new JButton(
				ResourceManager.getResource("BUTTON_CANCEL"));
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				m_cancelled = true;
				m_instance.dispose();
			}
		});

		// Pressing Enter in the dialog triggers OK and so runs the same validation.
		getRootPane().setDefaultButton(okButton);

		JPanel mainPanel = new JPanel();
		GridBagLayout mainPanelLayout = new GridBagLayout();
		// Four equal-weight columns (0.25 each); the middle row, which holds the lists, takes 0.98
		// of any extra height, so the headings stay compact.
		mainPanelLayout.columnWidths = new int[] { 7, 7, 7, 7 };
		mainPanelLayout.columnWeights = new double[] { 0.25, 0.25, 0.25, 0.25 };
		mainPanelLayout.rowWeights = new double[] { 0.01, 0.98, 0.01 };
		mainPanelLayout.rowHeights = new int[] { 7, 7, 7 };
		mainPanel.setLayout(mainPanelLayout);
		mainPanel
				.add(sourceColumnHeading, new GridBagConstraints(0, 0, 1, 1,
						0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		mainPanel.add(sourceColumnScrollPane, new GridBagConstraints(0, 1, 1,
				1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
		mainPanel
				.add(dataToPredictHeading, new GridBagConstraints(1, 0, 1, 1,
						0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		mainPanel.add(dataToPredictScrollPane, new GridBagConstraints(1, 1, 1,
				1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
		mainPanel
				.add(useTestData, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(5, 5, 0, 5), 0, 0));
		mainPanel
				.add(testDataScrollPane, new GridBagConstraints(2, 1, 1, 1,
						0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 5, 5, 5),
						0, 0));
		mainPanel.add(useAdditionalDescriptors, new GridBagConstraints(3, 0, 1,
				1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(5, 5, 0, 5), 0, 0));
		mainPanel.add(additionalDescrScrollPane, new GridBagConstraints(3, 1, 1,
				1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
		getContentPane().add(mainPanel, BorderLayout.CENTER);

		JPanel bottomPanel = new JPanel();
		GridBagLayout bottomPanelLayout = new GridBagLayout();
		bottomPanelLayout.columnWidths = new int[] { 7, 7, 7, 7 };
		// Column 0 holds no component but takes 0.97 of extra width, which pushes the seed box,
		// checkboxes and buttons to the right edge.
		bottomPanelLayout.columnWeights = new double[] { 0.97, 0.01, 0.01,
				0.01 };
		bottomPanelLayout.rowWeights = new double[] { 0.5, 0.5 };
		bottomPanelLayout.rowHeights = new int[] { 7, 7 };
		bottomPanel.setLayout(bottomPanelLayout);

		// Checkbox and text field sit side by side with a 4-pixel gap.
		Box fixedSeedBox = Box.createHorizontalBox();
		fixedSeedBox.add(useFixedSeed);
		fixedSeedBox.add(Box.createHorizontalStrut(4));
		fixedSeedBox.add(fixedSeedText);
		bottomPanel
				.add(fixedSeedBox, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(5, 5, 5, 5), 0, 0));
		bottomPanel.add(inWaterQSAR, new GridBagConstraints(2, 0, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		bottomPanel
				.add(previouslyPreconditioned, new GridBagConstraints(2, 1, 1,
						1, 0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		bottomPanel.add(okButton, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0));
		bottomPanel.add(cancelButton, new GridBagConstraints(3, 1, 1, 1, 0.0,
				0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0));

		getContentPane().add(bottomPanel, BorderLayout.SOUTH);
	}

	/**
	 * True unless OK was pressed and isInputValid passed.
	 */
	public boolean wasCancelled() {
		return m_cancelled;
	}

	public Column getDataToPredictColumn() {
		return m_dataToPredictList.getSelectedValue();
	}

	public boolean getUseAdditionalDescriptors() {
		return useAdditionalDescriptors.isSelected();
	}

	/**
	 * Returns a new list each call; it is empty when the checkbox is unticked, even if rows are
	 * selected.
	 */
	public ArrayList<Column> getAdditionalDescriptors() {
		if (getUseAdditionalDescriptors()) {
			ArrayList<Column> selectedColumnArrayList = new ArrayList<Column>(m_additionalDescriptorList
					.getSelectedValuesList());
			return selectedColumnArrayList;
		} else {
			return new ArrayList<Column>();
		}
	}

	/**
	 * The index is into dataFields, so it matches the order of availableNumericColumns; it is -1
	 * when nothing is selected.
	 */
	public int getDataToPredictIndex() {
		return m_dataToPredictList.getSelectedIndex();
	}

	/**
	 * Builds a fresh QSARSettings from the widgets on each call. It relies on the state left after
	 * OK: isInputValid guaranteed a selected molecule column and a parseable seed when that box is
	 * ticked.
	 */
	public QSARSettings getSettings() {
		QSARSettings sett = new QSARSettings();
		sett.setPreviouslyPreconditioned(previouslyPreconditioned.isSelected());
		sett.setInWater(inWaterQSAR.isSelected());
		Column moleculeColumn = m_moleculeColumnList.getSelectedValue();
		sett.setMoleculeColumnModelIndex(moleculeColumn.getModelIndex());

		// The test index is set only when the box is ticked and a row is selected; otherwise
		// QSARSettings keeps its own default.
		if (useTestData.isSelected()) {
			Column testData = m_testDataList.getSelectedValue();
			if (testData != null) {
				sett.setTestDataModelIndex(testData.getModelIndex());
			}
		}

		if(useFixedSeed.isSelected()) {
			int fixedSeed = Integer.parseInt(fixedSeedText.getText());
			sett.setFixedSeed(fixedSeed);
			// Calling getSettings also stores the seed as the preference, which is what the
			// constructor reads next time when no settings are passed.
			WELVITIXPreferences.setQSARFixedSeed(fixedSeed);
		}

		return sett;
	}

	/**
	 * Check input.
	 *
	 * @return true if a molecule column is selected, the training and test
	 *         columns differ and the seed is a valid integer
	 */
	private boolean isInputValid() {
		if (m_moleculeColumnList.getSelectedValue() == null) {
			JOptionPane.showMessageDialog(this, ResourceManager
					.getResource("CHOOSE_SOURCE_COLUMN"), ResourceManager
					.getResource("QSAR_SETTINGS_VALIDATION"),
					JOptionPane.INFORMATION_MESSAGE);
			return false;
		}

		Column dataColumn = m_dataToPredictList.getSelectedValue();
		Column testColumn = useTestData.isSelected() ? m_testDataList
				.getSelectedValue() : null;

		// Compares references, which works because all lists share the dataFields objects. Picking
		// the same column for training and test is rejected. When the test box is unticked and no
		// target is selected (no numeric columns), both sides are null and OK is also rejected
		// with this message.
		if (dataColumn == testColumn) {
			JOptionPane.showMessageDialog(this, ResourceManager
					.getString("SAME_TRAINING_TESTING"), ResourceManager
					.getResource("QSAR_SETTINGS_VALIDATION"),
					JOptionPane.INFORMATION_MESSAGE);
			return false;
		}

		// Any text Integer.parseInt refuses is rejected, such as "", "12a" or a value beyond int
		// range like "3000000000"; an unticked box skips the check entirely.
		if(useFixedSeed.isSelected()) {
			try {
				Integer.parseInt(fixedSeedText.getText());
			} catch (NumberFormatException nfe) {
				JOptionPane.showMessageDialog(this, ResourceManager
						.getString("QSAR_INVALID_SEED"), ResourceManager
						.getResource("QSAR_SETTINGS_VALIDATION"),
						JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
		}

		return true;
	}
}
