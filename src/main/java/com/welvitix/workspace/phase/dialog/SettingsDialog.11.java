package com.welvitix.workspace.phase.dialog;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

/**
 * Dialog panels are built lazily by getters that create each part on first call. Most getters read
 * dStr, dWav or phaseData, so these must be set before the first getter runs. Lattice and
 * cell-vector widgets are only complete once getJPanelCell has run.
 */
public class SettingsDialog extends JDialog {

	private ButtonGroup group = null;
	private ButtonGroup groupCheckBox = null;
	private JTable jTableWaveFunction = null;
	
	// STRUCTURAL VARIABLES
	private DefaultStructure dStr;
	private DefaultWavefunction dWav;
	private PhaseData phaseData;
	
	private JPanel jPanelCoord = null;
	private DefaultTableModel defaultTableModel3;
	private String[] WaveTableColumnNames = new String[]{"ID", "solver",
			"till_n", "dts", "dte", "itr", "var", "prec", "cmix", "submat"};
	private String[] CellVectorColumnNames = {"identify","x","y","z"};
	private String[][] sCellVector;
	DecimalFormat tableFormat = new DecimalFormat("##0.00000000");
	
	private JPanel jPanelCell = null;
	private JPanel jPanelCellVector = null;
	private JPanel jPanel4 = null;
	private JScrollPane jScrollPaneCellVector = null;
	private JTable jTableCellVector = null;
	private JPanel jPanelUnitCell = null;
	private JPanel jPanelUnitCellType = null;
	private JRadioButton jRadioButtonPrimitive = null;
	private JRadioButton jRadioButtonBravais = null;
	private JPanel jPanelBravaisMethod = null;
	private JPanel jPanelLengthUnit = null;
	private JRadioButton jRadioButtonVector = null;
	private JRadioButton jRadioButtonLattice = null;
	private JPanel jPanelVector = null;
	private JPanel jPanelUnitcell = null;
	private JLabel jLabelAcell = null;
	private JTextField jTextFieldAcell = null;
	private JLabel jLabelAlpha = null;
	private JTextField jTextFieldAlpha = null;
	private JLabel jLabelBcell = null;
	private JTextField jTextFieldBcell = null;
	private JLabel jLabelBeta = null;
	private JTextField jTextFieldBeta = null;
	private JLabel jLabelCcell = null;
	private JTextField jTextFieldCcell = null;
	private JLabel jLabelGamma = null;
	private JTextField jTextFieldGamma = null;

	
	/**
	 * Initializes jTableWaveFunction and fills it with the solver rows.
	 *
	 * @return javax.swing.JTable
	 */
	public JTable getJTableWaveFunction() {
		if (jTableWaveFunction == null) {
			jTableWaveFunction = new JTable();
			// Column order is fixed because the row arrays are positional and must line up with
			// WaveTableColumnNames.
			jTableWaveFunction.getTableHeader().setReorderingAllowed(false);

			defaultTableModel3 = new DefaultTableModel(
					WaveTableColumnNames, 0) {
				public boolean isCellEditable(int row, int column) {
					// The wave-function table is display-only.
					return false;
				}
			};

			jTableWaveFunction.setModel(defaultTableModel3);
		}

		// The model is created once, but its rows are cleared and refilled on every call, so
		// repeated calls do not add duplicate rows.
		defaultTableModel3.setRowCount(0);
		String[][] solvers = dWav.getSolvers();

		// When the solver list holds rows, each row is added as is. Each row's values must follow
		// the column order of WaveTableColumnNames.
		if (solvers != null && 0 < solvers.length) {
			for (int i = 0; i < solvers.length; i++)
				defaultTableModel3.addRow(solvers[i]);
			
		}

		else {

			String[] sWaveDefaultData = null;

			// Without a solver list, a single row is built from the current solver. "*" marks
			// columns that do not apply to that solver. The solver name is matched
			// case-insensitively and must not be null.
			if (dWav.getSol().equalsIgnoreCase("MatrixDiagonal")
					|| dWav.getSol().equalsIgnoreCase("submat"))
				sWaveDefaultData = new String[]{
						"1",
						dWav.getSol(),
						dWav.getsTill_n(),
						"*",
						"*",
						"*",
						"*",
						"*",
						dWav.getsCmix(),
						"*"};

			else if (dWav.getSol().equalsIgnoreCase("lm+MSD")
					|| dWav.getSol().equalsIgnoreCase("lm+SD")
					|| dWav.getSol().equalsIgnoreCase("CG")
					|| dWav.getSol().equalsIgnoreCase("lm+CG")
					|| dWav.getSol().equalsIgnoreCase("RMM2P")
					|| dWav.getSol().equalsIgnoreCase("RMM2")
					|| dWav.getSol().equalsIgnoreCase("RMM3"))
				sWaveDefaultData = new String[]{
						"1",
						dWav.getSol(),
						dWav.getsTill_n(),
						dWav.getsDts(),
						"*",
						"*",
						"*",
						dWav.getsPrec(),
						dWav.getsCmix(),
						dWav.getsSubmat()};

			else if (dWav.getSol().equalsIgnoreCase("MSD")
					|| dWav.getSol().equalsIgnoreCase("SD"))
				sWaveDefaultData = new String[]{
						"1",
						dWav.getSol(),
						dWav.getsTill_n(),
						dWav.getsDts(),
						Double.toString(dWav.getDte()),
						dWav.getsItr(),
						dWav.getVar(),
						dWav.getsPrec(),
						dWav.getsCmix(),
						dWav.getsSubmat()};

			else if (dWav.getSol().equalsIgnoreCase("Davidson"))
				sWaveDefaultData = new String[]{
						"1",
						dWav.getSol(),
						dWav.getsTill_n(),
						"*",
						"*",
						"*",
						"*",
						dWav.getsPrec(),
						dWav.getsCmix(),
						"*"};

			// An unrecognised solver name leaves the table empty.
			if (sWaveDefaultData != null)
				defaultTableModel3.addRow(sWaveDefaultData);
		}

		return jTableWaveFunction;
	}
	
