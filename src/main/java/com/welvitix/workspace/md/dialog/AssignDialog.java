/*
 * Modal dialog that lets the user pick a potential library for a chemical sample, showing each
 * library's match percent and its description. The constructor builds the layout, installs the
 * library table model with a row sorter, and then starts a match evaluation. In intermolecular
 * mode it calls evaluateLibraries directly; otherwise it clicks the constraint radio button chosen
 * by the given parameters, and that button's listener leads to evaluateLibraries through
 * setItemsEnabled. Evaluation is handed to PotentialAssignmentUtility with this dialog as its
 * EvaluationListener, and done ends it; until then librariesBeingEvaluated keeps OK and Cancel
 * disabled. Once the dialog is closed, callers read isCancelled, getSelectedLibrary and
 * getLibraryMatchParams.
 */
package com.welvitix.workspace.md.dialog;

import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.LibraryMatchParams;
import com.welvitix.ui.DoubleMinMaxTextFieldValidator;
import com.welvitix.ui.ValidableDialog;
import com.welvitix.workspace.md.Library;
import com.welvitix.workspace.md.PotentialLibraries;
import com.welvitix.workspace.md.ResourceManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableRowSorter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 
 * This dialog allows user to assign a potential to all or just row atoms (depending on interMolecular flag).
 */
public class AssignDialog extends ValidableDialog implements PotentialAssignmentUtility.EvaluationListener {

   private static final long serialVersionUID = -4802742752105754420L;

   private static Logger log = LogManager.getLogger(AssignDialog.class);

	/**
	 * Holds every constant of PotentialSet.
	 */
	public static final EnumSet<PotentialLibraries.PotentialSet> DEFAULT_SETS = EnumSet
			.allOf(PotentialLibraries.PotentialSet.class);
	public static final boolean DEFAULT_INTERACTIONS_ALL = false;

	/**
	 * Starts true, so closing the dialog any way other than OK reports a cancellation; only the OK
	 * handler sets it false.
	 */
	private boolean isCancelled = true;
	/**
	 * Follows the table selection, is replaced by a NOPOTENTIAL placeholder when the no-potential
	 * row is chosen, and is cleared by Cancel.
	 */
	private Library selectedLibrary;
	/**
	 * Starts as the parameters passed in, which may be null. Outside intermolecular mode,
	 * setParams rebuilds it from the controls before each evaluation and again on OK.
	 */
	private LibraryMatchParams params = null;

	private Window owner;
	private JTable moleculeTable;
	private ChemicalSample cs;
	private boolean interMolecular;

	/**
	 * True from the start of evaluateLibraries until done runs. While set, OK and Cancel stay
	 * disabled and setItemsEnabled will not start a second evaluation.
	 */
	private boolean librariesBeingEvaluated;
	/**
	 * A new list is created for each evaluation, filled during matching, and reported in done.
	 */
	private ArrayList<String> errorLog;

	private JTable librariesTable;
	private JButton cancelButton;
	private JScrollPane descrScrollPane;
	private JRadioButton rbBondConstr;
	private ButtonGroup bgContraint;
	private JScrollPane librariesScrollPane;
	private JCheckBox cbUseNonBonding;
	private JPanel bondingPanel;
	private JLabel proc2Label;
	private JTextField tfCoulomb;
	private JLabel coulombLabel;
	private JLabel procLabel;
	private JTextField tfVanDerWaals;
	private JLabel vdWLabel;
	private JPanel scalingPanel;
	private JRadioButton rbRigidBody;
	private JRadioButton rbPotential;
	private JPanel constrPanel;
	private JButton okButton;
	private JTextArea descriptionArea;
	private JPanel rightPanel;
	private JPanel buttonPanel;

	/**
	 * Name given to the placeholder Library that stands for choosing no potential at all.
	 */
	public static final String NOPOTENTIAL = "NOPOTENTIAL";

