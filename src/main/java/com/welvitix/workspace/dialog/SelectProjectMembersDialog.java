/*
 * Shows a modal dialog with one project tree per header, laid out side by side, and lets the user
 * pick project files in each tree. The trees list only folders and files whose names match one of
 * the accepted file types. The caller's files are preselected where the filtered tree holds them.
 * Only the first tree's selection decides whether Select is enabled. Select records that the
 * dialog was not cancelled and closes it, while Cancel and the close box just close it. After the
 * dialog returns, the caller checks isCancelled and reads the chosen files by header or column
 * index.
 */
package com.welvitix.workspace.dialog;

import com.commonplatform.dataio.Project.Project;
import com.commonplatform.dataio.Project.ProjectObject;
import com.welvitix.CACheFileType;
import com.welvitix.Explorers.ui.ProjectTree;
import com.welvitix.treemodel.DefaultProjectTreeNode;
import com.welvitix.treemodel.IProjectObjectFilter;
import com.welvitix.treemodel.ProjectNode;
import com.welvitix.treemodel.ProjectTreeModel;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class SelectProjectMembersDialog extends JDialog implements TreeSelectionListener {

	private static final long serialVersionUID = 1L;
	private Project project;
	private String[] headers;
	private ProjectTree[] trees;
	/**
	 * Files to preselect, indexed like headers; it must have at least headers.length entries, and
	 * a null entry leaves that tree with no selection.
	 */
	private File[] selection;

	private JButton clearButton;
	private JButton selectButton;
	private JButton cancelButton;

	private boolean addClearButton;

	/**
	 * Starts true so Cancel, the close box or any other dispose reports cancelled; only the Select
	 * action sets it to false.
	 */
	private boolean cancelled = true;

	public SelectProjectMembersDialog(final JDialog parent, final Project project, final String[] headers, final File[] selection,
			int treeSelectionMode, CACheFileType... acceptedFileType) {
		this(parent, project, headers, selection, treeSelectionMode, true, acceptedFileType);
	}

	public SelectProjectMembersDialog(final JDialog parent, final Project project, final String[] headers, final File[] selection,
			int treeSelectionMode, boolean addClearButton, CACheFileType... acceptedFileType) {
		super(parent);

		this.project = project;
		this.headers = headers;
		this.addClearButton = addClearButton;
		this.selection = selection;
		// One tree per header; headers must not be empty, since initGUI registers the listener on
		// trees[0].
		this.trees = new ProjectTree[headers.length];

		initGUI(treeSelectionMode, acceptedFileType);

		this.setLocationRelativeTo(parent);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}

	private void initGUI(final int treeSelectionMode, final CACheFileType... acceptedFileType) {

		setModal(true);
		setTitle("Select Project members");
		GridBagLayout thisLayout = new GridBagLayout();
		getContentPane().setLayout(thisLayout);

		for (int i = 0; i < headers.length; i++) {
			JScrollPane scrollPane = new JScrollPane();
			getContentPane().add(scrollPane,
					new GridBagConstraints(i, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
			scrollPane.setBorder(BorderFactory.createTitledBorder(headers[i]));

			// Each call builds its own root node and model, so the trees keep separate selections.
			trees[i] = getProjectTree(treeSelectionMode, acceptedFileType);
			scrollPane.setViewportView(trees[i]);

			if (selection[i] != null) {

				ProjectTreeModel model = (ProjectTreeModel) trees[i].getModel();
				// getNode gives null when the file is not in this filtered tree, for example a
				// file whose type is not accepted, and then nothing is preselected.
				DefaultProjectTreeNode selectedNode = model.getNode(selection[i]);

				if (selectedNode != null) {
					TreeNode[] nodes = model.getPathToRoot(selectedNode);
					TreePath selectedPath = new TreePath(nodes);
					trees[i].scrollPathToVisible(selectedPath);
					trees[i].setSelectionPath(selectedPath);
				}
			}
		}

		// The listener is added after the preselection loop, so setSelectionPath fires no
		// valueChanged while selectButton is still null; Select therefore starts enabled whatever
		// was preselected, and only later changes in the first tree update it.
		trees[0].addTreeSelectionListener(this);

		Component spacer = Box.createVerticalStrut(15);
		// A gridwidth of 0 is GridBagConstraints.REMAINDER, so the spacer spans the whole row; the
		// button panel in row 3 does the same.
		getContentPane().add(spacer, new GridBagConstraints(0, 1, 0, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0,
				0, 0), 0, 0));

		if (addClearButton) {
			clearButton = new JButton("Clear");
			clearButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {

					for (int i = 0; i < trees.length; i++) {
						trees[i].clearSelection();
					}

					// Select stays disabled until the first tree again holds at least one file
					// node, through valueChanged.
					selectButton.setEnabled(false);
				}
			});
		}

		cancelButton = new JButton();
		cancelButton.setLayout(null);
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		selectButton = new JButton();
		selectButton.setLayout(null);
		selectButton.setText("Select");
		selectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelled = false;
				dispose();
			}
		});

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 7, 10));
		if (addClearButton)
			buttonPanel.add(clearButton);
		buttonPanel.add(selectButton);
		buttonPanel.add(cancelButton);

		getContentPane().add(buttonPanel,
				new GridBagConstraints(0, 3, 0, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		{
			// Only row 0, which holds the trees, takes extra height, and every column has weight
			// 1.0, so the trees share the width equally.
			thisLayout.rowWeights = new double[] { 1.0, 0.0, 0.0, 0.0 };
			thisLayout.rowHeights = new int[] { 1, 1, 1, 1 };
			thisLayout.columnWeights = new double[headers.length];
			Arrays.fill(thisLayout.columnWeights, 1.0);
			thisLayout.columnWidths = new int[headers.length];
			Arrays.fill(thisLayout.columnWidths, 1);
		}

		// Each tree gets 300 pixels of width for up to two trees and 200 beyond that: 1 header
		// gives 300x400, 2 or 3 give 600x400, 5 give 1000x400.
		if (headers.length <= 2) {
			this.setSize(1 * 300 * headers.length, 400);
		} else {
			this.setSize(1 * 200 * headers.length, 400);
		}
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public File getSelection(String header) {
		File selection = null;
		// The first header that equals the argument wins; when none matches, the result is null.
		for (int i = 0; i < headers.length; i++) {
			if (headers[i].equals(header)) {
				selection = getSelection(i);
				break;
			}
		}

		return selection;
	}

	public File getSelection(int i) {
		File selection = null;

		// getSelectionPath returns only the first selected path, so in a multiple-selection mode
		// this yields one file. A folder, or a path that isFile rejects, yields null.
		TreePath selectedPath = trees[i].getSelectionPath();
		if (selectedPath != null) {
			DefaultProjectTreeNode selectedNode = (DefaultProjectTreeNode) selectedPath.getLastPathComponent();
			if (selectedNode.getFilePath().isFile())
				selection = selectedNode.getFilePath();
		}

		return selection;
	}

	public List<File> getSelections(int i) {
		// Nothing selected gives an empty list, never null; folders are skipped and the order
		// follows getSelectionPaths.
		List<File> selection = new ArrayList<File>();

		TreePath[] selectedPaths = trees[i].getSelectionPaths();
		if (selectedPaths != null) {
			for (TreePath selectedPath : selectedPaths) {
				DefaultProjectTreeNode selectedNode = (DefaultProjectTreeNode) selectedPath.getLastPathComponent();
				if (selectedNode.getFilePath().isFile())
					selection.add(selectedNode.getFilePath());
			}
		}

		return selection;
	}

	private ProjectTree getProjectTree(final int treeSelectionMode, final CACheFileType... acceptedFileType) {

		IProjectObjectFilter csfFilter = new IProjectObjectFilter() {
			public boolean accept(final ProjectObject candidate) {
				// Folders always pass, so files in subfolders stay reachable. A file passes when
				// any accepted type matches its name, so with no types given only folders are
				// shown.
				boolean accepted = candidate.isFolder();
				for (CACheFileType fileType : acceptedFileType) {
					accepted |= fileType.matches(candidate.getName());
				}
				return accepted;
			}
		};

		ProjectNode node = new ProjectNode(project, csfFilter);
		ProjectTreeModel projectPaths = new ProjectTreeModel(node);

		ProjectTree treeControl = new ProjectTree();
		treeControl.setDragEnabled(false);
		treeControl.setModel(projectPaths);
		DefaultTreeSelectionModel selectionModel = new DefaultTreeSelectionModel();
		// The mode goes straight to the Swing selection model, so callers pass TreeSelectionModel
		// constants such as SINGLE_TREE_SELECTION.
		selectionModel.setSelectionMode(treeSelectionMode);
		treeControl.setSelectionModel(selectionModel);
		return treeControl;
	}

	/**
	 * Select is enabled only while the first tree has at least one file node selected.
	 */
	public void valueChanged(TreeSelectionEvent e) {

		selectButton.setEnabled(!getSelections(0).isEmpty());
	}
}