	/**
	 * This method initializes jPanelCoord.
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelCoord() {
		if (jPanelCoord == null) {
			jPanelCoord = new JPanel();
			// With a null layout, each child is placed by its own bounds.
			jPanelCoord.setLayout(null);
			jPanelCoord.add(getJPanelAtomList(), null);
			jPanelCoord.add(getJPanelElement(), null);

			// The lists are filled after their panels are added to jPanelCoord.
			setCoordinateList();
			setElementList();

		}
		return jPanelCoord;
	}
	

	
	/**
	 * This method initializes jPanelCell.
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelCell() {
		if (jPanelCell == null) {
			jPanelCell = new JPanel();
			jPanelCell.setLayout(new BoxLayout(jPanelCell, BoxLayout.Y_AXIS));
			jPanelCell.setName("");
			jPanelCell.add(getJPanelUnitCell(), null);
			jPanelCell.add(getJPanelVector(), null);
		}
		return jPanelCell;
	}

	/**
	 * This method initializes jPanelCellVector.
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelCellVector() {
		if (jPanelCellVector == null) {
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.weighty = 1.0;
			gridBagConstraints.gridheight = 1;
			gridBagConstraints.gridx = 0;
			jPanelCellVector = new JPanel();
			jPanelCellVector.setLayout(new GridBagLayout());
			jPanelCellVector.setBorder(BorderFactory.createTitledBorder(null,
					"Cell Vector", TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog",
							Font.BOLD, 12), new Color(51, 51, 51)));
			jPanelCellVector.setPreferredSize(new java.awt.Dimension(460,80));
			jPanelCellVector.add(getJScrollPaneCellVector(), gridBagConstraints);
		}
		return jPanelCellVector;
	}

	/**
	 * This method initializes jPanel4.
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel4() {
		if (jPanel4 == null) {
			jPanel4 = new JPanel();
			jPanel4.setLayout(new BoxLayout(jPanel4, BoxLayout.X_AXIS));
			jPanel4.setPreferredSize(new java.awt.Dimension(344,55));
			jPanel4.add(getJPanelCrystalliteSymmetry(), null);
			jPanel4.add(getJPanelCoordinateSystem(), null);
		}
		return jPanel4;
	}

	/**
	 * This method initializes jScrollPaneCellVector.
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPaneCellVector() {
		if (jScrollPaneCellVector == null) {
			jScrollPaneCellVector = new JScrollPane();
			jScrollPaneCellVector.setPreferredSize(new java.awt.Dimension(453,400));
			jScrollPaneCellVector.setViewportView(getJTableCellVector());
		}
		return jScrollPaneCellVector;
	}

	/**
	 * This method initializes jTableCellVector.
	 * 
	 * @return javax.swing.JTable
	 */
	public JTable getJTableCellVector() {
		if (jTableCellVector == null) {
			jTableCellVector = new JTable(3, 4);
			jTableCellVector
					.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
			jTableCellVector
					.setPreferredSize(new java.awt.Dimension(300,50));
			jTableCellVector.getTableHeader().setReorderingAllowed(false);
			jTableCellVector.setSize(new java.awt.Dimension(489,80));
			// The table is enabled only for a primitive cell, or for a Bravais cell with
			// selectBravais false. Any other unit cell type leaves it disabled.
			if (!dStr.getUnitCellType().equalsIgnoreCase("primitive")
					&& (!dStr.getUnitCellType().equalsIgnoreCase("Bravais") || dStr.getSelectBravais())) {
				jTableCellVector.setEnabled(false);
			} else {
				jTableCellVector.setEnabled(true);
			}

			// Copies the first 3 rows and 4 columns of dStr's cell vector into this dialog's own
			// array. The source must have at least that size, or indexing throws.
			sCellVector = new String[3][4];
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 4; j++) {
					sCellVector[i][j] = (dStr.getCellVector())[i][j];
				}
			}

