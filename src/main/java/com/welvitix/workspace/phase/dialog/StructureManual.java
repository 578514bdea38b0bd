/*
 * Modal Swing dialog that edits the symmetry settings held in a DefaultStructure. The user picks
 * either a named crystal structure, or a lattice system with a table of generator rows (rotation
 * code plus tx, ty, tz translations) whose row count is chosen from 0 to 3; an inversion on/off
 * flag is always edited, and in the antiferro magnetic state one extra antiferro generator row is
 * edited too. The constructor builds the component tree through lazily cached getters and only
 * then attaches listeners, so the initial selections taken from the structure do not fire them.
 * The structure-type radio and lattice combo listeners write to the structure at once and swap the
 * rotation-code cell editors. The OK handler commits open cell edits, checks the translations,
 * copies the rest into the structure and closes; a failed check shows an error and leaves the
 * dialog open.
 */
package com.welvitix.workspace.phase.dialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Serves as a modal child of SettingsDialog and edits the DefaultStructure passed in place, so it
 * returns no result of its own.
 */
public class StructureManual extends JDialog implements TableCellRenderer {

	private static final long serialVersionUID = 1L;

	private JPanel jContentPaneStructure = null;
	private JPanel jPanelStrA = null;
	private JPanel jPanelStrC = null;
	private JButton jButtonStrOk = null;
	private JButton jButtonStrCancel = null;
	private JPanel jPanelReversalSymmetry = null;
	private JPanel jPanelCrystalStructure = null;
	private JRadioButton jRadioButtonSwInversionOn = null;
	private JRadioButton jRadioButtonSwInversionOff = null;
	private JComboBox jComboBoxCrystalStructure = null;
	private JPanel jPanelTspace = null;
	private JPanel jPanelLatticeSystem = null;
	private JPanel jPanelGenerator = null;
	private JComboBox jComboBoxLatticeSystem = null;
	private JComboBox rotationCodeComboBox = null;
	private JComboBox cbAf = null;
	private DefaultComboBoxModel rotationCodeModel = null;
	private DefaultComboBoxModel cbmCbAf = null;
	private JPanel jPanelGenerators = null;
	private JPanel jPanelAfGenerators = null;
	private JPanel jPanelGeneratorsTable = null;
	private JPanel jPanelNumGenerator = null;
	private JLabel jLabelNumGenerators = null;
	private JComboBox jComboBoxNumGenerator = null;
	private JPanel jPanelGeneratorsClear = null;
	private JButton jButtonGeneratorsClear = null;
	private JPanel jPanelAfGeneratorsEmpty = null;
	private JPanel jPanelAfGeneratorsTable = null;
	private JPanel jPanelAfGeneratorsClear = null;
	private JPanel jPanelEmpty = null;
	private JButton jButtonAfGeneratorsClear = null;
	private ButtonGroup group = null;
	private ButtonGroup group1 = null;
	private ButtonGroup groupSelectStr = null;
	private JTable jTable = null;
	private JScrollPane jScrollPaneAf = null;
	private JTable jTableAf1 = null;
	/**
	 * Shared header for both tables: column 0 is the read-only row number, column 1 the rotation
	 * code edited through a combo box, and columns 2 to 4 the translations checked by
	 * tspaceValueCheck.
	 */
	private String[] columnName = { "no.", "rotation", "tx", "ty", "tz" };
	private TableColumn column = null;
	private TableColumn columnAf = null;
	/**
	 * Offered as rotation codes when the lattice system is rhombohedral or hexagonal; the 24
	 * entries are 12 codes followed by the same 12 with an "i" prefix.
	 */
	private String[] rotationCode1 = { "e", "c6+", "c3+", "c2", "c3-", "c6-",
			"c211", "c221", "c231", "c212", "c222", "c232", "ie", "ic6+",
			"ic3+", "ic2", "ic3-", "ic6-", "ic211", "ic221", "ic231", "ic212",
			"ic222", "ic232" };
	/**
	 * Offered for every other lattice system; the 48 entries are 24 codes followed by the same 24
	 * with an "i" prefix.
	 */
	private String[] rotationCode2 = { "e", "c2x", "c2y", "c2z", "c31+",
			"c32+", "c33+", "c34+", "c31-", "c32-", "c33-", "c34-", "c2a",
			"c2b", "c2c", "c2d", "c2e", "c2f", "c4x+", "c4y+", "c4z+", "c4x-",
			"c4y-", "c4z-", "ie", "ic2x", "ic2y", "ic2z", "ic31+", "ic32+",
			"ic33+", "ic34+", "ic31-", "ic32-", "ic33-", "ic34-", "ic2a",
			"ic2b", "ic2c", "ic2d", "ic2e", "ic2f", "ic4x+", "ic4y+", "ic4z+",
			"ic4x-", "ic4y-", "ic4z-" };

