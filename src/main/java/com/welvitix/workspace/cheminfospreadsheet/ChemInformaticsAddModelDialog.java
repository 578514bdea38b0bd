/*
 * Modal dialog in which the user picks a model file, either from the active project's tree or from
 * disk, and types a description for it. The caller shows it and, once it closes, reads
 * isCancelled, getSelectedFile and getDescription. A file picked with the Select button takes
 * precedence over the tree selection. A tree node counts only if its file exists and its name
 * matches the PKL file type. OK closes the dialog only when getSelectedFile returns a file, and
 * that is the only place the cancelled flag is cleared.
 */
package com.welvitix.workspace.cheminfospreadsheet;

import com.commonplatform.dataio.Project.Project;
import com.welvitix.CACheFileType;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.ResourceManager;
import com.welvitix.dialog.CACheFileChooser;
import com.welvitix.treemodel.DefaultProjectTreeNode;
import com.welvitix.treemodel.SelectItemProjectTree;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.tree.TreeSelectionModel;

public class ChemInformaticsAddModelDialog extends JDialog {
	
	/**
	 * Owner of the message boxes shown when OK is pressed without a usable selection.
	 */
	private JDialog parent;
	
	private Project activeProject;
	
	private JTree sourceProjectTree;
	
	/**
	 * Stays null until the user approves a file chooser; once set, it wins over any tree
	 * selection.
	 */
	private File selectedFromFile;
	
	private JLabel fromFileLabel;
	
	private JTextArea descriptionArea;
	
	/**
	 * Starts true, so closing through Cancel or the window's close control reports the dialog as
	 * cancelled.
	 */
	private boolean cancelled = true;

	public ChemInformaticsAddModelDialog(JDialog parent) {
		super(parent);
		this.parent = parent;
		
		// Must be read before initGUI, because the source tree is built from this project.
		activeProject = ProjectExplorer.getInstance().getActiveProject();
		
		initGUI();
		// Called after initGUI so the 300x600 size set there is used when centring on the parent.
		setLocationRelativeTo(parent);
	}

	private void initGUI() {

		// Application-modal, so showing the dialog blocks the caller until dispose is called.
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		setTitle(ResourceManager.getString("CI_MODEL_MANAGER_ADD"));

		// One column of rows 0 to 6; the tree (row 1) and the description (row 5) both have weight
		// 1.0 and share any extra height.
		setLayout(new GridBagLayout());
		
		JLabel fromProjectLabel = new JLabel(ResourceManager.getString("CI_MODEL_MANAGER_FROM_PROJECT"));
		add(fromProjectLabel,
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
						GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
		
		sourceProjectTree = new SelectItemProjectTree(activeProject);
		// Single selection means getSelectedFile only ever has one node to inspect.
		sourceProjectTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

		final JScrollPane sourceScrollPane = new JScrollPane(sourceProjectTree);
		add(sourceScrollPane,
				new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 10, 0, 10), 0, 0));
		
		fromFileLabel = new JLabel(ResourceManager.getString("CI_MODEL_MANAGER_FROM_FILE"));
		add(fromFileLabel,
				new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
						GridBagConstraints.NONE, new Insets(15, 10, 0, 10), 0, 0));
		
		JButton selectFileButton = new JButton(ResourceManager.getString("BUTTON_SELECT"));
		selectFileButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				selectFile();
			}
		});
				
		add(selectFileButton,
				new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
						GridBagConstraints.NONE, new Insets(0, 10, 0, 10), 0, 0));

		JLabel descriptionLabel = new JLabel(ResourceManager.getString("CI_MODEL_MANAGER_ADD_DESCR"));
		add(descriptionLabel,
				new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
						GridBagConstraints.NONE, new Insets(20, 10, 0, 10), 0, 0));
		
		descriptionArea = new JTextArea();
        descriptionArea.setEditable(true);
        descriptionArea.setLineWrap(true);
        descriptionArea.setWrapStyleWord(true);
	
        // With no horizontal scrollbar and word wrapping on, long descriptions wrap instead of
        // scrolling sideways.
        final JScrollPane descriptionPane = new JScrollPane(descriptionArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		add(descriptionPane,
				new GridBagConstraints(0, 5, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 10, 0, 10), 0, 0));

		JPanel buttonsGridPanel = new JPanel(new GridLayout(1, 2, 10, 0));

		JButton okButton = new JButton(ResourceManager.getString("BUTTON_OK"));
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A tree selection that is not an existing PKL file shows the "wrong selection"
				// message, and no selection at all shows the "no selection" message; in both cases
				// the dialog stays open.
				if (getSelectedFile() != null) {
					cancelled = false;
					dispose();
				}
				else if(sourceProjectTree.getSelectionPath() != null){
					JOptionPane.showMessageDialog(parent,
							ResourceManager.getString("CI_MODEL_MANAGER_WRONG_ADD_SELECTION"),
							ChemInformaticsAddModelDialog.this.getTitle(),
							JOptionPane.INFORMATION_MESSAGE);
				}
				else {
					JOptionPane.showMessageDialog(parent,
							ResourceManager.getString("CI_MODEL_MANAGER_NO_ADD_SELECTION"),
							ChemInformaticsAddModelDialog.this.getTitle(),
							JOptionPane.INFORMATION_MESSAGE);
				}
			}
		});
		buttonsGridPanel.add(okButton);

		JButton cancelButton = new JButton(ResourceManager.getString("BUTTON_CANCEL"));
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Leaves cancelled at true.
				dispose();
			}
		});
		buttonsGridPanel.add(cancelButton);

		add(buttonsGridPanel,
				new GridBagConstraints(0, 6, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.NONE, new Insets(20, 0, 20, 0), 0, 0));

		setSize(300, 600);
	}
	
	/**
	 * Returns null when neither source gives a valid file. For example, if a disk file was chosen
	 * and a tree node is also selected, the disk file is returned. A selected node whose file is
	 * missing or is not a PKL file gives null.
	 */
	public File getSelectedFile() {
		File selectedFile = selectedFromFile;
		
		if(selectedFile == null && sourceProjectTree.getSelectionPath() != null) {
			// Assumes every node in the tree is a DefaultProjectTreeNode.
			DefaultProjectTreeNode node = (DefaultProjectTreeNode) sourceProjectTree.getSelectionPath().getLastPathComponent();

			File candidate = node.getFilePath();
			if(candidate.exists() && CACheFileType.PKL.matches(candidate.getName())) {
				selectedFile = candidate;
			}
		}
		
		return selectedFile;
	}
	
	public String getDescription() {
		return descriptionArea.getText();
	}
	
	public boolean isCancelled() {
		return cancelled;
	}

	private void selectFile() {
		CACheFileChooser chooser=null;
		chooser = new CACheFileChooser(this, false, false);
		int returnVal = chooser.showOpenDialog(CACheFileChooser.UseCase.SELECT_PKL_MODEL);

		// A cancelled chooser leaves the earlier selection and label unchanged.
		if (returnVal != JFileChooser.APPROVE_OPTION) {
			return;
		}
		
		selectedFromFile = chooser.getSelectedFile();
		
		// The label shows the chosen file's name after the prompt, or just the prompt when the
		// chooser returned no file.
		if(selectedFromFile == null) {
			fromFileLabel.setText(ResourceManager.getString("CI_MODEL_MANAGER_FROM_FILE"));
		}
		else {
			fromFileLabel.setText(String.format("%s %s", ResourceManager.getString("CI_MODEL_MANAGER_FROM_FILE"), selectedFromFile.getName()));
		}
	}
}
