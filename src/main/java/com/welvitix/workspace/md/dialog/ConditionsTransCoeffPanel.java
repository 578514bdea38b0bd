/*
 * A Swing panel with a titled group holding a checkbox, three X/Y/Z text fields with unit labels,
 * and a notes box of three labels below them. All text comes from ResourceManager. Checking or
 * unchecking the box enables or disables the three fields together. The checkbox and fields are
 * public, so their state is read and set directly. main shows the panel alone in a frame.
 */
package com.welvitix.workspace.md.dialog;

import com.welvitix.workspace.md.ResourceManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class ConditionsTransCoeffPanel extends javax.swing.JPanel {
	private JPanel panelThermalCond;
	/**
	 * The enabled state of the text fields changes only when this box fires an action event, such
	 * as a user click or doClick; setSelected alone does not fire one.
	 */
	public JCheckBox chkCalculate;
	public JTextField txtThermalZ;
	public JTextField txtThermalY;
	public JTextField txtThermalX;
	private JLabel note1;
	private JLabel note2;
	private JLabel note3;

	/**
	* Creates this panel on the event dispatch thread and makes it visible.
	*/
	public static void main(String[] args) {
		// Builds the components on the event dispatch thread, as Swing requires.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				ConditionsTransCoeffPanel inst = new ConditionsTransCoeffPanel();
				JFrame frame = new JFrame();
				frame.getContentPane().add(inst);
				// Closing the frame releases it rather than exiting the JVM.
				frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				frame.pack();
				inst.setVisible(true);
				frame.setVisible(true);
			}
		});
	}
	
	public ConditionsTransCoeffPanel() {
		super();
		initGUI();
	}
	
	@SuppressWarnings("deprecation")
	private void initGUI() {
		String xString = ResourceManager.getString("MD_COND_X") + ":"; //$NON-NLS-1$
		String yString = ResourceManager.getString("MD_COND_Y") + ":"; //$NON-NLS-1$
		String zString = ResourceManager.getString("MD_COND_Z") + ":"; //$NON-NLS-1$
		String thermalCondString = ResourceManager.getString("MD_COND_THERMAL_COND"); //$NON-NLS-1$
		String calcThermalCondString = ResourceManager.getString("MD_COND_CALC_THERMAL_COND"); //$NON-NLS-1$
		String u1aString = "[" + ResourceManager.getString("MD_COND_1A") + "]"; //$NON-NLS-1$ //$NON-NLS-2$
		String notesString = ResourceManager.getString("MD_COND_NOTES"); //$NON-NLS-1$
		String noteTc1String = ResourceManager.getString("MD_COND_NOTE_TC1"); //$NON-NLS-1$
		String noteTc2String = ResourceManager.getString("MD_COND_NOTE_TC2"); //$NON-NLS-1$
		String noteTc3String = ResourceManager.getString("MD_COND_NOTE_TC3"); //$NON-NLS-1$
		GridBagLayout myLayout = new GridBagLayout();
		// Only row 0 gets a component. Because the empty second row has the much larger weight,
		// almost all extra height goes below the group and keeps it at the top.
		myLayout.rowHeights = new int[] { 7, 7 };
		myLayout.rowWeights = new double[] { 0.01, 1.0 };
		myLayout.columnWidths = new int[] { 1 };
		myLayout.columnWeights = new double[] { 1.0 };
		setLayout(myLayout);
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		{
			panelThermalCond = new JPanel();
			panelThermalCond.setBorder(BorderFactory.createTitledBorder(thermalCondString));
			panelThermalCond.setLayout(new BorderLayout(5, 5));
			GridBagConstraints transCoeffTabConstraints = new GridBagConstraints();
			transCoeffTabConstraints.fill = GridBagConstraints.BOTH;
			this.add(panelThermalCond, transCoeffTabConstraints);
			
			GridBagLayout mainPanelLayout = new GridBagLayout();
			// Columns are labels, fields and units. The third column takes the extra width, so the
			// labels and fields stay compact on the left.
			mainPanelLayout.columnWidths = new int[] { 1, 1, 1 };
			mainPanelLayout.columnWeights = new double[] { 0.01, 0.01, 1.0 };
			JPanel panelMain = new JPanel(mainPanelLayout);
			panelThermalCond.add(panelMain, BorderLayout.CENTER);

			{
				chkCalculate = new JCheckBox();
				chkCalculate.setText(calcThermalCondString);
				chkCalculate.addActionListener(
						new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent evt) {
								chkCalculateActionPerformed(evt);
							}
						});
				GridBagConstraints gbc_chkCalculate = new GridBagConstraints();
				gbc_chkCalculate.fill = GridBagConstraints.HORIZONTAL;
				// The checkbox spans all three columns on row 0, above the X/Y/Z rows 1 to 3.
				gbc_chkCalculate.gridwidth = 3;
				gbc_chkCalculate.insets = new Insets(5, 5, 0, 5);
				gbc_chkCalculate.gridx = 0;
				gbc_chkCalculate.gridy = 0;
				
				panelMain.add(chkCalculate, gbc_chkCalculate);
			}
			{
				JLabel xLabel = new JLabel(xString);
				GridBagConstraints gbc_xLabel = new GridBagConstraints();
				// Right-aligned so each label sits against its field in column 1.
				gbc_xLabel.anchor = GridBagConstraints.EAST;
				gbc_xLabel.insets = new Insets(5, 10, 0, 5);
				gbc_xLabel.gridx = 0;
				gbc_xLabel.gridy = 1;
				panelMain.add(xLabel, gbc_xLabel);
			}
			{
				JLabel yLabel = new JLabel(yString);
				GridBagConstraints gbc_yLabel = new GridBagConstraints();
				gbc_yLabel.anchor = GridBagConstraints.EAST;
				gbc_yLabel.insets = new Insets(5, 10, 0, 5);
				gbc_yLabel.gridx = 0;
				gbc_yLabel.gridy = 2;
				panelMain.add(yLabel, gbc_yLabel);
			}
			{
				JLabel zLabel = new JLabel(zString);
				GridBagConstraints gbc_zLabel = new GridBagConstraints();
				gbc_zLabel.anchor = GridBagConstraints.EAST;
				gbc_zLabel.insets = new Insets(5, 10, 0, 5);
				gbc_zLabel.gridx = 0;
				gbc_zLabel.gridy = 3;
				panelMain.add(zLabel, gbc_zLabel);				
			}
			{
				// The constructor argument sets the preferred width to six columns; the WEST
				// anchor keeps the field at that width on the left of its cell.
				txtThermalX = new JTextField(6);
				GridBagConstraints gbc_txtThermalX = new GridBagConstraints();
				gbc_txtThermalX.anchor = GridBagConstraints.WEST;
				gbc_txtThermalX.insets = new Insets(5, 5, 0, 0);
				gbc_txtThermalX.gridx = 1;
				gbc_txtThermalX.gridy = 1;
				panelMain.add(txtThermalX, gbc_txtThermalX);
			}
			{
				txtThermalY = new JTextField(6);
				GridBagConstraints gbc_txtThermalY = new GridBagConstraints();
				gbc_txtThermalY.anchor = GridBagConstraints.WEST;
				gbc_txtThermalY.insets = new Insets(5, 5, 0, 0);
				gbc_txtThermalY.gridx = 1;
				gbc_txtThermalY.gridy = 2;
				panelMain.add(txtThermalY, gbc_txtThermalY);
			}
			{
				txtThermalZ = new JTextField(6);
				GridBagConstraints gbc_txtThermalZ = new GridBagConstraints();
				gbc_txtThermalZ.anchor = GridBagConstraints.WEST;
				gbc_txtThermalZ.insets = new Insets(5, 5, 0, 0);
				gbc_txtThermalZ.gridx = 1;
				gbc_txtThermalZ.gridy = 3;
				panelMain.add(txtThermalZ, gbc_txtThermalZ);
			}
			{
				JLabel unitxLabel = new JLabel(u1aString);
				GridBagConstraints gbc_unitxLabel = new GridBagConstraints();
				gbc_unitxLabel.insets = new Insets(5, 5, 0, 10);
				gbc_unitxLabel.anchor = GridBagConstraints.WEST;
				gbc_unitxLabel.gridx = 2;
				gbc_unitxLabel.gridy = 1;
				panelMain.add(unitxLabel, gbc_unitxLabel);
			}
			{
				JLabel unityLabel = new JLabel(u1aString);
				GridBagConstraints gbc_unityLabel = new GridBagConstraints();
				gbc_unityLabel.anchor = GridBagConstraints.WEST;
				gbc_unityLabel.insets = new Insets(5, 5, 0, 10);
				gbc_unityLabel.gridx = 2;
				gbc_unityLabel.gridy = 2;
				panelMain.add(unityLabel, gbc_unityLabel);
			}
			{
				JLabel unitzLabel = new JLabel(u1aString);
				GridBagConstraints gbc_unitzLabel = new GridBagConstraints();
				gbc_unitzLabel.anchor = GridBagConstraints.WEST;
				gbc_unitzLabel.insets = new Insets(5, 5, 0, 10);
				gbc_unitzLabel.gridx = 2;
				gbc_unitzLabel.gridy = 3;
				panelMain.add(unitzLabel, gbc_unitzLabel);
			}
		}
		{
			JPanel panelNotes = new JPanel();
			// Notes go in the SOUTH region under the main grid. GridLayout(0, 1) stacks any number
			// of labels in one column.
			panelThermalCond.add(panelNotes, BorderLayout.SOUTH);			
			panelNotes.setBorder(BorderFactory.createTitledBorder(notesString));
			panelNotes.setLayout(new GridLayout(0, 1, 5, 5));
			{
				note1 = new JLabel(noteTc1String);
				panelNotes.add(note1);
			}
			{
				note2 = new JLabel(noteTc2String);
				panelNotes.add(note2);
			}
			{
				note3 = new JLabel(noteTc3String);
				panelNotes.add(note3);
			}
		}
	}
	
	/**
	 * Puts the three fields in the same enabled state as the checkbox.
	 */
	private void chkCalculateActionPerformed(ActionEvent evt) {
		if (chkCalculate.isSelected()) {
			txtThermalX.setEnabled(true);
			txtThermalY.setEnabled(true);
			txtThermalZ.setEnabled(true);
		} else {
			txtThermalX.setEnabled(false);
			txtThermalY.setEnabled(false);
			txtThermalZ.setEnabled(false);
		}
	}
}