	/**
	 * The selected entry is stored through setCrystalStructure when OK is pressed in
	 * crystal-structure mode.
	 */
	private String[] sCrystalStructure = { "trigonal", "hexagonal", "hcp",
			"simple_cube", "diamond", "fcc", "bcc" };
	/**
	 * Lattice-system choices; the first two select rotationCode1 as the rotation editor list, and
	 * all the others select rotationCode2.
	 */
	private String[] sItem = { "rhombohedral", "hexagonal", "primitive",
			"facecentered", "bodycentered", "bottomcentered" };

	private String[][] sAddNewData = { { "", "", "", "", "" } };
	private int iRowCount;
	/**
	 * Generator rows, each of five strings in columnName order; filled from the structure by
	 * getJTable and rebuilt from the table by the OK handler.
	 */
	private String[][] sGenerators = null;
	/**
	 * Always one row; allocated in initialize and filled by getJTableAf1 before its table model is
	 * built from it.
	 */
	private String[][] sAfGenerator;

	/**
	 * Kept so the generator-count listener can add and remove rows after the table is built.
	 */
	private DefaultTableModel defaultTableModel;

	SettingsDialog settingsDialog;
	DefaultStructure dStr;

	private JPanel jPanelCrystal = null;
	private JPanel jPanelSelectStructure = null;
	private JRadioButton jRadioButtonCrystalStr = null;
	private JRadioButton jRadioButtonLatticeSystem = null;
	/**
	 * Row count of the generator table; reset by getJTable from the structure's data, changed by
	 * the count combo listener, and used by OK as the number of rows to read.
	 */
	private int numGenerator = 1;
	private int numAfGenerator = 1;
	private int magneticState;
	
	/**
	 * Only MAGNETIC_ANTIFERRO changes behaviour here: it adds the antiferro panel, its clear
	 * listener and its validation, while the other states run the same path.
	 */
	static int MAGNETIC_PARA = 0;
	static int MAGNETIC_FERRO = 1;
	static int MAGNETIC_ANTIFERRO = 2;
	
	public StructureManual(SettingsDialog settingsDialog, DefaultStructure d,
			int magneticState) {
		// Modal, so while the dialog is shown, input to the settings dialog is blocked.
		super(settingsDialog, true);

		this.settingsDialog = settingsDialog;
		// Must be set before initialize, because building the generator panel reads it to decide
		// whether to add the antiferro table.
		this.magneticState = magneticState;
		initialize(d);
		setLocationRelativeTo(settingsDialog);
	}

	private void initialize(DefaultStructure d)
	{
		this.dStr = d;

		// Allocated before the content pane is built, since getJTableAf1 writes row 0 of this
		// array.
		sAfGenerator = new String[1][5];

		this.setMinimumSize(new Dimension(520, 500));
		this.setPreferredSize(new Dimension(520, 500));
		this.setContentPane(getJContentPaneStructure());
		// The listener hookups need the components that setContentPane's getter has just created;
		// adding them after also keeps the initial setSelected calls from reaching them.
		this.addItemListenerForBtnCrystalStr();
		this.addItemListenerForComboBoxNumGenerator();
		this.addItemListenerForComboBoxLatticeSystem();
		this.addActionListenerToButtonGenaratorsClear();
		// The antiferro clear button is created only when the antiferro panel is built, so its
		// listener can be attached only in that state.
		if (magneticState == MAGNETIC_ANTIFERRO)
			this.addActionListenerToButtonAfGeneratorsClear();
		this.addActionListenerToButtonStOk();
		setTitle("Symmetry");
		this.pack();
	}

	private JPanel getJContentPaneStructure() {
		if (jContentPaneStructure == null) {

			jContentPaneStructure = new JPanel();
			jContentPaneStructure.setLayout(new BoxLayout(
					jContentPaneStructure, BoxLayout.Y_AXIS));

			// A single-row grid puts the structure selector and the inversion panel side by side,
			// each taking half the width.
			GridLayout gridLayout = new GridLayout();
			gridLayout.setRows(1);
			JPanel selectRow = new JPanel();
			selectRow.setLayout(gridLayout);
			selectRow.setPreferredSize(new Dimension(10, 60));
			selectRow.add(getJPanelSelectStructure(), null);
			selectRow.add(getJPanelReversalSymmetry(), null);
			jContentPaneStructure.add(selectRow, null);
			jContentPaneStructure.add(getJPanelCrystalStructure(), null);
			jContentPaneStructure.add(getJPanelTspace(), null);
			jContentPaneStructure.add(getJPanelStrC(), null);
		}

		return jContentPaneStructure;
	}