	/**
	 * Creates dialog
	 * 
	 * @param owner             top window owner
	 * @param libraryTableModel library table model
	 * @param interMolecular    if true only intermolecular assignment will be done
	 * @param moleculeTable     molecule table
	 * @param cs                affected sample
	 * @param lmp               default parameters
	 */
	public AssignDialog(Window owner, AvailablePotentialsTableModel libraryTableModel, boolean interMolecular,
			JTable moleculeTable, ChemicalSample cs, LibraryMatchParams lmp) {
		super(owner);
		setTitle(ResourceManager.getString("MD_POT_ASSIGN"));
		this.owner = owner;
		this.moleculeTable = moleculeTable;
		params = lmp;

		this.interMolecular = interMolecular;

		this.cs = cs;

		// Must run before the model is installed, because librariesTable is created inside
		// initGUI.
		initGUI();

		setLocationRelativeTo(owner);
		// Setting the model rebuilds the table's columns from it, so the renderer and widths below
		// must be applied after this call.
		librariesTable.setModel(libraryTableModel);
		// Column 0 holds the match percent as an Integer, drawn by ColouredMatchRenderer.
		librariesTable.getColumnModel().getColumn(0).setCellRenderer(new ColouredMatchRenderer());
		librariesTable.getColumnModel().getColumn(0).setMaxWidth(80);
		librariesTable.getColumnModel().getColumn(0).setPreferredWidth(80);
		librariesTable.getColumnModel().getColumn(1).setMaxWidth(200);
		librariesTable.getColumnModel().getColumn(1).setPreferredWidth(200);
		librariesTable.getColumnModel().getColumn(2).setMaxWidth(80);
		librariesTable.getColumnModel().getColumn(2).setPreferredWidth(80);

		// sorter
		TableRowSorter<AvailablePotentialsTableModel> sorter = new TableRowSorter<AvailablePotentialsTableModel>(
				libraryTableModel);
		librariesTable.setRowSorter(sorter);
		// The same sorter is given to the model as well, so view and model share one sorting
		// instance.
		libraryTableModel.setSorter(sorter);

		// Intermolecular mode has no radio buttons, so evaluation starts at once. Otherwise
		// doClick fires the button's action listener even if the button is already selected;
		// Potential and Bond constraint then evaluate through setItemsEnabled(true), while Rigid
		// body only refreshes the buttons.
		if (interMolecular) {
			evaluateLibraries();
		} else {
			// Without parameters the Potential condition is used. A condition matching none of the
			// three branches clicks nothing, so no evaluation starts.
			if (params != null) {
				if (params.getConstraintCondition().equals(LibraryMatchParams.ConstraintCondition.POTENTIAL)) {
					rbPotential.doClick();
				} else if (params.getConstraintCondition()
						.equals(LibraryMatchParams.ConstraintCondition.BONDCONSTRAINT)) {
					rbBondConstr.doClick();
				} else if (params.getConstraintCondition().equals(LibraryMatchParams.ConstraintCondition.RIGIDBODY)) {
					rbRigidBody.doClick();
				}
			} else {
				rbPotential.doClick();
			}
		}
	}

