/*
 * Shows a modal dialog for choosing a project, either from a numbered list of recently used
 * projects or through a file chooser. A double-click or the Select button accepts the list
 * selection, and the file button validates the chosen path and records it in the recent-projects
 * preference. Each accepting path sets selectedProject and disposes the dialog, while Cancel and
 * the window's close leave it null. Callers show the dialog and then read getSelectedProject.
 */
package com.welvitix.workspace.dialog;

import com.commonplatform.dataio.Project.Project;
import com.welvitix.Explorers.ui.ProjectMRUList;
import com.welvitix.ResourceManager;
import com.welvitix.dialog.CACheFileChooser;
import com.welvitix.util.ListPreference;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class SelectProjectDialog extends JDialog {
	private File selectedProject;
	private JPanel projectsPanel;
	private JList<ProjectFile> recentProjectsList;
	private JButton selectButton;
	private JButton cancelButton;
	private JPanel buttonGridPanel;
	private JPanel buttonPanel;
	private JButton fromFileButton;
	private JScrollPane projectsScrollPane;
	private JLabel recentProjectsLabel;

	/**
	 * initGUI sets the size before setLocationRelativeTo, so the dialog is placed using its final
	 * size.
	 */
	public SelectProjectDialog(JDialog parent) {
		super(parent);
		initGUI();
		setLocationRelativeTo(parent);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}

	/**
	 * Null unless the user accepted a project; a value taken from the list is a ProjectFile whose
	 * path is the stored recent-project string.
	 */
	public File getSelectedProject() {
		return selectedProject;
	}

	private void initGUI() {
		setModal(true);
		setTitle(ResourceManager.getResource("SEL_PROJ_DLG_TITLE"));
		projectsPanel = new JPanel();
		GridBagLayout projectsPanelLayout = new GridBagLayout();
		getContentPane().add(projectsPanel, BorderLayout.CENTER);
		// Row 1, holding the list, gets 0.98 of any extra height, so the label above and the file
		// button below stay compact.
		projectsPanelLayout.rowWeights = new double[] { 0.01, 0.98, 0.01 };
		projectsPanelLayout.rowHeights = new int[] { 7, 7, 7 };
		projectsPanelLayout.columnWeights = new double[] { 0.1 };
		projectsPanelLayout.columnWidths = new int[] { 7 };
		projectsPanel.setLayout(projectsPanelLayout);
		{
			recentProjectsLabel = new JLabel();
			projectsPanel.add(recentProjectsLabel,
					new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
							GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));
			recentProjectsLabel.setText(ResourceManager.getResource("SEL_PROJ_DLG_RECENT"));
		}
		{
			projectsScrollPane = new JScrollPane();
			projectsPanel.add(projectsScrollPane, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
			{
				recentProjectsList = new JList<ProjectFile>();
				projectsScrollPane.setViewportView(recentProjectsList);
				recentProjectsList.setModel(getProjectModel());
				recentProjectsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				// Preselects the first entry; with an empty recent list nothing is selected,
				// getSelectedValue stays null and Select does nothing.
				recentProjectsList.setSelectedIndex(0);
				recentProjectsList.setVisibleRowCount(5);
				recentProjectsList.addMouseListener(new MouseAdapter() {
					public void mouseClicked(MouseEvent me) {
						// Only double-clicks accept; the first click of the pair has already made
						// the clicked row the selection.
						if (me.getClickCount() != 2)
							return;
						selectedProject = recentProjectsList.getSelectedValue();
						if (selectedProject != null)
							dispose();
					}
				});
			}
		}
		{
			fromFileButton = new JButton();
			projectsPanel.add(fromFileButton,
					new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
							GridBagConstraints.NONE, new Insets(10, 5, 10, 0), 0, 0));
			fromFileButton.setText(ResourceManager.getResource("SEL_PROJ_DLG_FROM_FILE"));
			fromFileButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// A null result, from cancelling the chooser or from an invalid project, keeps
					// the dialog open.
					selectedProject = getSelectedProjectFromFile();
					if (selectedProject != null)
						dispose();
				}
			});
		}
		{
			buttonPanel = new JPanel();
			FlowLayout buttonPanelLayout = new FlowLayout();
			buttonPanelLayout.setAlignment(FlowLayout.RIGHT);
			getContentPane().add(buttonPanel, BorderLayout.SOUTH);
			buttonPanel.setLayout(buttonPanelLayout);
			{
				buttonGridPanel = new JPanel();
				GridLayout buttonGridPanelLayout = new GridLayout(1, 2);
				buttonGridPanelLayout.setColumns(2);
				buttonGridPanelLayout.setHgap(5);
				buttonGridPanelLayout.setVgap(5);
				buttonPanel.add(buttonGridPanel);
				buttonGridPanel.setLayout(buttonGridPanelLayout);
				{
					selectButton = new JButton();
					buttonGridPanel.add(selectButton);
					selectButton.setText(ResourceManager.getResource("BUTTON_SELECT"));
					selectButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							selectedProject = recentProjectsList.getSelectedValue();
							if (selectedProject != null)
								dispose();
						}
					});
				}
				{
					cancelButton = new JButton();
					buttonGridPanel.add(cancelButton);
					cancelButton.setText(ResourceManager.getResource("BUTTON_CANCEL"));
					cancelButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							dispose();
						}
					});
				}
			}
		}
		this.setSize(338, 374);

	}

	private DefaultListModel<ProjectFile> getProjectModel() {
		// Copies each recent-project path, cast to String, into a ProjectFile numbered from 1; for
		// example, index 0 holding "/data/proj" is shown as "1. proj   (/data)".
		DefaultListModel projectListModel = ProjectMRUList.getList();
		DefaultListModel<ProjectFile> projectFileListModel = new DefaultListModel<ProjectFile>();
		for (int i = 0; i < projectListModel.size(); i++)
			projectFileListModel.addElement(new ProjectFile(i + 1, (String) projectListModel.get(i)));
		return projectFileListModel;
	}

	private File getSelectedProjectFromFile() {
		CACheFileChooser chooser = new CACheFileChooser(this);
		int result = chooser.showOpenProjectDialog(false, true);
		if (result != JFileChooser.APPROVE_OPTION)
			return null;
		File project = chooser.getSelectedFile();
		// A chosen .xml file, matched case-insensitively, stands for its containing directory, so
		// "/data/proj/Project.XML" becomes "/data/proj".
		if (project.getName().toLowerCase().endsWith(".xml"))
			project = project.getParentFile();
		if (Project.isValid(project.getAbsolutePath())) {
			// Puts the valid path at the front of the stored recent-projects list and writes the
			// preferences back.
			ListPreference projectList = new ListPreference(2, "MRUProjects", 10);
			projectList.addFirst(project.getAbsolutePath());
			projectList.updatePreferences();
		} else {
			project = null;
			JOptionPane.showMessageDialog(this, ResourceManager.getResource("SEL_PROJ_DLG_INVALID"),
					ResourceManager.getResource("SEL_PROJ_DLG_FROM_FILE"), JOptionPane.INFORMATION_MESSAGE);
		}
		return project;
	}

	private class ProjectFile extends File {
		private static final long serialVersionUID = 1L;
		private int number;

		private ProjectFile(int number, String path) {
			super(path);
			this.number = number;
		}

		@Override
		public String toString() {
			// JList's default renderer shows this text, so each entry displays its number, file
			// name and parent path.
			return number + ". " + getName() + "   (" + getParent() + ")";
		}

	}

}
