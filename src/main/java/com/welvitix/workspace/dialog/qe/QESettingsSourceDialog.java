/*
 * Lets the user pick a sample file in the project tree whose Quantum ESPRESSO settings are to be
 * copied, then loads those settings for the given sample and calculation type. The modal dialog is
 * built in the constructor. Pressing Copy runs copySelectedSettings, which checks the selection,
 * shows each problem in a message box and keeps the dialog open until a load succeeds. The caller
 * then reads getSelectedSettings, which stays null if the user cancels or closes the window.
 */
package com.welvitix.workspace.dialog.qe;

import com.commonplatform.dataio.qeif.CreateQEInputUtil;
import com.welvitix.CACheFileType;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.Explorers.ui.ProjectTree;
import com.welvitix.KnownProcedures;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.QEMultiSettings;
import com.welvitix.treemodel.DefaultProjectTreeNode;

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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

public class QESettingsSourceDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private ProjectTree projectTree;
	private JButton copyButton;
	private JButton cancelButton;
	/**
	 * Set only by a successful load in copySelectedSettings; null means nothing has been copied.
	 */
	private QEMultiSettings selectedSettings;
	private ChemicalSample cs;
	private KnownProcedures.QECalcType calcType;

	public QESettingsSourceDialog(JDialog parent, ChemicalSample cs, KnownProcedures.QECalcType calcType) {
		super(parent);
		this.cs = cs;
		this.calcType = calcType;
		// initGUI must run first, since it sets the 220 by 430 size that setLocationRelativeTo
		// uses to centre the dialog on the parent.
		initGUI();
		setLocationRelativeTo(parent);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}

	private void initGUI() {
		setModal(true);
		setTitle("Select QE Settings Source");
		GridBagLayout thisLayout = new GridBagLayout();
		getContentPane().setLayout(thisLayout);
		JScrollPane scrollPane = new JScrollPane();
		getContentPane().add(scrollPane,
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(5, 0, 0, 0), 0, 0));
		scrollPane.setBorder(BorderFactory.createTitledBorder("Source location"));
		projectTree = getProjectTree();
		scrollPane.setViewportView(projectTree);

		Component spacer = Box.createVerticalStrut(5 * 3);
		// A gridwidth of 0 is GridBagConstraints.REMAINDER, so the spacer, and later the button
		// panel, spans the rest of its row.
		getContentPane().add(spacer,
				new GridBagConstraints(0, 1, 0, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
						new Insets(0, 0, 0, 0), 0, 0));

		{
			cancelButton = new JButton();
			cancelButton.setLayout(null);
			cancelButton.setText("Cancel");
			cancelButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					dispose();
				}
			});
		}
		{
			copyButton = new JButton();
			copyButton.setLayout(null);
			copyButton.setText("Copy");
			copyButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					// On failure the dialog stays open so another item can be picked; the error
					// has already been shown.
					if (copySelectedSettings()) {
						dispose();
					}
				}
			});
		}
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 7, 10));
		JPanel buttons = new JPanel(new GridLayout(1, 2, 7/* hgap */, 10/* vgap */));
		buttons.add(copyButton);
		buttons.add(cancelButton);
		buttonPanel.add(buttons);

		// Rows 2 and 3 stay empty. With the weights below, only row 0 (the tree) takes extra
		// height, so the buttons sit at the bottom right.
		getContentPane().add(buttonPanel,
				new GridBagConstraints(0, 4, 0, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
						new Insets(0, 0, 0, 0), 0, 0));
		thisLayout.rowWeights = new double[] { 1.0, 0.0, 0.0, 0.0, 0.0 };
		thisLayout.rowHeights = new int[] { 1, 1, 1, 1, 1 };
		thisLayout.columnWeights = new double[1];
		Arrays.fill(thisLayout.columnWeights, 1.0);
		thisLayout.columnWidths = new int[1];
		Arrays.fill(thisLayout.columnWidths, 1);
		pack();
		// Replaces the packed size with a fixed one.
		setSize(220, 430);
	}

	private ProjectTree getProjectTree() {
		ProjectTree treeControl = new ProjectTree(false);
		treeControl.setDragEnabled(false);
		// The tree shows the project paths model held by the ProjectExplorer instance.
		treeControl.setModel(ProjectExplorer.getInstance().getProjectPaths());
		treeControl.setEditable(true);
		DefaultTreeSelectionModel selectionModel = new DefaultTreeSelectionModel();
		// Single selection means getSelectionPath in copySelectedSettings returns the one chosen
		// item.
		selectionModel.setSelectionMode(DefaultTreeSelectionModel.SINGLE_TREE_SELECTION);
		treeControl.setSelectionModel(selectionModel);
		return treeControl;
	}

	/**
	 * Returns true once settings are loaded. The checks run in order: an item is selected, it is
	 * an existing file with the CSF suffix, and its associated QE_SET file exists. The first check
	 * that fails shows a message and skips loading. An IOException from loading is shown as a
	 * message instead of being thrown.
	 */
	private boolean copySelectedSettings() {
		String errorTitle = "Copy Settings Error";
		boolean proceed = true;
		File settingsSourceFile = null;
		TreePath selectedPath = projectTree.getSelectionPath();
		File selectedFile = null;
		if (selectedPath != null) {
			// Assumes every node of the project paths model is a DefaultProjectTreeNode carrying a
			// file path.
			selectedFile = ((DefaultProjectTreeNode) selectedPath.getLastPathComponent()).getFilePath();
			if (!selectedFile.isFile() || !selectedFile.getName().endsWith(CACheFileType.CSF.getDotSuffix())) {
				String message = "Selected item is not a sample that could carry Quantum ESPRESSO settings.";
				JOptionPane.showMessageDialog(this, message, errorTitle, JOptionPane.INFORMATION_MESSAGE);
				proceed = false;
			}
			if (proceed) {
				settingsSourceFile = Util.getAssociatedFile(selectedFile, CACheFileType.QE_SET.getDotSuffix());
				if (!settingsSourceFile.exists()) {
					String message = "Selected item does not contain Quantum ESPRESSO settings.";
					JOptionPane.showMessageDialog(this, message, errorTitle, JOptionPane.INFORMATION_MESSAGE);
					proceed = false;
				}
			}
		} else {
			String message = "No item is selected.";
			JOptionPane.showMessageDialog(this, message, errorTitle, JOptionPane.INFORMATION_MESSAGE);
			proceed = false;
		}
		if (proceed) {
			try {
				// Settings are loaded through the selected sample file; settingsSourceFile only
				// serves the existence check above.
				selectedSettings = CreateQEInputUtil.loadSettings(selectedFile, cs, calcType);
			} catch (IOException ioe) {
				String message = "Failed to load selected settings: " + ioe.getMessage();
				JOptionPane.showMessageDialog(this, message, errorTitle, JOptionPane.INFORMATION_MESSAGE);
			}
		}
		return selectedSettings != null;
	}

	public QEMultiSettings getSelectedSettings() {
		return selectedSettings;
	}

}
