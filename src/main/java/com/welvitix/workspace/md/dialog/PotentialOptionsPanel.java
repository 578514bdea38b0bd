/*
 * Builds a Swing form of potential settings as a single column of rows. Each row is its own
 * left-aligned FlowLayout panel, placed by a GridBagLayout. Two checkboxes have listeners that
 * enable or disable the indented rows beneath them. The inputs are public static fields, so other
 * code reads them directly from the class rather than from an instance.
 */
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

public  class PotentialOptionsPanel  extends JPanel {

	private static final long serialVersionUID = -8799112483799690769L;
	/**
	 * These are static, so every instance writes the same fields. After a second panel is
	 * constructed they refer to its widgets, and the listeners of all panels act on those newest
	 * widgets.
	 */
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

	/**
	 * Creates the panel on the event dispatch thread, as Swing requires for building components.
	 */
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

	/**
	 * All widgets are created and wired here in a single pass. Label texts are looked up once
	 * before any widget exists, and this class never refreshes them afterwards.
	 */
	private void initGUI() {
		String tableString = ResourceManager.getString("MD_POT_TABLE_INTERVAL") + ":";
		String longRngString= ResourceManager.getString("MD_POT_LONG_RANGE_CORR");
		String coffRngString= ResourceManager.getString("MD_POT_CUTOFF_LONG_RANGE") + ":";
		String depVolString= ResourceManager.getString("MD_POT_DEPEND_VOLUME");
		String shiftString=ResourceManager.getString("MD_POT_SHIFT_FORCE_POT");
		String ewaldString= ResourceManager.getString("MD_POT_EWALD_SUM");
		String fourierString=ResourceManager.getString("MD_POT_FOURIER_CUTOFF") + ":";
		String SfConvString= ResourceManager.getString("MD_POT_SF_CONV_ACCEL") + ":";
		// The bracketed strings are suffix notes shown after a field, while the colon-suffixed
		// strings above become the leading labels of fields.
		String p28coffString = "[" + ResourceManager.getString("MD_POT_28_CUTOFF") + "]";
		String angString = "[" + ResourceManager.getString("MD_POT_ANG") + "]";



		GridBagLayout optionsPanelLayout = new GridBagLayout();
		
		// Ten rows are declared, though components occupy only gridy 0 to 7. Only the last row has
		// weight 1.0, so it absorbs any extra height and keeps the option rows packed at the top
		// instead of spreading them apart.
		optionsPanelLayout.rowHeights = new int[] { 7, 7, 7, 7, 7, 7, 7, 7, 7, 7 };
		optionsPanelLayout.rowWeights = new double[] { 0.001, 0.001, 0.001, 0.001, 0.001, 0.001, 0.001, 0.001, 0.001, 1.0 };
		// Only one column is declared; constraints with gridwidth 2 extend the grid to a second
		// column that holds no component of its own.
		optionsPanelLayout.columnWidths = new int[] { 1 };
		optionsPanelLayout.columnWeights = new double[] { 0.1 };

		
		// A five-pixel empty left border offsets every row from the container edge.
		this.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));

		this.setLayout(optionsPanelLayout);

		JPanel intervalPanel = new JPanel();
		// JPanel defaults to FlowLayout, so this cast holds, and each row panel below does the
		// same. LEFT alignment keeps label and field against the left edge instead of centred.
		FlowLayout intervalPanelLayout = (FlowLayout) intervalPanel.getLayout();
		intervalPanelLayout.setAlignment(FlowLayout.LEFT);
		{
			GridBagConstraints gbc_intervalPanel = new GridBagConstraints();
			
			gbc_intervalPanel.anchor = GridBagConstraints.WEST;
			// HORIZONTAL fill stretches this row panel across the width. Rows without fill keep
			// their preferred width, and the WEST anchor keeps them on the left.
			gbc_intervalPanel.fill = GridBagConstraints.HORIZONTAL;
			gbc_intervalPanel.gridwidth = 2;
			gbc_intervalPanel.gridx = 0;
			gbc_intervalPanel.gridy = 0;
			// Only this first row gets a top gap of 10, separating it from the top border.
			gbc_intervalPanel.insets = new Insets(10, 0, 0, 0);
			
			this.add(intervalPanel, gbc_intervalPanel);
			intervalLabel = new JLabel();
			
			intervalLabel.setText(tableString);
		
			intervalPanel.add(intervalLabel);
			// Six columns sets only the preferred width; it does not limit how many characters can
			// be typed.
			tableInterval = new JTextField(6);

			// This field starts with 0.01. cutoffRadius and scallingFactor get no initial text,
			// and fourierSpaceCutoff starts at 27.
			tableInterval.setText("0.01");
			intervalPanel.add(tableInterval);

		}

		JPanel longRangePanel = new JPanel();
		FlowLayout longRangePanelLayout = (FlowLayout) longRangePanel.getLayout();
		longRangePanelLayout.setAlignment(FlowLayout.LEFT);
		{
			GridBagConstraints gbc_longRangePanel = new GridBagConstraints();
		
			gbc_longRangePanel.anchor = GridBagConstraints.WEST;
			gbc_longRangePanel.gridwidth = 2;
			gbc_longRangePanel.gridx = 0;
			gbc_longRangePanel.gridy = 1;
			// Top gap of 25 starts the long-range group; cutoffPanel and volumeDependencePanel
			// below are its sub-options.
			gbc_longRangePanel.insets = new Insets(25, 0, 0, 0);
			
			this.add(longRangePanel, gbc_longRangePanel);
			useLongRangeCorr = new JCheckBox();
			
			useLongRangeCorr.setText(longRngString);
			
			// The listener reads cutoffRadius and applyDependence, which are created further down
			// in initGUI. It runs only on a user action after initGUI has returned, so both are
			// assigned by then.
			useLongRangeCorr.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					
					// Enabled state changes only when this listener fires, so until the first
					// toggle the dependent widgets keep Swing's default enabled state. Calling
					// setSelected from code does not fire an ActionEvent, so such code must update
					// these widgets itself.
					cutoffRadius.setEnabled(useLongRangeCorr.isSelected());
					applyDependence.setEnabled(useLongRangeCorr.isSelected());
					
					// Deselecting also clears applyDependence, so the disabled volume-dependence
					// option cannot stay selected. Reselecting the checkbox does not restore it.
					if (!useLongRangeCorr.isSelected()) {
						applyDependence.setSelected(false);					
					}
				}
			});
		
			longRangePanel.add(useLongRangeCorr);

		}

		JPanel cutoffPanel = new JPanel();
		FlowLayout cutoffPanelLayout = (FlowLayout) cutoffPanel.getLayout();
		cutoffPanelLayout.setAlignment(FlowLayout.LEFT);
		{
			GridBagConstraints gbc_cutoffPanel = new GridBagConstraints();
		
			gbc_cutoffPanel.anchor = GridBagConstraints.WEST;
			gbc_cutoffPanel.fill = GridBagConstraints.HORIZONTAL;
			gbc_cutoffPanel.gridx = 0;
			gbc_cutoffPanel.gridy = 2;
			// Left inset of 20 indents this row as a sub-option of the checkbox above;
			// volumeDependencePanel, fourierPanel and scalingPanel use the same indent.
			gbc_cutoffPanel.insets = new Insets(0, 20, 0, 0);

			this.add(cutoffPanel, gbc_cutoffPanel);
			cutoffRadiusLabel = new JLabel();
			cutoffRadiusLabel.setText(coffRngString);
			cutoffPanel.add(cutoffRadiusLabel);
			cutoffRadius = new JTextField(6);

			cutoffPanel.add(cutoffRadius);
			
			// Unit suffix after the field; fourierPanel reuses the same string.
			cutoffPanel.add(new JLabel(angString));

		}

		JPanel volumeDependencePanel = new JPanel();
		FlowLayout volumeDependencePanelLayout = (FlowLayout) volumeDependencePanel.getLayout();
		volumeDependencePanelLayout.setAlignment(FlowLayout.LEFT);
		{
			GridBagConstraints gbc_volumeDependencePanel = new GridBagConstraints();

			gbc_volumeDependencePanel.anchor = GridBagConstraints.WEST;
			gbc_volumeDependencePanel.gridx = 0;
			gbc_volumeDependencePanel.gridy = 3;
			gbc_volumeDependencePanel.insets = new Insets(0, 20, 0, 0);
			
			this.add(volumeDependencePanel, gbc_volumeDependencePanel);
			// Its enabled state is changed only by the listener on useLongRangeCorr.
			applyDependence = new JCheckBox();
			applyDependence.setText(depVolString);
			
			volumeDependencePanel.add(applyDependence);

		}

		JPanel shiftedForcePanel = new JPanel();
		FlowLayout shiftedForcePanelLayout = (FlowLayout) shiftedForcePanel.getLayout();
		shiftedForcePanelLayout.setAlignment(FlowLayout.LEFT);
		{
			GridBagConstraints gbc_shiftedForcePanel = new GridBagConstraints();
			
			gbc_shiftedForcePanel.anchor = GridBagConstraints.WEST;
			gbc_shiftedForcePanel.gridwidth = 2;
			gbc_shiftedForcePanel.gridx = 0;
			gbc_shiftedForcePanel.gridy = 4;
			// Shifted force has no dependent rows; its 25-pixel top gap separates it from the
			// long-range group.
			gbc_shiftedForcePanel.insets = new Insets(25, 0, 0, 0);
			
			this.add(shiftedForcePanel, gbc_shiftedForcePanel);
			useShiftedForce = new JCheckBox();
		
			useShiftedForce.setText(shiftString);
			
			shiftedForcePanel.add(useShiftedForce);

		}

		JPanel ewaldPanel = new JPanel();
		FlowLayout ewaldPanelLayout = (FlowLayout) ewaldPanel.getLayout();
		ewaldPanelLayout.setAlignment(FlowLayout.LEFT);
		{
			GridBagConstraints gbc_ewaldPanel = new GridBagConstraints();
		
			gbc_ewaldPanel.anchor = GridBagConstraints.WEST;
			gbc_ewaldPanel.gridwidth = 2;
			gbc_ewaldPanel.gridx = 0;
			gbc_ewaldPanel.gridy = 5;
			gbc_ewaldPanel.insets = new Insets(25, 0, 0, 0);
			
			this.add(ewaldPanel, gbc_ewaldPanel);
			useEwaldSumm = new JCheckBox();
			
			useEwaldSumm.setText(ewaldString);
			
			// Unlike the long-range listener, this one only toggles enabled state and clears
			// nothing, so typed Fourier and scaling values survive being disabled. As with the
			// other checkbox, setSelected from code does not trigger it.
			useEwaldSumm.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					

					fourierSpaceCutoff.setEnabled(useEwaldSumm.isSelected());
					scallingFactor.setEnabled(useEwaldSumm.isSelected());

				}
			});
			
			ewaldPanel.add(useEwaldSumm);

		}

		JPanel fourierPanel = new JPanel();
		FlowLayout fourierPanelLayout = (FlowLayout) fourierPanel.getLayout();
		fourierPanelLayout.setAlignment(FlowLayout.LEFT);
		{
			GridBagConstraints gbc_fourierPanel = new GridBagConstraints();
			
			gbc_fourierPanel.anchor = GridBagConstraints.WEST;
			gbc_fourierPanel.fill = GridBagConstraints.HORIZONTAL;
			gbc_fourierPanel.gridx = 0;
			gbc_fourierPanel.gridy = 6;
			gbc_fourierPanel.insets = new Insets(0, 20, 0, 0);

			this.add(fourierPanel, gbc_fourierPanel);
			fourierLabel = new JLabel();

			fourierLabel.setText(fourierString);
		
			fourierPanel.add(fourierLabel);

			
			fourierSpaceCutoff = new JTextField(6);
			
			fourierSpaceCutoff.setText("27");
			
			fourierPanel.add(fourierSpaceCutoff);
			
			fourierPanel.add(new JLabel(angString));

		}

		JPanel scalingPanel = new JPanel();
		FlowLayout scalingPanelLayout = (FlowLayout) scalingPanel.getLayout();
		scalingPanelLayout.setAlignment(FlowLayout.LEFT);
		{
			GridBagConstraints gbc_scalingPanel = new GridBagConstraints();
			
			gbc_scalingPanel.anchor = GridBagConstraints.WEST;
			gbc_scalingPanel.fill = GridBagConstraints.HORIZONTAL;
			gbc_scalingPanel.gridx = 0;
			gbc_scalingPanel.gridy = 7;
			gbc_scalingPanel.insets = new Insets(0, 20, 0, 0);
			
			this.add(scalingPanel, gbc_scalingPanel);
			scallingLabel = new JLabel();

			scallingLabel.setText(SfConvString);
			
			scalingPanel.add(scallingLabel);

			scallingFactor = new JTextField(6);

			scalingPanel.add(scallingFactor);

			// The bracketed formula note follows the field in place of the unit suffix that the
			// other field rows use.
			formulaLabel = new JLabel();

			formulaLabel.setText(p28coffString);
			
			scalingPanel.add(formulaLabel);

		}

	}

	
}
