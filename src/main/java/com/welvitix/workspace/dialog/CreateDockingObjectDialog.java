/*
 * Runs a modal dialog for setting up a docking run: the user picks a protein file and one or more
 * ligand files from two trees of the same project, plus one procedure from each shown procedure
 * list. The constructor flags decide the columns: the conformers list only with conformers, the
 * local SCF list only with quantum, and the docking list's contents depend on autodock. Each list
 * is filled from a fresh procedure library copy, and a procedure can be edited by double-click or
 * by its Edit button, which reloads that list. Create runs inputValid, which also fills the
 * protein file and ligand list, and only on success clears the cancelled flag and disposes.
 * Because the dialog is modal, a caller's setVisible(true) returns after dispose, and the caller
 * should check isCancelled before reading the getters.
 */
package com.welvitix.workspace.dialog;

import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.dataio.Project.Project;
import com.welvitix.Explorers.ui.ProjectTree;
import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.procedure.IndexElement;
import com.welvitix.procedure.ProcedureLibrary;
import com.welvitix.treemodel.DefaultProjectTreeNode;
import com.welvitix.treemodel.ProjectNode;
import com.welvitix.treemodel.ProjectTreeModel;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class CreateDockingObjectDialog extends JDialog
{
	private static final long serialVersionUID = 1L;
	private JButton createButton;
	private JButton cancelButton;
	private JScrollPane conformersScrollPane;
	private JScrollPane proteinScrollPane;
	private JScrollPane ligandScrollPane;
	/**
	 * Shown only when conformers is true; otherwise it stays null.
	 */
	private JList<IndexElement> conformersProcList;
	/**
	 * Shown only when quantum is true; otherwise it stays null.
	 */
	private JList<IndexElement> localSCFProcList;
	/**
	 * Always built; its contents depend on the autodock flag.
	 */
	private JList<IndexElement> dockingProcList;
	private JButton editConformersProcButton;
	private JButton editLocalSCFProcButton;
	private JButton editDockingProcButton;
	private JScrollPane localSCFProcScrollPane;
	private JScrollPane dockingProcScrollPane;
	/**
	 * Root of both project trees; each tree gets its own node and model built from it.
	 */
	private Project project;
	private ProjectTree proteinTree;
	private ProjectTree ligandTree;
	/**
	 * Null until inputValid reaches the ligand step, then rebuilt from scratch on each Create
	 * press.
	 */
	private ArrayList<File> selectedLigands;
	/**
	 * Set by inputValid as soon as a protein node is read, even if later checks fail.
	 */
	private File proteinFile;
	/**
	 * Starts true, so closing the window or pressing Cancel both report a cancelled dialog; only a
	 * passing Create sets it false.
	 */
	private boolean cancelled = true;
	private boolean autodock;
	private boolean quantum;
	private boolean conformers;
	
	
	/**
	* Main method to display this 
	* JDialog
	*/
	public static void main(String[] args) {
		// Builds the dialog on the Swing event thread, with a null project and only the quantum
		// column turned on.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				
				ResourceManager.initialize(Locale.JAPANESE);
				
				try
				{
					// Any failure to set this look and feel is swallowed, leaving the default in
					// place.
					UIManager.setLookAndFeel(
	                        "com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
				}
				catch (Exception e) {}
				
				CreateDockingObjectDialog inst = new CreateDockingObjectDialog(frame, null, false, true, false);
				inst.setVisible(true);
			}
		});
	}
	
	public CreateDockingObjectDialog(JFrame frame, Project project, boolean conformers, boolean quantum, boolean autodock) 
	{
		super(frame);
		this.project = project;
		this.conformers = conformers;
		this.quantum = quantum;
		this.autodock = autodock;
		
		initGUI();
		
		// The first docking procedure is preselected only when no optional column is shown and the
		// list is not empty. This selection does not enable the docking Edit button, which waits
		// for a click in the list.
		if(!conformers && !quantum && !autodock)
		{
			if(dockingProcList.getModel().getSize() > 0)
				dockingProcList.setSelectedIndex(0);
		}
		
		setLocationRelativeTo(frame);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}
	
	private void initGUI() 
	{		
		// Modal, so the caller's setVisible(true) blocks until the Create or Cancel handler
		// disposes the dialog.
		setModal(true);
		setTitle(ResourceManager.getString("CREATE_DOCK_DLG_TITLE"));
		
		try 
		{
			// Grid column for the next panel; each added column raises it by one. Its final value
			// sizes the layout arrays and the window width below.
			int column = 0;

			{
				GridBagLayout thisLayout = new GridBagLayout();
				getContentPane().setLayout(thisLayout);
								
				{
					proteinScrollPane = new JScrollPane();
					getContentPane().add(proteinScrollPane, new GridBagConstraints(column, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
					proteinScrollPane.setBorder(BorderFactory.createTitledBorder(ResourceManager.getString("CREATE_DOCK_DLG_SEL_PROT")));
					
					// Discontiguous selection is allowed here, but inputValid reads only the first
					// selected protein path.
					proteinTree = getProjectTree(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
				    proteinScrollPane.setViewportView(proteinTree);
				    column++;
				}
				
				{
					ligandScrollPane = new JScrollPane();
					getContentPane().add(ligandScrollPane, new GridBagConstraints(column, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
					ligandScrollPane.setBorder(BorderFactory.createTitledBorder(ResourceManager.getString("CREATE_DOCK_DLG_SEL_LIG")));
					
					ligandTree = getProjectTree(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
				    ligandScrollPane.setViewportView(ligandTree);
				    column++;
				}
				
				// Conformers column sits between the ligand tree and the docking list; its Edit
				// button goes in row 1 under it.
				if(conformers)
				{
					conformersScrollPane = new JScrollPane();
					getContentPane().add(conformersScrollPane, new GridBagConstraints(column, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
					conformersScrollPane.setBorder(BorderFactory.createTitledBorder(ResourceManager.getString("CREATE_DOCK_DLG_SEL_CONF_PROC")));
		
					ListModel<IndexElement> conformersProcListModel = getConformersProcedures();
		
				    conformersProcList = new JList<IndexElement>();
				    conformersScrollPane.setViewportView(conformersProcList);
				    conformersProcList.setModel(conformersProcListModel);
				    conformersProcList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

				    // Each click sets the Edit button from the selection at that moment; a
				    // double-click opens the editor for the clicked row.
				    conformersProcList.addMouseListener(new MouseAdapter()
				    {
				    	public void mouseClicked(MouseEvent e)
				    	{
				    		getConformersEditProcButton().setEnabled(conformersProcList.getSelectedValue() != null);
				    		
				    		if (e.getClickCount() == 2) 
							{
				    			// locationToIndex gives the closest cell, so a double-click in
				    			// empty space below the last row edits that last row.
				    			int index = conformersProcList.locationToIndex(e.getPoint());
				    			editSettings(
										conformersProcList.getModel().getElementAt(index),
										conformersProcList, getConformersProcedures());
							}
						}
				    });
				    
				    // The getter builds the button and its action listener on the first call and
				    // stores it in the field, so this call and the click handler share one button.
				    editConformersProcButton = getConformersEditProcButton();
				    getContentPane().add(editConformersProcButton, new GridBagConstraints(column, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 7), 0, 0));
					editConformersProcButton.setText(ResourceManager.getString("CREATE_DOCK_DLG_EDIT"));
					column++;
				}
				
				{
					dockingProcScrollPane = new JScrollPane();
					getContentPane().add(dockingProcScrollPane, new GridBagConstraints(column, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
					// With quantum on, this list holds the preceding step, so it gets a different
					// title and error text than the plain docking list.
					String dockingTitle = quantum ? ResourceManager.getString("CREATE_DOCK_DLG_SEL_PRE_PROC") : ResourceManager.getString("CREATE_DOCK_DLG_SEL_PROC");
					dockingProcScrollPane.setBorder(BorderFactory.createTitledBorder(dockingTitle));
					
					ListModel<IndexElement> dockingProcListModel = getDockingProcedures();
		
				    dockingProcList = new JList<IndexElement>();
				    dockingProcScrollPane.setViewportView(dockingProcList);
				    dockingProcList.setModel(dockingProcListModel);
				    dockingProcList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

				    dockingProcList.addMouseListener(new MouseAdapter()
				    {
				    	public void mouseClicked(MouseEvent e)
				    	{
				    		getDockingEditProcButton().setEnabled(dockingProcList.getSelectedValue() != null);
				    		
				    		if (e.getClickCount() == 2) 
							{
				    			int index = dockingProcList.locationToIndex(e.getPoint());
				    			editSettings(
										dockingProcList.getModel().getElementAt(index),
										dockingProcList, getDockingProcedures());
							}
						}
				    });
				    
					editDockingProcButton = getDockingEditProcButton();
					getContentPane().add(editDockingProcButton, new GridBagConstraints(column, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 7), 0, 0));
					editDockingProcButton.setText(ResourceManager.getString("CREATE_DOCK_DLG_EDIT"));
					column++;
				}
							
				// Local SCF column is added after the docking column, and only when quantum is
				// true.
				if(quantum)
				{
					localSCFProcScrollPane = new JScrollPane();
					getContentPane().add(localSCFProcScrollPane, new GridBagConstraints(column, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
					localSCFProcScrollPane.setBorder(BorderFactory.createTitledBorder(ResourceManager.getString("CREATE_DOCK_DLG_SEL_QUANT_PROC")));
					
					ListModel<IndexElement> localSCFProcListModel = getLocalSCFProcedures();
		
				    localSCFProcList = new JList<IndexElement>();
				    localSCFProcScrollPane.setViewportView(localSCFProcList);
				    localSCFProcList.setModel(localSCFProcListModel);
				    localSCFProcList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

				    localSCFProcList.addMouseListener(new MouseAdapter()
				    {
				    	public void mouseClicked(MouseEvent e)
				    	{
				    		getLocalSCFEditProcButton().setEnabled(localSCFProcList.getSelectedValue() != null);
				    		
				    		if (e.getClickCount() == 2) 
							{
				    			int index = localSCFProcList.locationToIndex(e.getPoint());
				    			editSettings(
										localSCFProcList.getModel().getElementAt(index),
										localSCFProcList, getLocalSCFProcedures());
							}
						}
				    });
				    
					editLocalSCFProcButton = getLocalSCFEditProcButton();
					getContentPane().add(editLocalSCFProcButton, new GridBagConstraints(column, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 7), 0, 0));
					editLocalSCFProcButton.setText(ResourceManager.getString("CREATE_DOCK_DLG_EDIT"));
					column++;
				}
				
				{
					Component spacer = Box.createVerticalStrut(15);
					// A gridwidth of 0 equals GridBagConstraints.REMAINDER, so the spacer and the
					// button panel span to the end of their rows whatever the column count.
					getContentPane().add(spacer, new GridBagConstraints(0, 2, 0, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				}
				
				{
					cancelButton = new JButton();
					cancelButton.setLayout(null);
					cancelButton.setText(ResourceManager.getString("CREATE_DOCK_DLG_CANCEL"));
					
					cancelButton.addActionListener(new ActionListener() 
					{
						public void actionPerformed(ActionEvent e) 
						{
							dispose();
						}
					});
					
					createButton = new JButton();
					createButton.setLayout(null);
					createButton.setText(ResourceManager.getString("CREATE_DOCK_DLG_CREATE"));

					// The dialog stays open while validation fails, so the user can fix the
					// selection and try again.
					createButton.addActionListener(new ActionListener() 
					{
						public void actionPerformed(ActionEvent e) 
						{
							if (inputValid())
							{
								// Set only after every check passed, so isCancelled reports false
								// only together with valid getters.
								cancelled = false;
								dispose();
							}
						}
					});

					JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 7, 10));
					buttonPanel.add(createButton);
					buttonPanel.add(cancelButton);
					
					getContentPane().add(buttonPanel, new GridBagConstraints(0, 3, 0, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				}
				
				// Only row 0, holding the trees and lists, grows when the dialog is resized; the
				// button rows keep their preferred height.
				thisLayout.rowWeights = new double[] {1.0, 0.0, 0.0, 0.0};
			    thisLayout.rowHeights = new int[] {1, 1, 1, 1};
			    
			    // Arrays are sized from the final column count, so all shown columns share extra
			    // width equally.
			    thisLayout.columnWeights = new double[column];
			    Arrays.fill(thisLayout.columnWeights, 1.0);
			    
			    thisLayout.columnWidths = new int[column];
			    Arrays.fill(thisLayout.columnWidths, 1);
			    
			    // Width is 200 pixels per column, e.g. 3 columns with no flags give 600, and
			    // conformers plus quantum give 5 columns, 1000 wide.
			    setSize(200 * column, 400);
			}
		} catch (Exception e) {e.printStackTrace();}
	}
	
	public boolean isCancelled()
	{
		return cancelled;
	}
	
	private DefaultComboBoxModel<IndexElement> getDockingProcedures()
	{
		// Each call asks for a new library copy, so a procedure saved by an edit appears when the
		// list is rebuilt.
		ProcedureLibrary library = ProcedureLibrary.getRawCopy(2);
		
		Vector<IndexElement> procedures = new Vector<IndexElement>();
		
		// With autodock, only AutoDock procedures are listed; otherwise the three FastDock groups
		// are added one after another in this order.
		if(autodock)
			procedures.addAll(library.getIndexElements(null, "AutoDock_GETTARGET", true));
		else
		{
			procedures.addAll(library.getIndexElements(null, "FastDock_Dock2_FL_RT_GETTARGET", true));
			procedures.addAll(library.getIndexElements(null, "FastDock_Dock2_RL_RT_GETTARGET", true));
			procedures.addAll(library.getIndexElements(null, "FastDock_Dock2_FL_FT_GETTARGET", true));
		}
		// DefaultComboBoxModel implements ListModel, so the JList can use it directly.
		return new DefaultComboBoxModel<IndexElement>(procedures);
	}
	
	private DefaultComboBoxModel<IndexElement> getLocalSCFProcedures()
	{
		ProcedureLibrary library = ProcedureLibrary.getRawCopy(2);
		
		Vector<IndexElement> procedures = new Vector<IndexElement>();
		// Unlike the other two lists, this lookup passes a non-null first argument along with the
		// procedure name.
		procedures.addAll(library.getIndexElements("lscf_dock_binding_energy", "LocalSCF_Dock2_RL_RT_GETTARGET", true));
		
		return new DefaultComboBoxModel<IndexElement>(procedures);
	}
	
	private DefaultComboBoxModel<IndexElement> getConformersProcedures()
	{
		ProcedureLibrary library = ProcedureLibrary.getRawCopy(2);
		
		Vector<IndexElement> procedures = new Vector<IndexElement>();
		procedures.addAll(library.getIndexElements(null, "LocalSCF_ConfFactory", true));
		
		return new DefaultComboBoxModel<IndexElement>(procedures);
	}
	
	private ProjectTree getProjectTree(int treeSelectionMode)
	{		
		// Each call builds a new root node and model, so the protein and ligand trees keep
		// separate selection and expansion state.
		ProjectNode node = new ProjectNode(project);
		ProjectTreeModel projectPaths = new ProjectTreeModel(node);
		
		ProjectTree treeControl = new ProjectTree();
		
		// Dragging is off, so the trees serve only for selection here.
		treeControl.setDragEnabled(false);
		treeControl.setModel(projectPaths);
		DefaultTreeSelectionModel selectionModel = new DefaultTreeSelectionModel();
		selectionModel.setSelectionMode(treeSelectionMode);
		treeControl.setSelectionModel(selectionModel);
		
		return treeControl;
	}
	
	/**
	 * After any accepted edit, the edited list is rebuilt from a fresh library copy.
	 * JList.setModel clears the selection, so a procedure must be chosen again in that list
	 * before Create.
	 */
	private void editSettings(IndexElement procedure, JList<IndexElement> procList, DefaultComboBoxModel<IndexElement> procedures) 
	{	  			
		// The editor gets its own library copy; the list model is rebuilt afterwards from yet
		// another copy.
		ProcedureLibrary library = ProcedureLibrary.getRawCopy(2);
		EditProcedureDialog editDialog = new EditProcedureDialog(this, library, 2, procedure);	
		
		// If init returns false, no editor is shown and the list is left unchanged.
		if (editDialog.init())
		{
			editDialog.setLocationRelativeTo(this);
			editDialog.setModal(true);
			editDialog.setVisible(true);

			// Reloading happens only on an accepted edit; a cancelled edit keeps the current model
			// and selection.
			if (!editDialog.isCancelled())
			{
				// The model is read again after the edit, so a procedure saved by the edit is listed.
				procList.setModel(procList == conformersProcList ? getConformersProcedures()
						: procList == localSCFProcList ? getLocalSCFProcedures() : getDockingProcedures());
				getDockingEditProcButton().setEnabled(dockingProcList.getSelectedValue() != null);
			}
		}
	}
	
	/**
	 * inputValid
	 * @return Checks all of the fields. Returns true if all are valid. 
	 * Shows proper error message if a field is invalid. 
	 */
	private boolean inputValid()
	{
		// Checks run in screen order: docking list, conformers list, local SCF list, protein,
		// ligands, then the protein's extra requirements. The first failure shows its warning and
		// returns false.
		if(dockingProcList.getSelectedIndex() < 0)
		{
			String errorMsg = quantum ? ResourceManager.getString("CREATE_DOCK_DLG_PLEASE_SEL_PRE_PROC") : ResourceManager.getString("CREATE_DOCK_DLG_PLEASE_SEL_PROC");
			JOptionPane.showMessageDialog(this, errorMsg, ResourceManager.getString("CREATE_DOCK_DLG_SET_ERR"), JOptionPane.WARNING_MESSAGE);
			return false;
		}
			
		if(conformers && conformersProcList.getSelectedIndex() < 0)
		{
			JOptionPane.showMessageDialog(this, ResourceManager.getString("CREATE_DOCK_DLG_PLEASE_SEL_CONF_PROC"), ResourceManager.getString("CREATE_DOCK_DLG_SET_ERR"), JOptionPane.WARNING_MESSAGE);
			return false;
		}
			
		if(quantum)
		{
			if(localSCFProcList.getSelectedIndex() < 0)
			{
				JOptionPane.showMessageDialog(this, ResourceManager.getString("CREATE_DOCK_DLG_PLEASE_SEL_QUANT_PROC"), ResourceManager.getString("CREATE_DOCK_DLG_SET_ERR"), JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}
		
		// getSelectionPath returns only the first selected path, so extra protein selections are
		// ignored.
		TreePath proteinSelection = proteinTree.getSelectionPath();
		
		if(proteinSelection == null)
		{
			JOptionPane.showMessageDialog(this, ResourceManager.getString("CREATE_DOCK_DLG_PLEASE_SEL_AS"), ResourceManager.getString("CREATE_DOCK_DLG_SET_ERR"), JOptionPane.WARNING_MESSAGE);
			return false;
		}
		
	    DefaultProjectTreeNode selectedNode = (DefaultProjectTreeNode)proteinSelection.getLastPathComponent();
	    proteinFile = selectedNode.getFilePath();
		
		// A folder, a node without a file, or a file not ending in .csf is rejected as a protein.
		if (proteinFile == null || proteinFile.isDirectory() || !proteinFile.getName().endsWith(".csf"))
		{
			JOptionPane.showMessageDialog(this, ResourceManager.getString("CREATE_DOCK_DLG_MISSING_PROT"), ResourceManager.getString("CREATE_DOCK_DLG_SET_ERR"), JOptionPane.WARNING_MESSAGE);
			
			return false;
		}
		
		// Any selected node counts: a folder contributes every .csf file beneath it, and a file
		// contributes itself. A file under two selected paths is added once for each.
		TreePath[] ligandSelection = ligandTree.getSelectionPaths();
		selectedLigands = new ArrayList<File>();
		
		if(ligandSelection != null)
		{
			for(TreePath ligandPath : ligandSelection)
			{
				selectedNode = (DefaultProjectTreeNode)ligandPath.getLastPathComponent();
				scanLigandNode(selectedNode);
			}
		}
		
		// Fails when nothing is selected or when the selection holds no .csf file at any depth.
		if(selectedLigands.size() == 0)
		{
			JOptionPane.showMessageDialog(this, ResourceManager.getString("CREATE_DOCK_DLG_PLEASE_SEL_LIG"), ResourceManager.getString("CREATE_DOCK_DLG_SET_ERR"), JOptionPane.WARNING_MESSAGE);
			return false;
		}
		
		if(autodock)
		{
			File ioFolder = Util.getSampleSubdirectory(proteinFile, "io", false);
			
			String proteinName = proteinFile.getName();
			
			// The extension is stripped only after a non-leading dot: "receptor.csf" becomes
			// "receptor", so the files receptor.pdbqt, receptor.pdb and conf.txt must exist in the
			// io folder.
			int pos = proteinName.lastIndexOf(".");
			if (pos > 0) 
			{
				proteinName = proteinName.substring(0, pos);
			}
	
			File pdbqtFile = new File(ioFolder, proteinName + ".pdbqt");
			File pdbFile = new File(ioFolder, proteinName + ".pdb");
			File configFile = new File(ioFolder, "conf.txt");

			// All three files must exist; the AutoDock branch never loads the protein or checks
			// its active sites.
			if (pdbqtFile.exists() && pdbFile.exists() && configFile.exists())
			{
				return true;
			}
			
			JOptionPane.showMessageDialog(this, ResourceManager.getString("CREATE_DOCK_DLG_NO_AUTODOCK_FILES"), ResourceManager.getString("CREATE_DOCK_DLG_SET_ERR"), JOptionPane.WARNING_MESSAGE);
			
			return false;
		}
		else
		{
			// The non-AutoDock branch loads the whole protein file to count its AS groups.
			ChemicalSample proteinChemSamp = MoleculeIO.createChemicalSample(proteinFile.getAbsolutePath());
			PartRef [] activeSiteRefs = proteinChemSamp.getGroups().getAllGroupsOfType(GroupType.AS);
			Util.setWaitCursor(this, false);
			
			// Exactly one AS group must exist: none shows the missing message, and two or more
			// show the too-many message.
			if(activeSiteRefs == null || activeSiteRefs.length == 0)
			{
				JOptionPane.showMessageDialog(this, ResourceManager.getString("CREATE_DOCK_DLG_MISSING_AS"), ResourceManager.getString("CREATE_DOCK_DLG_SET_ERR"), JOptionPane.WARNING_MESSAGE);
				return false;
			}
			
			if(activeSiteRefs.length > 1)
			{
				JOptionPane.showMessageDialog(this, ResourceManager.getString("CREATE_DOCK_DLG_TOO_MANY_AS"), ResourceManager.getString("CREATE_DOCK_DLG_SET_ERR"), JOptionPane.WARNING_MESSAGE);
				return false;
			}
			
			return true;
		}
	}
	
	// Collects all .csf files at or below the given node
	private void scanLigandNode(DefaultProjectTreeNode node)
	{
		// Children are visited before the node itself, so files come out depth-first with
		// descendants ahead of their parent.
		for(int i = 0; i < node.getChildCount(); i++)
			scanLigandNode((DefaultProjectTreeNode)node.getChildAt(i));
		
		File ligandFile = node.getFilePath();
		
		// Only real files ending in .csf are kept; folders and nodes without a file add nothing
		// themselves.
		if (ligandFile != null && ligandFile.isFile() && ligandFile.getName().endsWith(".csf"))
		{
			selectedLigands.add(ligandFile);
		}
	}
	
	/**
	 * Returns the list built by the last inputValid call, or null if Create was never pressed.
	 */
	public ArrayList<File> getSelectedLigands()
	{
		return selectedLigands;
	}
	
	/**
	 * The list exists only when conformers was true, and it has a selection only after a Create
	 * passed, so call this after a non-cancelled dialog in that mode.
	 */
	public String getSelectedConformersProcedureName() 
	{
		IndexElement selectedProcedure = conformersProcList.getSelectedValue();
		return selectedProcedure.getName();
	}
	
	/**
	 * A passing Create guarantees a selection, since the docking check comes first in inputValid.
	 */
	public String getSelectedDockingProcedureName() 
	{
		IndexElement selectedProcedure = dockingProcList.getSelectedValue();
		return selectedProcedure.getName();
	}
	
	/**
	 * Needs quantum to have been true and a passing Create, which ensured a local SCF selection.
	 */
	public String getSelectedQuantumProcedureName() 
	{
		IndexElement selectedProcedure = localSCFProcList.getSelectedValue();
		return selectedProcedure.getName();
	}
	
	public File getProteinFile()
	{
		return proteinFile;
	}
	
	/**
	 * Built once and cached in the field; starts disabled until a click in the docking list
	 * selects a row.
	 */
	private JButton getDockingEditProcButton()
	{
		if (editDockingProcButton == null) 
		{
			editDockingProcButton = new JButton();
			editDockingProcButton.setText(ResourceManager.getString("CREATE_DOCK_DLG_EDIT"));
			editDockingProcButton.setEnabled(false);

			editDockingProcButton.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{
					// Edits the selected row; with no selection the button does nothing.
					IndexElement selectedProc = dockingProcList.getSelectedValue();
					
					if(selectedProc != null)
						editSettings(selectedProc, dockingProcList, getDockingProcedures());
				}
			});
		}
		return editDockingProcButton;
	}
	
	/**
	 * Same lazy pattern as the docking button, tied to the local SCF list.
	 */
	private JButton getLocalSCFEditProcButton()
	{
		if (editLocalSCFProcButton == null) 
		{
			editLocalSCFProcButton = new JButton();
			editLocalSCFProcButton.setText(ResourceManager.getString("CREATE_DOCK_DLG_EDIT"));
			editLocalSCFProcButton.setEnabled(false);

			editLocalSCFProcButton.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{
					IndexElement selectedProc = localSCFProcList.getSelectedValue();
					
					if(selectedProc != null)
						editSettings(selectedProc, localSCFProcList, getLocalSCFProcedures());
				}
			});
		}
		return editLocalSCFProcButton;
	}
	
	/**
	 * Same lazy pattern, tied to the conformers list, which exists only when conformers is true.
	 */
	private JButton getConformersEditProcButton()
	{
		if (editConformersProcButton == null) 
		{
			editConformersProcButton = new JButton();
			editConformersProcButton.setText(ResourceManager.getString("CREATE_DOCK_DLG_EDIT"));
			editConformersProcButton.setEnabled(false);

			editConformersProcButton.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{
					IndexElement selectedProc = conformersProcList.getSelectedValue();
					
					if(selectedProc != null)
						editSettings(selectedProc, conformersProcList, getConformersProcedures());
				}
			});
		}
		return editConformersProcButton;
	}
}