			DefaultTableModel defaultTableModelCell = new DefaultTableModel(
					sCellVector, CellVectorColumnNames) {
				private static final long serialVersionUID = 1L;

				public boolean isCellEditable(int row, int column) {
					// Column 0 holds the row identifier and stays read-only, while x, y and z can
					// be edited.
					if (column == 0) {
						return false;
					} else
						return true;
				}
			};
			// Replaces the plain 3×4 model created with the table by one holding the copied cell
			// vectors.
			jTableCellVector.setModel(defaultTableModelCell);
			jTableCellVector.setFont(new java.awt.Font("Dialog", 0, 12));
		}
		return jTableCellVector;
	}

	/**
	 * This method initializes jPanelBravaisMethod.
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelBravaisMethod() {
		if (jPanelBravaisMethod == null) {
			jPanelBravaisMethod = new JPanel();

			jPanelBravaisMethod.add(getJRadioButtonLattice(), null);
			jPanelBravaisMethod.add(getJRadioButtonVector(), null);

			// getJPanelBravaisMethod and getJPanelBravaisMethod2 both test the same field, so
			// whichever runs first builds the panel and its button group.
			groupCheckBox = new ButtonGroup();
			groupCheckBox.add(jRadioButtonVector);
			groupCheckBox.add(jRadioButtonLattice);

		}
		return jPanelBravaisMethod;
	}

	/**
	 * This method initializes jPanelUnitCell.
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelUnitCell() {
		if (jPanelUnitCell == null) {
			jPanelUnitCell = new JPanel();
			jPanelUnitCell
					.setLayout(new BoxLayout(jPanelUnitCell, BoxLayout.X_AXIS));
			jPanelUnitCell.setPreferredSize(new java.awt.Dimension(342,50));
			jPanelUnitCell.add(getJPanelUnitCellType2(), null);
			jPanelUnitCell.add(getJPanelBravaisMethod2(), null);
			jPanelUnitCell.add(getJPanelLengthUnit());
		}
		return jPanelUnitCell;
	}

	/**
	 * This method initializes jPanelUnitCellType.
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelUnitCellType2() {
		if (jPanelUnitCellType == null) {
			FlowLayout flowLayout29 = new FlowLayout();
			flowLayout29.setVgap(0);
			flowLayout29.setAlignment(FlowLayout.LEFT);
			jPanelUnitCellType = new JPanel();
			jPanelUnitCellType.setBorder(BorderFactory.createTitledBorder(null,
					"Unit Cell Type", TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog",
							Font.BOLD, 12), new Color(51, 51, 51)));
			jPanelUnitCellType.setPreferredSize(new java.awt.Dimension(168,45));
			jPanelUnitCellType.setLayout(flowLayout29);
			jPanelUnitCellType.add(getJRadioButtonPrimitive(), null);
			jPanelUnitCellType.add(getJRadioButtonBravais(), null);

			// Grouping makes Primitive and Bravais mutually exclusive.
			group = new ButtonGroup();
			group.add(jRadioButtonPrimitive);
			group.add(jRadioButtonBravais);
		}
		return jPanelUnitCellType;
	}

	/**
	 * This method initializes jRadioButtonPrimitive.
	 * 
	 * @return javax.swing.JRadioButton
	 */
	public JRadioButton getJRadioButtonPrimitive() {
		if (jRadioButtonPrimitive == null) {
			jRadioButtonPrimitive = new JRadioButton("Primitive");
			// Primitive starts selected when the stored unit cell type is "primitive", in any
			// letter case.
			if (dStr.getUnitCellType().equalsIgnoreCase("primitive")
					|| dStr.getUnitCellType().equalsIgnoreCase("Primitive"))
				jRadioButtonPrimitive.setSelected(true);
			else
				jRadioButtonPrimitive.setSelected(false);
		}
		// The listener is added on every call, including calls that return the existing button.
		// Every listener added this way runs on each later state change.
		jRadioButtonPrimitive.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent e) {
				if (jRadioButtonPrimitive.isSelected()) {
					dStr.setUnitCellType("primitive");
					// Selecting Vector fires the Vector listener when its state changes. That
					// clears selectBravais, loads vectors and writes a vector value into the table
					// before the lines below run.
					jRadioButtonVector.setEnabled(false);
					jRadioButtonVector.setSelected(true);

					jRadioButtonLattice.setEnabled(false);
					setEnableUnitCell(false);
				}
			}
		});
		return jRadioButtonPrimitive;
	}

	private void setEnableUnitCell(boolean mode) {
		jTextFieldAcell.setEnabled(mode);
		jTextFieldBcell.setEnabled(mode);
		jTextFieldCcell.setEnabled(mode);
		jTextFieldAlpha.setEnabled(mode);
		jTextFieldBeta.setEnabled(mode);
		jTextFieldGamma.setEnabled(mode);
		// The lattice fields and the cell-vector table are always in opposite states: when lattice
		// values are editable, the vector table is not, and the reverse. All six fields and the
		// table must already exist, or this throws a NullPointerException.
		jTableCellVector.setEnabled(!mode);
	}

	/**
	 * This method initializes jRadioButtonBravais.
	 * 
	 * @return javax.swing.JRadioButton
	 */
	public JRadioButton getJRadioButtonBravais() {
		if (jRadioButtonBravais == null) {
			jRadioButtonBravais = new JRadioButton("Bravais");
			if (dStr.getUnitCellType().equalsIgnoreCase("Bravais")
					|| dStr.getUnitCellType().equalsIgnoreCase("bravais"))
				jRadioButtonBravais.setSelected(true);
			else
				jRadioButtonBravais.setSelected(false);
		}
		jRadioButtonBravais.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent e) {
				if (jRadioButtonBravais.isSelected()) {
					dStr.setUnitCellType("Bravais");
					// Bravais re-enables both Vector and Lattice, which the Primitive listener had
					// disabled.
					jRadioButtonVector.setEnabled(true);
					jRadioButtonLattice.setEnabled(true);
					// Under Bravais, the selectBravais flag decides whether the lattice fields or
					// the vector table are editable.
					setEnableUnitCell(dStr.getSelectBravais());
				}
			}
		});
		return jRadioButtonBravais;
	}

	/**
	 * This method initializes jPanelBravaisMethod.
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelBravaisMethod2() {
		if (jPanelBravaisMethod == null) {
			FlowLayout flowLayout7 = new FlowLayout();
			flowLayout7.setVgap(0);
			flowLayout7.setAlignment(FlowLayout.LEFT);
			jPanelBravaisMethod = new JPanel();
			jPanelBravaisMethod.setPreferredSize(new java.awt.Dimension(168,45));
			jPanelBravaisMethod.setBorder(BorderFactory.createTitledBorder(null,
					"Select Cell Vector", TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog",
							Font.BOLD, 12), new Color(51, 51, 51)));
			jPanelBravaisMethod.setLayout(flowLayout7);
			jPanelBravaisMethod.add(getJRadioButtonVector(), null);
			jPanelBravaisMethod.add(getJRadioButtonLattice(), null);

			groupCheckBox = new ButtonGroup();
			groupCheckBox.add(jRadioButtonLattice);
			groupCheckBox.add(jRadioButtonVector);
		}
		return jPanelBravaisMethod;
	}

	/**
	 * This method initializes jPanelLengthUnit.
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelLengthUnit() {
		if (jPanelLengthUnit == null) {
			// Left-aligned flow layout
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setVgap(0);
			flowLayout.setAlignment(FlowLayout.LEFT);
			jPanelLengthUnit = new JPanel();
			jPanelLengthUnit.setPreferredSize(new java.awt.Dimension(168,45));
			jPanelLengthUnit.setBorder(BorderFactory.createTitledBorder(null,
					"Length Unit", TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog",
							Font.BOLD, 12), new Color(51, 51, 51)));
			jPanelLengthUnit.setLayout(flowLayout);
			jPanelLengthUnit.add(getJComboBoxUnit1(), null);
		}
		return jPanelLengthUnit;
	}

	/**
	 * This method initializes jRadioButtonVector.
	 * 
	 * @return javax.swing.JRadioButton
	 */
	public JRadioButton getJRadioButtonVector() {
		if (jRadioButtonVector == null) {

			jRadioButtonVector = new JRadioButton("Vector");

			// The second check overrides the first. The net result is that Vector is selected
			// exactly when selectBravais is false, even for a primitive cell with the flag set.
			if (!dStr.getSelectBravais()
					|| dStr.getUnitCellType().equalsIgnoreCase("primitive"))
				jRadioButtonVector.setSelected(true);

			if (dStr.getSelectBravais())
				jRadioButtonVector.setSelected(false);
		}
		jRadioButtonVector.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent e) {

				// An ItemListener fires on deselection as well as selection, so this runs whenever
				// the button changes state. The Lattice listener sets the flag to true in the same
				// way.
				dStr.setSelectBravais(false);
				if (jRadioButtonVector.isSelected()) {

					setVector();
					setEnableUnitCell(false);
					// Writes the first component of a into row 0, column 1 (the "x" column), with
					// eight decimals. For example, 3.5 becomes "3.50000000". Requires getAVec() to
					// return at least one element.
					jTableCellVector.setValueAt(tableFormat.format(phaseData
							.getAVec()[0]), 0, 1);
				}
			}
		});
		return jRadioButtonVector;
	}

	/**
	 * This method initializes jRadioButtonLattice.
	 * 
	 * @return javax.swing.JRadioButton
	 */
	public JRadioButton getJRadioButtonLattice() {
		if (jRadioButtonLattice == null) {
			jRadioButtonLattice = new JRadioButton("Lattice");

			if (!dStr.getSelectBravais())
				jRadioButtonLattice.setSelected(false);

			if (dStr.getSelectBravais())
				jRadioButtonLattice.setSelected(true);

		}
		jRadioButtonLattice.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent e) {

				// Like the Vector listener, this runs on deselection too, not only when Lattice
				// becomes selected.
				dStr.setSelectBravais(true);
				if (jRadioButtonLattice.isSelected()) {
					setEnableUnitCell(true);
				}
			}
		});
		return jRadioButtonLattice;
	}

	/**
	 * This method initializes jPanelVector.
	 * 
	 * @return javax.swing.JPanel
	 */
	public JPanel getJPanelVector() {
		if (jPanelVector == null) {
			jPanelVector = new JPanel();
			jPanelVector.setLayout(new BoxLayout(jPanelVector,
					BoxLayout.Y_AXIS));
			jPanelVector.setPreferredSize(new java.awt.Dimension(461,250));
			jPanelVector.add(getJPanelUnitcell(), null);
			jPanelVector.add(getJPanelCellVector(), null);

			// This must run after getJPanelUnitcell and getJPanelCellVector above, because
			// setEnableUnitCell needs their fields and table. It also needs the Vector and Lattice
			// buttons, which getJPanelCell creates first through getJPanelUnitCell. Selecting a
			// button here fires its listener, which writes the selectBravais flag back into dStr.
			if (phaseData.isVector()) {
				setVector();
				setEnableUnitCell(false);
				jRadioButtonVector.setSelected(true);
			} else {
				setUnitCell();
				setEnableUnitCell(true);
				jRadioButtonLattice.setSelected(true);
			}
		}
		return jPanelVector;
	}

	/**
	 * This method initializes jPanelUnitcell.
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelUnitcell() {
		if (jPanelUnitcell == null) {
			jLabelGamma = new JLabel();
			jLabelGamma.setBounds(new Rectangle(299, 69, 47, 16));
			jLabelGamma.setText("Gamma:");
			jLabelCcell = new JLabel();
			jLabelCcell.setBounds(new java.awt.Rectangle(299,46,10,16));
			jLabelCcell.setText("c:");
			jLabelBeta = new JLabel();
			jLabelBeta.setBounds(new java.awt.Rectangle(156,69,29,16));
			jLabelBeta.setVerticalAlignment(SwingConstants.CENTER);
			jLabelBeta.setText("Beta:");
			jLabelBcell = new JLabel();
			jLabelBcell.setBounds(new java.awt.Rectangle(156,46,10,16));
			jLabelBcell.setText("b:");
			jLabelAlpha = new JLabel();
			jLabelAlpha.setBounds(new java.awt.Rectangle(7,69,35,16));
			jLabelAlpha.setText("Alpha:");
			jLabelAcell = new JLabel();
			jLabelAcell.setBounds(new java.awt.Rectangle(7,47,10,16));
			jLabelAcell.setText("a:");
			jPanelUnitcell = new JPanel();
			jPanelUnitcell.setPreferredSize(new java.awt.Dimension(460,93));
			jPanelUnitcell.setBorder(BorderFactory.createTitledBorder(null,
					"Lattice", TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog",
					Font.BOLD, 12), new Color(51, 51, 51)));
			// These fields are created here without a null check. If getJTextFieldAcell ran
			// earlier, its instance is replaced by this one.
			jTextFieldAcell = new JTextField();
			jTextFieldAcell.setPreferredSize(new java.awt.Dimension(50,20));
			jTextFieldAcell.setSize(new java.awt.Dimension(100,20));
			jTextFieldBcell = new JTextField();
			jTextFieldBcell.setPreferredSize(new java.awt.Dimension(50,20));
			jTextFieldBcell.setSize(new java.awt.Dimension(100,20));
			jTextFieldCcell = new JTextField();
			jTextFieldCcell.setPreferredSize(new java.awt.Dimension(50,20));
			jTextFieldCcell.setSize(new java.awt.Dimension(100,20));
			jTextFieldAlpha = new JTextField();
			jTextFieldAlpha.setPreferredSize(new java.awt.Dimension(50,20));
			jTextFieldAlpha.setSize(new java.awt.Dimension(100,20));
			jTextFieldBeta = new JTextField();
			jTextFieldBeta.setPreferredSize(new java.awt.Dimension(50,20));
			jTextFieldBeta.setSize(new java.awt.Dimension(100,20));
			jTextFieldGamma = new JTextField();
			jTextFieldGamma.setPreferredSize(new java.awt.Dimension(50,20));
			jTextFieldGamma.setSize(new java.awt.Dimension(100,20));
			// Components fill the 2×6 grid row by row, each label followed by its field. The first
			// row holds a, b and c, and the second holds Alpha, Beta and Gamma.
			GridLayout layout = new GridLayout(2, 6);
			layout.setHgap(10);
			layout.setVgap(10);
			jPanelUnitcell.setLayout(layout);
			jPanelUnitcell.add(jLabelAcell);
			jPanelUnitcell.add(jTextFieldAcell);
			jPanelUnitcell.add(jLabelBcell);
			jPanelUnitcell.add(jTextFieldBcell);
			jPanelUnitcell.add(jLabelCcell);
			jPanelUnitcell.add(jTextFieldCcell);
			jPanelUnitcell.add(jLabelAlpha);
			jPanelUnitcell.add(jTextFieldAlpha);
			jPanelUnitcell.add(jLabelBeta);
			jPanelUnitcell.add(jTextFieldBeta);
			jPanelUnitcell.add(jLabelGamma);
			jPanelUnitcell.add(jTextFieldGamma);
		}
		return jPanelUnitcell;
	}

	/**
	 * This method initializes jTextFieldAcell.
	 * 
	 * @return javax.swing.JTextField
	 */
	public JTextField getJTextFieldAcell() {
		if (jTextFieldAcell == null) {
			jTextFieldAcell = new JTextField();
			jTextFieldAcell.setLocation(new java.awt.Point(49,43));
			jTextFieldAcell.setPreferredSize(new java.awt.Dimension(100,20));
			jTextFieldAcell.setEditable(true);
			jTextFieldAcell.setSize(new java.awt.Dimension(100,20));
			// The a field is enabled only for a Bravais cell with selectBravais set, and disabled
			// in every other case.
			if (dStr.getUnitCellType().equalsIgnoreCase("Bravais")
					|| dStr.getUnitCellType().equalsIgnoreCase("bravais")) {
				if (dStr.getSelectBravais())
					jTextFieldAcell.setEnabled(true);
				else {
					jTextFieldAcell.setEnabled(false);
				}
			} else {
				jTextFieldAcell.setEnabled(false);
			}
		}
		return jTextFieldAcell;
	}

}
