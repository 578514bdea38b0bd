/*
 * Modal dialog that lists solvent names and their densities from a sorted map and lets the user
 * add, change or remove entries. The map given to the constructor is stored by reference and
 * changed in place, so the caller's map reflects every edit. After each change the table model is
 * refreshed from the map and a data-changed event is fired so the table redraws. Adding copies a
 * chosen .csf molecule file from the active project into the "WELVITIX Solvents" folder of the
 * fragment library project and registers it with the writable library explorer. Deleting removes
 * the matching library tree node, or the bare file if no node exists. Two nested modal dialogs
 * collect the density for adding and for editing.
 */
package com.welvitix.workspace.dialog;

import com.commonplatform.dataio.InstalledFormats;
import com.commonplatform.dataio.Project.FragmentLibrary;
import com.commonplatform.dataio.Project.Project;
import com.commonplatform.dataio.Project.ProjectObject;
import com.welvitix.DocumentType;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.Explorers.ui.ProjectExplorerEvent;
import com.welvitix.Explorers.ui.WritableLibraryExplorer;
import com.welvitix.NewProjectItem;
import com.welvitix.NewProjectItems;
import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.treemodel.DefaultProjectTreeNode;
import com.welvitix.treemodel.ProjectFolderItemNode;
import com.welvitix.treemodel.ProjectItemNode;
import com.welvitix.treemodel.ProjectTreeModel;
import com.welvitix.treemodel.SelectItemProjectTree;
import com.welvitix.window.ChemSampSharedContainer;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.SortedMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>
 * Dialog for adding, editing and deleting solvents and their densities.
 * 
 * <p>
 * 
 */
public class EditSolventsDialog extends JDialog
{
	private static final long	serialVersionUID	= 6778537561688511350L;
	private static Logger			m_log						= LogManager.getLogger(EditSolventsDialog.class);
	/**
	 * Caller-owned map of solvent name to density in g/cm³. Add, edit and delete all write to it,
	 * and the table model is rebuilt from it after each write.
	 */
	private SortedMap<String,Double>	solventsMap;
	private SolventsTableModel		tableModel;
	private String								currentSolvent;
	private JTable								table;
	private JPanel								tablePanel;
	private JScrollPane						tableScrollPane;
	
	private JButton						addButton;
	private JButton						editButton;
	private JButton						deleteButton;
	private JButton						okButton;

	/**
	 * Creates a new EditSolventsDialog object.
	 * 
	 * @param owner
	 *          Parent dialog.
	 * @param solventsMap
	 *          Solvent names mapped to their densities
	 */
	public EditSolventsDialog(JDialog owner, SortedMap<String, Double> solventsMap)
	{
		super(owner, ResourceManager.getResource("EDIT_SOLVENTS_DIALOG"), true);
		this.solventsMap = solventsMap;
		initGUI();
	}
	
	public String getCurrentSolvent() {
		return currentSolvent;
	}
	
