package com.welvitix.workspace.crosslink;

import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.dataio.Project.Project;
import com.welvitix.CACheFileType;
import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.chemicalsample.subsearch.Molecule;
import com.welvitix.chemicalsample.subsearch.helpers.ChemicalSampleSubsearchTools;
import com.welvitix.treemodel.DefaultProjectTreeNode;
import com.welvitix.treemodel.SelectItemProjectTree;
import com.welvitix.workspace.md.Library;
import com.welvitix.workspace.md.dialog.PotentialTreeModel;
import com.welvitix.workspace.md.dialog.PotentialTreeNode;
import com.welvitix.workspace.md.potential.editor.PotentialTree;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

/**
 * A Dialog to get paths to files with polymer template to create cross-linked polymer and user-selected library with
 * parameters for cross-link bonds.
 */
public class CrossLinkDialog extends JDialog {

	private Window parent;
	private Project project;

	private ChemicalSample polymerSample;

	private String title;

	private JTree projectTree;
	private JCheckBox applyPotentialCheckBox;
	private PotentialTree commonLibsTree;

	// sample selected in Project tree
	private ChemicalSample templateSample;

	// library selected by user
	private Library selectedLibrary;

	// list of cross link pairs validated by user selection and template
	private LinkedList<TemplateMatchPair> uniqueMatches;

	/**
	 * This stays true unless Generate succeeds, so closing the window counts as cancel.
	 */
	private boolean cancelled = true;

	/**
	 * @param parent - Window GUI.
	 * @param project - Project.
	 * @param polymerSample - ChemicalSample for polymer.
	 * @param potlibDirectory - directory with libraries in common category.
	 */
	public CrossLinkDialog(Window parent, Project project, ChemicalSample polymerSample, File potlibDirectory) {
		super(parent);

		this.parent = parent;
		this.project = project;
		this.polymerSample = polymerSample;
		// The list starts empty, so getUniqueMatches never returns null, even after cancel.
		this.uniqueMatches = new LinkedList<TemplateMatchPair>();

		initGUI();

		// add the potential libraries tree
		try {
			commonLibsTree.setModel(new PotentialTreeModel(potlibDirectory, PotentialTreeModel.Type.COMMON_ONLY));
		} catch (IOException ioe) {
			String message = ResourceManager.getMessage("CROSS_POLY_POT_LIB_ERROR", ioe.getMessage());
			JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
			// Returning here skips setLocationRelativeTo. The dialog is still built but is not
			// placed over the parent, and the libraries tree keeps the model it had before.
			return; // if the libs tree model can't be loaded just return immediately
		}

		setLocationRelativeTo(parent);
	}

	/**
	 * @return - true if the dialog was cancelled.
	 */
	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * @return - list of pairs making cross link bonds.
	 */
	public LinkedList<TemplateMatchPair> getUniqueMatches() {
		return uniqueMatches;
	}

	/**
	 * @return - <ChemicalSample> polymer template sample chosen by user.
	 */
	public ChemicalSample getTemplateSample() {
		return templateSample;
	}

	/**
	 * @return - <Library> library with cross link parameters chosen by user.
	 */
	public Library getSelectedLibrary() {
		return selectedLibrary;
	}

