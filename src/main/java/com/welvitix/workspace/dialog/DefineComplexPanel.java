/*
 * Wizard panel that defines a docking site from a ligand already bound in the open chemical
 * sample. createLigandTree lists the sample's hetero and ligand groups; picking one enables Select
 * ligand, which marks that group's atoms and bonds, copies them into a separate ligand sample,
 * takes the residues within the selection radius as the active site and sizes a docking box around
 * site and ligand. Set ligand name fixes the file path for the ligand. Both buttons write into the
 * wizard model, so setModel must be called before they are used; its listener then enables Next
 * once a ligand sample and a non-empty path are both present.
 */
package com.welvitix.workspace.dialog;

import com.welvitix.CACheFileType;
import com.welvitix.Util;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.Bonds;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.PartRefList;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.images.IconUtil;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.group.GroupForTreeModel;
import com.welvitix.workspace.group.GroupTreeModel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeSelectionModel;

public class DefineComplexPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Radius to search around ligand to construct active site
	 */
	private static double SELECTION_RADIUS = 4;

	// input and output
	public DockingWizardDialog wizardDialog;
	
	private ChemicalSampleChildWindow chemicalSampleWindow;
	
	/**
	 * Sample whose selection flags selectLigand rewrites; it is left fully selected afterwards.
	 */
	private ChemicalSample chemicalSample;
	
	// for ligand panel
	private static final Dimension listDimension = new Dimension(260,150);
	/**
	 * Empty until createLigandTree puts the tree into its viewport.
	 */
	private JScrollPane ligandsPane;
	/**
	 * Last group picked in the tree; selectLigand matches groups by its name, and the Select
	 * button is only enabled once it is set.
	 */
	private GroupForTreeModel ligand;
	private JTree ligandTree;
    private JButton selectLigandButton;
    private JTextArea ligandPath;
    
    /**
     * Set by setModel; selectLigand and setLigandName write their results here and fail with a
     * null model if it was never set.
     */
    private DockingWizardDialog.SimpleWizardModel simpleModel;
	
	public DefineComplexPanel(DockingWizardDialog wizardDialog, ChemicalSampleChildWindow chemicalSampleWindow, ChemicalSample chemicalSample) {
		super();
		this.wizardDialog = wizardDialog;
		this.chemicalSampleWindow = chemicalSampleWindow;
		this.chemicalSample = chemicalSample;
		
		initGUI();
	}
	
	private void initGUI() {
		setLayout(new GridBagLayout());

		// panel for ligands         
        JPanel panel = new JPanel(); 
        panel.setLayout(new GridBagLayout());               

        panel.setBorder(BorderFactory.createCompoundBorder(
        		BorderFactory.createTitledBorder("Use existing ligand-target complex"),
        		BorderFactory.createEmptyBorder(10,10,10,10)));
        
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(5,5,5,5);                   

        // panel for existing ligands
        constraints.gridx = 0;
        // Column 0 with relative rows stacks each component below the previous one in a single
        // column.
        constraints.gridy = GridBagConstraints.RELATIVE ;
        ligandsPane = new JScrollPane();
        panel.add(ligandsPane,constraints);

        // choose this ligand        
        selectLigandButton = new JButton("  Select ligand  ");
        // Stays disabled until checkLigandSelection sees a group chosen.
        selectLigandButton.setEnabled(false);
        selectLigandButton.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
        		selectLigand();
            }
        });
        panel.add(selectLigandButton, constraints);


        // label for save path
        JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        JLabel saveLigandLabel = new JLabel("Ligand will be saved in separate file:");                                               
        labelPanel.add(saveLigandLabel);
        // The constraints object is shared, so the anchor is reset to CENTER for the components
        // added after this label row.
        constraints.anchor = GridBagConstraints.LINE_START;
        panel.add(labelPanel,constraints);

        // path for save
        JPanel ligandPanel = new JPanel(new FlowLayout());  
        ligandPath = new JTextArea(1,32);         
        // Display only; the text is filled by setLigandName.
        ligandPath.setEnabled(false); 
        JScrollPane scrollPane=new JScrollPane(ligandPath);        
        // Long paths scroll sideways within the one-row area.
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        ligandPanel.add(scrollPane);                                   
        constraints.anchor = GridBagConstraints.CENTER;        
        panel.add(ligandPanel,constraints);              
        // set name for save
        JButton setLigandNameButton = new JButton("Set ligand name");  
        setLigandNameButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
        		setLigandName();
            }
        });
        panel.add(setLigandNameButton,constraints);
        
        add(panel,new GridBagConstraints());
	}
	
	/**
	 * create ligandTree within chemSamp
	 */
    public void createLigandTree() {	
        ChemicalSampleChildWindow[] chemSampContainer = new ChemicalSampleChildWindow[]{chemicalSampleWindow};
		
		// Each call builds a fresh model, tree and selection listener from the current window and
		// replaces the previous tree in the viewport.
		GroupTreeModel m_ligandsModel = new GroupTreeModel(chemSampContainer, true);
		// Only groups of type HET and LIG are listed.
		NameID[] ligFilters = new NameID[]{GroupType.HET, GroupType.LIG};
		m_ligandsModel.refresh(false, true, ligFilters);

		ligandTree = new JTree(m_ligandsModel.getModel());
		
		ligandTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		TreeCellRenderer renderer = new ImageRenderer();
		
		ligandTree.setCellRenderer(renderer);
		
		// The root is hidden, so the first visible row is expanded to show one level below it.
		ligandTree.setRootVisible(false);
		ligandTree.setShowsRootHandles(true);
		
		if (ligandTree.getRowCount() > 0) {
			ligandTree.expandRow(0);
		}
					
		ligandsPane.setViewportView(ligandTree);
		ligandsPane.setPreferredSize(listDimension);
		
		ligandTree.addTreeSelectionListener(new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent e) {
				checkLigandSelection();
			}
		});

		ligandTree.setToolTipText(Util.getWrappedTooltip("List all ligand and hetero groups in currently-open chemical sample"));		

	}
	
	private void checkLigandSelection() {
        // Disabling first means every early return, and any user object that is neither null nor a
        // group, leaves the button off.
        selectLigandButton.setEnabled(false);
        if (ligandTree == null || ligandTree.getSelectionPath() == null ) {
        	return;
        }
        
		DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) ligandTree.getSelectionPath().getLastPathComponent();
		if (selectedNode == null) {
			return;
		}
		
		
		Object probeObj = selectedNode.getUserObject();
	    // A node without a user object leaves ligand unchanged; the button is enabled only once a
	    // ligand group has been chosen.
	    if (probeObj == null) { 
			selectLigandButton.setEnabled(ligand != null);
	    } else if (probeObj instanceof GroupForTreeModel) {
			ligand = (GroupForTreeModel)probeObj;
			selectLigandButton.setEnabled(true);
	    }
	}
	
	/**
	 * Chooses icons by the node's user object: String nodes get the frame icon, other leaves the
	 * atom icon, non-leaf groups the group icon; leaf is tested before the group check, so a group
	 * without children is drawn as an atom.
	 */
	class ImageRenderer extends DefaultTreeCellRenderer {

		private static final long serialVersionUID = 1L;

		public ImageRenderer() { }

		@Override
		public Component getTreeCellRendererComponent(
				JTree tree,
				Object value,
				boolean sel,
				boolean expanded,
				boolean leaf,
				int row,
				boolean hasFocus) {

			Component c = super.getTreeCellRendererComponent(
					tree, value, sel,
					expanded, leaf, row,
					hasFocus);

			DefaultMutableTreeNode node = null;
			if (value instanceof DefaultMutableTreeNode) {
				node = (DefaultMutableTreeNode)value;
			}
			Object obj = node.getUserObject();
			if (obj instanceof String) {
				setIcon(IconUtil.loadImage("frameIcon.jpg"));
			} else if (leaf) {
				setIcon(IconUtil.loadImage("atom.gif"));
			} else if (obj instanceof GroupForTreeModel) {
				setIcon(IconUtil.loadImage("group.gif"));
			}
			return c;
		}
	}	

	/**
	 * The steps run in a fixed order because each reuses the selection flags left by the one
	 * before; USELECT holds in turn the ligand, its widened neighbourhood, that neighbourhood
	 * without the ligand, and finally site plus ligand atoms.
	 */
	private void selectLigand() {
		    	
		Atoms atomTable = chemicalSample.getAtomsTable();
		Bonds bondTable = chemicalSample.getBondsTable();
		Groups groupTable = chemicalSample.getGroups();
		
		chemicalSample.clearAllSelectionFlag(SelFlag.USELECT);
		// Every group whose name equals the chosen one is marked, so same-named groups merge into
		// one ligand.
		for (int i=0; i<groupTable.size(); i++ ) {
			PartRef groupRef = groupTable.getPartRef(i);
			if (groupTable.getGroupName(groupRef).equals(ligand.getName()) ) {
				// select this ligand
				groupTable.getDFlagProperty().setSelectionFlag(i, SelFlag.USELECT);
				// select atoms in this group
				for (PartRef atomRef : groupTable.getGroupAtoms(groupRef)) {					
			        atomTable.getDFlagProperty().setSelectionFlag(atomRef, SelFlag.USELECT);
				}
				// select bonds in this group
				for (PartRef bondRef : groupTable.getGroupBonds(groupRef)) {
			        bondTable.getDFlagProperty().setSelectionFlag(bondRef, SelFlag.USELECT);
				}		
			}
		}
        
		// These lists are the ligand; they are reused later to add it back into the box selection.
		PartRefList ligandAtoms = chemicalSample.getSelectedAtoms();
		PartRefList ligandBonds = chemicalSample.getSelectedBonds();
		
		simpleModel.setLigandAtoms(ligandAtoms);
		simpleModel.setLigandBonds(ligandBonds);
		
		// TSELECT1 carries only the ligand so that copy extracts it into a separate sample, which
		// is then grouped as one LIG group named Ligand.
		chemicalSample.clearAllSelectionFlag(SelFlag.TSELECT1.getSelFlag());
		chemicalSample.selectPartRefs(ligandAtoms.toArray(), SelFlag.TSELECT1.getSelFlag());
		chemicalSample.selectPartRefs(ligandBonds.toArray(), SelFlag.TSELECT1.getSelFlag());
		ChemicalSample ligandSample = chemicalSample.copy(null, SelFlag.TSELECT1);
		ligandSample.selectAll();
		ligandSample.getGroups().groupAtoms("Ligand", GroupType.LIG, ligandSample.getSelectedAtoms());
		simpleModel.setLigandSample(ligandSample);
		
		// TSELECT2 records the ligand atoms and bonds, which still hold USELECT, so they can be
		// removed from the neighbourhood selection below.
		chemicalSample.clearAllSelectionFlag(SelFlag.TSELECT2);
		
		chemicalSample.getAtomsTable().getDFlagProperty().setAllSelectionFlagIfSelected(SelFlag.TSELECT2, SelFlag.USELECT);
		chemicalSample.getBondsTable().getDFlagProperty().setAllSelectionFlagIfSelected(SelFlag.TSELECT2, SelFlag.USELECT);


		chemicalSample.selectClosestAtomsByDistance(SELECTION_RADIUS); // 4 angstroms
		// Widening to whole residues keeps site residues intact instead of cut at the radius.
		chemicalSample.extendSelectionToResidues(SelFlag.USELECT, SelFlag.USELECT);
		
		// Drops the ligand itself, leaving only the surrounding residues as the active site;
		// TSELECT2 is then cleared as it has served its purpose.
		chemicalSample.getAtomsTable().getDFlagProperty().clearAllSelectionFlagIfSelected(SelFlag.USELECT.getSelFlag(), SelFlag.TSELECT2.getSelFlag());
		chemicalSample.getBondsTable().getDFlagProperty().clearAllSelectionFlagIfSelected(SelFlag.USELECT.getSelFlag(), SelFlag.TSELECT2.getSelFlag());
		chemicalSample.clearAllSelectionFlag(SelFlag.TSELECT2);
		
		
		
		PartRefList activeSitePartRefs = chemicalSample.getSelectedAtoms();		

		PartRefList activeSiteBonds = chemicalSample.getSelectedBonds();
		// Bonds are appended to the atom list, so the model receives atoms and bonds together in
		// one list.
		for (PartRef bondPartRef : activeSiteBonds) {
			activeSitePartRefs.add(bondPartRef);
		}
		
		// With nothing near the ligand, the model keeps whatever active site it held before.
		if ( activeSitePartRefs.size() > 0 ) {
			simpleModel.setActiveSitePartRefs(activeSitePartRefs);
		}

		//set box size and center
		chemicalSample.selectPartRefs(ligandAtoms.toArray(), SelFlag.USELECT.getSelFlag());
		
		// Atoms only: the active site plus the ligand atoms just reselected.
		PartRefList activeSiteAndLigand = chemicalSample.getSelectedAtoms();
		
		//fit the whole sample in the view
		wizardDialog.getDisplay().fitInWindow(ViewSettings.ResetViewStyle.FIT, true);
		
		double[] boxCenter = new double[3];
		double[] minSize = new double[3];
		
		calculateDockingBox(chemicalSample.getAtomsTable(), activeSiteAndLigand.toArray(), boxCenter, minSize);
		
		// Copied so the model holds its own size array rather than the one filled by
		// calculateDockingBox.
		double[] boxSize = new double[3];
		boxSize[0] = minSize[0];
		boxSize[1] = minSize[1];
		boxSize[2] = minSize[2];

		simpleModel.setBoxCenter(boxCenter);
		simpleModel.setBoxSize(boxSize);	
		
		wizardDialog.getDisplay().getChemicalSampleRenderer().clearDisplayBox(chemicalSample);
		wizardDialog.getDisplay().getChemicalSampleRenderer().setDisplayBox(chemicalSample,
				boxCenter, boxSize);

		// Replaces the working selection with the whole sample before the display refresh.
		chemicalSample.selectAll();
		
		wizardDialog.updateDisplay();		
		return;	
	}

	private void setLigandName() {
       	String name = JOptionPane.showInputDialog(wizardDialog,
				"Type name for ligand file:", "Set ligand name",
				JOptionPane.PLAIN_MESSAGE);
       	// Cancel returns null and an empty entry is ignored, so the previous path and model value
       	// stay.
       	if ( name == null || name.length() <= 0) {
       		// name not given
       	} else {
       		// The name and sample-file suffix are appended directly to the directory path; no
       		// separator is added here.
       		String path = chemicalSample.getDirectoryPath() + name + CACheFileType.CSFsuffix;  
       		ligandPath.setText(path);
       		simpleModel.setLigandPath(path);
       	}
	}
	
	/**
	 * Finds the axis-aligned bounds of the given atoms, pads each side by 0.1 and writes size and
	 * midpoint into the caller's arrays. Example: x values 1.0 and 5.0 give min 0.9, max 5.1, size
	 * 4.2 and centre 3.0. The initial sizes of 10 are always overwritten; an empty array leaves
	 * the sentinels, giving size -1999999.8 and centre 0 on each axis. Always returns true.
	 */
	public boolean calculateDockingBox(Atoms atomsTable, PartRef[] selectedAtoms, double[] center, double[] minSize)
	{
		minSize[2] = 10;
		minSize[1] = 10;
		minSize[0] = 10;

		// make infinitely small box
		double minX = 1000000;
		double minY = 1000000;
		double minZ = 1000000;
		double maxX = -1000000;
		double maxY = -1000000;
		double maxZ = -1000000;
		// find extent

		for (int i=0; i<selectedAtoms.length; i++)  {

			PartRef pr = selectedAtoms[i];
			double coords[] = atomsTable.getAtomXYZ(pr);
			if (coords[0]<minX) { minX = coords[0]; }
			if (coords[1]<minY) { minY = coords[1]; }
			if (coords[2]<minZ) { minZ = coords[2]; }

			if (coords[0]>maxX) { maxX = coords[0]; }
			if (coords[1]>maxY) { maxY = coords[1]; }
			if (coords[2]>maxZ) { maxZ = coords[2]; }
		}

		// Add buffer zone of 0.1 angstroms
		minX -= 0.1;
		minY -= 0.1;
		minZ -= 0.1;

		maxX += 0.1;
		maxY += 0.1;
		maxZ += 0.1;

		minSize[0] = maxX - minX;
		minSize[1] = maxY - minY;
		minSize[2] = maxZ - minZ;    

		center[0] = minX + .5 * minSize[0];
		center[1] = minY + .5 * minSize[1];
		center[2] = minZ + .5 * minSize[2];

		return true;
	}

	/**
	 * Each call adds another listener to the given model.
	 */
	public void setModel(DockingWizardDialog.SimpleWizardModel simpleModel) {
		this.simpleModel = simpleModel;
		
		simpleModel.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Acts only while the box option is USING_COMPLEX and only for the ligand sample
				// or path properties, so changes under other options leave the Next button alone.
				if ( simpleModel.getDefineBoxOption() == DockingOptionPanel.DefineBoxOption.USING_COMPLEX
						&& ("ligand sample".equals(evt.getPropertyName())
								|| "ligand path".equals(evt.getPropertyName()) ) ) {
					// check if both ligand sample and ligand path are set 					
					boolean ligandSelected = simpleModel.getLigandSample() != null &&
							simpleModel.getLigandPath() != null && !simpleModel.getLigandPath().isEmpty();

					wizardDialog.setNextButtonEnabled(ligandSelected);
				}
			}
		} );
	}
}
