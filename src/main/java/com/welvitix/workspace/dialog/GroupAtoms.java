/*
 * Builds a modal dialog for defining named atom groups in one chemical sample and for combining a
 * chosen group with the current user selection. The name field, type combo and Group button create
 * a group from the atoms flagged USELECT; Ungroup deletes the group chosen in the tree. Choosing a
 * group node in the tree copies its name and type into the form and enables six set-operation
 * buttons. Each set-operation button rewrites the atom USELECT flags (often using TSELECT3 as
 * scratch), rebuilds bond flags from the atoms, and then fires a selection change. OK or Cancel
 * closes the dialog, and wasCancelled reports which one was pressed.
 */
package com.welvitix.workspace.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.Bonds;
import com.welvitix.chemicalsample.DFlagProperty;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.LocalizedName;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.images.IconUtil;
import com.welvitix.ui.DNDTree;
import com.welvitix.ui.GriddedPanel;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.group.AtomName;
import com.welvitix.workspace.group.GroupForTreeModel;
import com.welvitix.workspace.group.GroupTreeModel;
import com.welvitix.workspace.group.GroupTreeTransferHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class GroupAtoms extends JDialog {
    private ChemicalSampleDocument m_chemSampDocument;
    /**
     * Starts true, so closing the window by any route other than OK reports a cancel; only the OK
     * handler sets it false.
     */
    private boolean m_cancelled=true;
    private JCheckBox m_showResidues;
    private DNDTree m_groupTree;
    private JScrollPane m_treePane;
    /**
     * Outer panel holding the definition, group-control, tree, combine-selection and OK/Cancel
     * sections.
     */
    private GriddedPanel m_container;
    /**
     * Backing model for the group tree, built over this one document; refresh rebuilds it and the
     * tree is given its model again afterwards.
     */
    private GroupTreeModel m_treeModel;
    private JTextField m_groupNameField;
    private JComboBox<LocalizedName> m_groupTypeCombo;
    /**
     * Groups of the sample, read once at construction; the Group button and the name check use
     * this reference, while Ungroup and the combine handlers fetch groups from the sample again.
     */
    private Groups m_groups;
    private JButton m_groupButton;
    private JButton m_unGroupButton;
    /**
     * These six combine-selection buttons are created in createGroupTypesPanel and enabled only
     * while a group node is selected in the tree, which their handlers depend on.
     */
    private JButton m_gOnlyButton;
    private JButton m_allButGButton;
    private JButton m_sOrGButton;
    private JButton m_gNotSButton;
    private JButton m_sAndGButton;
    private JButton m_sNotGButton;



    
    /**
     * The dialog is modal to the main frame, so the caller blocks until OK or Cancel disposes it.
     */
    public GroupAtoms(WorkspaceMainFrame window,ChemicalSampleDocument doc){
      
        super(window, ResourceManager.getResource("GROUP_ATOMS_DIALOG"),true);
       
        // pack() at the end resizes the dialog to its preferred size, so this size is replaced by
        // the computed layout.
        this.setSize(600,330);
        
        m_chemSampDocument=doc;
        // Must be set before init(), because the caret listener and the Group handler read
        // m_groups.
        m_groups=m_chemSampDocument.getChemicalSample().getGroups();
        
        init();
        
        this.pack();
    }
    

    /**
     * Returns the top-level children of the hidden tree root, which are the group nodes the tree
     * model built from the document.
     */
    public Enumeration<TreeNode> getGroupNodes(){
         DefaultMutableTreeNode root = (DefaultMutableTreeNode)this.m_treeModel.getModel().getRoot();
         return root.children();
    }
    
    /**
     * Builds every section in order: the definition form, the Group/Ungroup buttons, the group
     * tree, the combine-selection buttons and OK/Cancel. The combine buttons are disabled at the
     * very end, once they exist.
     */
    private void init(){
        m_container=new GriddedPanel();
        m_container.setBorder(new EmptyBorder(new Insets(10,10,10,10)));
        m_treeModel=new GroupTreeModel(new ChemicalSampleDocument[]{this.m_chemSampDocument},false);
        
        JPanel definition = new JPanel(new GridBagLayout());
        definition.setBorder(new TitledBorder(new EtchedBorder(),ResourceManager.getResource("DEFINE_GROUPS")));
        GridBagConstraints constraints= new GridBagConstraints();
        constraints.anchor=GridBagConstraints.WEST;
		constraints.fill=GridBagConstraints.HORIZONTAL;
		constraints.gridx=0;
		// A gridy of -1 is GridBagConstraints.RELATIVE, so each component added with gridx 0 goes
		// below the previous one, giving a single column of alternating labels and inputs.
		constraints.gridy=-1;
		
        // Labels get space above them and inputs get space below, so each label sits close to the
        // input it names.
        Insets labelInsets=new Insets(5,10,0,10);
        Insets boxInsets=new Insets(0,10,5,10);
        
        constraints.insets=labelInsets;
        definition.add(new JLabel(ResourceManager.getResource("GROUP_TYPE")), constraints);
        
        // The combo lists the localized names of eight group types, with UNKNOWN first, so UNKNOWN
        // is the default selection.
        DefaultComboBoxModel<LocalizedName> groupTypeList=new DefaultComboBoxModel<LocalizedName>();
        groupTypeList.addElement(LocalizedName.getLocalizedName(GroupType.UNKNOWN));
        groupTypeList.addElement(LocalizedName.getLocalizedName(GroupType.AS));
        groupTypeList.addElement(LocalizedName.getLocalizedName(GroupType.LIG));
        groupTypeList.addElement(LocalizedName.getLocalizedName(GroupType.AA));
        groupTypeList.addElement(LocalizedName.getLocalizedName(GroupType.HET));
        groupTypeList.addElement(LocalizedName.getLocalizedName(GroupType.NA));
        groupTypeList.addElement(LocalizedName.getLocalizedName(GroupType.HOH));
        groupTypeList.addElement(LocalizedName.getLocalizedName(GroupType.SAC));
        
        m_groupTypeCombo= new JComboBox<LocalizedName>(groupTypeList);
        constraints.insets=boxInsets;
        definition.add(m_groupTypeCombo, constraints);
        
        

        constraints.insets=labelInsets;
        definition.add(new JLabel(ResourceManager.getResource("GROUP_NAME")), constraints);
        
        
        m_groupNameField= new JTextField(20);
        // The Group button is re-evaluated on every caret move. It is enabled only when the name
        // is non-empty, no group already has that name, and at least one atom is flagged USELECT.
        // For example, typing the name of an existing group, or clearing the field, disables it.
        m_groupNameField.addCaretListener(new CaretListener(){
            public void caretUpdate(CaretEvent e){
                Atoms atomsTable=m_chemSampDocument.getChemicalSample().getAtomsTable();
                if(m_groupNameField.getText().length()==0
                        || m_groups.groupNameExists(m_groupNameField.getText())
                        ||(atomsTable.countSelected(SelFlag.USELECT)==0)
                ){
                    m_groupButton.setEnabled(false);
                }
                else{
                    m_groupButton.setEnabled(true);
                }
            }
        });
        constraints.insets=boxInsets;
        definition.add(m_groupNameField, constraints);
        

        JPanel groupControls=new JPanel();
        // Two rows and one column with 10-pixel gaps, stacking Group above Ungroup.
        JPanel buttonPanel= new JPanel(new GridLayout(2,1,10,10));
        m_groupButton = new JButton(ResourceManager.getResource("GROUP"));
        m_groupButton.setToolTipText(ResourceManager.getResource("GROUP_BUTTON_TOOLTIP"));
        // Stays disabled until the caret listener finds a valid name and a non-empty selection.
        m_groupButton.setEnabled(false);
        m_groupButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        m_groupButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                // The tree-side group starts with no part reference; it gets one only after the
                // sample has actually created the group.
                GroupForTreeModel g=new GroupForTreeModel(m_chemSampDocument,
                        null,
                        m_groupNameField.getText(),
                        ((LocalizedName)m_groupTypeCombo.getSelectedItem()).getNameID());
                //create group of atoms and bonds
                if(m_groups!=null){
                	// Creates the group in the sample from the atoms and bonds flagged USELECT. A
                	// null result leaves the sample, the modified flag and the tree as they were.
                	PartRef groupPartRef = m_groups.groupAtomsAndBondsFromSelection(g.getName(),g.getType(),SelFlag.USELECT);
                	if(groupPartRef!=null){
                		m_groups.selectPart(groupPartRef);
                		
                        g.setPartRef(groupPartRef);
                		// The sample is marked modified and the tree is rebuilt with the current
                		// residue setting so the new group appears as a node.
                		m_chemSampDocument.getChemicalSample().setIsModified(true);
                		m_treeModel.refresh(m_showResidues.isSelected(),false,null);
                		// The model is set on the tree again after refresh so the tree shows the
                		// rebuilt nodes, and validate lays it out again.
                		m_groupTree.setModel(m_treeModel.getModel());
                		m_groupTree.validate();
                	}
                }
            }
        });
        
        m_unGroupButton = new JButton(ResourceManager.getResource("UNGROUP"));
        m_unGroupButton.setToolTipText(ResourceManager.getResource("UNGROUP_BUTTON_TOOLTIP"));
        m_unGroupButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        m_unGroupButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	TreePath selectedPath = m_groupTree.getSelectionPath();
            	// Acts only when the selected node holds a group; with no selection or an atom
            	// leaf selected, the click does nothing.
            	if(selectedPath != null && ((DefaultMutableTreeNode)selectedPath.getLastPathComponent()).getUserObject() instanceof GroupForTreeModel) {
            		DefaultMutableTreeNode selectedNode=(DefaultMutableTreeNode)selectedPath.getLastPathComponent();
            		// The node is removed from the tree model first, and the sample group is then
            		// found through its name. This lookup relies on group names being unique,
            		// which the Group button's name check enforces for groups created here.
            		m_treeModel.getModel().removeNodeFromParent(selectedNode);
            		GroupForTreeModel g=(GroupForTreeModel)selectedNode.getUserObject();
            		Groups groups= m_chemSampDocument.getChemicalSample().getGroups();
            		PartRef gRef=groups.getPartRef(groups.getIndexOfName(g.getName()));
            		m_chemSampDocument.getChemicalSample().delete(gRef);
            		m_chemSampDocument.getChemicalSample().setIsModified(true);
            	}
            
            }
        });
        
        
        buttonPanel.add(m_groupButton);
        buttonPanel.add(m_unGroupButton);
        groupControls.add(buttonPanel);
        
        Box definedGroups = Box.createVerticalBox();
        definedGroups.setBorder(new TitledBorder(new EtchedBorder(),ResourceManager.getResource("DEFINED_GROUPS")));
        // Residues are shown by default; the checkbox state is passed to every tree refresh.
        m_showResidues=new JCheckBox(ResourceManager.getResource("SHOW_RESIDUES"), true);
        m_showResidues.setHorizontalAlignment(SwingConstants.LEFT);
    	// The model must be filled before the tree is built, because the tree constructor takes
    	// the model's root.
    	m_treeModel.refresh(m_showResidues.isSelected(),false,null);
        m_groupTree=new DNDTree((DefaultMutableTreeNode)m_treeModel.getModel().getRoot());
        new GroupTreeTransferHandler(m_groupTree, TransferHandler.COPY_OR_MOVE);
        m_groupTree.setModel(m_treeModel.getModel());
        
        // Single selection keeps getSelectedGroup and the Ungroup handler working on exactly one
        // node.
        m_groupTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        // Atom leaves use the atom icon, and group nodes use the group icon whether they are
        // expanded or collapsed.
        ImageIcon leafIcon = IconUtil.loadImage("atom.gif");
        ImageIcon groupIcon= IconUtil.loadImage("group.gif");
        
        DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
        renderer.setLeafIcon(leafIcon);
        renderer.setOpenIcon(groupIcon);
        renderer.setClosedIcon(groupIcon);
        m_groupTree.setCellRenderer(renderer);
        // The root is only a container, so it is hidden. Root handles stay visible so each
        // top-level group can still be expanded.
        m_groupTree.setRootVisible(false);
        m_groupTree.setShowsRootHandles(true);
        // On a group selection, the form is filled with the group's name and type and the combine
        // buttons are enabled. Any other selection, including none, disables them, which guards
        // the handlers that call getSelectedGroup.
        m_groupTree.addTreeSelectionListener(new TreeSelectionListener(){
            public void valueChanged(TreeSelectionEvent e){
                TreePath newPath=m_groupTree.getSelectionPath();
                DefaultMutableTreeNode n=newPath==null?null:(DefaultMutableTreeNode)newPath.getLastPathComponent();
                Object selectedObj=n==null?null:n.getUserObject();
                if(selectedObj instanceof GroupForTreeModel){
                    GroupForTreeModel g=(GroupForTreeModel)selectedObj;
                    m_groupNameField.setText(g.getName());
                    // A group with no type is given the name ID "none" and keeps it, so later
                    // reads of its type are never null.
                    if(g.getType()==null){
                        g.setType(DataDictionary.getInstance().getOrMakeNameID("none"));
                    }
                    LocalizedName type= LocalizedName.getLocalizedName(g.getType());
                    m_groupTypeCombo.setSelectedItem(type);
                    setSelectionButtonsEnabled(true);
                }else{
                    setSelectionButtonsEnabled(false);

                }
                
            }
        });
        
        m_treePane=new JScrollPane(m_groupTree);
        m_treePane.setBorder(new BevelBorder(BevelBorder.LOWERED));
        m_treePane.setPreferredSize(new Dimension(130,100));
        m_treePane.setAlignmentX(Component.LEFT_ALIGNMENT);
        
        // Toggling residues rebuilds the tree with the new setting and reattaches the model, which
        // drops the current tree selection view.
        m_showResidues.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e){
            	m_treeModel.refresh(m_showResidues.isSelected(),false,null);
            	m_groupTree.setModel(m_treeModel.getModel());
            	m_groupTree.validate();
                
            }
        });
        
         
        definedGroups.add(m_showResidues);
        definedGroups.add(m_treePane);
        definedGroups.add(Box.createVerticalGlue());
        
       
    
        Box groupTypes=createGroupTypesPanel();
         
        JPanel vbp=createButtonPanel();
        
        // Arranges the definition form, group controls and tree in one band, the combine panel
        // below them, and OK/Cancel at the bottom.
        m_container.addComponent(definition,   1 ,1, 2, 1, GridBagConstraints.WEST,GridBagConstraints.BOTH);
        m_container.addComponent(groupControls,1 ,3, 1, 1, GridBagConstraints.CENTER,GridBagConstraints.VERTICAL);
        m_container.addComponent(definedGroups,1 ,4, 4, 1, GridBagConstraints.EAST,GridBagConstraints.BOTH);
        m_container.addComponent(groupTypes,   2 ,1, 8, 1, GridBagConstraints.WEST,GridBagConstraints.BOTH);
        m_container.addComponent(vbp,          3 ,1, 8, 1, GridBagConstraints.SOUTH,GridBagConstraints.BOTH);
        
        // The whole layout sits in the north of the content pane, so it keeps its preferred
        // height.
        this.getContentPane().add(m_container,BorderLayout.NORTH);       
        
        // Runs after createGroupTypesPanel has created the six buttons; calling it any earlier
        // would dereference null fields.
        setSelectionButtonsEnabled(false);
    }
    
    /**
     * OK and Cancel sit side by side in a one-row grid. Both dispose the dialog, and they differ
     * only in the value left in m_cancelled.
     */
    private JPanel createButtonPanel() {
    	JPanel vbp=new JPanel();
         JPanel buttonPanel=new JPanel(new GridLayout(1,2,10,10));
         JButton ok = new JButton(ResourceManager.getResource("BUTTON_OK"));
         ok.addActionListener(new ActionListener(){
             public void actionPerformed(ActionEvent evt) {
                 m_cancelled = false;
                 dispose();
                 }
             });
             buttonPanel.add(ok);
             // Makes OK the default button, so pressing Enter in the dialog behaves like clicking
             // OK.
             getRootPane().setDefaultButton(ok);
             JButton cancel = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
             cancel.addActionListener(new ActionListener() {
                 public void actionPerformed(ActionEvent evt) {
                     m_cancelled = true;
                     dispose();
                     }
             });
             buttonPanel.add(cancel);
             vbp.add(buttonPanel);
		return vbp;
	}

	/**
	 * Enables or disables the six combine buttons together, because all of them need a selected
	 * group.
	 */
	private void setSelectionButtonsEnabled(boolean b) {
    	m_gOnlyButton.setEnabled(b);
        m_allButGButton.setEnabled(b);
        m_sOrGButton.setEnabled(b);
        m_gNotSButton.setEnabled(b);
        m_sAndGButton.setEnabled(b);
        m_sNotGButton.setEnabled(b);
        
    }

    /**
     * Builds one column per set operation, each with an icon label over a button, separated by
     * 10-pixel struts, with glue at both ends to centre the row. S is the current USELECT atom
     * selection and G is the atoms of the selected tree group.
     */
    private Box createGroupTypesPanel(){
    	Box groupTypes=Box.createHorizontalBox();
        groupTypes.setBorder(new TitledBorder(new EtchedBorder(),ResourceManager.getResource("COMBINE_SELECTION")));
        groupTypes.add(Box.createHorizontalGlue());
        Box gOnly= Box.createVerticalBox();
        
       //GROUP only
        JLabel gOnlyLabel=new JLabel(IconUtil.loadImage("groupGonly.gif"), SwingConstants.CENTER);
        gOnlyLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        gOnly.add(gOnlyLabel);
        m_gOnlyButton=new JButton(ResourceManager.getResource("G_ONLY"));
        m_gOnlyButton.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent e){
        		//get the group from the selected tree node
                GroupForTreeModel g=getSelectedGroup();
                // G only: clears all USELECT flags in the sample, marks the group's atoms through
                // the TSELECT3 scratch flag and transfers them to USELECT. For example, with group
                // atoms at indexes 3 and 7, only atoms 3 and 7 end up selected.
                PartRef groupPartRef = g.getPartRef();
                ArrayList<AtomName> groupAtomNames=getSelectedAtomNames();
                Atoms atomsTable= m_chemSampDocument.getChemicalSample().getAtomsTable();
                m_chemSampDocument.getChemicalSample().clearAllSelectionFlag(SelFlag.USELECT);
                
                //set TSELECT3 for group atoms and transfer to USELECT 
                DFlagProperty dflags=atomsTable.getDFlagProperty();
                // TSELECT3 is cleared first so that leftovers from an earlier operation are not
                // carried into USELECT by the transfer.
                dflags.clearAllSelectionFlag(SelFlag.TSELECT3);
                AtomName tmpAtom=null;
                for(int i= 0,size=groupAtomNames.size();i<size;i++){
                    tmpAtom=groupAtomNames.get(i);
                    // Group members hold part references, which IDtoIndex turns into atom-table
                    // row indexes for the flag table.
                    dflags.setSelectionFlag(atomsTable.IDtoIndex(tmpAtom.getPartRef()),SelFlag.TSELECT3);
                }
                dflags.transferSelectionFlagFromTo(SelFlag.TSELECT3, SelFlag.USELECT);
                
                //if no atoms selected, select all
                if(atomsTable.countSelected(SelFlag.USELECT)==0){
                    dflags.setAllSelectionFlag(SelFlag.USELECT);
                }
                
                //flag bonds
                m_chemSampDocument.getChemicalSample().flagBondsBetweenFlaggedAtoms(SelFlag.USELECT);
                // Bond flags are built from the selected atoms, and the group's own part reference
                // is then selected before listeners are told.
                m_chemSampDocument.getChemicalSample().selectPartRef(groupPartRef);
                m_chemSampDocument.getChemicalSample().fireSelectionChanged();
        	}
        });
        m_gOnlyButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        gOnly.add(m_gOnlyButton);
        groupTypes.add(gOnly);
        
        groupTypes.add(Box.createHorizontalStrut(10));
        
        //ALL BUT GROUP
        Box allButG= Box.createVerticalBox();
        JLabel allButGLabel=new JLabel(IconUtil.loadImage("groupAllButG.gif"), SwingConstants.CENTER);
        allButGLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        allButG.add(allButGLabel);
        m_allButGButton=new JButton(ResourceManager.getResource("ALL_BUT_G"));
        m_allButGButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                // All but G: the group atoms are flagged, transferred to USELECT and then
                // inverted. For example, with atoms 0 to 4 and group {1,2}, USELECT becomes
                // {0,3,4}.
                ArrayList<AtomName> groupAtomNames=getSelectedAtomNames();

                //clear atom group selection flags 
                Atoms atomsTable= m_chemSampDocument.getChemicalSample().getAtomsTable();
                Bonds bondsTable= m_chemSampDocument.getChemicalSample().getBondsTable();
                DFlagProperty dflags=atomsTable.getDFlagProperty();
                DFlagProperty bondDflags=bondsTable.getDFlagProperty();
                // Bond USELECT is cleared first so the bond selection is rebuilt only from the new
                // atom selection.
                bondDflags.clearAllSelectionFlag(SelFlag.USELECT);
                //set TSELECT3 for group atoms and transfer to USELECT
                dflags.clearAllSelectionFlag(SelFlag.TSELECT3);
                dflags.clearAllSelectionFlag(SelFlag.USELECT);
                AtomName tmpAtom=null;
                for(int i= 0,size=groupAtomNames.size();i<size;i++){
                    tmpAtom=groupAtomNames.get(i);
                    dflags.setSelectionFlag(atomsTable.IDtoIndex(tmpAtom.getPartRef()),SelFlag.TSELECT3);
                }
                dflags.transferSelectionFlagFromTo(SelFlag.TSELECT3, SelFlag.USELECT);
                
                //invert USELECT
                dflags.invertSelection(SelFlag.USELECT);
                m_chemSampDocument.getChemicalSample().flagBondsBetweenFlaggedAtoms(SelFlag.USELECT);
                //ensure groups are flagged correctly
                Groups groups=m_chemSampDocument.getChemicalSample().getGroups();
                if(groups!=null){
                    // Group selection flags are recomputed from the new atom flags. No part
                    // reference is selected here, unlike G only and S or G.
                    groups.refreshGroupSelectionFlag(SelFlag.USELECT);
                }
                m_chemSampDocument.getChemicalSample().fireSelectionChanged();
                           
                }
        });
        m_allButGButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        allButG.add(m_allButGButton);
        groupTypes.add(allButG);
        
        groupTypes.add(Box.createHorizontalStrut(10));
        
        //S OR GROUP
        Box sOrG= Box.createVerticalBox();
        JLabel sOrGLabel=new JLabel(IconUtil.loadImage("groupSorG.gif"), SwingConstants.CENTER);
        sOrGLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        sOrG.add(sOrGLabel);
        m_sOrGButton=new JButton(ResourceManager.getResource("S_OR_G"));
        m_sOrGButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                //get the group from the selected tree node
                GroupForTreeModel g=getSelectedGroup();
                PartRef groupPartRef = g.getPartRef();
                ArrayList<AtomName> groupAtomNames=getSelectedAtomNames();
                
                //flag atoms/bonds of group
                Atoms atomsTable= m_chemSampDocument.getChemicalSample().getAtomsTable();
                Bonds bondsTable= m_chemSampDocument.getChemicalSample().getBondsTable();
                DFlagProperty dflags=atomsTable.getDFlagProperty();
                DFlagProperty bondDflags=bondsTable.getDFlagProperty();
                // Bond flags are cleared and rebuilt from the current atoms, then rebuilt again
                // after the group atoms are added, so bonds between an old atom and a group atom
                // are included.
                bondDflags.clearAllSelectionFlag(SelFlag.USELECT);
                m_chemSampDocument.getChemicalSample().flagBondsBetweenFlaggedAtoms(SelFlag.USELECT);
                AtomName tmpAtom=null;
                for(int i= 0,size=groupAtomNames.size();i<size;i++){
                    tmpAtom=groupAtomNames.get(i);
                    dflags.setSelectionFlag(atomsTable.IDtoIndex(tmpAtom.getPartRef()),SelFlag.USELECT);
                }
                //set bonds of group
                m_chemSampDocument.getChemicalSample().flagBondsBetweenFlaggedAtoms(SelFlag.USELECT);
               
                m_chemSampDocument.getChemicalSample().selectPartRef(groupPartRef);
                m_chemSampDocument.getChemicalSample().fireSelectionChanged();
                        
               }
        });
        m_sOrGButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        sOrG.add(m_sOrGButton);
        groupTypes.add(sOrG);
        
        groupTypes.add(Box.createHorizontalStrut(10));
        
      //GROUP NOT S
        Box gNotS= Box.createVerticalBox();
        JLabel gNotSLabel=new JLabel(IconUtil.loadImage("groupGnotS.gif"), SwingConstants.CENTER);
        gNotSLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        gNotS.add(gNotSLabel);
        m_gNotSButton=new JButton(ResourceManager.getResource("G_BUT_NOT_S"));
        m_gNotSButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                // G but not S: the selection as it stood is recorded in TSELECT3, the group atoms
                // are added to USELECT, and USELECT is then cleared wherever TSELECT3 is set. For
                // example, selection {0,2} with group {2,3} gives {3}.
                ArrayList<AtomName> groupAtomNames=getSelectedAtomNames();
                //set atom
                Atoms atomsTable= m_chemSampDocument.getChemicalSample().getAtomsTable();
                Bonds bondsTable= m_chemSampDocument.getChemicalSample().getBondsTable();
                DFlagProperty dflags=atomsTable.getDFlagProperty();
                DFlagProperty bondDflags=bondsTable.getDFlagProperty();
                //clear TSELECT3 atom flags
                dflags.clearAllSelectionFlag(SelFlag.TSELECT3);
                // The scratch flag must be filled before the loop below changes USELECT, or the
                // group atoms would be removed along with the old selection.
                dflags.flagIfFlagged(SelFlag.TSELECT3, SelFlag.USELECT);
                //set USELECT flag for group
                AtomName tmpAtom=null;
                for(int i= 0,size=groupAtomNames.size();i<size;i++){
                    tmpAtom=groupAtomNames.get(i);
                    dflags.setSelectionFlag(tmpAtom.getPartRef(),SelFlag.USELECT);
                }
                dflags.clearAllSelectionFlagIfSelected(SelFlag.USELECT.getSelFlag(), SelFlag.TSELECT3.getSelFlag());
                //set USELECT for bonds
                bondDflags.clearAllSelectionFlag(SelFlag.USELECT);
                m_chemSampDocument.getChemicalSample().flagBondsBetweenFlaggedAtoms(SelFlag.USELECT);
                //ensure groups are flagged correctly
                Groups groups=m_chemSampDocument.getChemicalSample().getGroups();
                if(groups!=null){
                    groups.refreshGroupSelectionFlag(SelFlag.USELECT);
                }
                m_chemSampDocument.getChemicalSample().fireSelectionChanged();
            }
        });
        m_gNotSButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        gNotS.add(m_gNotSButton);
        groupTypes.add(gNotS);
        
        groupTypes.add(Box.createHorizontalStrut(10));
        
      //S AND GROUP
        Box sAndG= Box.createVerticalBox();
        JLabel sAndGLabel=new JLabel(IconUtil.loadImage("groupSandG.gif"), SwingConstants.CENTER);
        sAndGLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        sAndG.add(sAndGLabel);
        m_sAndGButton=new JButton(ResourceManager.getResource("S_AND_G"));
        m_sAndGButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                
                
                // S and G: TSELECT3 marks only the group atoms that are already in USELECT, and
                // USELECT is then kept only where TSELECT3 is set. For example, selection {0,2}
                // with group {2,3} gives {2}.
                ArrayList<AtomName> groupAtomNames=getSelectedAtomNames();
                
                //flag atoms/bonds of group
                Atoms atomsTable= m_chemSampDocument.getChemicalSample().getAtomsTable();
                Bonds bondsTable= m_chemSampDocument.getChemicalSample().getBondsTable();
                DFlagProperty dflags=atomsTable.getDFlagProperty();
                DFlagProperty bondDflags=bondsTable.getDFlagProperty();
                //flag atoms in group that are selected
                dflags.clearAllSelectionFlag(SelFlag.TSELECT3);
                for(int i=0;i<groupAtomNames.size();i++){
                    PartRef groupAtomRef=groupAtomNames.get(i).getPartRef();
                    if(dflags.flagIsSet(groupAtomRef, SelFlag.USELECT)){
                        dflags.setSelectionFlag(groupAtomRef,SelFlag.TSELECT3);
                    }
                }
                dflags.clearAllSelectionFlagIfNotSelected(SelFlag.USELECT,SelFlag.TSELECT3);
                
                bondDflags.clearAllSelectionFlag(SelFlag.USELECT);
                //set bonds of group
                m_chemSampDocument.getChemicalSample().flagBondsBetweenFlaggedAtoms(SelFlag.USELECT);
                //ensure groups are flagged correctly
                Groups groups=m_chemSampDocument.getChemicalSample().getGroups();
                if(groups!=null){
                    groups.refreshGroupSelectionFlag(SelFlag.USELECT);
                }
                m_chemSampDocument.getChemicalSample().fireSelectionChanged();
                
                        
            }
        });
        m_sAndGButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        sAndG.add(m_sAndGButton);
        groupTypes.add(sAndG);
        
        groupTypes.add(Box.createHorizontalStrut(10));
        
        //S NOT GROUP
        
        Box sNotG= Box.createVerticalBox();
        JLabel sNotGLabel=new JLabel(IconUtil.loadImage("groupSnotG.gif"), SwingConstants.CENTER);
        sNotGLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        sNotG.add(sNotGLabel);
        m_sNotGButton=new JButton(ResourceManager.getResource("S_BUT_NOT_G"));
        m_sNotGButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
            	// S but not G: each group atom's USELECT flag is cleared and the rest of the
            	// selection is kept. For example, selection {0,2} with group {2,3} gives {0}.
            	ArrayList<AtomName> groupAtomNames=getSelectedAtomNames();
                
                //flag atoms/bonds of group
                Atoms atomsTable= m_chemSampDocument.getChemicalSample().getAtomsTable();
                Bonds bondsTable= m_chemSampDocument.getChemicalSample().getBondsTable();
                DFlagProperty dflags=atomsTable.getDFlagProperty();
                DFlagProperty bondDflags=bondsTable.getDFlagProperty();
                // Bonds are cleared before they are rebuilt, so a bond touching a removed group
                // atom loses its flag.
                bondDflags.clearAllSelectionFlag(SelFlag.USELECT);
                //clear atom flags
                AtomName tmpAtom=null;
                
                for(int i= 0,size=groupAtomNames.size();i<size;i++){
                    tmpAtom=groupAtomNames.get(i);
                    dflags.clearSelectionFlag(tmpAtom.getPartRef(),SelFlag.USELECT);
                }
                //set bonds of group
                m_chemSampDocument.getChemicalSample().flagBondsBetweenFlaggedAtoms(SelFlag.USELECT);
                //ensure groups are flagged correctly
                Groups groups=m_chemSampDocument.getChemicalSample().getGroups();
                if(groups!=null){
                    groups.refreshGroupSelectionFlag(SelFlag.USELECT);
                }
                m_chemSampDocument.getChemicalSample().fireSelectionChanged();
                
            }
       });
       m_sNotGButton.setAlignmentX(Component.CENTER_ALIGNMENT);
       sNotG.add(m_sNotGButton);
       groupTypes.add(sNotG);
       
       groupTypes.add(Box.createHorizontalGlue());
       
       return groupTypes;
    }
    
    
    
    /**
     * Returns the members of the group chosen in the tree, so it has the same precondition as
     * getSelectedGroup.
     */
    private ArrayList<AtomName> getSelectedAtomNames(){
        
        GroupForTreeModel g=getSelectedGroup();
        return g.getMembers();
    }
    
    /**
     * Requires a current tree selection whose node holds a group. With no selection or an atom
     * leaf selected, the cast or the dereference fails, which is why the callers are enabled only
     * for group nodes.
     */
    private GroupForTreeModel getSelectedGroup(){
        DefaultMutableTreeNode n=(DefaultMutableTreeNode)m_groupTree.getSelectionPath().getLastPathComponent();
        return (GroupForTreeModel)n.getUserObject();
    }
    
    
	/**
	 * True unless the dialog was closed with OK, so callers check it after the modal dialog
	 * returns.
	 */
	public boolean wasCancelled(){ return m_cancelled;}
    
}