	/**
	 * Creates the UI.
	 */
	private void initGUI() {
		setModalityType(ModalityType.APPLICATION_MODAL);

		// use fixed title
		title = ResourceManager.getResource("CROSS_POLY_TITLE");
		setTitle(title);

		Container contentPane = getContentPane();
		contentPane.setLayout(new GridBagLayout());
		// The 0.5 vertical weights here and for the libraries pane share extra height equally
		// between the two trees.
		contentPane.add(createSettingsPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.5,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		applyPotentialCheckBox = new JCheckBox(ResourceManager.getString("CROSS_POLY_APPLY"), true);
		contentPane.add(applyPotentialCheckBox, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(20, 5, 0, 0), 0, 0));
		contentPane.add(getPotentialsPane(), new GridBagConstraints(0, 2, 1, 1, 1.0, 0.5,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 10));

		JButton generateButton = new JButton(ResourceManager.getResource("CROSS_POLY_GENERATE"));
		generateButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The short-circuit order matters: generate needs the templateSample that
				// isInputValid has just loaded.
				if (isInputValid() && generate()) {
					cancelled = false;
					dispose();
				}
			}
		});
		buttonPanel.add(generateButton);
		JButton cancelButton = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		buttonPanel.add(cancelButton);
		contentPane.add(buttonPanel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.LAST_LINE_END, GridBagConstraints.NONE, new Insets(20, 0, 0, 0), 0, 0));

		// set dialog size
		setSize(350, 600);
	}

	/**
	 * @return - settings panel.
	 */
	private JPanel createSettingsPanel() {
		JPanel settingsPanel = new JPanel(new GridBagLayout());

		JLabel selectTemplateLabel = new JLabel(ResourceManager.getString("CROSS_POLY_TEMPLATE"));
		settingsPanel.add(selectTemplateLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));
		// add project tree for selection of template polymer sample
		projectTree = getProjectTree();
		JScrollPane treeScrollPane = new JScrollPane(projectTree);
		settingsPanel.add(treeScrollPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

		return settingsPanel;
	}

	/**
	 * @return - selection project tree.
	 */
	private JTree getProjectTree() {
		JTree sourceProjectTree = new SelectItemProjectTree(project);

		DefaultTreeSelectionModel selectionModel = new DefaultTreeSelectionModel();
		// Single selection means getSelectionPath gives the one chosen template.
		selectionModel.setSelectionMode(DefaultTreeSelectionModel.SINGLE_TREE_SELECTION);
		sourceProjectTree.setSelectionModel(selectionModel);

		return sourceProjectTree;
	}

	/**
	 * @return - panel with potentials libraries tree for selection of transferable point potential library to apply.
	 */
	private JScrollPane getPotentialsPane() {
		JScrollPane commonLibScrollPane = new JScrollPane();
		commonLibsTree = new PotentialTree();
		commonLibsTree.setDragEnabled(false);
		commonLibScrollPane.setViewportView(commonLibsTree);

		DefaultTreeSelectionModel selModel = new DefaultTreeSelectionModel();
		selModel.setSelectionMode(DefaultTreeSelectionModel.SINGLE_TREE_SELECTION);
		commonLibsTree.setSelectionModel(selModel);

		return commonLibScrollPane;
	}

	/**
	 * @return - true if all user inputs are valid.
	 */
	private boolean isInputValid() {
		// Both fields are reset on every attempt so a failed try leaves no stale sample or
		// library. selectedLibrary stays null when the checkbox is off.
		templateSample = null;
		selectedLibrary = null;
		String errorMessage = null;

		// validate selected polymer template
		TreePath selectedTemplatePath = projectTree.getSelectionPath();
		if (selectedTemplatePath == null) {
			errorMessage = ResourceManager.getString("CROSS_POLY_EMPTY_POLY_SELECTION");
		} else {
			File templateFile = ((DefaultProjectTreeNode) selectedTemplatePath.getLastPathComponent()).getFilePath();
			// Only a file that is not a directory and matches the CSF type is accepted; nodes
			// without a file path are refused.
			if ((templateFile == null) || templateFile.isDirectory() || !CACheFileType.CSF.matches(templateFile.getName())) {
				errorMessage = ResourceManager.getString("CROSS_POLY_INVALID_POLY_SELECTION");
			} else {
				templateSample = MoleculeIO.createChemicalSample(templateFile.getAbsolutePath());
				List<String> templateErrors = TemplateMatcher.isValidTemplate(templateSample);
				if (templateErrors.size() > 0) {
					// Only the first template error is shown. templateSample is cleared so
					// getTemplateSample gives null for a rejected template.
					errorMessage = templateErrors.get(0);
					templateSample = null;
				}
			}
		}
		// select point potential library if user wants to assign parameters to cross link bonds
		if ((errorMessage == null) && applyPotentialCheckBox.isSelected()) {
			TreePath selectedLibPath = commonLibsTree.getSelectionPath();
			if (selectedLibPath == null) {
				errorMessage = ResourceManager.getString("CROSS_POLY_EMPTY_LIB_SELECTION");
			} else {
				selectedLibrary = ((PotentialTreeNode) selectedLibPath.getLastPathComponent()).getLibrary();
				if (selectedLibrary == null) {
					errorMessage = ResourceManager.getString("CROSS_POLY_INVALID_LIB_SELECTION");
				}
			}
		}
		// if there was a failure, show error message and return false
		if (errorMessage != null) {
			JOptionPane.showMessageDialog(parent, errorMessage, title, JOptionPane.WARNING_MESSAGE);
		}

		return (errorMessage == null);
	}

	/**
	 * Generates list of unique cross-link bond candidates.
	 *
	 * @return - true if no errors were found during generation.
	 */
	private boolean generate() {
		String errorMessage = null;
		// build molecule for substructure a and b
		ArrayList<String> log = new ArrayList<String>();
		List<PartRef> aRefList = TemplateMatcher.getGroups(templateSample, GroupType.CROSS_LINK, "Substructure A");
		// Only the first group labelled "Substructure A" is used. get(0) throws on an empty list;
		// this code runs only after isInputValid has accepted the template.
		Molecule aTemplateMolecule = ChemicalSampleSubsearchTools.buildMolecule(templateSample, log, aRefList.get(0));
		if (aTemplateMolecule == null) {
			StringBuffer sbMessage = new StringBuffer(ResourceManager.getMessage("CROSS_POLY_SUBSTR_FAIL",
					"Substructure A".toString()));
			for (String line : log) {
				sbMessage.append('\n').append(" * ").append(line);
			}
			errorMessage = sbMessage.toString();
		}

		Molecule bTemplateMolecule = null;
		if (errorMessage == null) {
			// The log is cleared so the message lists only this step's lines.
			log.clear();
			List<PartRef> bRefList = TemplateMatcher.getGroups(templateSample, GroupType.CROSS_LINK, "Substructure B");
			bTemplateMolecule = ChemicalSampleSubsearchTools.buildMolecule(templateSample, log, bRefList.get(0));
			if (bTemplateMolecule == null) {
				StringBuffer sbMessage = new StringBuffer(ResourceManager.getMessage("CROSS_POLY_SUBSTR_FAIL",
						"Substructure B".toString()));
				for (String line : log) {
					sbMessage.append('\n').append(" * ").append(line);
				}
				errorMessage = sbMessage.toString();
			}
		}
		if (errorMessage == null) {
			// build molecule for polymer chain
			log.clear();
			Molecule polymerMolecule = TemplateMatcher.createSearchMolecule(polymerSample, log);
			if (polymerMolecule == null) {
				StringBuffer sbMessage = new StringBuffer(ResourceManager.getString("CROSS_POLY_MOL_SUBSTR_FAIL"));
				for (String line : log) {
					sbMessage.append('\n').append(" * ").append(line);
				}
				errorMessage = sbMessage.toString();
			}
			if (errorMessage == null) {
				// bridge linking the template to the polymer matches
				TemplateBridge templateBridge = new TemplateBridge(templateSample);

				// Each side is searched and its matches collected before the next search on the
				// same polymerMolecule. The search ignores formal charge and keeps the template's
				// atom order.
				aTemplateMolecule.searchIn(polymerMolecule, null, Molecule.SearchMode.ATOMS_ORDERED,
						new Molecule.SearchFlags[] { Molecule.SearchFlags.SAVE_RESULTS,
								Molecule.SearchFlags.IGNORE_FORMAL_CHARGE });
				List<TemplateMatch> uniqueMatchesA = TemplateMatcher.getMatches(polymerMolecule, aTemplateMolecule,
						TemplateMatcher.Side.A, polymerSample, templateSample, templateBridge);
				// Substructure B is searched only when A matched, and the error message names the
				// side that found nothing.
				if (uniqueMatchesA.size() > 0) {
					bTemplateMolecule.searchIn(polymerMolecule, null, Molecule.SearchMode.ATOMS_ORDERED,
							new Molecule.SearchFlags[] { Molecule.SearchFlags.SAVE_RESULTS,
									Molecule.SearchFlags.IGNORE_FORMAL_CHARGE });
					List<TemplateMatch> uniqueMatchesB = TemplateMatcher.getMatches(polymerMolecule, bTemplateMolecule,
							TemplateMatcher.Side.B, polymerSample, templateSample, templateBridge);
					if (uniqueMatchesB.size() > 0) {
						// remove duplicated matches
						LinkedList<TemplateMatchPair> pairs = generateCrossPairs(uniqueMatchesA, uniqueMatchesB,
								templateBridge);
						// uniqueMatches is replaced only here; on any failure the previous list
						// stays.
						uniqueMatches = selectCrossPairs(pairs);
					} else {
						errorMessage = ResourceManager.getMessage("CROSS_POLY_NO_MATCH", "Substructure B");
					}
				} else {
					errorMessage = ResourceManager.getMessage("CROSS_POLY_NO_MATCH", "Substructure A");
				}
			}
		}
		// if there was a failure, show error message and return false
		if (errorMessage != null) {
			JOptionPane.showMessageDialog(parent, errorMessage, title, JOptionPane.WARNING_MESSAGE);
		}

		return (errorMessage == null);
	}

	/**
	 * @param matchesA - <List> all unique matches for substructure A.
	 * @param matchesB - <List> all unique matches for substructure B.
	 * @param templateBridge <TemplateBridge> stores data for the linking between the template and the polymer.
	 *
	 * @return - a sorted <List> of all valid cross pairs.
	 */
	private LinkedList<TemplateMatchPair> generateCrossPairs(List<TemplateMatch> matchesA, List<TemplateMatch> matchesB,
			TemplateBridge templateBridge) {
		LinkedList<TemplateMatchPair> pairs = new LinkedList<TemplateMatchPair>();

		// check each A match against each B match
		for (TemplateMatch tmA : matchesA) {
			for (TemplateMatch tmB : matchesB) {
				// generate a new pair
				TemplateMatchPair newPair = new TemplateMatchPair(tmA, tmB, templateBridge);

				// if the new pair is valid then add it
				if (newPair.isValid()) {
					pairs.add(newPair);
				}
			}
		}

		// sort the list by the natural ordering of the pairs
		Collections.sort(pairs);

		return pairs;
	}

	/**
	 * Selects TemplateMatchPair objects making cross link bonds to apply.
	 */
	private LinkedList<TemplateMatchPair> selectCrossPairs(LinkedList<TemplateMatchPair> allPairs) {
		// make a working copy of all pairs
		LinkedList<TemplateMatchPair> tmpAllPairs = new LinkedList<TemplateMatchPair>(allPairs);

		// these will hold all the matches to use plus the ref of all atoms affected (to prevent duplicate matches)
		LinkedList<TemplateMatchPair> selected = new LinkedList<TemplateMatchPair>();
		// Membership here relies on PartRef equality and hashing.
		Set<PartRef> affectedAtoms = new HashSet<PartRef>();

		// while there are still available cross pairs
		while (!tmpAllPairs.isEmpty()) {
			// get the head of the list (best available cross pair)
			TemplateMatchPair head = tmpAllPairs.getFirst();

			// add it to the selection and record its matched atoms
			selected.add(head);
			affectedAtoms.addAll(head.getMatchedAtomRefs());

			// remove all affected atoms from all remaining pairs
			ListIterator<TemplateMatchPair> remainingIter = tmpAllPairs.listIterator();
			while (remainingIter.hasNext()) {
				TemplateMatchPair next = remainingIter.next();
				// The head is removed here too, because all its atoms are now in affectedAtoms;
				// that is what shrinks the list and ends the outer loop. A pair is removed only if
				// its matched-atom set shares an atom with affectedAtoms.
				if (next.getMatchedAtomRefs().removeAll(affectedAtoms)) {
					remainingIter.remove(); // if any atoms removed, then remove whole match as this pair is no longer an option
				}
			}
		}

		return selected;
	}

}
