/*
 * Modal dialog that asks whether to search conformers by an RMS threshold or by a maximum
 * conformer count, then starts a SimilarityMatrixWorker. The worker's input is built once in the
 * constructor, either from a MapDocument or from selected tree paths. Choosing a radio button
 * calls searchTypeChanged, which enables only the controls of the chosen mode. Pressing Search
 * validates the active field through getValue; only a positive number closes the dialog and starts
 * the worker.
 */
package com.welvitix.workspace.conformationanalysis;

import com.welvitix.ResourceManager;
import com.welvitix.workspace.map3d.MapDocument;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.tree.TreePath;

public class ConformerSearchDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private JFrame parent;
	/**
	 * Created by whichever constructor is used and handed unchanged to the worker on each search.
	 */
	private SimilarityMatrixWorker.InputData data;

	// search type buttons
	private JRadioButton thresholdButton; // search by RMS threshold
	private JRadioButton conformerCountButton; // search by max number of conformers
	private JTextField thresholdTextField;   // text field of RMS threshold value
	private JTextField conformerCountTextField; // text field of maximum number of conformers
	private JCheckBox smartRMSCheckBox; // check box of smart RMS calculation

	public ConformerSearchDialog(JFrame parent, MapDocument mapDocument) {
		super(parent);

		this.parent = parent;
		this.data = new SimilarityMatrixWorker.InputData(mapDocument);

		initGUI();
		setLocationRelativeTo(parent);
	}

	public ConformerSearchDialog(JFrame parent, TreePath[] selectedPaths) {
		super(parent);

		this.parent = parent;
		this.data = new SimilarityMatrixWorker.InputData(selectedPaths);

		initGUI();
		setLocationRelativeTo(parent);
	}

	private void initGUI() {
		setTitle(ResourceManager.getResource("CONFORMER_SEARCH_TITLE"));
		// Application-modal, so other windows of the application are blocked until the dialog is
		// disposed.
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		setLayout(new BorderLayout());

		// create panel with two search type options
		JPanel searchTypePanel = new JPanel(new GridBagLayout());
		searchTypePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 20));

		JLabel descrLabel = new JLabel(ResourceManager.getResource("CONFORMER_SEARCH_DESCR"));
		searchTypePanel.add(descrLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 10, 0), 0, 0));

		// first option: search by RMS threshold, group with related parameters
		thresholdButton = new JRadioButton(ResourceManager.getResource("CONFORMER_SEARCH_BY_THRESHOLD"));
		thresholdButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				searchTypeChanged();
			}
		});

		searchTypePanel.add(thresholdButton, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));

		// Default threshold 0.5, parsed as a double by getValue.
		thresholdTextField = new JTextField(Double.toString(0.5), 8);
		searchTypePanel.add(thresholdTextField, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0));

		// Its state goes to the worker but matters only in threshold mode, which is why
		// searchTypeChanged disables it otherwise.
		smartRMSCheckBox = new JCheckBox("smart RMS calculation", true);
		searchTypePanel.add(smartRMSCheckBox, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 15, 0, 0), 0, 0));

		// second option: search by maximum number of conformers
		conformerCountButton = new JRadioButton(ResourceManager.getResource("CONFORMER_SEARCH_MAX_COUNT"));
		conformerCountButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				searchTypeChanged();
			}
		});

		searchTypePanel.add(conformerCountButton, new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(15, 0, 5, 0), 0, 0));

		// Default count 10, parsed as an integer by getValue.
		conformerCountTextField = new JTextField(Integer.toString(10), 8);
		searchTypePanel.add(conformerCountTextField, new GridBagConstraints(0, 5, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0));

		ButtonGroup searchTypeGroup = new ButtonGroup();
		searchTypeGroup.add(thresholdButton);
		searchTypeGroup.add(conformerCountButton);
		// Selects the count mode and fires its listener, so searchTypeChanged disables the
		// threshold field and check box. It must run after all fields exist, since the listener
		// reads them, and after both buttons join the group.
		conformerCountButton.doClick();

		add(searchTypePanel, BorderLayout.CENTER);

		// add 'search' and 'cancel' buttons
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));

		JPanel buttonGridPanel = new JPanel(new GridLayout(1, 2, 10, 0));

		JButton searchButton = new JButton(ResourceManager.getResource("BUTTON_SEARCH"));
		searchButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Null means the input was rejected and a warning was already shown. The dialog
				// then stays open so the user can correct the value.
				Number userValue = getValue();
				if (userValue != null) { // valid entry in input field
					// The dialog is closed before the worker starts, and the worker gets the
					// parent frame rather than this dialog.
					dispose();

					SimilarityMatrixWorker worker = new SimilarityMatrixWorker(parent, data, userValue,
							smartRMSCheckBox.isSelected());
					worker.execute();
				}
			}
		});
		buttonGridPanel.add(searchButton);

		JButton cancelButton = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		buttonGridPanel.add(cancelButton);

		buttonPanel.add(buttonGridPanel);
		add(buttonPanel, BorderLayout.SOUTH);

		// Enter in either text field triggers Search.
		getRootPane().setDefaultButton(searchButton);

		pack();
	}

	// (de)activate related GUI components when search type is changed
	private void searchTypeChanged() {
		thresholdTextField.setEnabled(thresholdButton.isSelected());
		smartRMSCheckBox.setEnabled(thresholdButton.isSelected());
		conformerCountTextField.setEnabled(conformerCountButton.isSelected());
	}

	// returns either Double or Integer number indicating user input for RMS threshold or preferred
	// number of conformers respectively
	private Number getValue() {
		// A Double in threshold mode, an Integer in count mode, so the worker can tell the modes
		// apart by the runtime type.
		Number userValue = null;

		String msgTitle = ResourceManager.getResource("CONFORMER_SEARCH_TITLE");

		try {
			if (thresholdButton.isSelected()) {
				userValue = Double.parseDouble(thresholdTextField.getText());
			}
			else {
				userValue = Integer.parseInt(conformerCountTextField.getText());
			}
		}
		catch (NumberFormatException e) {}

		// A single positive check covers both types through doubleValue. For example, "0" or "-3"
		// both fail here and show the warning.
		if (userValue == null || userValue.doubleValue() <= 0.0) {
			JOptionPane.showMessageDialog(parent, ResourceManager.getResource("CONFORMER_SEARCH_INVALID_VALUE"),
					msgTitle, JOptionPane.WARNING_MESSAGE);
			// Cleared so a parsed but non-positive value is also returned as null, which keeps the
			// dialog open.
			userValue = null;
		}

		return userValue;
	}
}
