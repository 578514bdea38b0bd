package com.welvitix.workspace.crosslink;

import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.ui.MultiLineLabel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A dialog to choose desired cross link density for polymer.
 */
public class CrossLinkDensityDialog extends JDialog {

	private static final int PRECISION = 5;

	private int crossLinkCount;
	private ChemicalSample polymerSample;
	private BigDecimal crossLinkDensity;
	private int desiredCrossLinkCount;

	private String title;
	private JTextField densityField;

	/**
	 * This stays true unless Generate succeeds, so closing the window counts as cancel.
	 */
	private boolean cancelled = true;

	/**
	 * @param parent - Window GUI.
	 * @param crossLinkCount - number of cross link bonds in chemical sample.
	 * @param polymerSample - chemical sample.
	 */
	public CrossLinkDensityDialog(Window parent, int crossLinkCount, ChemicalSample polymerSample) {
		super(parent);

		this.crossLinkCount = crossLinkCount;
		this.polymerSample = polymerSample;

		// calculate density
		double boxVolA3 = polymerSample.getMDBox().getVolume(); // in A^3
		// 1 A^3 = 1E-24 cm^3. Example: 10 bonds in a 1E+5 A^3 box give 1E-19 cm^3, then 1E+20
		// bonds/cm^3, then 1.66E-4 mol/cm^3, shown as 0.00017.
		double boxVolCM3 = boxVolA3 * 1.E-24; // convert to cm^3
		double crossLinkCM3 = crossLinkCount / boxVolCM3; // # of cross-link bonds per cm^3
		double rawDensity = crossLinkCM3 / 6.022E+23; // convert to mol/cm^3

		// Rounding to PRECISION decimals fixes both the displayed value and the upper bound used
		// in isInputValid. A zero volume makes rawDensity infinite or NaN, and the BigDecimal
		// constructor rejects that with NumberFormatException.
		crossLinkDensity = new BigDecimal(rawDensity).setScale(PRECISION, RoundingMode.HALF_UP);

		initGUI();
		setLocationRelativeTo(parent);
	}

	/**
	 * @return - true if the dialog was cancelled.
	 */
	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * @return - desired cross link count.
	 */
	public int getDesiredCrossLinkCount() {
		return desiredCrossLinkCount;
	}

	/**
	 * Creates the UI.
	 */
	private void initGUI() {
		setModalityType(ModalityType.APPLICATION_MODAL);

		// use fixed title
		title = ResourceManager.getResource("CROSS_DENSITY_TITLE");
		setTitle(title);

		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(createSettingsPanel(), BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 10));

		JButton generateButton = new JButton(ResourceManager.getResource("CROSS_POLY_GENERATE"));
		generateButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (isInputValid()) {
					cancelled = false;
					dispose();
				}
			}
		});
		buttonPanel.add(generateButton);
		JButton cancelButton = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		buttonPanel.add(cancelButton);
		contentPane.add(buttonPanel, BorderLayout.SOUTH);
		pack();
	}

	/**
	 * @return - settings panel.
	 */
	private JPanel createSettingsPanel() {
		JPanel settingsPanel = new JPanel(new GridBagLayout());

		//create message describing current cross link count and density
		String densityString = crossLinkDensity.toPlainString();
		String densityDescription = ResourceManager.getMessage(
				"CROSS_DENSITY_DESCR", new String[] { String.valueOf(crossLinkCount), densityString });
		MultiLineLabel densityDescrLabel = new MultiLineLabel(densityDescription, false);
		densityDescrLabel.setPreferredSize(new Dimension(250, 50));

		settingsPanel.add(densityDescrLabel,
				new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(5, 10, 0, 10), 0, 0));

		JPanel densityPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		densityPanel.add(new JLabel(ResourceManager.getResource("CROSS_DENSITY_DESIRED")));
		densityField = new JTextField(densityString, 8);
		densityPanel.add(densityField);
		settingsPanel.add(densityPanel,
				new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
						GridBagConstraints.NONE, new Insets(10, 5, 10, 0), 0, 0));

		return settingsPanel;
	}

	/**
	 * @return - true if all user inputs are valid.
	 */
	private boolean isInputValid() {
		String errorMessage = null;

		try {
			BigDecimal desiredDensity = new BigDecimal(densityField.getText());

			// A density above the current one is refused, so cross links can only be removed,
			// never added.
			if (desiredDensity.compareTo(crossLinkDensity) > 0 || desiredDensity.signum() < 0) {
				errorMessage = ResourceManager.getResource("CROSS_DENSITY_INVALID");
			} else {
				// This stores its result in desiredCrossLinkCount. It must run before dispose so
				// the caller can read the count afterwards.
				getCrossLinkCount(desiredDensity.doubleValue());
			}
		} catch (NumberFormatException nfe) {
			errorMessage = ResourceManager.getResource("CROSS_DENSITY_INVALID");
		}

		// if there was a failure, show error message and return false
		if (errorMessage != null) {
			JOptionPane.showMessageDialog(this, errorMessage, title, JOptionPane.WARNING_MESSAGE);
		}

		return (errorMessage == null);
	}

	/**
	 * @param desiredCrossLinkDensity - desired cross link density selected by user.
	 */
	private void getCrossLinkCount(double desiredCrossLinkDensity) {

		// calculate desired cross link count
		double boxVolA3 = polymerSample.getMDBox().getVolume(); // in A^3
		double boxVolCM3 = boxVolA3 * 1.E-24; // convert to cm^3
		// This is the inverse of the constructor formula. For example, 0.00017 mol/cm^3 ×
		// 6.022E+23 × 1E-19 cm^3 = 10.24, which rounds to 10 cross links.
		desiredCrossLinkCount = (int) Math.round(desiredCrossLinkDensity * 6.022E+23 * boxVolCM3);

		// desired cannot be greater than max cross link count
		desiredCrossLinkCount = Math.min(desiredCrossLinkCount, crossLinkCount);
	}

}
