/*
 * Lets the user review and edit per-atom charge and mass for one supergroup of a chemical sample
 * at a time, as a page of a wizard. The supergroups' names fill a single-selection list. Selecting
 * a name looks up the supergroup's PartRef by the same index and reloads the AtomsTableModel
 * behind the atom table. Double-clicking a row opens an EditChargeDialog whose confirmed values
 * are written back to that row through the model. The button panel holds at most a horizontal
 * strut and is exposed for the caller to fill.
 */
package com.welvitix.workspace.md.dialog;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.PartRefList;
import com.welvitix.chemicalsample.Supergroups;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.md.ResourceManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.netbeans.spi.wizard.WizardPage;

public class LAMMPSChargesPanel extends WizardPage {

	/**
	 * The localized text serves both as the page description passed to the wizard and as the value
	 * getDescription returns.
	 */
	public static final String CHARGE_KEY 		= ResourceManager.getString("LAMMPS_WIZ_MASS_CHARGE");  
	private JPanel componentsPanel;
	private JScrollPane compScrollPane;
	private JPanel buttonPanel;
	private JTable atomTable;
	private JScrollPane atomScrollPane;
	private JLabel atomLabel;
	private JPanel atomPanel;
	private JList<String> componentsList;
	private JLabel componentsLabel;
	private Window owner;
 
	private ChemicalSample cs;

	private AtomsTableModel atomsTableModel;
	

	/**
	 * Passing null leaves the button panel without a horizontal strut.
	 */
	public LAMMPSChargesPanel(Window frame, ChemicalSample cs) {
		this(frame, cs, null);
	}
	
	/**
	 * The components must exist before a row is selected, so initGUI runs first. Selecting index 0
	 * can already reload the table through the list listener, and the explicit updateAtomTable
	 * call after it reloads it regardless.
	 */
	public LAMMPSChargesPanel(Window frame, ChemicalSample cs, Integer buttonPanelHorizontalSpacerWidth) {
		super(getDescription());
		setLongDescription(ResourceManager.getString("LAMMPS_WIZ_MASS_CHARGE_DESCR"));
		this.cs 	= cs;
		this.owner 	= frame;
		initGUI(buttonPanelHorizontalSpacerWidth);
		componentsList.setSelectedIndex(0);
		updateAtomTable();
	}
 
	private void initGUI(Integer buttonPanelHorizontalSpacerWidth) {

		GridBagLayout thisLayout = new GridBagLayout();
		// Row weights 0.3 and 0.7 give the atom table most of the extra height, and column 0 takes
		// nearly all extra width.
		thisLayout.rowWeights = new double[] {0.3, 0.7};
		thisLayout.rowHeights = new int[] {7, 7};
		thisLayout.columnWeights = new double[] {0.99, 0.01};
		thisLayout.columnWidths = new int[] {7, 7};
		this.setLayout(thisLayout);

		componentsPanel = new JPanel();
		BorderLayout componentsPanelLayout = new BorderLayout();
		this.add(componentsPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 0, 0), 0, 0));
		componentsPanel.setLayout(componentsPanelLayout);
		
		componentsLabel = new JLabel();
		componentsPanel.add(componentsLabel, BorderLayout.NORTH);
		componentsLabel.setText(ResourceManager.getString("LAMMPS_CHRG_COMP"));
		
		compScrollPane = new JScrollPane();
		componentsPanel.add(compScrollPane, BorderLayout.CENTER);
		
		// The names keep the order of getAllSupergroups, and updateAtomTable depends on list
		// position i matching supergroup index i in getPartRef.
		String[] components = getIntraComponents();

		ListModel<String> componentsListModel = new DefaultComboBoxModel<String>(components);
		componentsList = new JList<>();
		compScrollPane.setViewportView(componentsList);
		componentsList.setModel(componentsListModel);
		componentsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		componentsList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// An index of -1 means the selection was cleared, so there is no supergroup to
				// load.
				if(componentsList.getSelectedIndex() >=0)
					updateAtomTable();	
			}
		});

		atomPanel = new JPanel();
		BorderLayout atomPanelLayout = new BorderLayout();
		this.add(atomPanel, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
		atomPanel.setLayout(atomPanelLayout);
		
		atomLabel = new JLabel();
		atomPanel.add(atomLabel, BorderLayout.NORTH);
		atomLabel.setText(ResourceManager.getString("LAMMPS_CHRG_ATOM"));
		
		atomScrollPane = new JScrollPane();
		atomPanel.add(atomScrollPane, BorderLayout.CENTER);

		atomsTableModel = new AtomsTableModel(cs);
		atomTable = new JTable();
		atomScrollPane.setViewportView(atomTable);
		atomTable.setModel(atomsTableModel);
		
		atomTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent me) {

				// mousePressed fires on every press, so only the second press of a double click
				// opens the editor.
				if (me.getClickCount() != 2)
					return;

				if (atomTable.getSelectedRowCount() == 0)
					return;

				// edit on double click
				AtomsTableModel.Atom atom = atomsTableModel.getAtom(atomTable.getSelectedRow());
				EditChargeDialog dialog = new EditChargeDialog(owner, atom.getName(),
						atom.getCharge(), atom.getMass() );
				dialog.setVisible(true);
				// On cancel the row is left as it was; otherwise the new charge and mass go to the
				// row that is selected at this point.
				if (!dialog.isCancelled()) {
					atomsTableModel.setChargeAndMass(atomTable.getSelectedRow(), dialog.getCharge(),
							dialog.getMass()  );
				}
			}
		});
		
		
		buttonPanel = new JPanel();
		
		// The strut only pads the panel by the given width and adds no buttons.
		if(buttonPanelHorizontalSpacerWidth != null)
			buttonPanel.add( Box.createHorizontalStrut ( buttonPanelHorizontalSpacerWidth ) );

		this.add(buttonPanel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.NONE, new Insets(15, 40, 0, 10), 0, 0));
		
		
	}
	
	public JPanel getButtonPanel() {
		return buttonPanel;
	}

	/**
	 * Returns one name per supergroup in list order, or an empty array if the sample has none.
	 */
	private String[] getIntraComponents() {
		Supergroups sg = cs.getSupergroups();
		PartRefList sgList = sg.getAllSupergroups();
		
		List<String> components = new ArrayList<String>();
		
		for(int i = 0; i < sgList.size(); i++) {
			PartRef sgRef = sgList.get(i);
			String name = sg.getName(sgRef);
			components.add(name);
		}

		return components.toArray(new String[components.size()]);

	}

	/**
	 * The selected list index is used directly as the supergroup index.
	 */
	private void updateAtomTable() {
		PartRef pr = cs.getSupergroups().getPartRef(componentsList.getSelectedIndex());
		// The null check on atomTable skips the reload if the table has not been built yet, and a
		// null PartRef leaves the table unchanged.
		if(atomTable != null && pr != null)
		{
			atomsTableModel.updateData(pr);
			atomsTableModel.fireTableDataChanged();
		}

	}
	
	/**
	 * This must be static because the constructor calls it in super(...), before the instance is
	 * initialized.
	 */
	public static String getDescription() {
		return CHARGE_KEY;
	}

}
