/*
 * A Swing dialog that lets the user choose which supergroups of a chemical sample show
 * trajectories in one 3D conformation window, wipe all trajectory data, and recolour trajectories
 * by list position. The constructor builds the layout through initGUI, which fills the list with
 * supergroup names and stores the matching references in sgRefs in the same order. Apply walks
 * every list entry, calls setTrajectoryVisible with that entry's selection state, then refreshes
 * the parent window's 2D chart. Clear turns off trajectory collection for every supergroup and
 * deletes all trajectories. A double-click on an entry opens a colour chooser for that entry's
 * index.
 */
package com.welvitix.workspace.md.visualization;

import com.jidesoft.swing.MultilineLabel;
import com.welvitix.chemicalsample.AtomView;
import com.welvitix.chemicalsample.BondView;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ColorLegend;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.PartRefList;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.Supergroups;
import com.welvitix.chemicalsample.TrajectoryPart;
import com.welvitix.chemicalsample.TrajectoryView;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.conformation3d.Conformation3DChildWindow;
import com.welvitix.workspace.md.ResourceManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ListModel;

/**
 * The list model and sgRefs are parallel: list index i names the supergroup at sgRefs.get(i), and
 * the Apply handler depends on both being rebuilt together.
 */
public class SetTrajectoryDialog extends JDialog {

	   private static final long serialVersionUID = 1L;
	     
	    /**
	     * Filled by getAtomsMoleculesListModel in the order the names were added to the list
	     * model.
	     */
	    protected PartRefList sgRefs;
	    protected ChemicalSample cs;
		/**
		 * Supplies the window part ref used to look up per-window trajectory, atom and bond views,
		 * and receives the 2D chart refresh after Apply and Clear.
		 */
		protected Conformation3DChildWindow parentWindow;
	    protected ColorLegend legend;
	    
	    private JPanel atomsMoleculesPanel;
	    private JScrollPane atomsMoleculesScrollPane;
	    protected JList<String> atomsMoleculesList;
	    protected DefaultComboBoxModel<String> atomsMoleculesListModel;
	    
	    private JPanel timeRangePanel;
	    private JTextPane timeRangeText;
	    private JButton applyButton; 
	    private JButton clearButton;
	    private JButton closeButton;

	 	/**
	 	 * cs and parentWindow are assigned before initGUI because building the list model reads
	 	 * the sample's supergroups.
	 	 */
	 	public SetTrajectoryDialog(JFrame frame, ChemicalSample cs, Conformation3DChildWindow parentWindow) {
			super(frame);
			this.cs = cs;
			this.parentWindow = parentWindow;
			
			initGUI();

			// With a null frame, the dialog keeps Swing's default placement.
			if (frame != null)
		  		setLocationRelativeTo(frame);		
		}
	    	

	    private void initGUI() {
	    	
	    	// --- Set Dialog Constraints and Title ---
	    	
	    	getContentPane().setLayout(new GridBagLayout());
	    	setTitle(ResourceManager.getString("TRAJECTORY"));

// ------------------------------------------------------------------------------------------------
//
// Panel to select which atoms and/or molecules to display the trajectory for.
//
// ------------------------------------------------------------------------------------------------
	    	
	    	// Create atoms and molecules panel
	    	
	     	atomsMoleculesPanel = new JPanel(new GridBagLayout());
	     	atomsMoleculesPanel.setBorder(BorderFactory.createTitledBorder(ResourceManager.getString("ATOMS_MOLECULES_LIST")));
	     	atomsMoleculesPanel.setName("atomsMoleculesPanel");

	     	// Create scroll pane where the list of atoms and molecules can be displayed
		     
	 		atomsMoleculesScrollPane = new JScrollPane();
	        atomsMoleculesList = new JList<String>();
	        atomsMoleculesScrollPane.setViewportView(atomsMoleculesList);
			atomsMoleculesList.setModel(getAtomsMoleculesListModel());
			// Every entry starts selected, so an immediate Apply shows the trajectories of all
			// supergroups.
			atomsMoleculesList.addSelectionInterval(0, atomsMoleculesListModel.getSize() - 1);
			atomsMoleculesList.setCellRenderer(new MoleculeTypeCellRenderer());
			atomsMoleculesList.addMouseListener(new DoubleClickListener());
		     
			// Add atoms and molecules scroll pane to panel
			atomsMoleculesPanel.add(atomsMoleculesScrollPane, 
					                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, 
								                           GridBagConstraints.BOTH, new Insets(5, 5, 3, 5), 0, 0));
			
