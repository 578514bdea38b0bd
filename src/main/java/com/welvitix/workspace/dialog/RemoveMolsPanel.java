package com.welvitix.workspace.dialog;

import com.commonplatform.chemistry.Beautifier;
import com.commonplatform.visualization.ChemicalSampleDisplayTypeSetter;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.PartRefList;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.ChemicalSampleChildWindow;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Panel that deletes water (HOH) and HET groups from the sample, either all of them or only those
 * lying wholly outside the active-site box. The box comes from the wizard model, so setModel must
 * run before Remove is clicked.
 */
public class RemoveMolsPanel extends JPanel {
	private static final long serialVersionUID = 1L; // For serialization
	
	// Parent dialog
	public DockingWizardDialog wizardDialog;
	
	/** Components */
	
	// "Remove water molecules and heteroatoms" panel 
	
	// - "Only outside active site" radio button
	private JRadioButton outsideAS;
	
	// - "All water and heteroatom molecules" radio button
	private JRadioButton all;
		
	// - "Remove" button
	private JButton removeButton;
	
	/** Fields */
	
	// Wizard model
	private DockingWizardDialog.SimpleWizardModel simpleModel;
	
	// Chemical sample
	private ChemicalSample chemicalSample;
	
	/** Construction */
	
	public RemoveMolsPanel(DockingWizardDialog wizardDialog, ChemicalSampleChildWindow cscw, ChemicalSample chemicalSample) {
		this.wizardDialog = wizardDialog;
		this.chemicalSample = chemicalSample;
		initGUI();
	}
	