	private JPanel getJPanelStrC() {
		if (jPanelStrC == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(FlowLayout.RIGHT);
			jPanelStrC = new JPanel();
			jPanelStrC.setLayout(flowLayout);

			jButtonStrOk = new JButton("OK");
			jPanelStrC.add(jButtonStrOk, null);

			jButtonStrCancel = new JButton("Cancel");
			// Cancel only disposes; changes the radio and lattice listeners already wrote into the
			// structure stay in it.
			jButtonStrCancel.addActionListener(new java.awt.event.ActionListener() {

						public void actionPerformed(
								java.awt.event.ActionEvent e) {

							StructureManual.this.dispose();
						}

					});
			jPanelStrC.add(jButtonStrCancel, null);

		}

		return jPanelStrC;
	}

	
	/**
	 * Commits the dialog into the structure; on any exception nothing after the failing step is
	 * stored and the dialog stays open showing the message.
	 */
	private void addActionListenerToButtonStOk() {
		jButtonStrOk.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				boolean isOk = true;
				try {
					if (jRadioButtonLatticeSystem.isSelected()) { // Lattice
						// System
						// is selected
						if (jTable.isEditing())
							jTable.getCellEditor().stopCellEditing();
						if (jTableAf1 != null && jTableAf1.isEditing())
							jTableAf1.getCellEditor().stopCellEditing();
						// Rebuilt with numGenerator rows, so rows removed through the count combo
						// are dropped here.
						sGenerators = new String[numGenerator][5];
						for (int i = 0; i < numGenerator; i++) {
							for (int j = 0; j < 5; j++) {
								// A null cell makes toString throw, which reaches the catch below
								// and is reported like a failed check.
								sGenerators[i][j] = jTable.getValueAt(i, j)
										.toString().trim();
							}
							// Only tx, ty and tz are checked; the rotation column is limited by
							// its combo editor, and the error names the 1-based row and column,
							// e.g. row index 0, j = 3 reads as row 1, col 4.
							for (int j = 2; j < 5; j++) {
								if (!tspaceValueCheck(sGenerators[i][j]))
									throw new Exception("Invalid value '"
											+ sGenerators[i][j]
											+ "' for generator [row:" + (i + 1)
											+ "][col:" + (j + 1) + "]");
							}
						}

						// The antiferro table exists only in this state, so it is read only here
						// and always just its row 0.
						if (magneticState == MAGNETIC_ANTIFERRO) {
							for (int i = 0; i < 5; i++) {
								sAfGenerator[0][i] = jTableAf1.getValueAt(0, i)
										.toString().trim();
							}
							for (int i = 2; i < 5; i++) {
								if (!tspaceValueCheck(sAfGenerator[0][i]))
									throw new Exception("Invalid value '"
											+ sAfGenerator[0][i]
											+ "' for af_generator [col:"
											+ (i + 1) + "]");
							}
						}

					}

					// Both paths are set explicitly, so the structure always ends up matching the
					// on/off radios.
					if (jRadioButtonSwInversionOn.isSelected()) {
						dStr.setSwInversion(true);
					}

					if (!jRadioButtonSwInversionOn.isSelected())
						dStr.setSwInversion(false);

					// Crystal mode stores only the structure name and leaves the generator data in
					// the structure as it was.
					if (jRadioButtonCrystalStr.isSelected()) {
						dStr.setCrystalStructure(jComboBoxCrystalStructure
								.getSelectedItem().toString());
					} else {
						dStr
								.setLatticeSystem(jComboBoxLatticeSystem
										.getSelectedItem().toString());
						dStr.setNumGenerator(numGenerator);
						dStr.setGeneratorDatas(sGenerators);
						// Antiferro data is stored only in antiferro mode, where the table was read.
						if (magneticState == MAGNETIC_ANTIFERRO)
							dStr.setAfGeneratorDatas(sAfGenerator);
					}

					// Reached only when every check passed.
					StructureManual.this.dispose();

				} catch (Exception ex) {
					// generate Exception msg
					ex.printStackTrace();
					// Changes the OK label for every later JOptionPane in the application, not
					// only this one.
					UIManager.put("OptionPane.okButtonText", "OK");
					String sTitle = "Symmetry";
					String sMsg = "Error Occurred: " + ex.getMessage();
					int iType = JOptionPane.ERROR_MESSAGE;
					JOptionPane.showMessageDialog(getContentPane(), sMsg,
							sTitle, iType);

				}
			} // end of public void
		}); // end of addActionListener()

	}

	// check "tspace" value is correct or not
	// if value is "0.25", this will judge false
	// accepts "0" or a fraction such as "1/2"
	private boolean tspaceValueCheck(String value) throws Exception {
		// An empty cell is rejected, so every translation field must be filled in.
		if (value.length() == 0) {
			return false;
		}

		// A one-character value passes only as "0".
		if (value.length() == 1) {
			if (!value.equals("0")) {
				return false;
			}

		} else {
			// Two characters are too short to hold a digit, a slash and a digit, so they are
			// rejected.
			if (value.length() == 2) {
				return false;
			} else {
				// StringTokenizer drops empty pieces, so the loop fails only when a single token
				// is left: "1/2" gives two tokens, the second is consumed and it passes, while
				// "0.25" or "/12" give one token and fail. The characters inside the tokens are
				// not examined.
				StringTokenizer tokenizer = new StringTokenizer(value, "/");
				while (tokenizer.hasMoreTokens()) {
					tokenizer.nextToken();
					if (tokenizer.countTokens() == 0) {
						return false;
					} else if (tokenizer.countTokens() == 1) {
						tokenizer.nextToken();
					}
				}
			}

		}

		return true;

	}

	/**
	 * Built once; the initial radio choice is taken from the structure's inversion flag.
	 */
	private JPanel getJPanelReversalSymmetry() {
		if (jPanelReversalSymmetry == null) {
			FlowLayout reversalLayout = new FlowLayout();
			reversalLayout.setAlignment(FlowLayout.LEFT);
			reversalLayout.setVgap(3);

			jPanelReversalSymmetry = new JPanel();
			jPanelReversalSymmetry.setPreferredSize(new Dimension(120, 60));
			jPanelReversalSymmetry.setLayout(reversalLayout);

			jPanelReversalSymmetry.setBorder(BorderFactory
					.createTitledBorder(null, "Inversion Symmetry",
							TitledBorder.DEFAULT_JUSTIFICATION,
							TitledBorder.DEFAULT_POSITION, new Font("Dialog",
									Font.BOLD, 12), new Color(51, 51, 51)));

			jRadioButtonSwInversionOn = new JRadioButton("on");
			jRadioButtonSwInversionOff = new JRadioButton("off");

			jPanelReversalSymmetry.add(jRadioButtonSwInversionOn, null);
			jPanelReversalSymmetry.add(jRadioButtonSwInversionOff, null);

			ButtonGroup group = new ButtonGroup();
			group.add(jRadioButtonSwInversionOn);
			group.add(jRadioButtonSwInversionOff);

			if (dStr.getSwInversion())
				jRadioButtonSwInversionOn.setSelected(true);
			else
				jRadioButtonSwInversionOff.setSelected(true);

		}
		return jPanelReversalSymmetry;
	}

	/**
	 * Not cached: every call makes new radio buttons and replaces the fields and group, so it is
	 * called once, from getJContentPaneStructure.
	 */
	private JPanel getJPanelSelectStructure() {
		JPanel selectStructurePanel = new JPanel();
		FlowLayout layout = new FlowLayout();
		layout.setAlignment(FlowLayout.LEFT);
		layout.setVgap(3);
		selectStructurePanel.setPreferredSize(new Dimension(120, 60));
		selectStructurePanel.setLayout(layout);
		selectStructurePanel.setBorder(BorderFactory.createTitledBorder(null, "Select Structure",
				TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD,
						12), new Color(51, 51, 51)));

		jRadioButtonCrystalStr = new JRadioButton("Crystal Structure");
		jRadioButtonLatticeSystem = new JRadioButton("LatticeSystem");
		// Exactly one radio starts selected, matching the structure's current mode.
		if (dStr.isLatticeSystem())
			jRadioButtonLatticeSystem.setSelected(true);
		else
			jRadioButtonCrystalStr.setSelected(true);

		selectStructurePanel.add(jRadioButtonCrystalStr, null);
		selectStructurePanel.add(jRadioButtonLatticeSystem, null);

		groupSelectStr = new ButtonGroup();
		groupSelectStr.add(jRadioButtonCrystalStr);
		groupSelectStr.add(jRadioButtonLatticeSystem);

		return selectStructurePanel;
	}

	/**
	 * The combo is enabled only in crystal-structure mode; the radio listener later toggles it.
	 */
	private JPanel getJPanelCrystalStructure() {
		if (jPanelCrystalStructure == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);

			jPanelCrystalStructure = new JPanel();
			jPanelCrystalStructure.setPreferredSize(new Dimension(220, 60));
			jPanelCrystalStructure.setBorder(BorderFactory.createTitledBorder(
					null, "Crystal Structure",
					TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog",
							Font.BOLD, 12), new Color(51, 51, 51)));

			jComboBoxCrystalStructure = new JComboBox(sCrystalStructure);
			jComboBoxCrystalStructure.setPreferredSize(new Dimension(150, 20));
			// On a non-editable JComboBox a value not in sCrystalStructure leaves the first entry
			// selected.
			if (dStr.getCrystalStructure() != null)
			{

				jComboBoxCrystalStructure.setSelectedItem(dStr
						.getCrystalStructure());
			}
			if (dStr.isLatticeSystem())
				jComboBoxCrystalStructure.setEnabled(false);
			else
				jComboBoxCrystalStructure.setEnabled(true);

			jPanelCrystalStructure.add(jComboBoxCrystalStructure, null);

			jPanelCrystalStructure.setLayout(flowLayout);

		}
		return jPanelCrystalStructure;
	}

	private JPanel getJPanelTspace() {
		if (jPanelTspace == null) {
			jPanelTspace = new JPanel();
			// The field is already assigned, so the nested getter call returns this same panel and
			// does not recurse again.
			jPanelTspace.setLayout(new BoxLayout(getJPanelTspace(),
					BoxLayout.Y_AXIS));

			jPanelTspace.setBorder(BorderFactory.createTitledBorder(null,
					"tspace", TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog",
							Font.BOLD, 12), new Color(51, 51, 51)));

			jPanelTspace.add(getJPanelLatticeSystem(), null);
			jPanelTspace.add(getJPanelGenerator(), null);
		}
		return jPanelTspace;
	}

	/**
	 * Mirror of the crystal panel: the lattice combo is enabled only in lattice-system mode.
	 */
	private JPanel getJPanelLatticeSystem() {
		if (jPanelLatticeSystem == null) {
			FlowLayout latticeLayout = new FlowLayout();
			latticeLayout.setAlignment(FlowLayout.LEFT);

			jPanelLatticeSystem = new JPanel();
			jPanelLatticeSystem.setLayout(latticeLayout);
			jPanelLatticeSystem.setPreferredSize(new Dimension(220, 60));
			jPanelLatticeSystem.setBorder(BorderFactory.createTitledBorder(
					null, "Lattice System",
					TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog",
							Font.BOLD, 12), new Color(51, 51, 51)));

			jComboBoxLatticeSystem = new JComboBox(sItem);
			jComboBoxLatticeSystem.setPreferredSize(new Dimension(150, 20));
			// Outside lattice mode the combo keeps its first entry, rhombohedral, as the visible
			// choice.
			if (dStr.isLatticeSystem())
				jComboBoxLatticeSystem.setSelectedItem(dStr.getLatticeSystem());
			jPanelLatticeSystem.add(jComboBoxLatticeSystem, null);

			if (dStr.isLatticeSystem())
				jComboBoxLatticeSystem.setEnabled(true);
			else
				jComboBoxLatticeSystem.setEnabled(false);
		}

		return jPanelLatticeSystem;
	}

	/**
	 * Holds the generator panel and, only in the antiferro state, the antiferro panel beside it;
	 * in other states jTableAf1, columnAf and cbmCbAf stay null, which the other methods test for.
	 */
	private JPanel getJPanelGenerator() {
		if (jPanelGenerator == null) {
			jPanelGenerator = new JPanel();
			jPanelGenerator.setLayout(new BoxLayout(jPanelGenerator,
					BoxLayout.X_AXIS));

			jPanelGenerator.setPreferredSize(new Dimension(220, 52));

			jPanelGenerators = new JPanel();
			jPanelGenerators.setLayout(new BoxLayout(jPanelGenerators,
					BoxLayout.Y_AXIS));
			jPanelGenerators.setBorder(BorderFactory.createTitledBorder(null,
					"Generators", TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog",
							Font.BOLD, 12), new Color(51, 51, 51)));
			jPanelGenerators.setPreferredSize(new Dimension(200, 92));

			jPanelGenerators.add(getJPanelNumGenerator(), null);
			jPanelGenerators.add(getJPanelGeneratorsTable(), null);

			jPanelGenerators.add(getJPanelGeneratorsClear(), null);
			jPanelGenerator.add(jPanelGenerators, null);

			if (magneticState == MAGNETIC_ANTIFERRO) {
				jPanelAfGenerators = new JPanel();
				jPanelAfGenerators.setLayout(new BoxLayout(jPanelAfGenerators,
						BoxLayout.Y_AXIS));
				jPanelAfGenerators.setBorder(BorderFactory.createTitledBorder(null,
						"Antiferro Generators", TitledBorder.DEFAULT_JUSTIFICATION,
						TitledBorder.DEFAULT_POSITION, new Font("Dialog",
								Font.BOLD, 12), new Color(51, 51, 51)));
				jPanelAfGenerators.setPreferredSize(new Dimension(200, 92));
				jPanelAfGenerators.add(getJPanelAfGeneratorsEmpty(), null);
				jPanelAfGenerators.add(getJPanelAfGeneratorsTable(), null);
				jPanelAfGenerators.add(getJPanelAfGeneratorsClear(), null);
				jPanelGenerator.add(jPanelAfGenerators, null);
			}
		}
		return jPanelGenerator;
	}
			
	/**
	 * Fires for both the deselected and the newly selected item, but both times reads the combo's
	 * current selection, so the structure and the rotation editor end up matching the new lattice
	 * system.
	 */
	private void addItemListenerForComboBoxLatticeSystem() {
		jComboBoxLatticeSystem
				.addItemListener(new java.awt.event.ItemListener() {
					public void itemStateChanged(java.awt.event.ItemEvent e) {
						dStr.setLatticeSystem(jComboBoxLatticeSystem
								.getSelectedItem().toString());
						modifyGeneratorCellEditor();

					}
				});
	}

	/**
	 * This method initializes jPanelGeneratorsTable
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelGeneratorsTable() {
		// The generator table is disabled while crystal-structure mode is active; the radio
		// listener re-enables it.
		if (jPanelGeneratorsTable == null) {
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.weighty = 1.0;
			gridBagConstraints.weightx = 1.0;

			jPanelGeneratorsTable = new JPanel();

			jPanelGeneratorsTable.setLayout(new GridBagLayout());

			JScrollPane jScrollPane = new JScrollPane();
			jTable = getJTable();
			jScrollPane.setViewportView(jTable);

			jPanelGeneratorsTable.add(jScrollPane, gridBagConstraints);

			if (!dStr.isLatticeSystem())
				jTable.setEnabled(false);

		}
		return jPanelGeneratorsTable;
	}

	private JPanel getJPanelNumGenerator() {
		if (jPanelNumGenerator == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);

			jPanelNumGenerator = new JPanel();
			jPanelNumGenerator.setLayout(flowLayout);

			jLabelNumGenerators = new JLabel();
			jLabelNumGenerators.setText("Num Generators: ");
			jPanelNumGenerator.add(jLabelNumGenerators, null);
			jComboBoxNumGenerator = new JComboBox();
			jComboBoxNumGenerator.setPreferredSize(new Dimension(80, 20));
			// Only counts 0 to 3 are offered; if the structure's count is outside that range,
			// setSelectedItem leaves the first entry, "0", shown.
			jComboBoxNumGenerator.addItem("0");
			jComboBoxNumGenerator.addItem("1");
			jComboBoxNumGenerator.addItem("2");
			jComboBoxNumGenerator.addItem("3");
			jComboBoxNumGenerator.setSelectedItem(Integer
					.toString(dStr.getNumGenerator()));

			if (!dStr.isLatticeSystem())
				jComboBoxNumGenerator.setEnabled(false);

			jPanelNumGenerator.add(jComboBoxNumGenerator, null);
		}

		return jPanelNumGenerator;
	}

	/**
	 * Keeps the table's row count equal to the chosen count by trimming from the end or appending
	 * default rows.
	 */
	private void addItemListenerForComboBoxNumGenerator() {
		jComboBoxNumGenerator
				.addItemListener(new java.awt.event.ItemListener() {
					public void itemStateChanged(java.awt.event.ItemEvent e) {

						numGenerator = Integer
								.parseInt((String) jComboBoxNumGenerator
										.getSelectedItem());

						// An item change fires twice, once for deselection and once for selection;
						// by the second call the rows already match and neither loop runs.
						iRowCount = jTable.getRowCount();
						if (numGenerator < iRowCount) {
							while (numGenerator < iRowCount) {
								// Trims from the end, e.g. going from 3 to 1 removes row index 2
								// and then row index 1.
								defaultTableModel.removeRow(iRowCount - 1);
								iRowCount--;
							}
						} else {

							if (iRowCount < numGenerator) {
								while (iRowCount < numGenerator) {
									// New rows come from the structure's default generator data at
									// the same index, e.g. going from 1 to 3 appends defaults 1
									// and 2, so that array must have at least three entries.
									defaultTableModel.addRow(dStr
											.getGeneratorData()[iRowCount]);
									iRowCount++;
								}
							}

						}

					}
				});
	}

	/**
	 * This method initializes jPanelGeneratorsClear
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelGeneratorsClear() {
		// Right-aligned holder for the Clear button under the generator table.
		if (jPanelGeneratorsClear == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(FlowLayout.RIGHT);

			jPanelGeneratorsClear = new JPanel();
			jPanelGeneratorsClear.setPreferredSize(new Dimension(74, 30));
			jPanelGeneratorsClear.setLayout(flowLayout);
			jPanelGeneratorsClear.add(getJButtonGeneratorsClear(), null);
		}

		return jPanelGeneratorsClear;
	}

	/**
	 * This method initializes jButtonGeneratorsClear
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonGeneratorsClear() {
		if (jButtonGeneratorsClear == null) {
			jButtonGeneratorsClear = new JButton();
			jButtonGeneratorsClear.setText("Clear");
		}

		return jButtonGeneratorsClear;
	}

	private void addActionListenerToButtonGenaratorsClear() {
		jButtonGeneratorsClear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// With no selected row there is nothing to clear; otherwise rotation and
				// translations are blanked and the row number in column 0 is kept.
				int i = jTable.getSelectedRow();
				if (i < 0)
					return;
				jTable.setValueAt("", i, 1);
				jTable.setValueAt("", i, 2);
				jTable.setValueAt("", i, 3);
				jTable.setValueAt("", i, 4);

			}
		});
	}

	/**
	 * This method initializes jPanelAfGeneratorsEmpty
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelAfGeneratorsEmpty() {
		// Fixed-size empty filler placed above the antiferro table in its panel.
		if (jPanelAfGeneratorsEmpty == null) {
			FlowLayout emptyLayout = new FlowLayout();
			emptyLayout.setAlignment(FlowLayout.LEFT);
			emptyLayout.setVgap(7);
			emptyLayout.setHgap(5);

			jPanelAfGeneratorsEmpty = new JPanel();

			jPanelAfGeneratorsEmpty.setLayout(emptyLayout);

			jPanelAfGeneratorsEmpty.add(getJPanelEmpty(), null);

		}

		return jPanelAfGeneratorsEmpty;
	}

	/**
	 * This method initializes jPanelAfGeneratorsTable
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelAfGeneratorsTable() {
		// Like the generator table, the antiferro table is disabled outside lattice-system mode.
		if (jPanelAfGeneratorsTable == null) {

			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.weighty = 1.0;
			gridBagConstraints.weightx = 1.0;

			jPanelAfGeneratorsTable = new JPanel();
			jPanelAfGeneratorsTable.setLayout(new GridBagLayout());
			jPanelAfGeneratorsTable.setPreferredSize(new Dimension(453, 50));

			jScrollPaneAf = new JScrollPane();
			jTableAf1 = getJTableAf1();
			jScrollPaneAf.setViewportView(jTableAf1);
			jPanelAfGeneratorsTable.add(jScrollPaneAf, gridBagConstraints);
			if (!dStr.isLatticeSystem()) {
				jTableAf1.setEnabled(false);
			}

		}

		return jPanelAfGeneratorsTable;
	}

	/**
	 * This method initializes jPanelAfGeneratorsClear
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelAfGeneratorsClear() {
		if (jPanelAfGeneratorsClear == null) {
			FlowLayout afClearLayout = new FlowLayout();
			afClearLayout.setAlignment(FlowLayout.RIGHT);

			jPanelAfGeneratorsClear = new JPanel();
			jPanelAfGeneratorsClear.setLayout(afClearLayout);
			jPanelAfGeneratorsClear.add(getJButtonAfGeneratorsClear(), null);

		}

		return jPanelAfGeneratorsClear;
	}

	/**
	 * This method initializes jPanelEmpty
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelEmpty() {
		if (jPanelEmpty == null) {
			jPanelEmpty = new JPanel();
			jPanelEmpty.setLayout(new GridBagLayout());
			jPanelEmpty.setPreferredSize(new Dimension(120, 20));
		}

		return jPanelEmpty;
	}

	/**
	 * This method initializes jButtonAfGeneratorsClear
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonAfGeneratorsClear() {
		if (jButtonAfGeneratorsClear == null) {
			jButtonAfGeneratorsClear = new JButton();
			jButtonAfGeneratorsClear.setText("Clear");
		}

		return jButtonAfGeneratorsClear;
	}

	/**
	 * Same clearing rule as the generator table, applied to the single antiferro row.
	 */
	private void addActionListenerToButtonAfGeneratorsClear() {
		jButtonAfGeneratorsClear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int i = jTableAf1.getSelectedRow();
				if (i < 0)
					return;
				jTableAf1.setValueAt("", i, 1);
				jTableAf1.setValueAt("", i, 2);
				jTableAf1.setValueAt("", i, 3);
				jTableAf1.setValueAt("", i, 4);

			}
		});
	}

	/**
	 * This method initializes jTable
	 * 
	 * @return javax.swing.JTable
	 */

	private JTable getJTable() {
		// Creates a new table on each call and resets numGenerator and sGenerators from the
		// structure, so it is called once, from getJPanelGeneratorsTable.
		jTable = new JTable();

		jTable.getTableHeader().setReorderingAllowed(false);
		// data
		if (dStr.getGeneratorDatas() != null) {
			// The row count comes from the stored rows, not from the structure's generator count,
			// which only sets the count combo.
			numGenerator = dStr.getGeneratorDatas().length;

			sGenerators = new String[numGenerator][5];
			for (int i = 0; i < numGenerator; i++) {
				sGenerators[i] = dStr.getGeneratorDatas()[i];
			}
		} else {
			numGenerator = 0;
		}

		// DefaultTableModel copies the arrays into its own vectors, so edits reach the structure
		// only through the OK handler.
		defaultTableModel = new DefaultTableModel(sGenerators, columnName) {

			private static final long serialVersionUID = 1L;

			// Column 0 holds the row number and is never edited; every other column of every row
			// is editable.
			public boolean isCellEditable(int row, int column) {
				if (column == 0) {
					return false;
				} else {
					return true;
				}
			}

		};

		jTable.setModel(defaultTableModel);

		DefaultTableColumnModel columnModel = (DefaultTableColumnModel) jTable
				.getColumnModel();
		column = columnModel.getColumn(1);
		column.setPreferredWidth(100);
		column.setResizable(false);

		// The lattice system read here must be non-null; rhombohedral is matched ignoring case and
		// hexagonal exactly, and these two get the 24-code list.
		if (!dStr.getLatticeSystem().equalsIgnoreCase("rhombohedral")
				&& !dStr.getLatticeSystem().equals("hexagonal")) {
			rotationCodeModel = new DefaultComboBoxModel(rotationCode2);
		} else {
			rotationCodeModel = new DefaultComboBoxModel(rotationCode1);
		}

		rotationCodeComboBox = new JComboBox(rotationCodeModel);

		// Only the rotation column gets a combo editor; the translation columns use the default
		// text editor.
		column.setCellEditor(new DefaultCellEditor(rotationCodeComboBox));

		jTable.setSize(new Dimension(223, 70));

		return jTable;
	}

	private JTable getJTableAf1() {
		// The 1x5 default model is replaced below by a model built from sAfGenerator.
		jTableAf1 = new JTable(1, 5);

		jTableAf1.getTableHeader().setReorderingAllowed(false);

		// Stored antiferro data is used when present, otherwise the structure's default antiferro
		// row.
		if (dStr.getAfGeneratorDatas() != null)
			sAfGenerator[0] = dStr.getAfGeneratorDatas()[0];
		else
			sAfGenerator[0] = dStr.getAfGeneratorData()[0];

		DefaultTableModel defaultTableModeAf = new DefaultTableModel(
				sAfGenerator, columnName) {

			private static final long serialVersionUID = 1L;

			public boolean isCellEditable(int row, int column) {
				if (column == 0) {
					return false;
				} else {
					return true;
				}
			}

		};

		jTableAf1.setModel(defaultTableModeAf);

		DefaultTableColumnModel columnModelAf = (DefaultTableColumnModel) jTableAf1
				.getColumnModel();
		columnAf = columnModelAf.getColumn(1);

		columnAf.setPreferredWidth(100);
		columnAf.setResizable(false);

		// Chooses the same rotation list as the generator table, for the same lattice systems.
		if (!dStr.getLatticeSystem().equalsIgnoreCase("rhombohedral")
				&& !dStr.getLatticeSystem().equals("hexagonal")) {

			cbmCbAf = new DefaultComboBoxModel(rotationCode2);
		} else {

			cbmCbAf = new DefaultComboBoxModel(rotationCode1);
		}

		cbAf = new JComboBox(cbmCbAf);

		columnAf.setCellEditor(new DefaultCellEditor(cbAf));

		return jTableAf1;
	}


	public Component getTableCellRendererComponent(JTable jTable,
			Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		if (isSelected) {
			setForeground(jTable.getForeground());
			setBackground(jTable.getBackground());
		}

		return null;
	}

	/**
	 * Fires on both selection and deselection of the crystal radio, so it branches on that radio's
	 * current state and switches every dependent control together.
	 */
	private void addItemListenerForBtnCrystalStr() {

		jRadioButtonCrystalStr
				.addItemListener(new java.awt.event.ItemListener() {
					public void itemStateChanged(java.awt.event.ItemEvent e) {
						if (jRadioButtonCrystalStr.isSelected()) {
							jRadioButtonCrystalStr.setSelected(true);
							jRadioButtonLatticeSystem.setSelected(false);
							jComboBoxCrystalStructure.setEnabled(true);
							jComboBoxLatticeSystem.setEnabled(false);
							jComboBoxNumGenerator.setEnabled(false);
							jTable.setEnabled(false);
							if (jTableAf1 != null)
								jTableAf1.setEnabled(false);
							// Writes the mode into the structure at once, before OK.
							dStr.isLatticeSystem(false);
						} else {
							jRadioButtonCrystalStr.setSelected(false);
							jRadioButtonLatticeSystem.setSelected(true);

							jRadioButtonCrystalStr.setSelected(false);
							jComboBoxCrystalStructure.setEnabled(false);
							jComboBoxLatticeSystem.setEnabled(true);
							jComboBoxNumGenerator.setEnabled(true);
							jTable.setEnabled(true);
							if (jTableAf1 != null)
								jTableAf1.setEnabled(true);
							dStr.isLatticeSystem(true);
							// The lattice combo may have changed while it was disabled, so the
							// rotation editors are rebuilt for the current lattice system.
							modifyGeneratorCellEditor();

						}
					}
				});
	}

	/**
	 * Refills the existing combo models in place with the list matching the current lattice
	 * system, instead of building new editors.
	 */
	private void modifyGeneratorCellEditor2()
	{

		String[] rotationCode = rotationCode2;
		String latticeSys = dStr.getLatticeSystem();

		if (latticeSys.equals("rhombohedral") || latticeSys.equals("hexagonal"))
			rotationCode = rotationCode1;

		if (rotationCodeModel != null) {

			rotationCodeModel.removeAllElements();
			for (int i = 0; i < rotationCode.length; i++)
				rotationCodeModel.addElement(rotationCode[i]);
		}

		if (cbmCbAf != null) {
			cbmCbAf.removeAllElements();
			for (int i = 0; i < rotationCode.length; i++)
				cbmCbAf.addElement(rotationCode[i]);
		}
	}

	/**
	 * Installs fresh combo editors on the rotation columns that exist; cells already holding a
	 * code from the other list keep it until they are edited.
	 */
	private void modifyGeneratorCellEditor()
	{
		String latticeSys = dStr.getLatticeSystem();

		// column is set whenever getJTable has run, while columnAf stays null outside the
		// antiferro state, so each table is checked separately.
		if (column != null) {
			if (!dStr.getLatticeSystem().equalsIgnoreCase("rhombohedral")
					&& !dStr.getLatticeSystem().equals("hexagonal")) {
				rotationCodeModel = new DefaultComboBoxModel(rotationCode2);
			} else {
				rotationCodeModel = new DefaultComboBoxModel(rotationCode1);
			}

			rotationCodeComboBox = new JComboBox(rotationCodeModel);

			column.setCellEditor(new DefaultCellEditor(rotationCodeComboBox));
		}

		if (columnAf != null) {
			if (!dStr.getLatticeSystem().equalsIgnoreCase("rhombohedral")
					&& !dStr.getLatticeSystem().equals("hexagonal")) {

				cbmCbAf = new DefaultComboBoxModel(rotationCode2);
			} else {

				cbmCbAf = new DefaultComboBoxModel(rotationCode1);
			}

			cbAf = new JComboBox(cbmCbAf);

			columnAf.setCellEditor(new DefaultCellEditor(cbAf));
		}
	}

}