			// Label to inform user that double-clicking on item in list will allow the user to change the trajectory color
			
	        MultilineLabel doubleClickLabel = new MultilineLabel(ResourceManager.getString("TRAJECTORIES_CHANGE_COLOR"));

	        // Deriving from the label's own font keeps its family and size and changes only the
	        // style.
	        Font italicFont = doubleClickLabel.getFont().deriveFont(Font.ITALIC);
	        doubleClickLabel.setFont(italicFont);

			atomsMoleculesPanel.add(doubleClickLabel, 
	                                new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
	                            		                   new Insets(3, 5, 3, 5), 0, 0));
	
// ------------------------------------------------------------------------------------------------
//
// Panel describing the trajectory time range.
//
// ------------------------------------------------------------------------------------------------

			// Create time range panel
			
			timeRangePanel = new JPanel(new GridBagLayout());
			timeRangePanel.setBorder(BorderFactory.createTitledBorder(ResourceManager.getString("TRAJECTORY_TIME_RANGE")));
			timeRangePanel.setName("timeRangePanel");
			
			// Time range instructions
			
			timeRangeText = new JTextPane();
			timeRangeText.setText(ResourceManager.getString("TRAJECTORY_TIME_RANGE_DESC"));
			timeRangeText.setOpaque(false);
			timeRangePanel.add(timeRangeText, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
		             				   GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

// 			------------------------------------------------------------------------------------------------
//			Arrange the panels and buttons so they are aligned properly
// 			------------------------------------------------------------------------------------------------
			  
			GridBagConstraints constraints = new GridBagConstraints();
			// The same constraints object is reused for all three panels, so every panel gets
			// these 10-pixel insets.
			constraints.insets = new Insets(10, 10, 10, 10);
            	            
		    // Add list of atoms and molecules panel
		    constraints.gridx = 0;
		    // RELATIVE rows stack the list panel and then the time range panel down column 0.
		    constraints.gridy = GridBagConstraints.RELATIVE;
		    constraints.fill = GridBagConstraints.BOTH;
		    constraints.weightx = 1.0;
		    // Weight 1.0 in both directions gives the list panel all the spare space when the
		    // dialog grows.
		    constraints.weighty = 1.0;

		    add(atomsMoleculesPanel, constraints);

            // Add time range panel
            
		    constraints.fill = GridBagConstraints.HORIZONTAL;
		    // Zero vertical weight keeps the time range panel at its preferred height while the
		    // list panel stretches.
		    constraints.weighty = 0.0;
		    add(timeRangePanel, constraints);
     
            // Add buttons
            
            JPanel buttonPanel = new JPanel(new GridLayout(3, 1, 10, 10));  // rows, cols, hgap, vgap
            buttonPanel.add(getApplyButton());
            buttonPanel.add(getClearButton());
            buttonPanel.add(getCloseButton());

            constraints.gridx = 1;
            // Row 0 of column 1 puts the buttons beside the list panel; NORTHWEST with no fill
            // keeps them at preferred size in the top-left of that cell.
            constraints.gridy = 0;
            constraints.anchor = GridBagConstraints.NORTHWEST;
            constraints.fill = GridBagConstraints.NONE;
            constraints.weightx = 0.0;

            add(buttonPanel, constraints);

	        // A fixed starting size is set instead of packing to the preferred size.
	        setSize(317, 406);
	    } 

		
	    private ListModel<String> getAtomsMoleculesListModel() {
	    	
		   	 // A fresh model is built on each call, and sgRefs is reassigned at the same time, so
		   	 // indexes stay in step.
		   	 atomsMoleculesListModel = null;
		     atomsMoleculesListModel = new DefaultComboBoxModel<String>();

		     Supergroups sgTable = cs.getSupergroups();
			 sgRefs = sgTable.getAllSupergroups();

			 for(PartRef sgRef: sgRefs)
				 atomsMoleculesListModel.addElement(sgTable.getName(sgRef));

			 return atomsMoleculesListModel;
			 
	    }
	    
	    /**
	     * Get the "Apply" button.
	     * @return JButton apply button
	     */
	    private JButton getApplyButton() 
	    {
	        // Created on first call only; initGUI makes that call once.
	        if(applyButton == null) 
	        {
	        	applyButton = new JButton();
	    		applyButton.setText(ResourceManager.getString("APPLY_BUTTON"));
	    		applyButton.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
		
					    boolean anythingToDelete = false;
						// The flag is cleared before the loop so that marks left from earlier work
						// do not feed the delete step below.
						cs.clearAllSelectionFlag(SelFlag.TSELECT1);
					    for(int i = 0; i < atomsMoleculesListModel.getSize(); i++)
					    {
					       // Selected entries are shown and unselected ones hidden. Example: with
					       // three supergroups and only index 1 selected, supergroup 1 is made
					       // visible and supergroups 0 and 2 are hidden.
					       anythingToDelete |= setTrajectoryVisible(sgRefs.get(i), atomsMoleculesList.isSelectedIndex(i));
					    }
						if (anythingToDelete)
							cs.deleteSelectedObjects(SelFlag.TSELECT1);

						// The chart is refreshed once, after every supergroup has been updated.
						parentWindow.update2DChart(true);
					}
	    			
	    		});
	        	
	        }
	        return applyButton;
	    }
	    
	    /**
	     * Get the "Close" button.
	     * @return JButton close button
	     */
	    private JButton getCloseButton() 
	    {
	        if(closeButton == null) 
	        {
	        	closeButton = new JButton();
	    		closeButton.setText(ResourceManager.getString("CLOSE_BUTTON"));
	        	closeButton.addActionListener(new java.awt.event.ActionListener() 
	        	{
		            public void actionPerformed(ActionEvent evt) 
		            {
		            	// The dialog is hidden, not disposed, so it can be shown again with its
		            	// list and selections intact.
		            	setVisible(false);
		            }
		        });
	        }
	        return closeButton;
	    }

	    
	    /**
	     * Applies one visibility state to a supergroup in this window: it sets each connected
	     * trajectory's view, the supergroup itself, and the atom and bond views of its member
	     * groups. The return value starts false and is not changed in this method.
	     */
	    private boolean setTrajectoryVisible(PartRef sgRef, boolean visible)
	    {

		    boolean anythingToDelete = false;

		    // Get the trajectories and the trajectory views tables
		    
	        cs.getOrMakeSamplePart(DataDictionary.TRAJECTORYID);
	        TrajectoryView trajViews = (TrajectoryView)cs.getOrMakeSamplePart(DataDictionary.TRAJECTORYVIEWID);

	        // Get the trajectory(s) associated with the current supergroup, and set their visibility
	        // as requested
	        
	        PartRef[] trajRefs = cs.getConnectorsTable().getConnectedObjects(sgRef, DataDictionary.TRAJECTORYID);
	        
	        // If trajectory to be displayed, then set collecting trajectory data to true
	        
	        if(visible)
	            cs.getSupergroups().setCollectTrajectoryData(sgRef, true);
	        
	        for(PartRef trajRef : trajRefs)
	        {
	           // Each view is looked up by the pair of trajectory and this window's part ref.
	           PartRef trajViewRef = trajViews.getView(trajRef, parentWindow.getWindowPartRef());
	           trajViews.setVisible(trajViewRef, visible);
	        }
	        
	        // Now get the atom and bond views, and set them visible or invisible according to the
	        // need
	        
	        Supergroups sgTable = cs.getSupergroups();
	        Groups groupTable = cs.getGroups();
	    	AtomView atomViewTable = cs.getAtomViewTable();
	    	BondView bondViewTable = cs.getBondViewTable();

	    	// Connector order makes index 0 the first group, which the gun molecule rule below
	    	// relies on.
	    	PartRef groupRefs[] = sgTable.getMembersInConnectorOrder(sgRef); 
	        // A supergroup counts as a gun molecule when it is connected to an object of the gun
	        // molecule info type.
	        boolean gunMolGroup =  cs.getConnectorsTable().getOnlyConnectedObjectOfType(sgRef, DataDictionary.GUNMOLECULEINFOID) != null;

			// The supergroup's own visibility is set even when it is a gun molecule.
			sgTable.setVisible(sgRef, visible);

			// For a gun molecule, the atoms and bonds of the first group keep their visibility
 	    				
	    	for(int i = 0; i < groupRefs.length; i++)
	    	{
	    	   PartRef groupRef = groupRefs[i];
		       for(PartRef atomRef : groupTable.getGroupAtoms(groupRef))
		       {
		    	  // The test runs per atom, so the first group's atoms are skipped one by one,
		    	  // while the check after this loop skips the first group's bond loop as a whole.
		    	  if (gunMolGroup && i == 0)
		    		  continue;
		    	  PartRef atomView = atomViewTable.getAtomView(atomRef, parentWindow.getWindowPartRef(), true);
	    		  atomViewTable.setVisible(atomView, visible);
		       }
		       
		       // Example: a gun molecule with groups g0 and g1 leaves the atoms and bonds of g0
		       // unchanged and toggles only those of g1.
		       if (gunMolGroup && i == 0)
		    	   continue;
		       
		       for(PartRef bondRef : groupTable.getGroupBonds(groupRef)) 
		       {
	    		  PartRef bondViewRef = bondViewTable.getBondView(bondRef, parentWindow.getWindowPartRef(), true);
	    		  bondViewTable.setVisible(bondViewRef, visible);
		       }
		    }
			return anythingToDelete;
			
	    }
	    /**
	     * Get the "Clear All" button.
	     * @return JButton clear button
	     */
	    private JButton getClearButton() 
	    {
	        if(clearButton == null) 
	        {
	        	clearButton = new JButton();
	    		clearButton.setText(ResourceManager.getString("CLEAR_ALL"));
	    		clearButton.addActionListener(new java.awt.event.ActionListener() 
	        	{
	        		public void actionPerformed(java.awt.event.ActionEvent evt) 
	        		{
	        			clearButtonActionPerformed(evt);
	        		}
	        	});
	        	
	        }
	        return clearButton;
	    }
	    
	    private void clearButtonActionPerformed(java.awt.event.ActionEvent evt) 
	    {
	    	
	    	// Set collecting trajectory data to false for all supergroups
	    	
	    	Supergroups sgTable = cs.getSupergroups();
	    	
			// Walks the table by position from 0 to size minus 1, so every supergroup in the table
			// is covered, not just those chosen in the list.
			for(int i = 0; i < sgTable.size(); i++)
			    sgTable.setCollectTrajectoryData(sgTable.getPartRef(i), false);
	    	
	    	// Clear all trajectories
	    	
		    TrajectoryPart trajectories = (TrajectoryPart)cs.getOrMakeSamplePart(DataDictionary.TRAJECTORYID);
		    // Only trajectory data is removed; list selections and the visibility of views are not
		    // touched here.
		    trajectories.deleteAll();
		    
		    parentWindow.update2DChart(true);
		    
	    }
	    
		/**
		 * Colours are read and written on TrajectoryView by list index, not by supergroup
		 * reference, so index 2 always uses the colour slot for index 2.
		 */
		private class DoubleClickListener extends MouseAdapter {
			public void mouseClicked(MouseEvent e) {
				if (e.getSource() == atomsMoleculesList && e.getClickCount() == 2) {
					// locationToIndex gives -1 for an empty list and otherwise the nearest cell,
					// so a double-click below the last entry acts on that entry.
					int index = atomsMoleculesList.locationToIndex(e.getPoint());
	
					if (index < 0) return;
						
						Color currentColor = TrajectoryView.getColorByMolecule(index);	
		                Color newColor = JColorChooser.showDialog(
	                            SetTrajectoryDialog.this,
	                            "Trajectory Color",
	                            currentColor);
		                
		                // The chooser returns null on cancel; choosing the same colour as before
		                // also skips the update.
		                if ((newColor != null) && !newColor.equals(currentColor))
		                {
		                	TrajectoryView.setColorByMolecule(newColor, index);
		                } 
				}
			}
		}
 
}