	/**
	 * initializes GUI components
	 */
	private void initGUI() {
		String sf14String = ResourceManager.getString("MD_POT_14_SF");
		String vdwString = ResourceManager.getString("MD_POT_VAN_DER_WAALS") + ":";
		String coulombString = ResourceManager.getString("MD_POT_COULOMB") + ":";
		String nonBondString = ResourceManager.getString("MD_POT_NONBONDING_POT");
		String useNbString = ResourceManager.getString("MD_POT_USE_NONBONDING_POT");
		String conCondString = ResourceManager.getString("MD_POT_CONSTRAINT_COND");
		String bondConString = ResourceManager.getString("MD_POT_BOND_CONSTRAINT");
		String rigidString = ResourceManager.getString("MD_POT_RIGID_BODY");
		String potString = ResourceManager.getString("MD_POT_POTENTIAL");
		String okString = ResourceManager.getString("OK_BUTTON");
		String cancelString = ResourceManager.getString("CANCEL_BUTTON");

		// Three grid rows: the library table spans both columns in row 0, the description sits at
		// (0,1), the option panel at (1,1) and the buttons at (1,2).
		GridBagLayout thisLayout = new GridBagLayout();
		getContentPane().setLayout(thisLayout);
		thisLayout.columnWeights = new double[] { 0.99, 0.0 };
		thisLayout.rowWeights = new double[] { 0.1, 0.1, 0.1 };
		thisLayout.rowHeights = new int[] { 7, 7, 7 };
		// Modal, so a caller's setVisible(true) blocks until dispose is called by OK or Cancel.
		setModal(true);
		{
			librariesScrollPane = new JScrollPane();
			getContentPane().add(librariesScrollPane,
					new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
							new Insets(10, 10, 10, 10), 0, 0));
			librariesScrollPane.setPreferredSize(new java.awt.Dimension(700, 200));
			{
				librariesTable = new JTable();
				// Single selection lets getSelectedRow identify the one chosen library.
				librariesTable.getSelectionModel().setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
				librariesScrollPane.setViewportView(librariesTable);
				librariesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
					@Override
					public void valueChanged(ListSelectionEvent e) {
						librariesValueChanged();
					}
				});
			}
		}
		{
			descrScrollPane = new JScrollPane();
			getContentPane().add(descrScrollPane, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 5), 0, 0));
			// With no option panel beside it, the description area is given more room.
			if (interMolecular) {
				descrScrollPane.setPreferredSize(new java.awt.Dimension(500, 300));
			} else {
				descrScrollPane.setPreferredSize(new java.awt.Dimension(300, 200));
			}
			{
				descriptionArea = new JTextArea();
				descrScrollPane.setViewportView(descriptionArea);
				descriptionArea.setFont(new java.awt.Font("Monospaced", 0, 11));
				descriptionArea.setEditable(false);
			}
		}

		GridBagConstraints constraintsTop = new GridBagConstraints();
		constraintsTop.insets = new java.awt.Insets(10, 10, 0, 10);
		constraintsTop.gridx = 0;
		constraintsTop.gridy = 0;
		constraintsTop.anchor = GridBagConstraints.LINE_START;

		GridBagConstraints constraintsLeft = new GridBagConstraints();
		constraintsLeft.insets = new java.awt.Insets(5, 10, 10, 10);
		constraintsLeft.gridx = 0;
		constraintsLeft.gridy = 1;
		constraintsLeft.weighty = 0.99;
		constraintsLeft.fill = GridBagConstraints.BOTH;

		// The constraint, scaling and non-bonding controls exist only outside intermolecular mode;
		// in that mode these fields stay null, and only setControlButtonEnabled reads rbRigidBody,
		// behind a null check.
		if (!interMolecular) {

			rightPanel = new JPanel(new GridBagLayout());

			GridBagLayout rightPanelLayout = new GridBagLayout();

			GridBagConstraints constraintsRight = new GridBagConstraints();
			constraintsRight.insets = new java.awt.Insets(0, 0, 10, 10);
			constraintsRight.gridx = 1;
			constraintsRight.gridy = 1;
			constraintsRight.anchor = GridBagConstraints.CENTER;

			getContentPane().add(rightPanel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.NONE, new Insets(0, 0, 10, 10), 0, 0));

			{
				rightPanelLayout.rowWeights = new double[] { 0.01, 0.01, 0.01, 0.97 };
				rightPanelLayout.rowHeights = new int[] { 7, 7, 7, 7 };
				rightPanelLayout.columnWeights = new double[] { 0.1 };
				rightPanelLayout.columnWidths = new int[] { 7 };
				rightPanel.setLayout(rightPanelLayout);
				{
					constrPanel = new JPanel();
					GridBagLayout constrPanelLayout = new GridBagLayout();
					constrPanel.setLayout(constrPanelLayout);
					constrPanel.setBorder(BorderFactory.createTitledBorder(conCondString));
					{
						rbRigidBody = new JRadioButton();
						// Rows are set by gridy rather than by order of adding: Potential at row
						// 0, Bond constraint at row 1, Rigid body at row 2.
						constrPanel.add(rbRigidBody, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
								GridBagConstraints.LINE_START, GridBagConstraints.NONE, new java.awt.Insets(3, 5, 0, 0),
								0, 0));
						rbRigidBody.setText(rigidString);
						rbRigidBody.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent evt) {
								// Rigid body disables library choice and scaling.
								// setItemsEnabled(false) runs no evaluation, and OK becomes
								// enabled regardless of the selected library.
								setItemsEnabled(false);
							}
						});
						getBgContraint().add(rbRigidBody);
					}
					{
						rbBondConstr = new JRadioButton();
						constrPanel.add(rbBondConstr, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
								GridBagConstraints.LINE_START, GridBagConstraints.NONE, new java.awt.Insets(3, 5, 0, 0),
								0, 0));
						rbBondConstr.setText(bondConString);
						rbBondConstr.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent evt) {
								setItemsEnabled(true);
							}
						});
						getBgContraint().add(rbBondConstr);
					}
					{
						rbPotential = new JRadioButton();
						constrPanel.add(rbPotential, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
								GridBagConstraints.LINE_START, GridBagConstraints.NONE, new java.awt.Insets(3, 5, 0, 0),
								0, 0));
						rbPotential.setText(potString);
						// Preselected, yet the constructor still clicks it so that its listener
						// runs and evaluation starts.
						rbPotential.setSelected(true);
						rbPotential.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent evt) {
								setItemsEnabled(true);
							}
						});
						getBgContraint().add(rbPotential);
					}
					GridBagConstraints constraintsRight1 = new GridBagConstraints();
					constraintsRight1.insets = new java.awt.Insets(10, 0, 10, 0);
					constraintsRight1.gridx = 0;
					constraintsRight1.gridy = 0;
					constraintsRight1.fill = GridBagConstraints.HORIZONTAL;
					rightPanel.add(constrPanel, constraintsRight1);
					constrPanelLayout.rowWeights = new double[] { 0.1, 0.1, 0.1 };
					constrPanelLayout.rowHeights = new int[] { 7, 7, 7 };
					constrPanelLayout.columnWeights = new double[] { 0.1 };
					constrPanelLayout.columnWidths = new int[] { 7 };
				}
				{
					scalingPanel = new JPanel();
					scalingPanel.setBorder(BorderFactory.createTitledBorder(sf14String));
					JPanel panel = new JPanel(new GridBagLayout());
					scalingPanel.add(panel);

					GridBagConstraints scalingConstraintsLeft = new GridBagConstraints();
					scalingConstraintsLeft.insets = new java.awt.Insets(5, 5, 5, 5);
					scalingConstraintsLeft.gridx = 0;
					scalingConstraintsLeft.anchor = GridBagConstraints.LINE_START;

					GridBagConstraints scalingConstraintsCenter = new GridBagConstraints();
					scalingConstraintsCenter.insets = new java.awt.Insets(5, 0, 5, 0);
					scalingConstraintsCenter.gridx = 1;
					scalingConstraintsCenter.fill = GridBagConstraints.HORIZONTAL;

					GridBagConstraints scalingConstraintsRight = new GridBagConstraints();
					scalingConstraintsRight.insets = new java.awt.Insets(5, 5, 5, 5);
					scalingConstraintsRight.gridx = 2;

					{
						vdWLabel = new JLabel(vdwString);
						tfVanDerWaals = new JTextField(4);
						// Shows the stored factor through Double.toString, so 50 appears as
						// "50.0"; with no parameters it defaults to "100".
						if (params != null) {
							tfVanDerWaals.setText(Double.valueOf(params.getVanDerWaalsScalingFactor()).toString());
						} else {
							tfVanDerWaals.setText("100");
						}
						// Bounds of 0.0 and 100.0 are applied to the percent field.
						// checkValidators consults this validator before each evaluation and on
						// OK.
						addValidator(
								new DoubleMinMaxTextFieldValidator(tfVanDerWaals, 0.0, 100.0, vdWLabel.getText()));
						procLabel = new JLabel("[%]");

						scalingConstraintsLeft.gridy = 0;
						scalingConstraintsCenter.gridy = 0;
						scalingConstraintsRight.gridy = 0;

						panel.add(vdWLabel, scalingConstraintsLeft);
						panel.add(tfVanDerWaals, scalingConstraintsCenter);
						panel.add(procLabel, scalingConstraintsRight);
					}
					{
						coulombLabel = new JLabel(coulombString);
						tfCoulomb = new JTextField(4);
						if (params != null) {
							tfCoulomb.setText(Double.valueOf(params.getCoulombScalingFactor()).toString());
						} else {
							tfCoulomb.setText("100");
						}
						addValidator(new DoubleMinMaxTextFieldValidator(tfCoulomb, 0.0, 100.0, coulombLabel.getText()));
						proc2Label = new JLabel("[%]");

						scalingConstraintsLeft.gridy = 1;
						scalingConstraintsCenter.gridy = 1;
						scalingConstraintsRight.gridy = 1;

						panel.add(coulombLabel, scalingConstraintsLeft);
						panel.add(tfCoulomb, scalingConstraintsCenter);
						panel.add(proc2Label, scalingConstraintsRight);

					}

					GridBagConstraints constraintsRight2 = new GridBagConstraints();
					constraintsRight2.insets = new java.awt.Insets(10, 0, 10, 0);
					constraintsRight2.gridx = 0;
					constraintsRight2.gridy = 1;
					constraintsRight2.fill = GridBagConstraints.HORIZONTAL;
					rightPanel.add(scalingPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.HORIZONTAL, new Insets(0, 0, 10, 0), 0, 0));
				}
				{
					bondingPanel = new JPanel();
					bondingPanel.setBorder(BorderFactory.createTitledBorder(nonBondString));
					{
						cbUseNonBonding = new JCheckBox();
						cbUseNonBonding.setText(useNbString);
						cbUseNonBonding.setSelected(true);
						if (params != null) {
							// Checked by default, then overridden by the stored non-bonding flag
							// when parameters exist.
							cbUseNonBonding.setSelected(params.isNonBondingPotential());
						}
						bondingPanel.add(cbUseNonBonding);
					}
					GridBagConstraints constraintsRight3 = new GridBagConstraints();
					constraintsRight3.insets = new java.awt.Insets(10, 0, 10, 0);
					constraintsRight3.gridx = 0;
					constraintsRight3.gridy = 2;
					constraintsRight3.fill = GridBagConstraints.HORIZONTAL;
					rightPanel.add(bondingPanel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.HORIZONTAL, new Insets(0, 0, 10, 0), 0, 0));
				}
			}
		}
		{
			buttonPanel = new JPanel(new GridLayout(1, 2, 10, 0));
			GridBagConstraints constraintsBottom = new GridBagConstraints();
			constraintsBottom.insets = new java.awt.Insets(0, 10, 10, 10);
			constraintsBottom.gridx = 1;
			constraintsBottom.gridy = 2;
			getContentPane().add(buttonPanel, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
			{
				okButton = new JButton(okString);
				// Starts disabled; setControlButtonEnabled turns it on once a usable library or
				// the rigid-body option is selected.
				okButton.setEnabled(false);
				okButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent evt) {
						// A failing validator keeps the dialog open with isCancelled still true.
						if (!checkValidators())
							return;
						if (!interMolecular) {
							// Captures the final control values so getLibraryMatchParams returns
							// what the user confirmed.
							setParams();
						}

						isCancelled = false;
						dispose();
					}
				});
				buttonPanel.add(okButton);
			}
			{
				cancelButton = new JButton(cancelString);
				cancelButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent evt) {
						// Clearing the library means a cancelled dialog returns null from
						// getSelectedLibrary.
						selectedLibrary = null;
						isCancelled = true;
						dispose();
					}
				});
				buttonPanel.add(cancelButton);
			}
		}
		pack();
	}

	/**
	 * updates the selected library and shows its description
	 */
	private void librariesValueChanged() {
		// getSelectedRow gives a view index that the sorter may reorder, so it is converted to the
		// model index. A value of -1 (no selection) is left as is and clears the library.
		int selRow = librariesTable.getSelectedRow();
		if (selRow >= 0) {
			selRow = librariesTable.convertRowIndexToModel(selRow);
		}
		if (selRow < 0) {
			selectedLibrary = null;
		} else {
			selectedLibrary = ((AvailablePotentialsTableModel) librariesTable.getModel()).getLibrary(selRow);

		}

		descriptionArea.setText("");
		if (selectedLibrary != null) {
			// The no-potential row is recognised by its display text matching the localised
			// resource string. It is swapped for a Library named NOPOTENTIAL, and no description
			// is shown for it.
			if (selectedLibrary.toString().equalsIgnoreCase(ResourceManager.getString("MD_POT_NO_POTENTIAL"))) {
				selectedLibrary = new Library(null, NOPOTENTIAL, false, null);
			} else {
				try {
					descriptionArea.setText(selectedLibrary.getDescription());
				} catch (IOException ioe) {
					log.error("Error when reading PotLib description file", ioe);
					descriptionArea.setText("");
				}
				// Moving the caret to 0 scrolls a long description back to its first line.
				descriptionArea.setCaretPosition(0); // set scroll bar to top
			}
		}

		setControlButtonEnabled();
	}

	/**
	 * returns the button group of the constraint condition radio buttons
	 * 
	 * @return ButtonGroup
	 */
	private ButtonGroup getBgContraint() {
		// Created lazily and shared by the three radio buttons, so only one constraint condition
		// can be selected at a time.
		if (bgContraint == null) {
			bgContraint = new ButtonGroup();
		}
		return bgContraint;
	}

	/**
	 * Gets assigned library
	 * 
	 * @return selected library
	 */
	public Library getSelectedLibrary() {
		return selectedLibrary;
	}

	/**
	 * returns current assignment parameters
	 * 
	 * @return assignment parameters
	 */
	public LibraryMatchParams getLibraryMatchParams() {
		return params;
	}

	/**
	 * Indicates whether dialog was canceled
	 * 
	 * @return true if dialog was canceled false if not
	 */
	public boolean isCancelled() {
		return isCancelled;
	}

	/**
	 * Sets assignment parameters.
	 */
	private void setParams() {
		// determine params.constraint condition
		LibraryMatchParams.ConstraintCondition cc = LibraryMatchParams.ConstraintCondition.POTENTIAL;
		// Potential is the default; the other two buttons override it only when selected.
		if (rbBondConstr.isSelected()) {
			cc = LibraryMatchParams.ConstraintCondition.BONDCONSTRAINT;
		} else if (rbRigidBody.isSelected()) {
			cc = LibraryMatchParams.ConstraintCondition.RIGIDBODY;
		}

		// set up params
		params = new LibraryMatchParams(cc, Util.parseDouble(tfVanDerWaals.getText()),
				Util.parseDouble(tfCoulomb.getText()), cbUseNonBonding.isSelected());

	}

	/**
	 * Enables/Disables components
	 * 
	 * @param state enabled component if true
	 */
	private void setItemsEnabled(boolean state) {
		((AvailablePotentialsTableModel) librariesTable.getModel()).setEnabled(state);
		// Enabling re-evaluates only when no evaluation is running and Rigid body is not selected.
		// For example, switching from Potential to Bond constraint re-matches with the new
		// condition, while a click during a running evaluation only refreshes the buttons.
		tfCoulomb.setEnabled(state);
		tfVanDerWaals.setEnabled(state);
		cbUseNonBonding.setEnabled(state);

		if (state && !librariesBeingEvaluated && !rbRigidBody.isSelected()) {
			evaluateLibraries();
		} else {
			setControlButtonEnabled();
		}
	}

	/**
	 * Sets state of OK/Cancel button
	 */
	private void setControlButtonEnabled() {
		// A library counts as usable when it has no match percent yet or one above zero; 0% is
		// rejected and 1% accepted.
		boolean selectedReasonableLibrary = (selectedLibrary != null
				&& (selectedLibrary.getAvailablePotential().getMatchPercent() == null
						|| selectedLibrary.getAvailablePotential().getMatchPercent().intValue() > 0));

		// && binds before ||, so with Rigid body selected OK is enabled even during evaluation or
		// with no library chosen.
		okButton.setEnabled(!librariesBeingEvaluated && selectedReasonableLibrary
				|| (rbRigidBody != null && rbRigidBody.isSelected()));
		// Cancel is locked while matching runs, so the dialog cannot be disposed before done
		// reports back.
		cancelButton.setEnabled(!librariesBeingEvaluated);
	}

	/**
	 * Evaluates (re-calculates) percent match for each library.
	 */
	private void evaluateLibraries() {
		// With an invalid scaling field nothing is evaluated, and the buttons keep their current
		// state.
		if (!checkValidators())
			return;

		// Refreshing params first makes the evaluation use the values currently in the fields.
		if (!interMolecular) {
			setParams();
		}

		// Set before the buttons refresh, so OK and Cancel are disabled before the work is handed
		// off.
		librariesBeingEvaluated = true;
		setControlButtonEnabled();

		AvailablePotentialsTableModel availableLibraries = (AvailablePotentialsTableModel) librariesTable.getModel();
		// Old percentages are cleared so stale matches are not shown while the new results arrive.
		availableLibraries.clearMatchPercent();
		errorLog = new ArrayList<String>();
		PotentialTableModel moleculeTableModel = (PotentialTableModel) moleculeTable.getModel();

		// The dialog itself is passed in, including as the EvaluationListener whose done method
		// ends the evaluation and reads errorLog.
		PotentialAssignmentUtility.evaluateLibraries(availableLibraries, params, this, interMolecular, errorLog,
				moleculeTable, moleculeTableModel, cs, this);
	}

	/**
	 * Table cell renderer displaying a percent value in a colour ranging from
	 * black to green.
	 */
	private class ColouredMatchRenderer extends DefaultTableCellRenderer {

		private static final long serialVersionUID = 6703872492730589499L;

		/**
		 * Returns Swing component
		 */
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			Component cellComponent = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
					column);

			// A null value keeps the default rendering.
			if (value != null) {
				// The value is expected to be an Integer from 0 to 100, since Color takes each
				// float component in the range 0 to 1. The green level is value/100: 75 gives 0.75
				// green, 0 gives black.
				int intValue = ((Integer) value).intValue();
				Color valueColor = new Color(0, intValue / 100.0f, 0);
				cellComponent.setForeground(valueColor);
				if (cellComponent instanceof JLabel) {
					((JLabel) cellComponent).setHorizontalAlignment(TRAILING);
					((JLabel) cellComponent).setText(intValue + "%      ");
				}
			}
			return cellComponent;
		}
	}

	@Override
	public void done() {

		// Clearing the flag and refreshing re-enables Cancel, and OK as well when the selected
		// library is usable.
		librariesBeingEvaluated = false;
		setControlButtonEnabled();

		if (errorLog.size() > 0) {
			String message = "Following error(s) occurred during potential matching:";
			// At most the first 20 errors are listed; with 25 errors, 20 are shown followed by
			// "and 5 more."
			for (int i = 0; i < 20 && i < errorLog.size(); i++) {
				message += "\n  * " + errorLog.get(i);
			}
			if (errorLog.size() > 20) {
				message += "\nand " + (errorLog.size() - 20) + " more.";
			}
			// Shown over the owner window as an information message.
			JOptionPane.showMessageDialog(owner, message, "Potential Matching Error", JOptionPane.INFORMATION_MESSAGE);
		}
	}

}