	/**
	 * Initialize and construct GUI elements.
	 */
	private void initGUI()
	{
		// left and right panels
		
		setLayout(new GridBagLayout());
		
		// constraints for the GridBagLayout
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = new Insets(5, 5, 5, 5);

		// Solvents table panel
		tablePanel = new JPanel(new BorderLayout());
		tablePanel.setBorder(new EmptyBorder(new Insets(10, 10, 0, 0)));
		
		tableModel = new SolventsTableModel(solventsMap);
		table = new JTable();
		tableScrollPane = new JScrollPane();
		tableScrollPane.setViewportView(table);
		table.setModel(tableModel);
		table.doLayout();
		// Preselects the first row when the map is not empty, so that the updateButtons call at
		// the end of initGUI enables Edit and Delete at once.
		if (tableModel.getRowCount() > 0)
			table.addRowSelectionInterval(0, 0);
		// Adjusting events are skipped, so the buttons are updated once per finished selection
		// change rather than on every step of a mouse drag.
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting())
					updateButtons();
			}
		});
		
		tablePanel.add(tableScrollPane, BorderLayout.CENTER);
		constraints.gridx = 0;
		constraints.gridy = 0;
		add(tablePanel, constraints);
		
		// edit panel
		JPanel editPanel = new JPanel();
		JPanel buttonPanel = new JPanel(new GridLayout(3,1,0,10));
		
		addButton = new JButton(ResourceManager.getResource("BUTTON_ADD"));
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				AddDialog dialog = new AddDialog(EditSolventsDialog.this);
				dialog.setLocationRelativeTo(EditSolventsDialog.this);
				dialog.setVisible(true);
			}
		});
		
		editButton = new JButton("Edit");
		// Starts disabled. updateButtons at the end of initGUI then sets the real state for both
		// Edit and Delete.
		editButton.setEnabled(false);
		editButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				EditDialog dialog = new EditDialog(EditSolventsDialog.this);
				dialog.setLocationRelativeTo(EditSolventsDialog.this);
				dialog.setVisible(true);
			}
		});

		deleteButton = new JButton(ResourceManager.getResource("BUTTON_DELETE"));
		deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deleteSolvent();
			}
		});

		buttonPanel.add(addButton);
		buttonPanel.add(editButton);
		buttonPanel.add(deleteButton);
		
		editPanel.add(buttonPanel);
		
		constraints.gridx = 1;
		constraints.gridy = 0;
		add(editPanel, constraints);
		
		// control panel
		JPanel controlPanel = new JPanel();
		JPanel buttonPanel1 = new JPanel(new GridLayout(1, 1, 10, 0));
		okButton = new JButton(ResourceManager.getResource("BUTTON_OK"));
		okButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				dispose();
			}
		});
		// Enter in the dialog triggers OK, which only disposes the dialog. Every edit has already
		// been written to the map by then.
		this.getRootPane().setDefaultButton(okButton);
		buttonPanel1.add(okButton);
		controlPanel.add(buttonPanel1);

		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridwidth = 2;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		add(controlPanel, constraints);
		
		pack();
		
		// Runs after the row-0 selection above, so the buttons match the initial selection.
		updateButtons();
	}
	
	private void updateButtons()
	{
		// getSelectedRow gives -1 when no row is selected. Edit and Delete are only usable while a
		// solvent is selected.
		int firstSelectedRow = table.getSelectedRow();
		if (firstSelectedRow != -1) {
			editButton.setEnabled(true);
			deleteButton.setEnabled(true);
		} else {
			editButton.setEnabled(false);
			deleteButton.setEnabled(false);
		}
	}
	
	/**
	 * The view row is passed to the model unchanged. This is valid because no row sorter is set on
	 * the table, so view and model rows line up.
	 */
	private String getSelectedSolvent()
	{
		int selectedRow = table.getSelectedRow();
		if (selectedRow != -1) {
			return tableModel.getSolventName(selectedRow);
		} else {
			return null;
		}
	}
	
	/**
	 * Used by EditDialog to prefill its density field with the current value.
	 */
	private double getDefaultDensity(String solventName)
	{
		return tableModel.getDensity(solventName);
	}

	private void deleteSolvent()
	{
		String selectedSolvent = getSelectedSolvent();
		String question = "Are you sure you want to delete " + selectedSolvent + ".csf?";
		String title = "Permanently delete the solvent";
		WritableLibraryExplorer libraryExplorer = WritableLibraryExplorer.getInstance();
		// Anything but OK, including closing the confirmation box, leaves the library and the map
		// untouched.
		int reply = JOptionPane.showConfirmDialog(this, question, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
		if (reply != JOptionPane.OK_OPTION)
			return;
		
		try {
			ProjectTreeModel model = libraryExplorer.getProjectPaths();
			// The path must match where addSolvent copies files: the library project's "WELVITIX
			// Solvents" folder plus the name and ".csf". For example, "water" gives WELVITIX
			// Solvents/water.csf.
			File file = new File(FragmentLibrary.LIBRARY_PROJECT, "WELVITIX Solvents" + File.separator + selectedSolvent + ".csf");
			DefaultProjectTreeNode node = libraryExplorer.getProjectPaths().getNode(file);
			
			// if the solvent is in the library tree fire delete event
			if (node != null) {
				Project libraryProject = node.getProject();
				// The deleting event is fired while the node is still in the tree, before
				// model.delete removes it. The library project is then saved so the removal
				// persists.
				libraryExplorer.fireItemDeletingEvent(new ProjectExplorerEvent(node));
				model.delete(node);
				libraryProject.save();
			}
			
			// otherwise delete the file directly
			else if (file.exists()) {
				file.delete();
			}
		}
		catch (IOException ioe) {
			m_log.error("Error when deleting item", ioe);
			String errorMessage = "Error occured during removing file from Fragment Library.";
			JOptionPane.showMessageDialog(this, errorMessage, "Error", JOptionPane.ERROR_MESSAGE);
		}
	
		// Runs after the try/catch, so the entry leaves the map and the table even when the
		// library update threw an IOException.
		solventsMap.remove(selectedSolvent);
		tableModel.refresh(solventsMap);
		tableModel.fireTableDataChanged();
	}

	/**
	 * Lets the user pick a .csf molecule from the active project and enter its density. On OK,
	 * addSolvent copies the file into the library and records the name and density in the map.
	 */
	private class AddDialog extends JDialog
	{
		private static final long	serialVersionUID		= 8809389766726074809L;
		/**
		 * The active project is read once, when the dialog is built; the source tree shows that
		 * project.
		 */
		private Project				project				= ProjectExplorer.getInstance().getActiveProject();
		private JTree					sourceProjectTree;
		private File					solventFile;
		private JTextField			densityTextField;
		private JButton				okAddSolventButton;
		
		public AddDialog(JDialog owner) {
			super(owner, ResourceManager.getResource("ADD_SOLVENT"), true);
			
			JPanel panel = new JPanel(new GridBagLayout());
			panel.setBorder(new EmptyBorder(new Insets(5,5,5,5)));
			
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.insets = new Insets(5, 5, 5, 5);
			constraints.gridx = 0;
			constraints.gridy = GridBagConstraints.RELATIVE;
			
			JPanel solventPanel = new JPanel(new BorderLayout());
			solventPanel.add(new JLabel("Solvent:"), BorderLayout.NORTH);
			sourceProjectTree = new SelectItemProjectTree(project);
			// Each tree selection re-runs isDataValid, so the OK button follows both the selection
			// and the density text.
			sourceProjectTree.addTreeSelectionListener(new TreeSelectionListener() {
				public void valueChanged(TreeSelectionEvent e) {
					isDataValid();
				}
			});
			JScrollPane sourceScrollPane = new JScrollPane(sourceProjectTree);
			solventPanel.add(sourceScrollPane, BorderLayout.CENTER);
			panel.add(solventPanel, constraints);
			
			JPanel solventDensity = new JPanel();
			solventDensity.add(new JLabel("Density: "));
			densityTextField = new JTextField();
			densityTextField.setColumns(6);
			// The density is re-validated on each key release in the text field.
			densityTextField.addKeyListener(new ReleasedKeyListener());
			solventDensity.add(densityTextField);
			solventDensity.add(new JLabel("[g/cm\u00b3]"));
			panel.add(solventDensity, constraints);

			// control panel
			JPanel controlPanel = new JPanel();
			JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 10, 0));
			okAddSolventButton = new JButton(ResourceManager.getResource("BUTTON_OK"));
			// Disabled until isDataValid finds a valid .csf item selected and a density that
			// parses.
			okAddSolventButton.setEnabled(false);
			okAddSolventButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					// The node is non-null here because OK is enabled only after
					// getSelectedTreeItem returned a node during validation.
					ProjectItemNode node = getSelectedTreeItem();
					ProjectObject obj = node.getProjectItem();
					ChemicalSample sample = ChemSampSharedContainer.getChemicalSample(obj.getPath());

					// The file on disk is what gets copied, so an open sample with unsaved edits
					// is rejected rather than copying stale content.
					if (sample != null && sample.isModified()) {
						String message = "Selected sample contains unsaved changes.\n" + "Please save it before adding to Fragment Library.";
						JOptionPane.showMessageDialog(AddDialog.this, message, "Warning", JOptionPane.WARNING_MESSAGE);
						return;
					}

					solventFile = new File(obj.getPath());
					addSolvent(solventFile, Util.parseDouble(densityTextField.getText()));
					dispose();
				}
			});
			JButton cancelSolventButton = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
			cancelSolventButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					dispose();
				}
			});
			buttonPanel.add(cancelSolventButton);
			buttonPanel.add(okAddSolventButton);
			controlPanel.add(buttonPanel);
			panel.add(controlPanel, constraints);
			
			add(panel);
			pack();
			
		}

		/**
		 * Enables OK only when getSelectedTreeItem accepts the selection and Util.parseDouble
		 * accepts the text. A NumberFormatException counts as invalid.
		 */
		private void isDataValid()
		{
			ProjectItemNode node = getSelectedTreeItem();
			boolean valid = false;
			if (node != null && densityTextField.getText() != null) {
				try {
					Util.parseDouble(densityTextField.getText());
					valid = true;
				} catch (NumberFormatException e) {
					valid = false;
				}
			}
			okAddSolventButton.setEnabled(valid);
		}

		//A ProjectItemNode is returned if the selected item is a CSF file 
		//readable as a molecule, else null is returned
		private ProjectItemNode getSelectedTreeItem()
		{
			TreePath selection = sourceProjectTree.getSelectionPath();
			if (selection == null) {
				return null;
			}
			// Rejects folder items and any file with no molecule reader. The ".csf" suffix test is
			// case-sensitive, so "water.csf" passes and "water.CSF" does not.
			DefaultProjectTreeNode node = (DefaultProjectTreeNode) selection.getLastPathComponent();
			boolean valid = node instanceof ProjectItemNode;
			valid = valid && !(node instanceof ProjectFolderItemNode);

			valid = valid && InstalledFormats.getMoleculeReader(node.getFilePath().getAbsolutePath()) != null;
			valid = valid && node.getFilePath().getName().endsWith(".csf");

			return valid ? (ProjectItemNode) node : null;
		}

		/**
		 * The solvent name is the file name up to its last dot, e.g. "water.csf" gives "water".
		 * The dot is present because getSelectedTreeItem accepts only names ending in ".csf".
		 */
		private void addSolvent(File file, double densityValue)
		{
			String solventName = "";
			String fileName = file.getName();
			int dotPos = fileName.lastIndexOf(".");
			solventName = fileName.substring(0, dotPos);
				
			File solventsFolder = new File(FragmentLibrary.LIBRARY_PROJECT, "WELVITIX Solvents");
			File newFile = new File(solventsFolder, fileName);
			try {
				// The existence check ignores case, so an existing "Water.csf" also triggers the
				// replace prompt. Cancel leaves the library and the map unchanged.
				if (Util.fileExistsIgnoreCase(newFile)) {
					int reply = JOptionPane.showConfirmDialog(this,
						"File with given name already exists in "+"\"WELVITIX Solvents\" folder of Fragment Library. Do you want to replace it?", "Warning", JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.WARNING_MESSAGE);
					if (reply != JOptionPane.OK_OPTION)
						return;
				}
	
				// FileUtils.copyFile overwrites newFile. The copy is then added as a molecule item
				// under the library's solvents folder node so it appears in the library tree.
				FileUtils.copyFile(file, newFile);
				WritableLibraryExplorer libExplorer = WritableLibraryExplorer.getInstance();
				DefaultProjectTreeNode parentNode = libExplorer.getProjectPaths().getNode(solventsFolder);
				NewProjectItems items = new NewProjectItems();
				items.add(new NewProjectItem(newFile, DocumentType.MOLECULE), true);
				libExplorer.addItemsToProject(parentNode, items, false, false);
				// A solvent name already in the map keeps its key, and its density is replaced by
				// the new value.
				solventsMap.put(solventName, densityValue);
				tableModel.refresh(solventsMap);
				tableModel.fireTableDataChanged();
			}
			catch (IOException ioe) {
				String errorMessage = "Error occured during saving file in Fragment Library.";
				JOptionPane.showMessageDialog(this, errorMessage, "Error", JOptionPane.ERROR_MESSAGE);
			}
			solventFile = null;
		}

		class ReleasedKeyListener extends KeyAdapter
		{

			public void keyReleased(KeyEvent e)
			{
				isDataValid();
			}
		}
	}

	/**
	 * Changes the density of the solvent selected when the dialog opens. The name is fixed for the
	 * dialog's lifetime, so the map key stays the same.
	 */
	private class EditDialog extends JDialog
	{
		private static final long	serialVersionUID		= 8809389766726074809L;
		private String	solventName;
		private JTextField			densityTextField;
		private JButton				okEditSolventButton;
		
		public EditDialog(JDialog owner) {
			super(owner, ResourceManager.getResource("EDIT_SOLVENT"), true);

			// Captured at construction. The Edit button is enabled only while a row is selected,
			// so a name is available here.
			solventName = getSelectedSolvent();
			
			JPanel panel = new JPanel(new GridBagLayout());
			panel.setBorder(new EmptyBorder(new Insets(5,5,5,5)));
			
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.insets = new Insets(5, 5, 5, 5);
			constraints.gridx = 0;
			constraints.gridy = GridBagConstraints.RELATIVE;
			
			JPanel solventDensity = new JPanel();
			solventDensity.add(new JLabel("Density: "));
			densityTextField = new JTextField();
			densityTextField.setColumns(6);
			// Prefilled with the stored density, e.g. 1.0 shows as "1.0" through String.valueOf.
			densityTextField.setText(String.valueOf(getDefaultDensity(solventName)));
			densityTextField.addKeyListener(new ReleasedKeyListener());
			solventDensity.add(densityTextField);
			solventDensity.add(new JLabel("[g/cm\u00b3]"));
			panel.add(solventDensity, constraints);

			// control panel
			JPanel controlPanel = new JPanel();
			JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 10, 0));
			// Unlike AddDialog's OK, this button starts enabled. It is re-checked only when a key
			// is released in the density field.
			okEditSolventButton = new JButton(ResourceManager.getResource("BUTTON_OK"));
			okEditSolventButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					editSolvent(solventName, Util.parseDouble(densityTextField.getText()));
					dispose();
				}
			});
			JButton cancelSolventButton = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
			cancelSolventButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					dispose();
				}
			});
			buttonPanel.add(cancelSolventButton);
			buttonPanel.add(okEditSolventButton);
			controlPanel.add(buttonPanel);
			panel.add(controlPanel, constraints);
			
			add(panel);
			pack();
			
		}

		private void isDataValid()
		{
			boolean valid = false;
			if (densityTextField.getText() != null) {
				try {
					Util.parseDouble(densityTextField.getText());
					valid = true;
				} catch (NumberFormatException e) {
					valid = false;
				}
			}
			okEditSolventButton.setEnabled(valid);
		}

		/**
		 * put on an existing key replaces only its density; the table is then rebuilt from the
		 * map.
		 */
		private void editSolvent(String solventName, double densityValue)
		{
			solventsMap.put(solventName, densityValue);
			tableModel.refresh(solventsMap);
			tableModel.fireTableDataChanged();
		}

		class ReleasedKeyListener extends KeyAdapter
		{

			public void keyReleased(KeyEvent e)
			{
				isDataValid();
			}
		}
	}

}
