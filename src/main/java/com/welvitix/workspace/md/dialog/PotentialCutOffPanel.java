/*
 * Builds a small form with a label, a six-column text field and a unit label, placed in the top
 * row of a one-column grid. The text field sits in a public static field, so other code can read
 * and write the cutoff without a reference to the panel. PotentialDialog fills it when it loads
 * parameters and parses it when OK is pressed. Each new instance replaces that static field, so
 * only the most recently built panel is reachable through it.
 */
package com.welvitix.workspace.md.dialog;

import com.welvitix.workspace.md.ResourceManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class PotentialCutOffPanel extends javax.swing.JPanel {

	private static final long serialVersionUID = -8799112483799690769L;

	/**
	 * Creates this panel on the event dispatch thread for standalone display.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				PotentialCutOffPanel inst = new PotentialCutOffPanel();
				JFrame frame = new JFrame();
				frame.getContentPane().add(inst);
				frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				frame.pack();
				frame.setVisible(true);
			}
		});
	}

	/**
	 * Shared by every instance and read directly by PotentialDialog, which passes its text to
	 * Double.parseDouble.
	 */
	public static JTextField cutOff;
	private JLabel cutOffLabel;
	private JLabel angsLabel;
	
	public PotentialCutOffPanel() {
		super();
		initGUI();
	}
	
	private void initGUI() {
		
		String angString = "[" + ResourceManager.getString("MD_POT_ANG") +"]";
		String cutOffString = ResourceManager.getString("MD_POT_CUTOFF_DISTANCE")+":";
		
		GridBagLayout thisLayout = new GridBagLayout();
		// Two rows are declared but only row 0 holds a component. Row 1 carries nearly all the
		// vertical weight (1.0 against 0.001), so extra height goes to the empty row and the form
		// stays at the top.
		thisLayout.columnWidths = new int[] {1};
		thisLayout.columnWeights = new double[] {1.0};
		thisLayout.rowHeights = new int[] {1, 1};
		thisLayout.rowWeights = new double[] {0.001, 1.0};
		this.setLayout(thisLayout);
		
		{
			JPanel panel = new JPanel();
			GridBagConstraints gbc_Panel = new GridBagConstraints();
			gbc_Panel.gridx = 0;
			gbc_Panel.gridy = 0;
			gbc_Panel.insets = new Insets(5, 0, 0, 0);
			gbc_Panel.ipadx = 0;
			gbc_Panel.ipady = 0;
			gbc_Panel.fill = GridBagConstraints.VERTICAL;
			gbc_Panel.anchor = GridBagConstraints.WEST;
			gbc_Panel.weightx = 0.0;
			gbc_Panel.weighty = 0.0;
			this.add(panel, gbc_Panel);
		
			panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			{
				cutOffLabel = new JLabel();
				cutOffLabel.setText(cutOffString);
				panel.add(cutOffLabel);
				
				cutOff = new JTextField(6);
				cutOff.setText("10");
				panel.add(cutOff);
				
				angsLabel = new JLabel();
				angsLabel.setText(angString);
				panel.add(angsLabel);		
			}
		}
	}
	

}
