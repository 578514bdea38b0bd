package com.welvitix.workspace.md.dialog;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.md.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Modal dialog to review and edit the LAMMPS charges and masses of a sample's atoms (the
 * charges panel of the LAMMPS wizard on its own). The edits go into the sample at once; the
 * caller restores its copy when the dialog is cancelled.
 */
public class LAMMPSChargesDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private boolean m_cancelled = true;

	/**
	 * @param owner the parent frame
	 * @param cs the sample whose charges are edited
	 */
	public LAMMPSChargesDialog(JFrame owner, ChemicalSample cs) {
		super(owner, ResourceManager.getString("PROCEDURE_LAMMPS_CHRG"), true);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		LAMMPSChargesPanel panel = new LAMMPSChargesPanel(this, cs);

		JButton ok = new JButton(ResourceManager.getString("BUTTON_OK"));
		JButton cancel = new JButton(ResourceManager.getString("BUTTON_CANCEL"));
		ok.addActionListener(e -> close(false));
		cancel.addActionListener(e -> close(true));
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				close(true);
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		getRootPane().setDefaultButton(ok);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setMinimumSize(new Dimension(520, 460));
		pack();
		setLocationRelativeTo(owner);
	}

	private void close(boolean cancelled) {
		m_cancelled = cancelled;
		dispose();
	}

	/** @return true when the dialog was cancelled or closed */
	public boolean isCancelled() {
		return m_cancelled;
	}
}
