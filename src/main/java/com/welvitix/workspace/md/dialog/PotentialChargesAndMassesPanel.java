/*
 * Builds a Swing panel for choosing and editing the charges and masses of atoms in a chemical
 * sample, one component at a time. The component list is filled from the sample's supergroup
 * names, and selecting an entry reloads the atom table below it through AtomsTableModel. The
 * buttons on the right apply the charge source picked in the radio group to all rows or to the
 * selected rows, or open EditChargeDialog for a single row. The EEM checkbox enables its fragment
 * option and step interval field. Those EEM widgets are static fields, so they refer to the
 * widgets of the most recently built instance.
 */
package com.welvitix.workspace.md.dialog;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.PartRefList;
import com.welvitix.chemicalsample.Supergroups;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.md.ResourceManager;
import com.welvitix.workspace.md.dialog.AtomsTableModel.Atom;
import com.welvitix.workspace.md.dialog.AtomsTableModel.ChargeSource;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

public class PotentialChargesAndMassesPanel extends JPanel {

	private static final long serialVersionUID = -8799112483799690769L;
	private JPanel compPanel;
	private JLabel compLabel;
	private JList componentsList;
	private JPanel atomPanel;
	private JLabel atomLabel;
	private JScrollPane atomsList;
	private AtomsTableModel atomsTableModel;
	private JTable atomsTable;
	private JPanel eemPanel;
	/**
	 * Static, so each call to initGUI reassigns it; it holds the checkbox of the last panel built.
	 */
	public static JCheckBox useFragmentsCB;
	public static JCheckBox useEEMCB;

	private JPanel stepIntervalPanel;
	private JLabel intervalLabel;
	/**
	 * Static like the EEM checkboxes and reassigned by each initGUI; its text starts as "1".
	 */
	public static JTextField intervalTextField;
	private JPanel setMultiplePanel;
	private ButtonGroup chargeGroup;
	private JRadioButton elnegChargeBtn;
	private JRadioButton formalChargeBtn;
	private JRadioButton partialChargeBtn;
	private JPanel buttonPanel;
	private JButton applyAllBtn;
	private JButton applySelectedBtn;
	private JButton setBtn;

	/**
	 * Parent window passed to EditChargeDialog when a single atom is edited.
	 */
	private Window owner;
	/**
	 * Sample whose supergroups fill the component list and whose atoms table the constructor
	 * updates.
	 */
	private ChemicalSample cs;

