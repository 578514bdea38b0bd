/*
 * Lets the user choose protein clean-up options in a wizard step and apply them to the shown
 * chemical sample. The checkboxes are read into a CleaningParameters snapshot, and OptionsListener
 * keeps the dependent boxes and the clean button consistent as boxes change. A clean first copies
 * the whole sample for undo. It then optionally deletes every residue and water outside the chosen
 * chain and refreshes the chain list. Finally, when residues or atoms are to be added, it disables
 * the wizard and hands the parameters and the copy to CleanManager.
 */
package com.welvitix.workspace.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.Residue;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.SequenceInterface;
import com.welvitix.chemicalsample.StringProperty;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.window3d.actions.CleanManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CleanProteinPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	/**
	 * The owning wizard: it is refreshed after chains are deleted, disabled before a clean runs,
	 * and passed to CleanManager.
	 */
	public DockingWizardDialog wizardDialog;

	private ChemicalSample chemicalSample;
	private ChemicalSampleChildWindow chemicalSampleWindow;

	private JCheckBox m_residues = new JCheckBox(ResourceManager.getResource("CLEAN_UP_ADD_RESIDUES"));
	private JCheckBox m_atoms = new JCheckBox(ResourceManager.getResource("CLEAN_UP_ADD_ATOMS"));
	private JCheckBox m_charges = new JCheckBox(ResourceManager.getResource("CLEAN_UP_ADD_CHARGES"));

	private JCheckBox m_hydrogens = new JCheckBox(ResourceManager.getResource("CLEAN_UP_ADD_HYDROGENS"));

	/**
	 * Chain deletion is a separate action from the four add options and is not carried in
	 * CleaningParameters.
	 */
	private JCheckBox m_chains = new JCheckBox("Delete other chains");

	private JLabel chainLabel;
	private JComboBox<String> chainComboBox;

	private JButton cleanButton;
	private DockingWizardDialog.SimpleWizardModel simpleModel;

	public CleanProteinPanel(DockingWizardDialog wizardDialog, ChemicalSampleChildWindow chemicalSampleWindow,
			ChemicalSample chemicalSample) {
		super();
		this.wizardDialog = wizardDialog;
		this.chemicalSampleWindow = chemicalSampleWindow;
		this.chemicalSample = chemicalSample;

		initGUI();
	}

	private void initGUI() {
		setLayout(new GridBagLayout());

		JPanel panel = new JPanel(new BorderLayout());

		panel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(ResourceManager.getResource("CLEAN_UP_SELECT")),
				BorderFactory.createEmptyBorder(10, 10, 10, 10)));

		JPanel optionPanel = new JPanel();
		optionPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
		Box options = Box.createVerticalBox();
		ActionListener chargeOptionListener = new OptionsListener();

		m_residues.addActionListener(chargeOptionListener);
		options.add(m_residues);
		// The listener runs only on user clicks, so these starting states must already obey its
		// rules by hand: residues start off, so charges start unticked and disabled, while atoms
		// start on, so hydrogens may stay ticked.
		m_residues.setSelected(false);

		m_atoms.addActionListener(chargeOptionListener);
		options.add(m_atoms);
		m_atoms.setSelected(true);

		options.add(m_charges);
		m_charges.setSelected(false);
		m_charges.setEnabled(false);

		options.add(m_hydrogens);
		m_hydrogens.setSelected(true);

		options.add(m_chains);
		m_chains.setSelected(true);

		JPanel chainsPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		chainLabel = new JLabel("Select chain to left: ");
		chainsPanel.add(chainLabel);
		// The combo is filled once here from the sample's current amino-acid chains and is rebuilt
		// only after a deletion in clean(). If there are no such chains, the combo is empty and
		// its selection is null, which clean() checks before deleting.
		String[] chains = this.getProteinChains();

		chainComboBox = new JComboBox<String>(chains);
		// Keeps the preferred height but doubles the width.
		chainComboBox.setPreferredSize(new Dimension(chainComboBox.getPreferredSize().width * 2,
				chainComboBox.getPreferredSize().height));

		chainsPanel.add(chainComboBox);

		// Enables the chain label and combo only while chain deletion is ticked. The same box also
		// feeds OptionsListener so the clean button accounts for it.
		m_chains.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				chainLabel.setEnabled(m_chains.isSelected());
				chainComboBox.setEnabled(m_chains.isSelected());
			}
		});
		m_chains.addActionListener(chargeOptionListener);
		options.add(chainsPanel);

		
		optionPanel.add(options, BorderLayout.NORTH);
		panel.add(optionPanel, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel();


		cleanButton = new JButton(ResourceManager.getResource("CLEAN_UP"));
		
		cleanButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				clean();
			}
		});

		buttonPanel.add(cleanButton);

		panel.add(buttonPanel, BorderLayout.SOUTH);

		this.add(panel, new GridBagConstraints());

	}

	/**
	 * Enables the clean button while at least one action remains (adding residues, adding atoms,
	 * or deleting chains). Charges and hydrogens are sub-options and cannot enable it alone. For
	 * example, unticking atoms with residues ticked clears and disables both charges and
	 * hydrogens, but the button stays enabled.
	 */
	private class OptionsListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {

			if ( m_residues.isSelected() || m_atoms.isSelected() || m_chains.isSelected()) {
				
				cleanButton.setEnabled(true);
			} else {
				cleanButton.setEnabled(false);
			}

			// Charges require both residues and atoms. The box is also unticked, not just
			// disabled, so a stale tick cannot reach getCleaningParameters.
			m_charges.setEnabled(m_residues.isSelected() && m_atoms.isSelected());
			if (!m_residues.isSelected() || !m_atoms.isSelected())
				m_charges.setSelected(false);

			// Hydrogens depend only on atoms and are likewise unticked when atoms is off.
			m_hydrogens.setEnabled(m_atoms.isSelected());
			if (!m_atoms.isSelected())
				m_hydrogens.setSelected(false);

		}
	}

	/**
	 * Walks the sequence in order and keeps real residues whose group type is AA, collecting each
	 * chain name once in first-seen order. Chains holding only waters or other group types are not
	 * listed.
	 */
	private String[] getProteinChains() {
		ArrayList<String> chains = new ArrayList<String>();

		SequenceInterface sequenceInterface = chemicalSample.fetchSequence();
		Groups groups = chemicalSample.getGroups();

		for (int indexSequenceInterface = 0; indexSequenceInterface < sequenceInterface
				.size(); indexSequenceInterface++) {
			Residue residue = sequenceInterface.get(indexSequenceInterface);
			if (residue.isRealResidue()) {

				PartRef residuePartRef = residue.getGroupPartRef();
				if (groups.getGroupType(residuePartRef) == GroupType.AA) {

					String chainName = residue.getChain();
					if (!chains.contains(chainName)) {
						chains.add(chainName);

					}
				}
			}
		}

		return chains.toArray(new String[0]);
	}

	// Deletes the residues and waters that do not belong to the chain selected in the combo box.
	private void deleteChains() {

		// Must not be null; clean() calls this only when the combo has a selection.
		String chainToLeft = (String) this.chainComboBox.getSelectedItem();

		SequenceInterface sequenceInterface = chemicalSample.fetchSequence();
		Groups groups = chemicalSample.getGroups();
		// Waters are matched through this group property rather than through Residue.getChain().
		StringProperty chainProperty = (StringProperty) groups.getOrMakeProperty("Chain");

		SelFlag selFlag = SelFlag.USELECT;
		// Clears the flag across the whole sample first so that only atoms marked in this pass get
		// deleted.
		chemicalSample.clearAllSelectionFlag(selFlag.getSelFlag());

		for (int indexSequenceInterface = 0; indexSequenceInterface < sequenceInterface
				.size(); indexSequenceInterface++) {
			Residue residue = sequenceInterface.get(indexSequenceInterface);
			// Unlike getProteinChains, this does not filter by group type, so every real residue
			// in another chain is marked, not only amino acids.
			if (residue.isRealResidue()) {

				PartRef residuePartRef = residue.getGroupPartRef();

				String chainName = residue.getChain();

				if (!chainToLeft.equals(chainName)) {
					chemicalSample.selectPartRefs(groups.getGroupAtoms(residuePartRef), selFlag.getSelFlag());
				}

			}
		}
		// Waters are found by group type and marked when their Chain property differs from the
		// kept chain.
		PartRef[] waterGroups = groups.getAllGroupsOfType(GroupType.HOH);

		for (PartRef waterGroup : waterGroups) {
			String chainName = chainProperty.get(waterGroup).toString();

			if (!chainToLeft.equals(chainName)) {
				chemicalSample.selectPartRefs(groups.getGroupAtoms(waterGroup), selFlag.getSelFlag());

			}
		}
		// With hydrogens suppressed in preferences, the marked selection is extended into
		// TSELECT1, and deletion then uses that flag instead of USELECT.
		if (WELVITIXPreferences.isSuppressHydrogens()) {
			chemicalSample.extendSelectionForSuppressedHydrogens(true, false, SelFlag.TSELECT1, selFlag);
			selFlag = SelFlag.TSELECT1;

		}
		// Deletes before notifying tables and the wizard, so the refreshed views show the reduced
		// sample.
		chemicalSample.deleteSelectedObjects(selFlag);
		chemicalSample.fireAllTablesDataChanged();
		wizardDialog.updateDisplay();

	}

	private boolean isAddingResidues() {
		return m_residues.isSelected();
	}

	private boolean isAddingAtoms() {
		return m_atoms.isSelected();
	}

	private boolean isAddingCharges() {
		return m_charges.isSelected();
	}

	private boolean isAddingHydrogens() {
		return m_hydrogens.isSelected();
	}

	/**
	 * Snapshot of the four add options only; the chain-deletion choice is handled directly in
	 * clean().
	 */
	public CleaningParameters getCleaningParameters() {
		return new CleaningParameters(isAddingResidues(), isAddingAtoms(), isAddingCharges(), isAddingHydrogens());
	}

	private void clean() {
		try {

			// Copied before any change, so the copy reflects the sample as it was before this
			// click. It is handed on only to CleanManager.
			ChemicalSample copyForUndo = CACheUndoManager.copyAll(chemicalSample);

			CleaningParameters parameters = getCleaningParameters();

			if (m_chains.isSelected() && chainComboBox.getSelectedItem() != null) {
				this.deleteChains();

				// Rebuilds the combo from what remains, so deleted chains disappear from the list.
				DefaultComboBoxModel<String> cbm = new DefaultComboBoxModel<String>(getProteinChains());

				chainComboBox.setModel(cbm);
			}

			if (m_residues.isSelected() || m_atoms.isSelected()) {

				// The wizard is disabled here and is not re-enabled anywhere in this class.
				wizardDialog.setAllEnabled(false);

				CleanManager cleanManager = new CleanManager(wizardDialog, chemicalSample, chemicalSampleWindow,
						parameters, copyForUndo);

				cleanManager.clean();
			}
		} catch (Exception e) {
			// Exceptions are printed to standard error and not rethrown, so steps already done,
			// such as a chain deletion, stay applied.
			e.printStackTrace();
		}

	}

	public void setModel(DockingWizardDialog.SimpleWizardModel simpleModel) {
		this.simpleModel = simpleModel;

	}
}