	/** setup graphical user interface */
	private void initGUI() {
		// Main panel with GridBagLayout
		setLayout(new GridBagLayout());
		
		// Create Remove molecules panel
		JPanel removeMolsPanel = new JPanel(new GridBagLayout());
		removeMolsPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Remove water molecules and heteroatoms"),          
			    BorderFactory.createEmptyBorder(10, 10, 10, 10)));   
		GridBagConstraints cRemoveMols = new GridBagConstraints();
		cRemoveMols.insets = new Insets(5,5,5,5); 
		cRemoveMols.gridx = 0;
		cRemoveMols.gridy = GridBagConstraints.RELATIVE;
		cRemoveMols.anchor = GridBagConstraints.LINE_START;
		
		// - "Only outside active site" radio button
		outsideAS = new JRadioButton("Only outside active site");
		outsideAS.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The radio buttons share no ButtonGroup, so each listener clears the other by
				// hand. Clicking a selected button deselects it, which is why the Remove button
				// state is recomputed on every click.
				if (outsideAS.isSelected()) all.setSelected(false);
				removeButton.setEnabled(outsideAS.isSelected() || all.isSelected());
			}
		});
		removeMolsPanel.add(outsideAS, cRemoveMols);
		
		// - "All water and heteroatom molecules" radio button
		all = new JRadioButton("All water and heteroatom molecules");
		all.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (all.isSelected()) outsideAS.setSelected(false);
				removeButton.setEnabled(outsideAS.isSelected() || all.isSelected());
			}
		});
		removeMolsPanel.add(all, cRemoveMols);
		
		// - "Remove" button
		removeButton = new JButton("Remove");
		// Remove stays disabled until one option is chosen. With neither chosen, removeMols would
		// delete nothing but still report a removal.
		removeButton.setEnabled(false);
		removeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				removeMols();
			}
		});
		cRemoveMols.anchor = GridBagConstraints.CENTER;
		removeMolsPanel.add(removeButton, cRemoveMols);
		
		// Add Remove molecules panel into main panel 
		add(removeMolsPanel, new GridBagConstraints());
	}
	
	/** removes water and heteroatom molecules */
	private void removeMols() {
		// Select all atoms in chemical sample
		chemicalSample.selectAll();
		
		Atoms atoms = chemicalSample.getAtomsTable();
		Groups groups = chemicalSample.getGroups();
		
		// Get all water molecules (HOH) in chemical sample
		PartRef[] waterMols = groups.getAllGroupsOfType(GroupType.HOH);
		
		// Get all HETATM groups in chemical sample
		PartRef[] hetatmGroups = groups.getAllGroupsOfType(GroupType.HET);
		
		// Get center of active site
		double[] center = simpleModel.getBoxCenter();
		
		// Get active site box size
		double[] boxSize = simpleModel.getBoxSize();
				
		// Calculate box boundaries
		double boxMinX = center[0] - boxSize[0]/2;
		// Each axis spans center ± half the size. For example, center x 10 with size 4 gives 8 to
		// 12. The in-box tests use strict bounds, so an atom at exactly 8 counts as outside.
		double boxMinY = center[1] - boxSize[1]/2;
		double boxMinZ = center[2] - boxSize[2]/2;
		double boxMaxX = center[0] + boxSize[0]/2;
		double boxMaxY = center[1] + boxSize[1]/2;
		double boxMaxZ = center[2] + boxSize[2]/2;
		
		// Check if clicked on "All water and heteroatom molecules" radio button
		if (all.isSelected()) {
			// Select all water and heteroatom molecules
			SelFlag selFlag = SelFlag.USELECT;

			// Clear all atoms selection
    		chemicalSample.clearAllSelectionFlag(selFlag.getSelFlag());

    		// Select all water molecules
			for (PartRef waterAtomsGroup : waterMols)
	    		chemicalSample.selectPartRefs(groups.getGroupAtoms(waterAtomsGroup), selFlag.getSelFlag());
	    		
    		// Select all heteroatom molecules
			for (PartRef heteroatomGroup : hetatmGroups) 
				chemicalSample.selectPartRefs(groups.getGroupAtoms(heteroatomGroup), selFlag.getSelFlag());
    		
    		// With hydrogens suppressed, the selection is first widened into TSELECT1, and the
    		// flag is switched so the delete below acts on the widened set rather than on USELECT
    		// alone.
    		if (WELVITIXPreferences.isSuppressHydrogens()) { // Selected molecules show no hydrogens
    	    	/* First extend selection for suppressed hydrogen selection, then add bonded hydrogens */
    			
    	    	// Extend selection for suppressed hydrogen selection
    			chemicalSample.extendSelectionForSuppressedHydrogens(true, false, SelFlag.TSELECT1, selFlag);
    			selFlag = SelFlag.TSELECT1;
    		}
    		
    		// Select the hydrogen atoms bonded to the selected atoms
    		chemicalSample.selectBondedHydrogens();

    		// Delete objects which superset of tableSelFlag
    		chemicalSample.deleteSelectedObjects(selFlag);
    		
    		// Fire data change to all tables 
    		chemicalSample.fireAllTablesDataChanged();

    		// Select all atoms again after molecules removal	
    		chemicalSample.selectAll();
			
			// Once the molecules are gone, the active site is rebuilt from the atoms that remain
			// inside the box. This replaces whatever list the model held before.
			PartRefList inBoxAtomsList = new PartRefList();
			   
			// Get all atoms of chemical sample as an array of PartRef objects
			double[] coords;
			// The selectAll just above puts USELECT on every remaining atom, so this returns all
			// of them.
			PartRef[] allAtoms = atoms.getSelectedPartRefs(SelFlag.USELECT);

			   // Iterate over all atoms
			   for (PartRef atomPR : allAtoms) {
				   coords = chemicalSample.getAtomsTable().getAtomXYZ(atomPR);
				   
				   // Check if atom belongs to the box 
					if ((boxMinX < coords[0] && coords[0] < boxMaxX) &&
							 (boxMinY < coords[1] && coords[1] < boxMaxY) &&
							 (boxMinZ < coords[2] && coords[2] < boxMaxZ))
					   inBoxAtomsList.add(atomPR);
			   } 
			
			// Set list "activeSitePartRefs" to "PartRefs"
			simpleModel.setActiveSitePartRefs(inBoxAtomsList);
			
			// Get "PartRefs" list of active site
			PartRefList activeSitePartRefs = simpleModel.getActiveSitePartRefs();
			
			// If no atom lies in the box, the selection and display style are left as they are.
			if (activeSitePartRefs != null && activeSitePartRefs.size() > 0) {
				// Deselect all other atoms
				chemicalSample.clearAllSelectionFlag(SelFlag.USELECT);

				// Select active site partrefs
				chemicalSample.selectPartRefs(activeSitePartRefs.toArray());

				// Show active site atoms as cylinders
				ChemicalSampleDisplayTypeSetter.displayAsCylinders(chemicalSample, wizardDialog.getDisplay().getWindowPartRef());
			}

			// Select active site partrefs
			if (activeSitePartRefs != null && activeSitePartRefs.size() > 0)
				chemicalSample.selectPartRefs(activeSitePartRefs.toArray());
			wizardDialog.getDisplay().repaint();

			// Select all atoms again				
			chemicalSample.selectAll();	
    	} 

		// Otherwise, clicked on "Only outside active site" radio button
		else if (outsideAS.isSelected()) { 
			
			// Atoms of water and het groups lying completely outside the box
			PartRefList waterAtomsList = new PartRefList();
			
			// Check if any of the atoms in group is inside the box
			for (PartRef waterGroup : waterMols) {				
				// Get water group
				PartRefList groupWaterAtoms = new PartRefList(groups.getGroupAtoms(waterGroup));
				
				// Get atom 
				PartRef atom;
				double[] coords;
				   
				// Flag checks if any atom of the group located inside the box 
				boolean isLetterIn = false;
				
				// Get all atoms of water as an array of PartRef objects
				PartRef[] allGroupWaterAtoms = groupWaterAtoms.toArray();

				// Iterate over all atoms
				for (int i = 0; i < allGroupWaterAtoms.length; i++) {  
					
					// Get i-th atom
					atom = allGroupWaterAtoms[i];      	
					   
					// Get coordinates
					coords = atoms.getAtomXYZ(atom);
					
					// Check if atom belongs to the box 
					if ((boxMinX < coords[0] && coords[0] < boxMaxX) &&
						(boxMinY < coords[1] && coords[1] < boxMaxY) &&
						(boxMinZ < coords[2] && coords[2] < boxMaxZ)) { // at least one atom is inside the box
						// A single atom inside the box keeps the whole group. A group is removed
						// only when every atom in it is outside.
						isLetterIn = true;
						break;
					}
				}
				
				// Check if group is not in the active site box (outside the box)
				if (!isLetterIn) {
					// Iterate over all atoms
					for (int i = 0; i < allGroupWaterAtoms.length; i++) {  
						
						// Get i-th atom
						atom = allGroupWaterAtoms[i];      	
										
						// Add atom to waterAtomsList
						waterAtomsList.add(atom);
					}
				}
			}	
			
			// Get all heteroatom groups
			for (PartRef hetGroup : hetatmGroups) {
				
				// Get heteroatom group
				PartRefList groupHetGroupAtoms = new PartRefList(groups.getGroupAtoms(hetGroup));
				
				// Get atom 
				PartRef atom;
				double[] coords;
				   
				// Flag checks if any atom of the group located inside the box 
				boolean isLetterIn = false;
				
				// Get all atoms of the group as an array of PartRef objects
				PartRef[] allGroupHetGroupAtoms = groupHetGroupAtoms.toArray();

				// Iterate over all atoms
				for (int i = 0; i < allGroupHetGroupAtoms.length; i++) {  
					
					// Get i-th atom
					atom = allGroupHetGroupAtoms[i];      	
					   
					// Get coordinates
					coords = atoms.getAtomXYZ(atom);
							
					// Check if atom belongs to the box 
					if ((boxMinX < coords[0] && coords[0] < boxMaxX) &&
						(boxMinY < coords[1] && coords[1] < boxMaxY) &&
						(boxMinZ < coords[2] && coords[2] < boxMaxZ)) { // at least one atom is inside the box
						// Same rule as for water. Qualifying HET atoms are collected into the same
						// list, so a single delete pass below removes both kinds.
						isLetterIn = true;
						break;
					}
				}
				
				// Check if group is not in the active site box (outside the box)
				if (!isLetterIn) {

					// Iterate over all atoms
					for (int i = 0; i < allGroupHetGroupAtoms.length; i++) {  
						
						// Get i-th atom
						atom = allGroupHetGroupAtoms[i];      	
										
						// Add atom to waterAtomsList
						waterAtomsList.add(atom);
					}
				}
			}
			
			// Select all water and heteroatom molecules outside the box
			SelFlag selFlag = SelFlag.USELECT;
			
			// Clear all atoms selection
			chemicalSample.clearAllSelectionFlag(selFlag.getSelFlag());

			// Select atoms of selected water and heteroatom molecules
			chemicalSample.selectPartRefs(waterAtomsList.toArray(), selFlag.getSelFlag());
			
			if (WELVITIXPreferences.isSuppressHydrogens()) { // Selected molecules show no hydrogens
				/* First extend selection for suppressed hydrogen selection, then add bonded hydrogens */
				
				// Extend selection for suppressed hydrogen selection
				chemicalSample.extendSelectionForSuppressedHydrogens(true, false, SelFlag.TSELECT1, selFlag);
				// From here on the delete must use TSELECT1, the flag holding the widened
				// selection.
				selFlag = SelFlag.TSELECT1;
			}
			
			// Select the hydrogen atoms bonded to the selected atoms
			chemicalSample.selectBondedHydrogens();

			// Delete objects which superset of tableSelFlag
			chemicalSample.deleteSelectedObjects(selFlag);
			
			// Fire data change to all tables 
			chemicalSample.fireAllTablesDataChanged();
			
			// Select all atoms again	
			chemicalSample.selectAll();
			
			// The display is refreshed after the deletion and before the remaining water is
			// restyled.
			wizardDialog.updateDisplay();
			
			// A failure while restyling water is only printed. The removal has already happened,
			// and the confirmation message still appears.
			try {
				// Select all water
				chemicalSample.selectWater(SelFlag.USELECT, SelFlag.USELECT);

				// Show selected water as ball and cylinder
				ChemicalSampleDisplayTypeSetter.displayAsBallCylinder(this.chemicalSample, wizardDialog.getDisplay().getWindowPartRef());

				// Select all again
				chemicalSample.selectAll();

				wizardDialog.getDisplay().repaint();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} 
		
		// Message that water and atoms mols are removed
		JOptionPane.showMessageDialog(wizardDialog, "Water and heteroatom molecules have been removed.", "Prepare receptor for docking", JOptionPane.INFORMATION_MESSAGE);
	}
	
	/** prepares water molecules */
	public void prepareWater() {
		// Update display
        wizardDialog.updateDisplay();
        
        // Errors in water preparation are printed, not thrown, so callers carry on regardless.
        try {
			// Select all water
			chemicalSample.selectWater(SelFlag.USELECT, SelFlag.USELECT);

			// Beautify valence
			Beautifier.beautifyValence(this.chemicalSample, false);

			// Show selected water as ball and cylinder
			ChemicalSampleDisplayTypeSetter.displayAsBallCylinder(chemicalSample, wizardDialog.getDisplay().getWindowPartRef());

			// Select all again
			chemicalSample.selectAll();

			wizardDialog.getDisplay().repaint();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	 
	// Sets SimpleModel
	public void setModel(DockingWizardDialog.SimpleWizardModel simpleModel) {
		// removeMols reads the box center and size from this model, so it must be set before
		// Remove is used.
		this.simpleModel = simpleModel;
	}
}
