/*
 * Modal dialog, owned by a SettingsDialog, that edits the symmetry settings held in a
 * DefaultStructure: a misalignment value, a lattice system and an inversion on/off switch. Each
 * panel is built lazily by a getter that seeds its control from the DefaultStructure. The
 * listeners are attached only after those getters run, because they need the controls to exist. OK
 * copies the controls back into the DefaultStructure and closes the dialog. Cancel closes without
 * that copy, but a lattice change has already been written as soon as the combo box changed.
 */
package com.welvitix.workspace.phase.dialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

public class StructureAuto extends JDialog {


	private JPanel jContentPaneStructure = null;
	private JPanel jPanelSymmetryMisalignment = null;
	private JPanel jPanelLatticeSystem = null;
	private JPanel jPanelStrC = null;
	private JButton jButtonStrOk = null;
	private JButton jButtonStrCancel = null;
	private JTextField jTextFieldMisalignment = null;
	private JPanel jPanelReversalSymmetry = null;
	private JRadioButton jRadioButtonSwInversionOn = null;
	private JRadioButton jRadioButtonSwInversionOff = null;  
	private ButtonGroup group = null;
	private ButtonGroup group1 = null;
	private ButtonGroup groupSelectStr = null;
	
	private JComboBox jComboBoxLatticeSystem;
	SettingsDialog settingsDialog; 
	/**
	 * DefaultStructure being edited; the caller's object is the same reference, so every setter
	 * call made here is visible to whoever passed it in.
	 */
	DefaultStructure dStr;
	private JPanel jPanelCrystal = null;

	

	public StructureAuto(SettingsDialog owner, DefaultStructure d) {
			
		// Passing true makes the dialog modal, so showing it blocks input to the owner until
		// dispose is called; centering on the owner comes after initialize has packed the dialog
		// to its size.
		super(owner, true);
	
		this.settingsDialog = owner;
	
		initialize(d);
		this.setLocationRelativeTo(owner);
		
	}
	

	


	/**
	 * Order matters here. dStr must be set first, because every panel getter reads its initial
	 * value from it. The content pane must be built before the two listener methods run, since
	 * they attach to the combo box and OK button that the getters create; otherwise those fields
	 * would still be null.
	 */
	private void initialize(DefaultStructure d) {
		
		this.dStr = d;
		this.setMinimumSize(new Dimension(350, 200));
		this.setPreferredSize(new Dimension(350, 200));
		this.setContentPane(getJContentPaneStructure());
		addItemListenerForComboBoxLatticeSystem();
		addActionListenerToButtonStOk();		
		this.setTitle("Symmetry");
		this.pack();
	}
	
	
	/**
	 * Stacks three rows from top to bottom: misalignment and inversion side by side, then the
	 * lattice system, then the OK/Cancel buttons; each getter creates its panel on the first call
	 * and returns the cached one afterwards.
	 */
	private JPanel getJContentPaneStructure() {
		
		if (jContentPaneStructure == null) {			
			jContentPaneStructure = new JPanel();
			jContentPaneStructure.setLayout(new BoxLayout(jContentPaneStructure,  BoxLayout.Y_AXIS));
			jContentPaneStructure.add(getJPanelCrystal(),null);	
			jContentPaneStructure.add(getJPanelLatticeSystem(), null);
			jContentPaneStructure.add(getJPanelStrC(), null);
		}
		
		return jContentPaneStructure;
	}
	
	

	private JPanel getJPanelCrystal() {
		if (jPanelCrystal == null) {
			// One row whose columns grow with each added component, so the misalignment and
			// inversion panels share the width equally.
			GridLayout gridLayout = new GridLayout();
			gridLayout.setRows(1);
			jPanelCrystal = new JPanel();			
			jPanelCrystal.setLayout(gridLayout);			
			jPanelCrystal.setPreferredSize(new Dimension(10, 60));
			jPanelCrystal.add(getJPanelSymmetryMisalignment(), null);
		
			jPanelCrystal.add(getJPanelReversalSymmetry(), null);
		}
		return jPanelCrystal;
	}




	private JPanel getJPanelSymmetryMisalignment() {
		
		if (jPanelSymmetryMisalignment == null) {
			
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setVgap(3);				
			jPanelSymmetryMisalignment = new JPanel();			
			jPanelSymmetryMisalignment.setLayout(flowLayout);
			jPanelSymmetryMisalignment.setBorder(BorderFactory.createTitledBorder(
					null,
					"Symmetry Misalignment", TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog",
							Font.BOLD, 12), new Color(51, 51, 51)));

			// Seeded with the stored value as text, e.g. 0.5 shows as "0.5"; the OK handler parses
			// this text back.
			this.jTextFieldMisalignment = new JTextField(Double.toString(dStr.getMisalignment()));
			jTextFieldMisalignment.setPreferredSize(new Dimension(100, 20));
			jPanelSymmetryMisalignment.add(jTextFieldMisalignment, null);
		}
		