	/**
	 * Main method that creates this panel with a new JFrame as owner.
	 */
	public static void main(String[] args) {
		// Runs on the event dispatch thread and uses the JFrame constructor, which only calls
		// super(), so no child widgets are created and the frame itself is not shown.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PotentialChargesAndMassesPanel inst = new PotentialChargesAndMassesPanel(frame);
				inst.setVisible(true);
			}
		});
	}

	/**
	 * Creates an instance of PotentialChargesAndMassesPanel.
	 * 
	 * @param frame
	 *            Window
	 * @param sample
	 *            ChemicalSample
	 * @param pluginDirectory
	 *            File
	 */
	public PotentialChargesAndMassesPanel(Window frame, ChemicalSample sample, File pluginDirectory) {
		// Both fields must be set before initGUI, which reads cs for the component names and the
		// table model.
		this.cs = sample;
		this.owner = frame;
		initGUI();
		// Index 0 was already selected inside initGUI while atomsTable was still null, so
		// updateAtomTable is called explicitly to load the first component's atoms now that the
		// table exists.
		componentsList.setSelectedIndex(0);
		updateAtomTable();

		// update charges in chemical sample
		boolean sampleModified = cs.getAtomsTable().setMDCharge();
		if (sampleModified) {
			cs.setIsModified(true);
		}
	}

	/**
	 * Creates an instance of PotentialChargesAndMassesPanel.
	 * 
	 * @param frame
	 *            JFrame
	 */
	public PotentialChargesAndMassesPanel(JFrame frame) {
		// Only calls super(); initGUI is not run, so no widgets are created and cs and owner stay
		// null.
		super();
	}

	/**
	 * Initializer GUI.
	 */
	private void initGUI() {
		// Lays out a two-by-two GridBagLayout. Column 0 holds the component list in row 0 and the
		// atom table in row 1, with weights of 0.99 so they take the spare space. Column 1 holds
		// the EEM panel and the charge panel with zero weight, so they keep their preferred width
		// and fill only horizontally.
		String setMultString = ResourceManager.getString("MD_POT_SET_MULTIPLE");
		String useFchgString = ResourceManager.getString("MD_POT_USE_FORMAL");
		String usePchgString = ResourceManager.getString("MD_POT_USE_PARTIAL");
		String allString = ResourceManager.getString("MD_POT_ALL");
		String selString = ResourceManager.getString("MD_POT_SELECTED");
		String useEchgString = ResourceManager.getString("MD_POT_USE_ELECTRONEG");
		String setIndvString = ResourceManager.getString("MD_POT_SET_INDIVIDUAL") + "...";
		String viewString = ResourceManager.getString("MD_POT_VIEW") + "...";
		String compString = ResourceManager.getString("MD_POT_COMPONENTS") + ":";
		String atomString = ResourceManager.getString("MD_POT_ATOM") + ":";
		GridBagLayout thisLayout = new GridBagLayout();

		setLayout(thisLayout);

		{
			compPanel = new JPanel();
			GridBagConstraints gbc_compPanel = new GridBagConstraints();
			gbc_compPanel.insets = new Insets(10, 10, 5, 5);
			gbc_compPanel.gridx = 0;
			gbc_compPanel.gridy = 0;
			gbc_compPanel.weightx = 0.99;
			gbc_compPanel.weighty = 0.99;
			gbc_compPanel.fill = GridBagConstraints.BOTH;

			add(compPanel, gbc_compPanel);
			compPanel.setLayout(new BorderLayout());
			{
				compLabel = new JLabel(compString);
				compPanel.add(compLabel, BorderLayout.NORTH);
			}
			{
				// Each name's position is later passed to getPartRef in updateAtomTable, so the
				// list must keep the order that getIntraComponents returns.
				String[] components = getIntraComponents();
				ListModel componentsListModel = new DefaultComboBoxModel<String>(components);

				componentsList = new JList();
				componentsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				componentsList.setModel(componentsListModel);
				componentsList.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));

				// A deselection gives index -1 and is skipped, so the table keeps showing the last
				// component's atoms.
				componentsList.getSelectionModel()
						.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
							public void valueChanged(javax.swing.event.ListSelectionEvent e) {
								// changes atom table if the selection on the list is changed
								if (componentsList.getSelectedIndex() >= 0) {
									updateAtomTable();
								}
							}

						});

				// This fires the listener above while atomsTable is still null, and the null check
				// in updateAtomTable turns that call into a no-op.
				componentsList.setSelectedIndex(0);
				compPanel.add(componentsList);
			}
			{
				atomPanel = new JPanel();
				GridBagConstraints gbc_atomPanel = new GridBagConstraints();
				gbc_atomPanel.insets = new Insets(10, 10, 10, 5);
				gbc_atomPanel.gridx = 0;
				gbc_atomPanel.gridy = 1;
				gbc_atomPanel.weightx = 0.99;
				gbc_atomPanel.weighty = 0.99;
				gbc_atomPanel.fill = GridBagConstraints.BOTH;

				// Added to this panel rather than to compPanel, even though it is built inside
				// compPanel's block.
				add(atomPanel, gbc_atomPanel);
				atomPanel.setLayout(new BorderLayout());
			}
			{
				atomLabel = new JLabel(atomString);
				atomPanel.add(atomLabel, BorderLayout.NORTH);
			}
			{
				atomsList = new JScrollPane();
				// The model is created with the whole sample and is pointed at one component at a
				// time through updateData.
				atomsTableModel = new AtomsTableModel(cs);
				atomsTable = new JTable();
				atomsList.setViewportView(atomsTable);
				atomsTable.setModel(atomsTableModel);
				atomPanel.add(atomsList);
			}
			{
				eemPanel = new JPanel();
				GridBagConstraints gbc_eemPanel = new GridBagConstraints();
				gbc_eemPanel.insets = new Insets(10, 5, 5, 10);
				gbc_eemPanel.gridx = 1;
				gbc_eemPanel.gridy = 0;
				gbc_eemPanel.ipadx = 10;
				gbc_eemPanel.fill = GridBagConstraints.HORIZONTAL;

				add(eemPanel, gbc_eemPanel);

				// add stuff to EEM Panel
				eemPanel.setLayout(new GridLayout(0, 1, 0, 0));
				eemPanel.setBorder(BorderFactory.createTitledBorder("EEM"));
				// checkbox to select use EEM
				useEEMCB = new JCheckBox();
				useEEMCB.setText(ResourceManager.getString("MD_POT_EEM"));
				useEEMCB.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent e) {
						useEMMaction();
					}
				});
				eemPanel.add(useEEMCB);

				// checkbox to select use EEM Fragments
				useFragmentsCB = new JCheckBox();
				useFragmentsCB.setText(ResourceManager.getString("MD_POT_EEM_FRAG"));
				eemPanel.add(useFragmentsCB);

				// step interval panel
				{
					// step interval label and text box
					stepIntervalPanel = new JPanel();
					stepIntervalPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
					intervalLabel = new JLabel();
					intervalLabel.setText(ResourceManager.getString("MD_POT_EEM_INTERVAL"));
					stepIntervalPanel.add(intervalLabel);

					// Six columns wide; the text is not parsed or checked here.
					intervalTextField = new JTextField(6);
					intervalTextField.setText("1");
					stepIntervalPanel.add(intervalTextField);

					eemPanel.add(stepIntervalPanel);
				}

				// disable useFragments and interval textfield without useEEMCB
				useEEMCB.setSelected(false);
				useFragmentsCB.setEnabled(false);
				intervalTextField.setEnabled(false);
				intervalTextField.setEditable(false);

			}
			{
				// set individual charge and mass (button only)
				JPanel chargePanel = new JPanel();
				chargePanel.setLayout(new BorderLayout());

				GridBagConstraints gbc_chargePanel = new GridBagConstraints();
				gbc_chargePanel.insets = new Insets(5, 5, 10, 10);
				gbc_chargePanel.ipadx = 5;
				gbc_chargePanel.gridx = 1;
				gbc_chargePanel.gridy = 1;
				gbc_chargePanel.fill = GridBagConstraints.HORIZONTAL;

				add(chargePanel, gbc_chargePanel);
				{
					setMultiplePanel = new JPanel();
					setMultiplePanel.setLayout(new GridLayout(0, 1, 0, 5));
					setMultiplePanel.setBorder(BorderFactory.createTitledBorder(setMultString));

					chargePanel.add(setMultiplePanel, BorderLayout.CENTER);
					{
						// charge radio panel
						chargeGroup = new ButtonGroup();

						formalChargeBtn = new JRadioButton();
						formalChargeBtn.setHorizontalAlignment(SwingConstants.LEFT);
						formalChargeBtn.setText(useFchgString);
						chargeGroup.add(formalChargeBtn);

						partialChargeBtn = new JRadioButton();
						partialChargeBtn.setHorizontalAlignment(SwingConstants.LEFT);
						partialChargeBtn.setText(usePchgString);
						// Partial charge is the default and the ButtonGroup then keeps exactly one
						// button selected, so both apply buttons always find a source.
						partialChargeBtn.setSelected(true); // initially this is selected
						chargeGroup.add(partialChargeBtn);

						elnegChargeBtn = new JRadioButton();
						elnegChargeBtn.setHorizontalAlignment(SwingConstants.LEFT);
						elnegChargeBtn.setText(useEchgString);
						chargeGroup.add(elnegChargeBtn);

						// The display order, partial then formal then electronegativity, differs
						// from the order of creation.
						setMultiplePanel.add(partialChargeBtn);
						setMultiplePanel.add(formalChargeBtn);
						setMultiplePanel.add(elnegChargeBtn);
					}
					{
						{
							buttonPanel = new JPanel();
							buttonPanel.setLayout(new GridLayout(0, 2, 5, 0));
							setMultiplePanel.add(buttonPanel);
							{
								applyAllBtn = new JButton();
								applyAllBtn.setText(allString);
								applyAllBtn.addActionListener(new java.awt.event.ActionListener() {
									public void actionPerformed(java.awt.event.ActionEvent e) {
										// Builds every row index, for example 4 rows give {0, 1,
										// 2, 3}; no sorter is set, so view rows equal model rows.
										int[] rows = new int[atomsTable.getRowCount()];
										for (int i = 0; i < rows.length; i++) {
											rows[i] = i;
										}

										// apply charges to all atoms in list
										if (partialChargeBtn.isSelected()) {
											atomsTableModel.applyCharge(rows, ChargeSource.PARTIAL);
										} else if (formalChargeBtn.isSelected()) {
											atomsTableModel.applyCharge(rows, ChargeSource.FORMAL);
										} else if (elnegChargeBtn.isSelected()) {
											atomsTableModel.applyCharge(rows, ChargeSource.ELECTRONEGATIVITY);
										}
									}
								});
								buttonPanel.add(applyAllBtn);
							}
							{
								applySelectedBtn = new JButton();
								applySelectedBtn.setText(selString);
								applySelectedBtn.addActionListener(new java.awt.event.ActionListener() {
									public void actionPerformed(java.awt.event.ActionEvent e) {
										// apply charges to selected atoms in list
										if (partialChargeBtn.isSelected()) {
											// getSelectedRows returns an empty array when nothing
											// is selected, so the model is then given no rows.
											atomsTableModel.applyCharge(atomsTable.getSelectedRows(),
													ChargeSource.PARTIAL);
										} else if (formalChargeBtn.isSelected()) {
											atomsTableModel.applyCharge(atomsTable.getSelectedRows(),
													ChargeSource.FORMAL);
										} else if (elnegChargeBtn.isSelected()) {
											atomsTableModel.applyCharge(atomsTable.getSelectedRows(),
													ChargeSource.ELECTRONEGATIVITY);
										}
									}
								});
								buttonPanel.add(applySelectedBtn);
							}
						}
					}
				}
				{
					setBtn = new JButton();
					setBtn.setText(setIndvString);
					setBtn.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {

							// With no selection getSelectedRow would be -1, so the click is
							// ignored.
							if (atomsTable.getSelectedRowCount() == 0) {
								return;
							}
							// With several rows selected, getSelectedRow gives the lowest selected
							// index, so only that atom is edited.
							Atom atom = atomsTableModel.getAtom(atomsTable.getSelectedRow());
							EditChargeDialog dialog = new EditChargeDialog(owner, atom.getName(), atom.getCharge(),
									atom.getMass());
							dialog.setVisible(true);
							// The dialog's values are read as soon as setVisible returns; a
							// cancelled dialog leaves the model unchanged.
							if (!dialog.isCancelled()) {
								atomsTableModel.setChargeAndMass(atomsTable.getSelectedRow(), dialog.getCharge(),
										dialog.getMass());
							}
						}
					});
					chargePanel.add(setBtn, BorderLayout.SOUTH);
				}
			}

		}
	}

	/**
	 * Get the names of the components (supergroups) in ChemicalSample.
	 * 
	 * @return String[]
	 * 
	 */
	private String[] getIntraComponents() {
		// Collects each supergroup's name in the order getAllSupergroups lists them; a sample with
		// no supergroups gives an empty array and an empty list.
		Supergroups sg = cs.getSupergroups();
		PartRefList sgList = sg.getAllSupergroups();
		List<String> components = new ArrayList<String>();
		String name;
		for (int i = 0; i < sgList.size(); i++) {
			PartRef sgRef = sgList.get(i);
			name = sg.getName(sgRef);
			components.add(name);
		}

		return components.toArray(new String[components.size()]);
	}

	/**
	 * Update Atom table when component selection changes.
	 */
	private void updateAtomTable() {

		// Maps the list index back to a PartRef by position, which relies on the order used in
		// getIntraComponents. The atomsTable check covers the early call during initGUI, and a
		// null PartRef leaves the table as it was.
		PartRef pr = cs.getSupergroups().getPartRef(componentsList.getSelectedIndex());
		if ((atomsTable != null) && (pr != null)) {
			atomsTableModel.updateData(pr);
			// Makes the JTable reread both its row count and all cell values after updateData.
			atomsTableModel.fireTableDataChanged();
		}
	}

	/**
	 * Use EEM Toggled.
	 */
	private void useEMMaction() {
		// Keeps the fragments checkbox and the interval field enabled and editable only while EEM
		// is checked; the setSelected calls restate the state the click has already set.
		if (useEEMCB.isSelected()) {
			useEEMCB.setSelected(true);
			useFragmentsCB.setEnabled(true);
			intervalTextField.setEnabled(true);
			intervalTextField.setEditable(true);
		} else {
			useEEMCB.setSelected(false);
			useFragmentsCB.setEnabled(false);
			intervalTextField.setEnabled(false);
			intervalTextField.setEditable(false);
		}
	}

}
