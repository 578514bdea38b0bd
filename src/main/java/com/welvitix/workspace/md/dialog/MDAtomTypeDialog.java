/*
 * A modal Swing dialog that lets the user assign or clear MD atom types on a chemical sample, one
 * supergroup (molecule kind) at a time. Choosing a supergroup in the molecule list loads its
 * preview sample into a 3D preview display and fills the atom list with its visible atoms. Atom
 * selection in the list is mirrored into the preview. Set and Clear write the type to every
 * matching atom of every member molecule in the real sample, then update the preview copy. OPLS
 * united-atom types that remove hydrogens fold the bonded hydrogens' charges into the heavy atom
 * and mark those hydrogens with TSELECT1; Close deletes them, while Cancel or closing the window
 * only sets the cancelled flag.
 */
package com.welvitix.workspace.md.dialog;

import com.commonplatform.visualization.ChemicalSamplePreviewDisplay;
import com.commonplatform.visualization.GLDisplay;
import com.jogamp.opengl.GLCapabilities;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.SelectSimilarOptions;
import com.welvitix.chemicalsample.Supergroups;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.atomtype.MDAtomType;
import com.welvitix.chemicalsample.atomtype.OPLSUAAtomType;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.md.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog that allows setting and clearing of MD atom types.
 *
 */