		return jPanelSymmetryMisalignment;
	}
	
	
	private JPanel getJPanelStrC() {
		
		if (jPanelStrC == null) {
			
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(FlowLayout.RIGHT);			
			jPanelStrC = new JPanel();			
			jPanelStrC.setLayout(flowLayout);
			jButtonStrOk = new JButton("OK");
			jPanelStrC.add(jButtonStrOk, null);

			jButtonStrCancel = new JButton("Cancel");
			
			// Cancel only disposes and writes nothing to dStr, so edits to the text field and
			// radio buttons are dropped.
			jButtonStrCancel.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					dispose();
				}
			});
			
			jPanelStrC.add(jButtonStrCancel, null);
		}
		
		return jPanelStrC;
	}

	private void addActionListenerToButtonStOk() {
		jButtonStrOk.addActionListener(new java.awt.event.ActionListener() { 
			public void actionPerformed(java.awt.event.ActionEvent e) { 
				try {	
					// The trimmed text decides the mode: " 0.25 " stores 0.25 and sets the flag to
					// true, while an empty field only sets the flag to false and leaves the stored
					// value as it was. Text such as "abc" makes parseDouble throw before this
					// handler writes anything to dStr, and the catch then reports the error.
					String str = jTextFieldMisalignment.getText().trim();
					if (0 < str.length()) {
						dStr.setMisalignment(Double.parseDouble(str));
						dStr.setbMisalignment(true);
					} else {
						dStr.setbMisalignment(false);
					}
					
					dStr.setLatticeSystem(jComboBoxLatticeSystem.getSelectedItem().toString());	
					// Only the "on" button is read; because both buttons share one ButtonGroup, a
					// selected "off" reads as false.
					dStr.setSwInversion(jRadioButtonSwInversionOn.isSelected());
					dispose();	//if successful, close this	
					
				} catch (Exception ex) {
					ex.printStackTrace();
					// Writes to the shared UIManager defaults, so it sets the OK label for later
					// JOptionPanes across the application, not only for this message.
					UIManager.put("OptionPane.okButtonText", "OK");
					String sTitle = "Symmetry";
					String sMsg = "Error Occurred: " +  ex.getMessage();
					int iType = JOptionPane.ERROR_MESSAGE;
					// The dialog is not disposed on error, so the user can correct the entry and
					// press OK again.
					JOptionPane.showMessageDialog(getContentPane(), 
							 sMsg, sTitle, iType);
				}
			}
		});
	}

	
	/**
	 * This method initializes jPanelReversalSymmetry	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelReversalSymmetry() {
		if (jPanelReversalSymmetry == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);
			flowLayout.setVgap(3);			
			jPanelReversalSymmetry = new JPanel();
			jPanelReversalSymmetry.setPreferredSize(new Dimension(120, 60));
			jPanelReversalSymmetry.setLayout(flowLayout);		
			jPanelReversalSymmetry.setBorder(BorderFactory.createTitledBorder(
					null,
					"Inversion Symmetry", TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog",
							Font.BOLD, 12), new Color(51, 51, 51)));
			
			this.jRadioButtonSwInversionOn = new JRadioButton("on");
			this.jRadioButtonSwInversionOff = new JRadioButton("off");
	
			
			jPanelReversalSymmetry.add(jRadioButtonSwInversionOn, null);
			jPanelReversalSymmetry.add(jRadioButtonSwInversionOff, null);
			
			// The group makes on and off mutually exclusive; one of them is selected just below
			// from the stored inversion flag.
			this.group = new ButtonGroup();
			group.add(jRadioButtonSwInversionOn);
			group.add(jRadioButtonSwInversionOff);
			
			if (this.dStr.getSwInversion()) {
				this.jRadioButtonSwInversionOn.setSelected(true);
			} else {
				this.jRadioButtonSwInversionOff.setSelected(true);
			}			
			
		}
		
		return jPanelReversalSymmetry;
	}	
	
	

	private JPanel getJPanelLatticeSystem() {		
		if (jPanelLatticeSystem == null) {
			
			FlowLayout flowLayout = new FlowLayout();			
			flowLayout.setAlignment(FlowLayout.LEFT);
			flowLayout.setVgap(3);				
			jPanelLatticeSystem = new JPanel();
			jPanelLatticeSystem.setLayout(flowLayout);
			jPanelLatticeSystem.setPreferredSize(new Dimension(220, 60));
			jPanelLatticeSystem.setBorder(BorderFactory.createTitledBorder(
					null,
					"Lattice System", TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog",
							Font.BOLD, 12), new Color(51, 51, 51)));
			
			String[] sItem = {"rhombohedral", "hexagonal", "primitive", "facecentered", "bodycentered", "bottomcentered"}; 
			jComboBoxLatticeSystem = new JComboBox(sItem);			
			jComboBoxLatticeSystem.setPreferredSize(new Dimension(150, 20));			
			// If the stored lattice system is not one of these strings, this uneditable combo box
			// keeps its current selection, the first item "rhombohedral".
			jComboBoxLatticeSystem.setSelectedItem(dStr.getLatticeSystem());
			jPanelLatticeSystem.add(jComboBoxLatticeSystem, null);
			
		}
		
		return jPanelLatticeSystem;
	}


	/**
	 * Attached after setSelectedItem, so the initial seeding does not trigger it. Each selection
	 * change then writes straight into dStr. The listener may fire for both the deselected and the
	 * selected item, but each call reads the current selection, so the stored value ends up the
	 * same.
	 */
	private void addItemListenerForComboBoxLatticeSystem() {
				
		this.jComboBoxLatticeSystem.addItemListener( 
			new ItemListener() { 
				public void itemStateChanged( ItemEvent e ) { 
					dStr.setLatticeSystem(jComboBoxLatticeSystem.getSelectedItem().toString());
				}
			});
	
	}
	


}
