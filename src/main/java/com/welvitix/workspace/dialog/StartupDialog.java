/*
 * Builds the modal startup window that lets the user reopen a recently used project, create a new
 * one or dismiss the window. The recent-project paths from ProjectMRUList are wrapped in numbered
 * ProjectFile entries and shown in a single-selection list. The Open button and a double-click
 * both send the selected entry through openProject, which acts according to the configured
 * edition. The projectFileList field is set while the layout is built and read later by the button
 * and mouse handlers, so the panes must exist before any of those handlers run. A checkbox stores
 * the don't-show preference as soon as it is toggled.
 */
package com.welvitix.workspace.dialog;

import com.commonplatform.dataio.Project.Project;
import com.welvitix.Edition;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.Explorers.ui.ProjectMRUList;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.treemodel.DefaultProjectTreeNode;
import com.welvitix.treemodel.ProjectTreeModel;
import com.welvitix.workspace.workbook.actions.WSFileNewProjectAction;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * The StartupDialog is a dialog that is displayed at startup.
 */
public class StartupDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Created in makeMostRecentProjectsPanel during construction; openProjectAction and the
	 * double-click handler read its selection.
	 */
	private JList<ProjectFile> projectFileList;

	private static final Dimension PANE_DIMENSION = new Dimension(300,200);

	/**
	 * CTOR
	 *
	 * @param frame
	 */
	public StartupDialog(JFrame frame, boolean demoMode) {
		// The third argument makes the dialog modal, so showing it blocks the caller until the
		// dialog is disposed.
		super(frame, ResourceManager.getResource("STARTUP_TITLE"), true);

		// Dispose of this dialog when the user clicks X
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		// The window's close button does nothing by itself; this listener disposes the dialog,
		// which is the same result as pressing Cancel.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		});

		JPanel panel = new JPanel(new BorderLayout());
		panel.setOpaque(true);
		panel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));

		panel.add(getProjectsPane(demoMode), BorderLayout.CENTER);

		add(panel);

		// The overall size is set explicitly rather than packed; the inner projects pane asks for
		// 300 by 200 pixels plus its borders.
		setSize(new Dimension(450, 300));
	}

	/**
	 * Helper - gets the panel showing the most recently accessed projects.
	 */
	private JPanel getProjectsPane(boolean demoMode) {
		JPanel pane = new JPanel(new BorderLayout());
		pane.setPreferredSize(PANE_DIMENSION);
		pane.setSize(PANE_DIMENSION);
		pane.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));


		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));

		JButton newProject = new JButton(ResourceManager.getResource("BUTTON_NEW"));
		newProject.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				newProjectAction();
			}
		});

		JButton openProject = new JButton(ResourceManager.getResource("BUTTON_OPEN"));
		openProject.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				openProjectAction();
			}
		});

		JButton cancel = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				dispose();
			}
		});

		// In demo mode the New button and its spacer are left out, so only Open and Cancel appear.
		if (!demoMode) {
			buttonPanel.add(newProject);
			buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		}
		buttonPanel.add(openProject);
		buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		buttonPanel.add(cancel);

		pane.add(makeMostRecentProjectsPanel(), BorderLayout.CENTER);
		pane.add(buttonPanel, BorderLayout.SOUTH);

		return pane;
	}

	/**
	 * Helper - makes the panel showing the list of the most recently opened
	 * projects.
	 */
	private JPanel makeMostRecentProjectsPanel() {
		// Each MRU path becomes a ProjectFile numbered from 1 in list order, so the path at index
		// 0 is shown with the prefix "1. ".
		DefaultListModel<String> projectListModel = ProjectMRUList.getList();
		DefaultListModel<ProjectFile> projectFileListModel = new DefaultListModel<ProjectFile>();
		for (int i = 0; i < projectListModel.size(); ++i) {
			projectFileListModel.addElement(new ProjectFile(i+1, projectListModel.get(i)));
		}

		projectFileList = new JList<ProjectFile>(projectFileListModel);
		projectFileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Preselects the first entry; on an empty list nothing is selected, and pressing Open then
		// shows the message asking the user to pick a project.
		projectFileList.setSelectedIndex(0);
		projectFileList.setVisibleRowCount(5);

		projectFileList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent me) {
				// A double-click opens the entry that the first click selected; the index check
				// skips the case where nothing is selected. The event is consumed whether or not a
				// project was opened.
				if (me.getClickCount() == 2) {
					int index = projectFileList.getSelectedIndex();
					if (index >= 0) {
						// The model holds ProjectFile objects, so the element can be used directly
						// as a File.
						File projectFile = projectFileList.getModel().getElementAt(index);
						// Show the project explorer GUI if it isn't already visible
						ProjectExplorer.getInstance().showFrame(true);
						// Open the project explorer to display the project.
						StartupDialog.openProject(projectFile);
						dispose();
					}
					me.consume();
				}
			}
		});

		JScrollPane listScrollPane = new JScrollPane(projectFileList);

		final JCheckBox dontShowDialog = new JCheckBox(ResourceManager.getResource("DONT_SHOW_STARTUP_DIALOG"));
		// The preference is written on every toggle rather than when the dialog closes, so it is
		// kept even if the user then cancels.
		dontShowDialog.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				JCheckBox button = (JCheckBox)evt.getSource();
				WELVITIXPreferences.setDontShowStartupDialog(button.isSelected());
			}
		});

		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));

		JLabel label = new JLabel(ResourceManager.getResource("RECENT_PROJECTS"));
		label.setLabelFor(projectFileList);
		label.setAlignmentX(Component.LEFT_ALIGNMENT);
		panel.add(label);
		panel.add(Box.createVerticalStrut(3));

		listScrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
		panel.add(listScrollPane);

		dontShowDialog.setAlignmentX(Component.LEFT_ALIGNMENT);
		panel.add(dontShowDialog);

		return panel;
	}

	/**
	 * Opens the passed in project file.
	 */
	public static void openProject(File projectFile) {
		// A null file is ignored, so callers may pass a selection without checking it first.
		if (projectFile == null) {
			return;
		}

		// Edition EU shows the project through the explorer and records its path in the MRU list;
		// edition JP only selects and expands a node already in the tree; any other edition does
		// nothing.
		if (WELVITIXPreferences.getEdition()==Edition.EU) {
			ProjectExplorer.getInstance().displayProject(projectFile);
			ProjectMRUList.add(projectFile.getPath());
		}
		
		else if (WELVITIXPreferences.getEdition()==Edition.JP) {
			expandProject(projectFile);
		}
		
		
	}

	/**
	 * expands the node.
	 *
	 * @param projectFile
	 */
	private static void expandProject(File projectFile) {
		if (projectFile == null)
			return;

		// Assumes the explorer tree uses a ProjectTreeModel; any other model type would throw
		// ClassCastException at this cast.
		ProjectTreeModel treeModel = (ProjectTreeModel)ProjectExplorer.getInstance().getTreeControl().getModel();

		// If getNode finds no node for this file, the method returns without touching the tree or
		// the MRU list.
		DefaultProjectTreeNode node = treeModel.getNode(projectFile);
		if (node != null) {
			TreeNode[] path = node.getPath();
			// The same root-to-node path is both selected and expanded, so the project is
			// highlighted and its children are shown.
			ProjectExplorer.getInstance().getTreeControl().setSelectionPath(new TreePath(path));
			ProjectExplorer.getInstance().getTreeControl().expandPath(new TreePath(path));
			// Only a project that was found in the tree is recorded as recently used.
			ProjectMRUList.add(projectFile.getPath());
		}

	}

	/**
	 * Handles the Open button: with a selection it brings up the explorer, opens the project and
	 * closes this dialog; without one it shows an information message and leaves the dialog open.
	 */
	private void openProjectAction() {
		File projectFile = projectFileList.getSelectedValue();

		if(projectFile != null) {
			// Show the project explorer GUI if it isn't already visible
			ProjectExplorer.getInstance().showFrame(true);

			// Open the project explorer to display the project.
			StartupDialog.openProject(projectFile);

			dispose();

		} else {
			JOptionPane.showMessageDialog(this,
					"Please select a project from the list",
					"Startup Dialog",
					JOptionPane.INFORMATION_MESSAGE);
		}
	}

	private void newProjectAction() {
		// A null result keeps the dialog open so the user can choose again; any other result
		// closes it.
		Project project = WSFileNewProjectAction.doNewProject(true);
		if(project != null) {
			dispose();
		}
	}

	/**
	 * A project file numbered for display in the recent projects list.
	 */
	private class ProjectFile extends File {
		private static final long serialVersionUID = 1L;

		/**
		 * One-based position in the recent list, used only for display.
		 */
		private int number;

		/**
		 * CTOR
		 *
		 * @param path
		 */
		private ProjectFile(int number, String path) {
			super(path);
			this.number = number;
		}

		/**
		 * Renders the number, the file name and the parent directory; for example, index 0 with
		 * path /work/demo/a.prj gives "1. a.prj   (/work/demo)".
		 */
		public String toString() {
			StringBuilder buf = new StringBuilder();
			buf.append(number);
			buf.append(". ");
			buf.append(getName());
			buf.append("   (");
			buf.append(getParent());
			buf.append(")");

			return buf.toString();
		}

	}

}
