/*
 * A modal dialog asking whether to add residues, atoms, charges and hydrogens, with OK and Cancel
 * buttons. The caller builds it, shows it, and after it closes reads isCancelled and
 * getCleaningParameters. OptionsListener applies the option dependencies and moves the Enter-key
 * default to Cancel whenever OK is disabled.
 */
package com.welvitix.workspace.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.workspace.ChemicalSampleChildWindow;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CleanUpProteinDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts true, so closing the window any way other than OK counts as cancelled; only the OK
	 * handler sets it false.
	 */
	private boolean m_cancelled = true;
	
	JCheckBox m_residues = new JCheckBox(ResourceManager.getResource("CLEAN_UP_ADD_RESIDUES"));
	JCheckBox m_atoms = new JCheckBox(ResourceManager.getResource("CLEAN_UP_ADD_ATOMS"));
	JCheckBox m_charges = new JCheckBox(ResourceManager.getResource("CLEAN_UP_ADD_CHARGES"));
	JCheckBox m_hydrogens = new JCheckBox(ResourceManager.getResource("CLEAN_UP_ADD_HYDROGENS"));
	JButton cancel, ok;

	public CleanUpProteinDialog(ChemicalSampleChildWindow parentWindow) {
		// Modal, so showing the dialog blocks the caller until one of the buttons disposes it.
		super(parentWindow.getParentWindow(), ResourceManager.getResource("CLEAN_UP"), true);		
		

		// Setup the text label at the top
		JPanel textPanel = new JPanel();
		textPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		JLabel text = new JLabel(ResourceManager.getResource("CLEAN_UP_SELECT"));
		textPanel.add(text, BorderLayout.CENTER);
		add(textPanel, BorderLayout.NORTH);
	
		// Setup the check boxes
		JPanel optionPanel = new JPanel();
		optionPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
		Box options = Box.createVerticalBox();
		ActionListener chargeOptionListener = new OptionsListener();
		m_residues.addActionListener(chargeOptionListener);
		options.add(m_residues);
		// All four boxes start ticked, which satisfies the listener's dependency rules before any
		// click.
		m_residues.setSelected(true);
		m_atoms.addActionListener(chargeOptionListener);
		options.add(m_atoms);
		m_atoms.setSelected(true);
		options.add(m_charges);
		m_charges.setSelected(true);
		options.add(m_hydrogens);
		m_hydrogens.setSelected(true);
		optionPanel.add(options, BorderLayout.NORTH);
		add(optionPanel, BorderLayout.CENTER);
	
		// Setup the buttons
		JPanel controlPanel = new JPanel();
		JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 10, 10));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		ok = new JButton(ResourceManager.getResource("BUTTON_OK"));
		// Enter triggers OK while it is enabled.
		this.getRootPane().setDefaultButton(ok);
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				m_cancelled = false;
				dispose();
			}
		});
		buttonPanel.add(ok);
		ok.requestFocusInWindow();
		cancel = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				m_cancelled = true;
				dispose();
			}
		});
		buttonPanel.add(cancel);
		controlPanel.add(buttonPanel);
		add(controlPanel, BorderLayout.SOUTH);

		pack();

	}
	
	private class OptionsListener implements ActionListener {


		public void actionPerformed(ActionEvent e) {

			// OK needs residues or atoms. With neither ticked, OK is disabled and Enter falls to
			// Cancel, so Enter never presses a disabled button.
			if (m_residues.isSelected() || m_atoms.isSelected()) {
				ok.setEnabled(true);
				getRootPane().setDefaultButton(ok);
			} else {
				ok.setEnabled(false);
				getRootPane().setDefaultButton(cancel);
			}

			// Charges need both residues and atoms, and hydrogens need atoms. A disabled box is
			// also unticked so it cannot leak into the parameters.
			m_charges.setEnabled(
					m_residues.isSelected() && m_atoms.isSelected());
			if (!m_residues.isSelected() || ! m_atoms.isSelected())
				m_charges.setSelected(false);

			m_hydrogens.setEnabled(m_atoms.isSelected());
			if (!m_atoms.isSelected())
				m_hydrogens.setSelected(false);
		}
	}

	private boolean isAddingResidues() {
		return  m_residues.isSelected();
	}

	private boolean isAddingAtoms() {
		return  m_atoms.isSelected();
	}

	private boolean isAddingCharges() {
		return  m_charges.isSelected();
	}

	private boolean isAddingHydrogens( ) {
		return  m_hydrogens.isSelected();
	}

	/**
	 * Meaningful only after the dialog has closed.
	 */
	public boolean isCancelled() {
		return m_cancelled;
	}
	/**
	 * Reads the boxes at call time, so it should be called after the dialog closes and the result
	 * should be used only when isCancelled is false.
	 */
	public CleaningParameters getCleaningParameters() {
		return new CleaningParameters(
				isAddingResidues(),
				isAddingAtoms(),
				isAddingCharges(),
				isAddingHydrogens());
	}
}
