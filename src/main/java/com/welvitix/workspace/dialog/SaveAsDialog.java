/*
 * Modal dialog for choosing a project folder and a new file name for a copy of a document. It
 * builds its own single-selection tree over the project and preselects the folder holding the
 * source, or the root when the source is not in the tree. It also proposes a name not yet used in
 * the source's folder. Pressing Save or Enter in the name field runs buildFinalChoice, which
 * checks the selected node, the name, its extension and whether the file already exists. The
 * dialog is disposed only when every check passes. Callers read getFinalChoice after it closes; it
 * is null unless the last attempt passed every check.
 */
package com.welvitix.workspace.dialog;

import com.commonplatform.dataio.InstalledFormats;
import com.commonplatform.dataio.Project.Project;
import com.commonplatform.framework.mdi.Document;
import com.welvitix.Explorers.ui.ProjectTree;
import com.welvitix.Util;
import com.welvitix.treemodel.DefaultProjectTreeNode;
import com.welvitix.treemodel.ProjectFolderItemNode;
import com.welvitix.treemodel.ProjectNode;
import com.welvitix.treemodel.ProjectTreeModel;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class SaveAsDialog extends javax.swing.JDialog {
	private static final long serialVersionUID = 1L;
	
	private Project project;
	private ProjectTree projectTree;
	private ProjectNode localProjectNode;
	private File source;
	
	private JTextField nameField;
	private String suffix;
	private JButton saveButton;
	private JButton cancelButton;
	
	private File finalChoice;
	private File parentFile;
	
	/**
	 * Lets the user pick a project folder and a name for a copy of the document
	 * (MPD, WCS, MPR, fmod, etc.); the folder of the original is selected by default.
	 * It is then up to the programmer to close the original document and open the new one.
	 */
	public SaveAsDialog(JFrame parent, Project project, Document sourceDoc) 
			throws IOException {
		super(parent);
		this.project = project;
		
		// The source path drives both the default tree selection and the proposed name.
		this.source = sourceDoc.getFilePath();
		
		initGUI();
		setLocationRelativeTo(parent);
		// Closing the window disposes the dialog without running buildFinalChoice, so finalChoice
		// stays null.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}
	
	private void initGUI() throws IOException {
		setModal(true);
		setTitle("Save As");
		GridBagLayout thisLayout = new GridBagLayout();
		getContentPane().setLayout(thisLayout);
		
		{
			JScrollPane scrollPane = new JScrollPane();
			getContentPane().add(scrollPane,
					new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
			scrollPane.setBorder(BorderFactory.createTitledBorder("Save location"));

			projectTree = getProjectTree();
			scrollPane.setViewportView(projectTree);
			ProjectTreeModel localTreeModel = (ProjectTreeModel) projectTree.getModel();

			// Select the original location by default
			DefaultProjectTreeNode sourceNode = localTreeModel.getNode(source);
			TreeNode parentNode;
			// A source that the tree model does not know falls back to the project root.
			if (sourceNode != null) {
				parentNode = sourceNode.getParent();
			} else {
				parentNode = localTreeModel.getRoot();
			}

			// A TreePath needs the full chain from the root, so that scrolling and selecting can
			// expand the ancestors.
			TreeNode[] nodes = localTreeModel.getPathToRoot(parentNode);
			TreePath parentPath = new javax.swing.tree.TreePath(nodes);
			projectTree.scrollPathToVisible(parentPath);
			projectTree.setSelectionPath(parentPath);
		}

		{
			JLabel nameLabel = new JLabel("New name:");
			getContentPane().add(nameLabel,
					new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
							GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		}
		{
			nameField = new JTextField();
			getContentPane().add(nameField,
					new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
							GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
			// getTemporaryName also sets the suffix field, which buildFinalChoice appends to names
			// typed without an extension, so it must run before any save attempt.
			nameField.setText(getTemporaryName(source));
			nameField.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (buildFinalChoice()) {
						dispose();
					}
				}
			});
		}

		Component spacer = Box.createVerticalStrut(15);
		// A gridwidth of 0 is GridBagConstraints.REMAINDER, so the spacer spans the rest of its
		// row.
		getContentPane().add(spacer,
				new GridBagConstraints(0, 3, 0, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		{
			cancelButton = new JButton();
			cancelButton.setLayout(null);
			cancelButton.setText("Cancel");
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dispose();
				}
			});
		}
		{
			saveButton = new JButton();
			saveButton.setLayout(null);
			saveButton.setText("Save");
			saveButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					if (buildFinalChoice()) {
						dispose();
					}
				}
			});
		}

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 7, 10));
		JPanel buttons = new JPanel(new GridLayout(1, 2, 7, 10));

		buttons.add(saveButton);
		buttons.add(cancelButton);

		buttonPanel.add(buttons);

		getContentPane().add(buttonPanel,
				new GridBagConstraints(0, 4, 0, 1, 0.0, 0.0, GridBagConstraints.EAST,
						GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		// Only row 0, the tree, receives extra vertical space when the dialog is resized.
		thisLayout.rowWeights = new double[] { 1.0, 0.0, 0.0, 0.0, 0.0 };
		thisLayout.rowHeights = new int[] { 1, 1, 1, 1, 1 };
		thisLayout.columnWeights = new double[1];
		Arrays.fill(thisLayout.columnWeights, 1.0);

		thisLayout.columnWidths = new int[1];
		Arrays.fill(thisLayout.columnWidths, 1);

		pack();
		// The fixed size replaces the size that pack computed.
		this.setSize(220, 430);
		
		// Selecting the proposed name lets typing replace it at once.
		nameField.selectAll();
		nameField.requestFocus();
	}
	
	public File getFinalChoice() {
		return finalChoice;
	}
	
	public File getParentFile() {
		return parentFile;
	}
	
	private ProjectTree getProjectTree() {
		// Kept as the fallback target when nothing is selected in the tree.
		localProjectNode = new ProjectNode(project);
		ProjectTreeModel projectPaths = new ProjectTreeModel(localProjectNode);
		ProjectTree treeControl = new ProjectTree();
		treeControl.setDragEnabled(false);
		treeControl.setModel(projectPaths);

		treeControl.setEditable(true);

		DefaultTreeSelectionModel selectionModel = new DefaultTreeSelectionModel();
		selectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		treeControl.setSelectionModel(selectionModel);

		return treeControl;
	}
	
	/**
	 * Find nicer name than just "Copy of foo-xyz.wcs". Instead of that, give
	 * "foo-xyz.wcs", or "foo-xyz (1)", or "foo-xyz (2)", etc.
	 */
	private String getTemporaryName(File source) {
		File parent = source.getParentFile();
		String name = source.getName();
		
		// Splits at the last dot: "foo-xyz.wcs" gives base "foo-xyz" and suffix ".wcs".
		String base = name.substring(0, name.lastIndexOf('.'));
		suffix = name.substring(name.lastIndexOf('.'));
		
		// The first candidate is the source's own name in its own folder, returned with its
		// extension if no such file exists there.
		File temp = new File(parent, base + suffix);
		
		String result = temp.getName();
		if (!Util.fileExistsIgnoreCase(temp)) {
			return result;
		}
		
		// Later candidates are returned without the extension. If "foo-xyz.wcs" and "foo-xyz
		// (1).wcs" exist, the result is "foo-xyz (2)". When numbers 1 to 99 are all taken,
		// "foo-xyz (99)" is returned anyway.
		for (int i=1; i<100; i++) {
			result = base + " (" + i + ")";
			temp = new File(parent, result + suffix);
			if (!Util.fileExistsIgnoreCase(temp)) {
				return result;
			}
		}
		
		return result;
	}
	
	/**
	 * Return 'true' means that the name has been accepted and the 'finalChoice'
	 * is correctly set.
	 */
	private boolean buildFinalChoice() {
		// Both results are reset so that a rejected attempt never leaves an earlier choice behind.
		finalChoice = null;
		parentFile = null;
		
		String errorTitle = "Save As Error";
		/* Get the tree node in the project which will hold the copy */
		TreePath localParentPath = projectTree.getSelectionPath();
		DefaultProjectTreeNode selectedNode = null;
		// With no selection the copy goes to the project root.
		if (localParentPath != null) {
			selectedNode = (DefaultProjectTreeNode) localParentPath.getLastPathComponent();
		} else {
			selectedNode = localProjectNode;
		}
		
		// Only the project node or a folder item node can hold the copy.
		if (!(selectedNode instanceof ProjectNode) && !(selectedNode instanceof ProjectFolderItemNode)) {
			String message = "Items can only be saved to a folder or to a project itself.";
			JOptionPane.showMessageDialog(this, message, errorTitle, JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		
		// parentFile is set before the name checks, so it can be non-null even when finalChoice
		// stays null.
		parentFile = selectedNode.getFilePath();
		
		/* Get the desired name */
		String name = nameField.getText().trim();
		if (name.length() == 0) {
			String message = "Missing name of saved item.";
			JOptionPane.showMessageDialog(this, message, errorTitle, JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		
		int dotIndex = name.lastIndexOf('.');
		// A dot is treated as an extension only when at most four characters follow it. "out.mol2"
		// is checked against the installed writers, while "v1.2 final" gets the source suffix
		// appended.
		if (dotIndex >= 0 && name.length() - dotIndex <= 5) {
			if (InstalledFormats.getMoleculeWriter(name) == null) {
				String message = "WELVITIX cannot save " + name.substring(dotIndex) + " file type.";
				JOptionPane.showMessageDialog(this, message, errorTitle, JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
		} else {
			name = name + suffix;
		}

		File candidate = new File(selectedNode.getFilePath(), name);
		// The case-insensitive check also rejects names that differ from an existing file only in
		// letter case.
		if (Util.fileExistsIgnoreCase(candidate)) {
			String message = "File " + candidate.getAbsolutePath() + " already exists, please select another name.";
			JOptionPane.showMessageDialog(this, message, errorTitle, JOptionPane.INFORMATION_MESSAGE);
			return false;			
		}
		
		finalChoice = candidate;
		return true;
	}
}
