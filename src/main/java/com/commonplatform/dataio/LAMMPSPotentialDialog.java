package com.commonplatform.dataio;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.LAMMPSPotential;

/**
 * Modal dialog that chooses a LAMMPS potential with {@link LAMMPSPotentialResources}.
 */
public class LAMMPSPotentialDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final LAMMPSPotentialResources m_resources;
	private LAMMPSPotential m_selectedPotential;
	private boolean m_cancelled = true;

	/**
	 * @param owner the frame
	 * @param cs the sample
	 * @param selected the potential chosen before, or null
	 * @param mdIFAvailable true when the MD interface is licensed
	 * @param useCase which potentials are offered
	 */
	public LAMMPSPotentialDialog(JFrame owner, ChemicalSample cs, LAMMPSPotential selected, boolean mdIFAvailable,
			LAMMPSPotentialResources.UseCase useCase) {
		super(owner, "LAMMPS Potential", true);
		m_resources = new LAMMPSPotentialResources(this, cs, selected, mdIFAvailable, useCase);
		m_selectedPotential = selected;
		JPanel panel = new JPanel(new GridBagLayout());
		Insets insets = new Insets(5, 5, 5, 5);
		panel.add(m_resources.getLAMMPSRadioButton(), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.NONE, insets, 0, 0));
		panel.add(m_resources.getLAMMPSScrollPane(), new GridBagConstraints(1, 0, 1, 1, 1, 0.5, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, insets, 0, 0));
		panel.add(m_resources.getWELVITIXRadioButton(), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.NONE, insets, 0, 0));
		panel.add(m_resources.getWELVITIXScrollPane(), new GridBagConstraints(1, 1, 1, 1, 1, 0.5, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, insets, 0, 0));
		panel.add(m_resources.getUFFRadioButton(), new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.NONE, insets, 0, 0));
		panel.add(m_resources.getGenerateIntramolecularCheckBox(LAMMPSPotential.Type.INTERNAL_WELVITIX), new GridBagConstraints(0, 3, 2,
				1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton ok = new JButton("OK");
		JButton cancel = new JButton("Cancel");
		ok.addActionListener(e -> finish());
		cancel.addActionListener(e -> dispose());
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(ok);
		setSize(520, 560);
		setLocationRelativeTo(owner);
	}

	private LAMMPSPotential.Type selectedType() {
		if (m_resources.getUFFRadioButton().isSelected()) {
			return LAMMPSPotential.Type.UFF;
		}
		if (m_resources.getLAMMPSRadioButton().isSelected()) {
			return LAMMPSPotential.Type.INTERNAL_LAMMPS;
		}
		if (m_resources.getWELVITIXRadioButton().isSelected()) {
			return LAMMPSPotential.Type.INTERNAL_WELVITIX;
		}
		return null;
	}

	private void finish() {
		LAMMPSPotential.Type type = selectedType();
		String problem = m_resources.isSelectionValid(type);
		if (problem != null) {
			JOptionPane.showMessageDialog(this, problem, getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		m_selectedPotential = m_resources.getSelectedPotential(type);
		m_cancelled = false;
		dispose();
	}

	/** The potential chosen (or the one given when cancelled). */
	public LAMMPSPotential getSelectedPotential() {
		return m_selectedPotential;
	}

	/** True unless the dialog was closed with OK. */
	public boolean isCancelled() {
		return m_cancelled;
	}
}
