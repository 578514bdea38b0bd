package com.welvitix.workspace.md.dialog;

import com.welvitix.workspace.md.ResourceManager;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Options panel for the potential settings, built as one column of rows. The fields below are
 * static, so each new instance replaces them for every reader, and the listeners act on whichever
 * panel was built last.
 */
public  class PotentialOptionsPanel  extends JPanel {

	private static final long serialVersionUID = -8799112483799690769L;
	public static JTextField tableInterval;
	public static JTextField cutoffRadius;
	public static JTextField fourierSpaceCutoff;
	public static JTextField scallingFactor;
	public static JCheckBox useLongRangeCorr;
	public static JCheckBox useShiftedForce;
	public static JCheckBox useEwaldSumm;
	public static JCheckBox applyDependence;
	private JLabel intervalLabel;
	private JLabel cutoffRadiusLabel;
	private JLabel formulaLabel;
	private JLabel fourierLabel;
	private JLabel scallingLabel;

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				PotentialOptionsPanel inst = new PotentialOptionsPanel();
				inst.setVisible(true);
			}
		});
	}

	public PotentialOptionsPanel() {
		initGUI();
	}

	private void initGUI() {
		// Labels come from ResourceManager. A colon is added only to those shown in front of an
		// input field.
		String tableString = ResourceManager.getString("MD_POT_TABLE_INTERVAL") + ":";
		String longRngString= ResourceManager.getString("MD_POT_LONG_RANGE_CORR");
		String coffRngString= ResourceManager.getString("MD_POT_CUTOFF_LONG_RANGE") + ":";
		String depVolString= ResourceManager.getString("MD_POT_DEPEND_VOLUME");
		String shiftString=ResourceManager.getString("MD_POT_SHIFT_FORCE_POT");
		String ewaldString= ResourceManager.getString("MD_POT_EWALD_SUM");
		String fourierString=ResourceManager.getString("MD_POT_FOURIER_CUTOFF") + ":";
		String SfConvString= ResourceManager.getString("MD_POT_SF_CONV_ACCEL") + ":";
		String p28coffString = "[" + ResourceManager.getString("MD_POT_28_CUTOFF") + "]";
		String angString = "[" + ResourceManager.getString("MD_POT_ANG") + "]";



		GridBagLayout optionsPanelLayout = new GridBagLayout();
		
		// Ten rows with only the last weighted 1.0, so extra height goes below the content and
		// rows 0-7 stay packed at the top.
		optionsPanelLayout.rowHeights = new int[] { 7, 7, 7, 7, 7, 7, 7, 7, 7, 7 };
		optionsPanelLayout.rowWeights = new double[] { 0.001, 0.001, 0.001, 0.001, 0.001, 0.001, 0.001, 0.001, 0.001, 1.0 };
		optionsPanelLayout.columnWidths = new int[] { 1 };
		optionsPanelLayout.columnWeights = new double[] { 0.1 };

		
		this.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));

		this.setLayout(optionsPanelLayout);

		JPanel panel1 = new JPanel();
		FlowLayout flowLayout1 = (FlowLayout) panel1.getLayout();
		flowLayout1.setAlignment(FlowLayout.LEFT);
		{
			GridBagConstraints gbc_panel1 = new GridBagConstraints();
			
			gbc_panel1.anchor = GridBagConstraints.WEST;
			gbc_panel1.fill = GridBagConstraints.HORIZONTAL;
			gbc_panel1.gridwidth = 2;
			gbc_panel1.gridx = 0;
			gbc_panel1.gridy = 0;
			// Each top-level row is flush left. Gaps of 10/25 pixels above the checkbox rows
			// separate the option groups.
			gbc_panel1.insets = new Insets(10, 0, 0, 0);
			
			this.add(panel1, gbc_panel1);
			intervalLabel = new JLabel();
			
			intervalLabel.setText(tableString);
		
			panel1.add(intervalLabel);
			tableInterval = new JTextField(6);

			// Default text only; nothing here checks that the field holds a number.
			tableInterval.setText("0.01");
			panel1.add(tableInterval);

		}

		JPanel panel2 = new JPanel();
		FlowLayout flowLayout2 = (FlowLayout) panel2.getLayout();
		flowLayout2.setAlignment(FlowLayout.LEFT);
		{
			GridBagConstraints gbc_panel2 = new GridBagConstraints();
		
			gbc_panel2.anchor = GridBagConstraints.WEST;
			gbc_panel2.gridwidth = 2;
			gbc_panel2.gridx = 0;
			gbc_panel2.gridy = 1;
			// Top gap of 25 starts the long-range group; panels 3 and 4 below are its sub-options.
			gbc_panel2.insets = new Insets(25, 0, 0, 0);
			
			this.add(panel2, gbc_panel2);
			useLongRangeCorr = new JCheckBox();
			
			useLongRangeCorr.setText(longRngString);
			
			// The listener reads cutoffRadius and applyDependence when it fires, so it can be
			// added before those fields are created further down.
			useLongRangeCorr.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					
					// This runs only on action events. A setSelected call from code does not fire
					// it, so the enabled state of the dependent controls must then be set by the
					// caller.
					cutoffRadius.setEnabled(useLongRangeCorr.isSelected());
					applyDependence.setEnabled(useLongRangeCorr.isSelected());
					
					if (!useLongRangeCorr.isSelected()) {
						// Unticking also clears the volume dependence, so it cannot stay selected
						// while disabled.
						applyDependence.setSelected(false);					
					}
				}
			});
		
			panel2.add(useLongRangeCorr);

		}

		JPanel panel3 = new JPanel();
		FlowLayout flowLayout3 = (FlowLayout) panel3.getLayout();
		flowLayout3.setAlignment(FlowLayout.LEFT);
		{
			GridBagConstraints gbc_panel3 = new GridBagConstraints();
		
			gbc_panel3.anchor = GridBagConstraints.WEST;
			gbc_panel3.fill = GridBagConstraints.HORIZONTAL;
			gbc_panel3.gridx = 0;
			gbc_panel3.gridy = 2;
			// Left inset of 20 indents this row as a sub-option of the checkbox above; panels 4, 7
			// and 8 use the same indent.
			gbc_panel3.insets = new Insets(0, 20, 0, 0);

			this.add(panel3, gbc_panel3);
			cutoffRadiusLabel = new JLabel();
			cutoffRadiusLabel.setText(coffRngString);
			panel3.add(cutoffRadiusLabel);
			cutoffRadius = new JTextField(6);

			panel3.add(cutoffRadius);
			
			panel3.add(new JLabel(angString));

		}

		JPanel panel4 = new JPanel();
		FlowLayout flowLayout4 = (FlowLayout) panel4.getLayout();
		flowLayout4.setAlignment(FlowLayout.LEFT);
		{
			GridBagConstraints gbc_panel4 = new GridBagConstraints();

			gbc_panel4.anchor = GridBagConstraints.WEST;
			gbc_panel4.gridx = 0;
			gbc_panel4.gridy = 3;
			gbc_panel4.insets = new Insets(0, 20, 0, 0);
			
			this.add(panel4, gbc_panel4);
			applyDependence = new JCheckBox();
			applyDependence.setText(depVolString);
			
			panel4.add(applyDependence);

		}

		JPanel panel5 = new JPanel();
		FlowLayout flowLayout5 = (FlowLayout) panel5.getLayout();
		flowLayout5.setAlignment(FlowLayout.LEFT);
		{
			GridBagConstraints gbc_panel5 = new GridBagConstraints();
			
			gbc_panel5.anchor = GridBagConstraints.WEST;
			gbc_panel5.gridwidth = 2;
			gbc_panel5.gridx = 0;
			gbc_panel5.gridy = 4;
			gbc_panel5.insets = new Insets(25, 0, 0, 0);
			
			this.add(panel5, gbc_panel5);
			useShiftedForce = new JCheckBox();
		
			useShiftedForce.setText(shiftString);
			
			panel5.add(useShiftedForce);

		}

		JPanel panel6 = new JPanel();
		FlowLayout flowLayout6 = (FlowLayout) panel6.getLayout();
		flowLayout6.setAlignment(FlowLayout.LEFT);
		{
			GridBagConstraints gbc_panel6 = new GridBagConstraints();
		
			gbc_panel6.anchor = GridBagConstraints.WEST;
			gbc_panel6.gridwidth = 2;
			gbc_panel6.gridx = 0;
			gbc_panel6.gridy = 5;
			gbc_panel6.insets = new Insets(25, 0, 0, 0);
			
			this.add(panel6, gbc_panel6);
			useEwaldSumm = new JCheckBox();
			
			useEwaldSumm.setText(ewaldString);
			
			// Same pattern as the long-range checkbox: the Fourier cutoff and scaling field follow
			// this box, but only on action events.
			useEwaldSumm.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					

					fourierSpaceCutoff.setEnabled(useEwaldSumm.isSelected());
					scallingFactor.setEnabled(useEwaldSumm.isSelected());

				}
			});
			
			panel6.add(useEwaldSumm);

		}

		JPanel panel7 = new JPanel();
		FlowLayout flowLayout7 = (FlowLayout) panel7.getLayout();
		flowLayout7.setAlignment(FlowLayout.LEFT);
		{
			GridBagConstraints gbc_panel7 = new GridBagConstraints();
			
			gbc_panel7.anchor = GridBagConstraints.WEST;
			gbc_panel7.fill = GridBagConstraints.HORIZONTAL;
			gbc_panel7.gridx = 0;
			gbc_panel7.gridy = 6;
			gbc_panel7.insets = new Insets(0, 20, 0, 0);

			this.add(panel7, gbc_panel7);
			fourierLabel = new JLabel();

			fourierLabel.setText(fourierString);
		
			panel7.add(fourierLabel);

			
			fourierSpaceCutoff = new JTextField(6);
			
			// Default text only; it is not validated here.
			fourierSpaceCutoff.setText("27");
			
			panel7.add(fourierSpaceCutoff);
			
			panel7.add(new JLabel(angString));

		}

		JPanel panel8 = new JPanel();
		FlowLayout flowLayout8 = (FlowLayout) panel8.getLayout();
		flowLayout8.setAlignment(FlowLayout.LEFT);
		{
			GridBagConstraints gbc_panel8 = new GridBagConstraints();
			
			gbc_panel8.anchor = GridBagConstraints.WEST;
			gbc_panel8.fill = GridBagConstraints.HORIZONTAL;
			gbc_panel8.gridx = 0;
			gbc_panel8.gridy = 7;
			gbc_panel8.insets = new Insets(0, 20, 0, 0);
			
			this.add(panel8, gbc_panel8);
			scallingLabel = new JLabel();

			scallingLabel.setText(SfConvString);
			
			panel8.add(scallingLabel);

			scallingFactor = new JTextField(6);

			panel8.add(scallingFactor);

			formulaLabel = new JLabel();

			formulaLabel.setText(p28coffString);
			
			panel8.add(formulaLabel);

		}

	}

	
}