public class MDAtomTypeDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Used as the dialog title and as the title of every message box the dialog shows.
	 */
	private static final String TITLE_STRING = ResourceManager.getString("ATOM_TYPE_TITLE");

	/**
	 * Marker text put in the custom name field when the selected atoms carry more than one type.
	 * setMDAtomType refuses it as a name, so the marker can never be stored as a real type.
	 */
	private static final String INCONSISTENT = ResourceManager.getString("ATOM_TYPE_INCONSISTENT");

	/**
	 * Created only by the sample constructor through createDisplay; with the frame-only
	 * constructor it stays null.
	 */
	private ChemicalSamplePreviewDisplay display;
	/**
	 * The real sample being edited. Each preview molecule holds its own separate preview sample,
	 * which is updated alongside it.
	 */
	private ChemicalSample chemSample;
	private DefaultComboBoxModel<PreviewMolecule> moleculeListModel;

	private JButton closeButton;
	private JButton cancelButton;
	/**
	 * Rebuilt on every molecule selection; entries for merged hydrogens are removed from it by
	 * setMDAtomType.
	 */
	private DefaultComboBoxModel<PreviewAtom> atomsListModel;
	/**
	 * Kept in a field so selectSimilar can detach it while it sets the selection in code, then
	 * reattach it.
	 */
	private ListSelectionListener atomListListener;
	private JList<PreviewMolecule> moleculeList;
	private JScrollPane moleculeScrollPanel;
	private JPanel moleculeViewPanel;
	private JList<PreviewAtom> atomsList;
	private JPanel buttonGridPanel;
	private JPanel buttonPanel;
	private JPanel moleculePanel;
	private JRadioButton atomTypeCustomNameRadioButton;
	private JTextField atomTypeCustomNameTextField;
	private JRadioButton atomTypeOPLSUARadioButton;
	private JComboBox<OPLSUAAtomType> atomTypeOPLSUAList;
	/**
	 * Set by Cancel or the title-bar close; callers read it after the modal dialog returns.
	 */
	private boolean cancelled;
	/**
	 * Becomes true after any set with an OPLS type that removes hydrogens; Close then deletes the
	 * TSELECT1-marked atoms.
	 */
	private boolean sampleTrimmed;
	/**
	 * Hydrogens whose charges have already been added to a heavy atom. Set.add returns false on a
	 * repeat, so a hydrogen is never counted twice, for example when the same atoms are typed
	 * again.
	 */
	private Set<PartRef> mergedHydrogens = new HashSet<PartRef>();

	/**
	 * Main method for test purposes
	 *
	 * @param args
	 */
	public static void main(String[] args) {
		// Builds the dialog on the Swing event thread. If the look-and-feel cannot be loaded, the
		// exception is ignored and the default look stays.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				JFrame frame = new JFrame();

				try {
					UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
				} catch (Exception e) {
				}

				// Uses the frame-only constructor, so there is no sample and the molecule list is
				// empty.
				MDAtomTypeDialog inst = new MDAtomTypeDialog(frame);
				inst.setVisible(true);
			}
		});
	}

	/**
	 * Constructor
	 *
	 * @param frame parent frame
	 */
	public MDAtomTypeDialog(JFrame frame) {
		super(frame);

		initGUI();
	}

	/**
	 * Constructor
	 *
	 * @param frame       parent frame
	 * @param chemSample  chemical sample
	 *
	 */
	public MDAtomTypeDialog(JFrame frame, ChemicalSample chemSample) {
		super(frame);
		this.chemSample = chemSample;
		// Clears TSELECT1 before anything is merged, so Close deletes only the hydrogens marked in
		// this session.
		this.chemSample.clearAllSelectionFlag(SelFlag.TSELECT1);

		initGUI();

		// Has to run after initGUI, which creates the view panel that receives the canvas. The
		// display starts without a sample and receives one when a molecule is picked.
		createDisplay(null);
		setLocationRelativeTo(frame);

		// Binds Ctrl+F anywhere in the window to refitting the preview.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK, false), FitInWindowAction.ACTION_NAME);
		getRootPane().getActionMap().put(FitInWindowAction.ACTION_NAME, new FitInWindowAction());
	}

	/**
	 * @return true if dialog was cancelled
	 */
	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * @return true if sample was trimmed
	 */
	public boolean isSampleTrimmed() {
		return sampleTrimmed;
	}

	/**
	 * Builds a grid-bag layout. Column 0 holds the molecule list, the atom list and the atom type
	 * panel in rows 0 to 2. Column 1 holds the preview, which spans those rows. The Cancel and
	 * Close buttons sit in row 3 across both columns.
	 */
	private void initGUI() {
		String atomsString = ResourceManager.getString("ANA_COND_ATOMS");

		// Because the dialog is modal, setVisible(true) blocks the caller until dispose. Only
		// after that should isCancelled and isSampleTrimmed be read.
		setModal(true);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// Closing from the title bar counts as Cancel.
				cancelled = true;
			}
		});

		setTitle(TITLE_STRING);

		GridBagLayout contentLayout = new GridBagLayout();
		getContentPane().setLayout(contentLayout);

		JPanel atomsPanel = new JPanel(new BorderLayout());
		atomsPanel.setBorder(BorderFactory.createTitledBorder(atomsString));

		JScrollPane atomsScrollPane = new JScrollPane();
		atomsScrollPane.setViewportView(getAtomsList());

		atomsPanel.add(atomsScrollPane, BorderLayout.CENTER);

		JButton selectSimilarButton = new JButton(ResourceManager.getString("ATOM_TYPE_SELECT_SIMILAR"));
		selectSimilarButton.setToolTipText(ResourceManager.getString("ATOM_TYPE_SELECT_SIMILAR_TT"));

		JPanel selectSimilarPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		selectSimilarPanel.add(selectSimilarButton);

		atomsPanel.add(selectSimilarPanel, BorderLayout.SOUTH);

		selectSimilarButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				selectSimilar();
			}
		});

		// The preview has weightx 1, so it takes all extra width; the atoms panel below has
		// weighty 1, so it takes all extra height.
		getContentPane().add(getMoleculeViewPanel(),
				new GridBagConstraints(1, 0, 1, 3, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(10, 10, 10, 10), 0, 0));
		getContentPane().add(getMoleculePanel(),
				new GridBagConstraints(0, 0, 1, 1, 0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(5, 5, 5, 5), 0, 0));
		getContentPane().add(atomsPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 1, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		getContentPane().add(getAtomTypePanel(), new GridBagConstraints(0, 2, 1, 1, 0, 0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		getContentPane().add(getButtonPanel(), new GridBagConstraints(0, 3, 2, 1, 0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(20, 5, 5, 5), 0, 0));

		this.setSize(900, 600);
	}

	/**
	 * Like the other get methods, this builds the component on the first call only and returns the
	 * same instance afterwards.
	 */
	private JPanel getMoleculePanel() {
		if (moleculePanel == null) {
			moleculePanel = new JPanel();
			BorderLayout moleculeLayout = new BorderLayout();
			moleculePanel.setBorder(BorderFactory.createTitledBorder(ResourceManager.getString("ANA_COND_MOLECULE")));
			moleculePanel.setLayout(moleculeLayout);
			moleculePanel.add(getMoleculeScrollPanel(), BorderLayout.CENTER);
		}
		return moleculePanel;
	}

	private JPanel getMoleculeViewPanel() {
		if (moleculeViewPanel == null) {
			moleculeViewPanel = new JPanel(new BorderLayout());
			moleculeViewPanel.setBorder(new LineBorder(new Color(0, 0, 0), 1, false));
		}
		return moleculeViewPanel;
	}

	private JScrollPane getMoleculeScrollPanel() {
		if (moleculeScrollPanel == null) {
			moleculeScrollPanel = new JScrollPane();
			moleculeScrollPanel.setViewportView(getMoleculeList());
		}
		return moleculeScrollPanel;
	}

	private JList<PreviewMolecule> getMoleculeList() {
		if (moleculeList == null) {
			moleculeList = new JList<PreviewMolecule>();
			moleculeList.setModel(getMoleculeListModel());
			moleculeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			// Acts only once the selection stops adjusting, so a mouse drag triggers one reload
			// instead of many.
			moleculeList.addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent evt) {
					if (!evt.getValueIsAdjusting()) {
						moleculeSelectionChanged();
					}
				}
			});
		}
		return moleculeList;
	}

	/**
	 * Not cached like the other getters: every call creates new components and reassigns the
	 * radio, text and combo fields, so it is called once, from initGUI. The empty panels in column
	 * 2 have weightx 1 and soak up extra width, keeping the controls at the left.
	 */
	private JPanel getAtomTypePanel() {
		JPanel atomTypePanel = new JPanel(new GridBagLayout());
		atomTypePanel.setBorder(BorderFactory.createTitledBorder(ResourceManager.getString("ATOM_TYPE_MD_ATOM_TYPE")));

		atomTypeCustomNameRadioButton = new JRadioButton(ResourceManager.getString("ATOM_TYPE_CUSTOM_NAME"));
		atomTypePanel.add(atomTypeCustomNameRadioButton,
				new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(5, 5, 0, 0), 0, 0));

		atomTypeCustomNameTextField = new JTextField(8);
		atomTypePanel.add(atomTypeCustomNameTextField,
				new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(5, 0, 0, 0), 0, 0));

		atomTypePanel.add(new JPanel(), new GridBagConstraints(2, 0, 1, 1, 1, 0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		atomTypeOPLSUARadioButton = new JRadioButton(ResourceManager.getString("ATOM_TYPE_OPLS_UA"));
		atomTypePanel.add(atomTypeOPLSUARadioButton,
				new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(5, 5, 0, 0), 0, 0));

		atomTypeOPLSUAList = new JComboBox<OPLSUAAtomType>(OPLSUAAtomType.values());
		// Picking an OPLS entry switches the mode to OPLS. The isSelected guard avoids clicking
		// again when the OPLS button is already active, as it is when updateSelectedAtomType
		// selects the item right after its own doClick.
		atomTypeOPLSUAList.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (!atomTypeOPLSUARadioButton.isSelected()) {
					atomTypeOPLSUARadioButton.doClick();
				}
			}
		});
		atomTypePanel.add(atomTypeOPLSUAList,
				new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(5, 0, 0, 0), 0, 0));

		atomTypePanel.add(new JPanel(), new GridBagConstraints(2, 1, 1, 1, 1, 0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		ButtonGroup atomTypeGroup = new ButtonGroup();
		atomTypeGroup.add(atomTypeCustomNameRadioButton);
		atomTypeGroup.add(atomTypeOPLSUARadioButton);
		// Custom name is the starting mode. The button group keeps exactly one of the two radio
		// buttons on.
		atomTypeCustomNameRadioButton.doClick();

		JPanel atomTypeButtonPanel = new JPanel(new GridLayout(1, 2, 10, 0));
		JButton setAtomTypeButton = new JButton(ResourceManager.getString("ATOM_TYPE_SET"));
		setAtomTypeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setMDAtomType();
			}
		});
		atomTypeButtonPanel.add(setAtomTypeButton);

		JButton clearAtomTypeButton = new JButton(ResourceManager.getString("ATOM_TYPE_CLEAR"));
		clearAtomTypeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				clearMDAtomType();
			}
		});
		atomTypeButtonPanel.add(clearAtomTypeButton);
		atomTypePanel.add(atomTypeButtonPanel,
				new GridBagConstraints(0, 2, 2, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
						new Insets(15, 0, 5, 0), 0, 0));

		atomTypePanel.add(new JPanel(), new GridBagConstraints(2, 2, 1, 1, 1, 0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		return atomTypePanel;
	}

	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setText(ResourceManager.getString("ATOM_TYPE_CANCEL"));
			cancelButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					// Only marks the dialog as cancelled and closes it; merged hydrogens marked
					// with TSELECT1 are not deleted on this path.
					cancelled = true;
					dispose();
				}
			});
		}
		return cancelButton;
	}

	/**
	 * Rebuilds the field on each call. It adds one PreviewMolecule per supergroup, in the order
	 * getAllSupergroupsSortedByAtomTypeID returns, passing the position i. With no sample, the
	 * model is empty.
	 */
	private ListModel<PreviewMolecule> getMoleculeListModel() {
		moleculeListModel = null;
		if (chemSample == null) {
			moleculeListModel = new DefaultComboBoxModel<PreviewMolecule>(new PreviewMolecule[0]);
		} else {

			moleculeListModel = new DefaultComboBoxModel<PreviewMolecule>();
			Supergroups sgTable = chemSample.getSupergroups();
			PartRef[] sgRefs = sgTable.getAllSupergroupsSortedByAtomTypeID();
			for (int i = 0; i < sgRefs.length; i++) {
				moleculeListModel.addElement(
						new PreviewMolecule(display, chemSample, sgRefs[i], i, PreviewMolecule.FormulaStyle.TYPE_COUNT));
			}
		}
		return moleculeListModel;
	}

	/**
	 * Loads the chosen molecule. Its preview sample is fully selected and shown, and the atom list
	 * is refilled with only the atoms the preview marks visible, sorted by PreviewAtom's natural
	 * order. The new list has no selection, so updateSelectedAtomType falls into its no-type
	 * branch and clears the custom name field.
	 */
	private void moleculeSelectionChanged() {
		PreviewMolecule selectedMolecule = moleculeList.getSelectedValue();
		if (selectedMolecule == null) {
			return;
		}
		selectedMolecule.getPreviewSample().selectAll();

		display.setChemicalSample(selectedMolecule.getPreviewSample(), true);

		// Clearing the model also clears the list selection, which fires atomSelectionChanged.
		// That call returns early because nothing is selected.
		atomsListModel.removeAllElements();
		Atoms previewAtoms = selectedMolecule.getPreviewSample().getAtomsTable();
		List<PreviewAtom> listItems = new ArrayList<PreviewAtom>();
		for (int i = 0; i < previewAtoms.size(); i++) {
			if (selectedMolecule.isVisible(previewAtoms.getPartRef(i))) {
				listItems.add(new PreviewAtom(selectedMolecule.getPreviewSample(), previewAtoms.getPartRef(i)));
			}
		}
		Collections.sort(listItems);
		for (PreviewAtom listItem : listItems) {
			atomsListModel.addElement(listItem);
		}
		updateSelectedAtomType();
	}

	private JList<PreviewAtom> getAtomsList() {
		if (atomsList == null) {
			atomsListModel = new DefaultComboBoxModel<PreviewAtom>();
			atomsList = new JList<PreviewAtom>();
			// Multiple selection lets one Set or Clear apply to many atoms at once.
			atomsList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

			atomListListener = new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent evt) {
					if (!evt.getValueIsAdjusting()) {
						atomSelectionChanged();
					}
				}
			};
			atomsList.addListSelectionListener(atomListListener);
			atomsList.setModel(atomsListModel);
		}
		return atomsList;
	}

	/**
	 * Mirrors the list selection into the preview. It clears the USELECT flag on the whole preview
	 * sample, selects the chosen atom refs and flags the vertex caches for rebuilding so the
	 * highlight is redrawn. An empty selection returns early and leaves the previous highlight in
	 * place.
	 */
	private void atomSelectionChanged() {
		PreviewMolecule selectedMolecule = moleculeList.getSelectedValue();
		List<PreviewAtom> selectedAtoms = atomsList.getSelectedValuesList();
		if (selectedMolecule == null || selectedAtoms.size() == 0) {
			return;
		}
		selectedMolecule.getPreviewSample().clearAllSelectionFlag(SelFlag.USELECT);
		PartRef[] selectedAtomRefs = new PartRef[selectedAtoms.size()];
		for (int i = 0; i < selectedAtomRefs.length; i++) {
			selectedAtomRefs[i] = selectedAtoms.get(i).getAtomRef();
		}
		selectedMolecule.getPreviewSample().setNeedsNewVerticesAndVisibleCaches(true);
		selectedMolecule.getPreviewSample().selectPartRefs(selectedAtomRefs);
		display.repaint();
		updateSelectedAtomType();
	}

	/**
	 * Resolves the type from the active mode. A custom name is trimmed and rejected with a message
	 * when it is empty or equals the INCONSISTENT marker. An OPLS choice uses the enum constant's
	 * name as the type code. A rejected name leaves atomType null, so nothing is written, but the
	 * molecule name is still refreshed below.
	 */
	private void setMDAtomType() {
		PreviewMolecule selectedMolecule = moleculeList.getSelectedValue();
		List<PreviewAtom> selectedPreviewAtoms = atomsList.getSelectedValuesList();
		if (selectedMolecule == null || selectedPreviewAtoms.size() == 0) {
			return;
		}

		MDAtomType atomType = null;
		OPLSUAAtomType oplsAtomType = null;
		if (atomTypeCustomNameRadioButton.isSelected()) {
			if (atomTypeCustomNameTextField.getText().trim().length() == 0) {
				JOptionPane.showMessageDialog(this, ResourceManager.getString("ATOM_TYPE_CUSTOM_NAME_EMPTY"),
						TITLE_STRING, JOptionPane.INFORMATION_MESSAGE);
			} else if (atomTypeCustomNameTextField.getText().trim().equals(INCONSISTENT)) {
				JOptionPane.showMessageDialog(this, ResourceManager.getString("ATOM_TYPE_CUSTOM_NAME_INCONSISTENT"),
						TITLE_STRING, JOptionPane.INFORMATION_MESSAGE);

			} else {
				atomType = MDAtomType.fixedForCode(atomTypeCustomNameTextField.getText().trim());
			}
		} else if (atomTypeOPLSUARadioButton.isSelected()) {
			oplsAtomType = (OPLSUAAtomType) atomTypeOPLSUAList.getSelectedItem();
			atomType = MDAtomType.fixedForCode(oplsAtomType.name());
		}

		ChemicalSample previewSample = selectedMolecule.getPreviewSample();
		if (atomType != null) {
			// getSelectedAtoms expands the selected preview atoms to the matching atoms in every
			// member molecule of the supergroup, so one click types all copies.
			for (PartRef atomRef : getSelectedAtoms(selectedMolecule.getCompoundRef(), selectedPreviewAtoms)) {
				Atoms atomTable = chemSample.getAtomsTable();
				atomTable.setMEMDAtomType(atomRef, atomType);
				if (atomTypeOPLSUARadioButton.isSelected()) {
					// An OPLS type also overwrites the atom's mass with the type's own mass.
					atomTable.setMass(atomRef, oplsAtomType.getMass());
					if (oplsAtomType.isRemoveHydrogens()) {
						// in case of OPLS type, we combine partial charge with attached H.
						for (PartRef bondedAtom : atomTable.getBondedAtoms(atomRef)) {
							// Each hydrogen (atomic number 1) that has not been merged before is
							// marked TSELECT1 for deletion on Close, and its charges are added to
							// the heavy atom. For example, a carbon at -0.18 with three hydrogens
							// at 0.06 each ends at -0.18 + 3 × 0.06 = 0.0.
							if (atomTable.getAtomicNumber(bondedAtom) == 1 && mergedHydrogens.add(bondedAtom)) {
								atomTable.selectPart(bondedAtom, SelFlag.TSELECT1.getSelFlag());
								// add up partial charges
								Double cPartialCharge = atomTable.getPartialCharge(atomRef);
								Double hPartialCharge = atomTable.getPartialCharge(bondedAtom);
								// The charges are summed only when both atoms have a value;
								// otherwise the heavy atom keeps its charge, but the hydrogen is
								// still marked.
								if (cPartialCharge != null && hPartialCharge != null) {
									atomTable.setPartialCharge(atomRef, cPartialCharge + hPartialCharge);
								}
								// add up electronegativity charges
								Double cENCharge = atomTable.getElectronegativityCharge(atomRef);
								Double hENCharge = atomTable.getElectronegativityCharge(bondedAtom);
								if (cENCharge != null && hENCharge != null) {
									atomTable.setElectronegativityCharge(atomRef, cENCharge + hENCharge);
								}
							}
						}
						// Set for every atom handled with a hydrogen-removing type, even when all
						// its hydrogens had already been merged earlier.
						sampleTrimmed = true;
					}
				}
			}

			chemSample.setIsModified(true);

			// make sure the preview is using the same type

			PartRef windowViewRef = display.getWindowPartRef();
			for (PreviewAtom selectedPreviewAtom : selectedPreviewAtoms) {
				// The preview copy is updated once per selected preview atom, and its list text is
				// refreshed to show the new type.
				previewSample.getAtomsTable().setMEMDAtomType(selectedPreviewAtom.getAtomRef(), atomType);
				selectedPreviewAtom.updateDescription();

				if (atomTypeOPLSUARadioButton.isSelected()) {
					Atoms atomTable = previewSample.getAtomsTable();
					if (oplsAtomType.isRemoveHydrogens()) {
						// in the preview, hide the merged hydrogens
						for (PartRef bondedAtom : atomTable.getBondedAtoms(selectedPreviewAtom.getAtomRef())) {
							if (atomTable.getAtomicNumber(bondedAtom) == 1) {
								PartRef bondedAtomView = previewSample.getAtomViewTable().getAtomView(bondedAtom,
										windowViewRef, true);
								previewSample.getAtomViewTable().setVisible(bondedAtomView, false);
								PartRef bondRef = previewSample.getBondsTable()
										.getBondBetween(selectedPreviewAtom.getAtomRef(), bondedAtom);
								if (bondRef != null) {
									PartRef bondViewRef = previewSample.getBondViewTable().getBondView(bondRef,
											windowViewRef, true);
									previewSample.getBondViewTable().setVisible(bondViewRef, false);
								}

								// remove from list
								for (int i = 0; i < atomsListModel.getSize(); i++) {
									if (atomsListModel.getElementAt(i).getAtomRef().equals(bondedAtom)) {
										atomsListModel.removeElementAt(i);
										break;
									}
								}
							}
						}
					}
				}
			}
			atomsList.repaint();
		}
		selectedMolecule.updateMoleculeName();
		moleculeList.repaint();

		if (atomTypeOPLSUARadioButton.isSelected()) {
			// The view caches are cleared and vertices regenerated so the newly hidden hydrogens
			// vanish from the rendered preview.
			ViewSettings viewSettings = previewSample.getViewSettings(display.getWindowPartRef());
			viewSettings.clearCaches();
			viewSettings.setVertexRegenerationNeeded(true);
			display.repaint();
		}
	}

	/**
	 * Writes FIXED_EMPTY to the matched real atoms and to the selected preview atoms. Only the
	 * type is reset. Masses, summed charges, hidden preview hydrogens and TSELECT1 marks from an
	 * earlier OPLS set all remain.
	 */
	private void clearMDAtomType() {
		PreviewMolecule selectedMolecule = moleculeList.getSelectedValue();
		List<PreviewAtom> selectedPreviewAtoms = atomsList.getSelectedValuesList();
		if (selectedMolecule == null || selectedPreviewAtoms.size() == 0) {
			return;
		}

		for (PartRef atomRef : getSelectedAtoms(selectedMolecule.getCompoundRef(), selectedPreviewAtoms)) {
			chemSample.getAtomsTable().setMEMDAtomType(atomRef, MDAtomType.FIXED_EMPTY);
		}
		chemSample.setIsModified(true);

		for (PreviewAtom selectedPreviewAtom : selectedPreviewAtoms) {
			selectedMolecule.getPreviewSample().getAtomsTable().setMEMDAtomType(selectedPreviewAtom.getAtomRef(),
					MDAtomType.FIXED_EMPTY);
			selectedPreviewAtom.updateDescription();
		}
		atomsList.repaint();
		selectedMolecule.updateMoleculeName();

		moleculeList.repaint();

		updateSelectedAtomType();
	}

	/**
	 * Matches by MD atom ID. A selected preview atom stands for the atom with the same ID in every
	 * member molecule. For example, with 100 member molecules and 2 selected atoms with distinct
	 * IDs, this returns 200 refs. The cost grows with members × atoms per molecule × selected
	 * atoms.
	 */
	private List<PartRef> getSelectedAtoms(PartRef sgRef, List<PreviewAtom> selectedPreviewAtoms) {

		List<PartRef> selectedAtoms = new ArrayList<PartRef>();
		for (PartRef moleculeRef : chemSample.getSupergroups().getMembers(sgRef)) {
			for (PartRef atomRef : chemSample.getGroups().getGroupAtoms(moleculeRef)) {
				int mdAtomID = chemSample.getAtomsTable().getMDAtomID(atomRef);
				for (PreviewAtom selectedPreviewAtom : selectedPreviewAtoms) {
					if (mdAtomID == selectedPreviewAtom.getMDAtomID()) {
						selectedAtoms.add(atomRef);
					}
				}

			}
		}
		return selectedAtoms;
	}

	/**
	 * Collects the distinct non-null types of all matched real atoms. No type gives an empty
	 * custom name. More than one gives the INCONSISTENT marker. Exactly one selects the OPLS entry
	 * whose name equals the code, or otherwise shows the code as a custom name. With nothing
	 * selected, the set stays empty.
	 */
	private void updateSelectedAtomType() {
		Set<MDAtomType> selectedMDAtomType = new HashSet<MDAtomType>();

		List<PreviewAtom> selectedPreviewAtoms = atomsList.getSelectedValuesList();
		PreviewMolecule selectedMolecule = moleculeList.getSelectedValue();
		if (selectedMolecule != null && selectedPreviewAtoms.size() > 0) {
			for (PartRef selectedAtom : getSelectedAtoms(selectedMolecule.getCompoundRef(), selectedPreviewAtoms)) {
				MDAtomType selected = chemSample.getAtomsTable().getMEMDAtomType(selectedAtom);
				if (selected != null) {
					selectedMDAtomType.add(selected);
				}
			}
		}

		if (selectedMDAtomType.size() == 0) {
			// no type set
			atomTypeCustomNameRadioButton.doClick();
			atomTypeCustomNameTextField.setText("");
		} else if (selectedMDAtomType.size() > 1) {
			// multiple types
			atomTypeCustomNameRadioButton.doClick();
			atomTypeCustomNameTextField.setText(INCONSISTENT);
		} else {
			// single type, determine if it is one of the defaults
			MDAtomType atomType = selectedMDAtomType.iterator().next();
			String code = atomType.getCode();

			OPLSUAAtomType oplsuaType = OPLSUAAtomType.forName(code);
			if (oplsuaType != null) {
				// The radio button is clicked before the item is set, so the combo box listener
				// finds OPLS already active and does not click again.
				atomTypeOPLSUARadioButton.doClick();
				atomTypeOPLSUAList.setSelectedItem(oplsuaType);
			} else {
				atomTypeCustomNameRadioButton.doClick();
				atomTypeCustomNameTextField.setText(code);
			}
		}
	}

	/**
	 * Requires exactly one selected atom; otherwise it shows a message and stops. Every
	 * SelectSimilarOptions entry is set to 1, and the preview sample's selectSimilarObjects
	 * decides which atoms match. The list is then synced to the preview's selection.
	 */
	private void selectSimilar() {
		PreviewMolecule selectedMolecule = moleculeList.getSelectedValue();
		List<PreviewAtom> selectedPreviewAtoms = atomsList.getSelectedValuesList();

		if (selectedMolecule == null || selectedPreviewAtoms.size() != 1) {
			String message = ResourceManager.getString("ATOM_TYPE_SELECT_SINGLE");
			JOptionPane.showMessageDialog(this, message, TITLE_STRING, JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		ChemicalSample previewSample = selectedMolecule.getPreviewSample();
		PartRef atomRef = selectedPreviewAtoms.get(0).getAtomRef();

		int[] similarOptions = new int[SelectSimilarOptions.COUNT];
		Arrays.fill(similarOptions, 1);
		ViewSettings viewSet = previewSample.getViewSettings(display.getWindowPartRef());
		previewSample.selectSimilarObjects(atomRef, new SelectSimilarOptions(similarOptions), viewSet, true, false);

		List<Integer> selectedIndices = new ArrayList<Integer>();
		boolean updateNeeded = false;
		for (int i = 0; i < atomsListModel.getSize(); i++) {
			PreviewAtom previewAtom = atomsListModel.getElementAt(i);
			boolean selectedInSample = previewSample.getAtomsTable().isSelected(previewAtom.getAtomRef());

			// The XOR is true for a row whose list state differs from its selected state in the
			// preview sample. The list is rewritten only if at least one row differs.
			updateNeeded |= selectedInSample ^ atomsList.isSelectedIndex(i);

			if (selectedInSample) {
				selectedIndices.add(i);
			}
		}

		if (updateNeeded) {
			int[] simpleIndices = new int[selectedIndices.size()];
			for (int i = 0; i < simpleIndices.length; i++) {
				simpleIndices[i] = selectedIndices.get(i);
			}

			// The listener is detached so that setSelectedIndices does not fire
			// atomSelectionChanged for intermediate states. It is then called once explicitly to
			// update the preview and the type fields.
			atomsList.removeListSelectionListener(atomListListener);
			atomsList.setSelectedIndices(simpleIndices);
			atomsList.addListSelectionListener(atomListListener);
			atomSelectionChanged();
		}
	}

	private void createDisplay(ChemicalSample chemicalSample) {
		GLCapabilities glCapabilities = GLDisplay.getGLCapabilities();
		// The display is given no parent and the passed sample (null from the constructor). Only
		// its GL canvas is placed in the bordered view panel.
		display = new ChemicalSamplePreviewDisplay(null, chemicalSample, glCapabilities);
		getMoleculeViewPanel().add(display.getGLCanvas(), BorderLayout.CENTER);
	}

	private JPanel getButtonPanel() {
		if (buttonPanel == null) {
			buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			buttonPanel.add(getButtonGridPanel());
		}
		return buttonPanel;
	}

	private JPanel getButtonGridPanel() {
		if (buttonGridPanel == null) {
			buttonGridPanel = new JPanel(new GridLayout(1, 2, 5, 5));
			buttonGridPanel.add(getCancelButton());
			closeButton = new JButton();
			buttonGridPanel.add(closeButton);

			closeButton.setText(ResourceManager.getString("CLOSE_BUTTON"));
			closeButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					if (sampleTrimmed) {
						// Merged hydrogens are deleted from the real sample only here, by removing
						// every object marked TSELECT1. The cancelled flag stays false.
						chemSample.deleteSelectedObjectsCore(SelFlag.TSELECT1); // delete the merged hydrogens
					}
					dispose();
				}
			});
		}
		return buttonGridPanel;
	}

	/**
	 * Refits the preview to the window; it is bound to Ctrl+F by the sample constructor.
	 */
	private class FitInWindowAction extends AbstractAction {
		private static final long serialVersionUID = -5530461620516321272L;

		public static final String ACTION_NAME = "Fit in Window";

		public void actionPerformed(ActionEvent e) {
			display.fitInWindow(ViewSettings.ResetViewStyle.FIT, true);
		}
	}
}
