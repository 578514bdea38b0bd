/*
 * Shows a non-modal dialog listing a chemical sample's groups whose residue codes are not yet
 * known, and records the group the user picks with Add. The static getPeptizableAminoAcids builds
 * the candidate PartRef list. The constructor turns those PartRefs into AAPartRef list entries
 * labelled by each group's "name" property. Add looks up the selected group's "PDBName", falling
 * back to the display name, cuts it to at most three characters and stores it with the group's
 * PartRef. Callers read these through getSelectedItem and getSelectedGroupPartRef. Close disposes
 * without touching them, so they stay "" and null.
 */
package com.welvitix.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.TabListCellRenderer;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.NameProperty;
import com.welvitix.chemicalsample.PDBDictionary;
import com.welvitix.chemicalsample.PartRefList;
import com.welvitix.chemicalsample.StringProperty;
import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.ui.ButtonPanel;
import com.welvitix.ui.GriddedPanel;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.workspace.Workspace;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Displays list of previously unknown residues found in the molecule.
 * Allows to select one of them.
 */
public class NewAminoAcidsDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds AAPartRef entries only, because the Add handler casts the selected value to AAPartRef.
	 */
	private JList m_aaList;

	JButton close;

	JButton add;

	/**
	 * Sample whose Groups supply the "PDBName" lookup when Add is pressed.
	 */
	ChemicalSample cs;

	ChemSampSharedContainer m_chemSampleSharedContainer;

	// Selected value from the list
	private String m_selectedItem = "";

	/**
	 * Stays null until Add runs with a selection whose residue code is non-empty.
	 */
	private PartRef m_selectedGroupPartRef = null;

	public NewAminoAcidsDialog(ChemicalSample chemicalSample, ArrayList<PartRef> aaPartRefs) {

		super(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("NEW_AMINO_ACID_DIALOG"), true);
		setSize(315, 325);
		// The superclass call asked for a modal dialog, but this makes it non-modal. setVisible
		// therefore returns at once, and callers cannot wait on it for the selection.
		setModal(false);
		cs = chemicalSample;

		JScrollPane jsp = createAAList(chemicalSample, aaPartRefs);

		Dimension buttonSize = new Dimension(100, 25);

		add = new JButton(ResourceManager.getResource("BUTTON_ADD"));
		add.setMinimumSize(buttonSize);
		add.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// getSelectedValue is null when nothing is selected, for example with an empty
				// list. Nothing is recorded, but the dialog still closes.
				AAPartRef selectedAA = (AAPartRef) m_aaList.getSelectedValue();
				if (selectedAA != null) {
					// put custom name or orig three-character name
					String residue3Code = selectedAA.name;
					StringProperty groupNameProperty = (StringProperty) cs.getGroups().getProperty("PDBName");
					String pdbName = groupNameProperty.getAsString(selectedAA.aaPartRef);
					// A non-null PDBName replaces the display name. Example: name "MYRES1" with
					// PDBName null stays "MYRES1", has length 6 and is cut to "MYR".
					if (pdbName != null)
						residue3Code = pdbName;
					// A null or empty code leaves both selection fields at their previous values.
					if (residue3Code != null && residue3Code.length() > 0) {
						// crop to 3 chars if necessary
						m_selectedItem = residue3Code.length() > 3 ? residue3Code.substring(0, 3)
								: residue3Code;
						m_selectedGroupPartRef = selectedAA.aaPartRef;
					}
				}

				// Runs whether or not a selection was recorded, so Add always closes the dialog.
				dispose();
			}
		});

		close = new JButton(ResourceManager.getResource("BUTTON_CLOSE"));
		close.setMinimumSize(buttonSize);
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		ButtonPanel buttonPanel = new ButtonPanel(2, SwingConstants.HORIZONTAL, 6);
		buttonPanel.addButton(add);
		buttonPanel.addButton(close);
		// Enter triggers Close rather than Add, so the keyboard default never records a selection.
		getRootPane().setDefaultButton(close);

		JPanel p = new JPanel(new BorderLayout());
		p.setBorder(new EmptyBorder(0, 10, 10, 10));
		JTextArea desc = new JTextArea(ResourceManager.getResource("NEW_AMINO_ACID_TEXT"));
		desc.setEditable(false);
		desc.setLineWrap(true);
		desc.setWrapStyleWord(true);
		desc.setPreferredSize(new Dimension(250, 100));
		// Gives the read-only text area the dialog's background so it reads as plain text.
		desc.setBackground(getBackground());
		p.add(desc, BorderLayout.NORTH);

		GriddedPanel base = new GriddedPanel();
		base.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));
		base.addComponent(p, 1, 1, 2, 2);
		base.addComponent(jsp, 4, 1, 2, 3, 11, 1);
		base.addComponent(buttonPanel, 7, 1, 2, 1, 15, 1);

		getContentPane().add(base, BorderLayout.NORTH);
		// pack resizes the dialog to its components' preferred sizes, so the earlier setSize
		// values do not fix the final size.
		pack();

	}

	/*
	 * create peptizable groups list control
	 */
	private JScrollPane createAAList(ChemicalSample chemicalSample, ArrayList<PartRef> aaPartRefs) {

		JScrollPane jsp = new JScrollPane();

		m_aaList = new JList();
		m_aaList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		TabListCellRenderer renderer = new TabListCellRenderer();
		m_aaList.setCellRenderer(renderer);
		renderer.setTabs(new int[] { 85 });

		JPanel p = new JPanel(new BorderLayout());

		p.setBorder(new EmptyBorder(0, 10, 10, 10));
		p.add(new JLabel("Select one"), BorderLayout.NORTH);

		DefaultListModel model = new DefaultListModel();
		Groups groups = chemicalSample.getGroups();
		// The list shows the "name" property, while Add stores the "PDBName" property; the two can
		// differ.
		StringProperty groupNameProperty = (StringProperty) groups.getProperty("name");

		for (PartRef aaPartRef : aaPartRefs) {
			String groupName = groupNameProperty.getAsString(aaPartRef);
			// Entries keep the order of aaPartRefs, and duplicates become separate entries. The
			// text shown comes from AAPartRef.toString.
			model.addElement(new AAPartRef(aaPartRef, groupName));
		}
		m_aaList.setModel(model);
		// Preselecting the first entry lets Add work without a click. An empty list stays
		// unselected.
		if (model.size() > 0) {
			m_aaList.setSelectedIndex(0);
		}

		jsp.setViewportView(m_aaList);
		// With no horizontal scroll bar, names wider than the list are clipped.
		jsp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		jsp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

		return jsp;
	}

	/*
	 * get selected residue name, or "" if none
	 */
	public String getSelectedItem() {
		// Returns "" until Add records a code; a recorded code has at most three characters.
		return m_selectedItem;
	}

	/**
	 * Returns null unless Add recorded a code for the selected group.
	 */
	public PartRef getSelectedGroupPartRef() {
		return m_selectedGroupPartRef;
	}

	/*
	 * Helper method. Extracts list of peptizable amino acids
	 */
	public static ArrayList<PartRef> getPeptizableAminoAcids(ChemicalSample chemicalSample,
			Set<String> knownResidues) {

		// Each group is judged by its "PDBName" code, its group type and two amino-acid checks on
		// Groups.
		Groups groups = chemicalSample.getGroups();
		StringProperty pdbName = (StringProperty) groups.getProperty("PDBName");
		NameProperty groupTypeProperty = groups.getGroupTypeProperty();

		// get all groups
		PartRefList hetGroups = groups.getAllGroups();

		boolean nonPeptizablePresent = false;
		ArrayList<PartRef> aaPartRefs = new ArrayList<PartRef>();
		int n = hetGroups.size();
		for (int i = 0; i < n; i++) {
			PartRef groupPartRef = hetGroups.get(i);
			NameID groupTypeNameID = groupTypeProperty.getNameID(groupPartRef);
			String threeDig = pdbName.getAsString(groupPartRef);

			// A known code skips the group entirely, so it cannot set nonPeptizablePresent either.
			if (knownResidues.contains(threeDig))
				continue;

			// add only peptizable amino acids
			if (groups.isPeptizableAminoAcid(groupPartRef)) {
				// add all het groups
				if (groupTypeNameID == GroupType.HET) {
					// Peptizable HET groups are always kept, whatever their dictionary shortcut.
					aaPartRefs.add(groupPartRef);
				} else if (groupTypeNameID == GroupType.AA) {
					// Peptizable AA groups are kept only if their dictionary shortcut is not one
					// character long, or is "?". Example: "A" drops the group, while "?" or a
					// two-character shortcut keeps it.
					String keyShortCut = PDBDictionary.getInstance().getDictGroupShortCut(threeDig);
					// skip amino acids that have a one-letter shortcut
					if (keyShortCut.length() != 1 || keyShortCut.equals("?")) {
						aaPartRefs.add(groupPartRef);
					}
				}
			} else if (groups.isAminoAcid(groupPartRef)) {
				// Non-peptizable amino acids are never listed and only mark that one was seen.
				nonPeptizablePresent = true;
			}
		}
		// return null if collected only non-peptizable aminoacids
		if (aaPartRefs.size() == 0 && nonPeptizablePresent)
			aaPartRefs = null;

		// Returns null when no candidate was found but a non-peptizable amino acid was. Returns an
		// empty list when neither was found. Otherwise returns the candidates in group order.
		// Callers must tell null apart from empty.
		return aaPartRefs;
	}

	/*
	 * Inner class wrapper around aminoacid's PartRef
	 */
	private static class AAPartRef {
		/**
		 * Group this list entry stands for, handed back through getSelectedGroupPartRef.
		 */
		private PartRef aaPartRef;

		// displayed name
		private String name;

		private AAPartRef(PartRef aaPartRef, String name) {
			this.aaPartRef = aaPartRef;
			this.name = name;
		}

		@Override
		public String toString() {
			// The list shows this text, so the entry's label is the group's "name" property.
			return name;
		}

	}

}
