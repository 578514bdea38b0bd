/*
 * Provides a modal Swing dialog that changes the periodic box of the document's chemical sample
 * through one of six mutually exclusive operations: edit lattice lengths and angles, scale to a
 * target density, add empty space along an axis, shift content, flip content, or rotate the cell.
 * The constructor builds the widgets, fills them from the current box and its computed density,
 * then selects the cell-parameter mode. The Adjust button runs applyAdjustment, which dispatches
 * to the method for the selected mode. On success those methods change the sample, mark it
 * modified, request vertex regeneration and a redraw, and set isConfigured. A true result closes
 * the dialog with isAccepted set, and callers then read isUndoNeeded or isSubmitUndo to decide how
 * to treat the undo entry.
 */
package com.welvitix.workspace.md.dialog;

import com.commonplatform.framework.mdi.View;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.chemicalsample.MDBoxTools;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.math.Vertex3D;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.md.ResourceManager;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class EditMDBoxDialog extends JDialog{

	private static final long serialVersionUID = -5132878125033138433L;
	
	/**
	 * Divisor in calcDensity that turns mass over volume into the value shown beside the density
	 * unit label; see calcDensity for a worked number.
	 */
	private static final double AVOGADRO_G3 = 0.6022;
	private static final String ANGS_UNIT = "["
		+ ResourceManager.getString("EDIT_MD_BOX_ANGSTROM")
		+ "]";
	private static final String DEG_UNIT = "["
		+ ResourceManager.getString("EDIT_MD_BOX_DEGREE")
			+ "]";
	
	/**
	 * Six operation selectors joined into one ButtonGroup in initGUI; applyAdjustment tests them
	 * in order and runs the first one found selected.
	 */
	private JRadioButton cellParamsRadioButton;
	private JRadioButton densityRadioButton;
	private JRadioButton insertRadioButton;
	private JRadioButton shiftRadioButton;
	private JRadioButton flipRadioButton;
	private JRadioButton rotateRadioButton;
	/**
	 * Chooses the side where addVacuum places the new space; lower also moves the origin back,
	 * higher leaves the origin unchanged.
	 */
	private JRadioButton insertLowerRadioButton;
	private JRadioButton insertHigherRadioButton;
	/**
	 * Axis used by the insert, shift, flip and rotate operations; they share their own
	 * ButtonGroup, with X selected at start.
	 */
	private JRadioButton xAxisRadioButton;
	private JRadioButton yAxisRadioButton;
	private JRadioButton zAxisRadioButton;
	/**
	 * Distance read by getAmount for insert and shift; OperationListener rewrites its text and
	 * unit label when the mode changes.
	 */
	private JTextField amountTextField;
	private JLabel byLabel;
	private JLabel amountUnitLabel;

	// Dialog elements;
	private JTextField lenATextField;
	private JTextField lenBTextField;
	private JTextField lenCTextField;
	private JTextField angATextField;
	private JTextField angBTextField;
	private JTextField angGTextField;
	private JCheckBox doNotMoveAtoms;
	private JTextField densTextField;
	private JButton adjustButton;
	private JButton cancelButton;
	
	private ViewSettings vset;
	private ChemicalSampleDocument csDoc;
	private ChemicalSample cs;
	/**
	 * Both formatters use Locale.US so the decimal separator is always a point, and have grouping
	 * off so 1234.5 is shown and parsed without a thousands separator; three fraction digits at
	 * most, so 10.12345 is shown as 10.123.
	 */
	private NumberFormat cellFormatter;
	private NumberFormat densityFormatter;
	/**
	 * Set once any operation has changed the sample, even if the dialog is cancelled or the
	 * operation then returns false afterwards.
	 */
	private boolean isConfigured;
	/**
	 * True only when Adjust succeeded and closed the dialog; together with isConfigured it drives
	 * the two undo queries.
	 */
	private boolean isAccepted;
	
	public EditMDBoxDialog(final JFrame owner,
			final ViewSettings vset,
			final ChemicalSampleDocument csDoc){
		super(owner);
		this.isConfigured = false;
		this.isAccepted = false;
		this.vset = vset;
		this.csDoc = csDoc;
		this.cs = csDoc.getChemicalSample();
		this.cellFormatter = NumberFormat.getNumberInstance(Locale.US);
		this.cellFormatter.setGroupingUsed(false);
		this.cellFormatter.setMinimumFractionDigits(0);
		this.cellFormatter.setMaximumFractionDigits(3);
		this.densityFormatter = NumberFormat.getNumberInstance(Locale.US);
		this.densityFormatter.setGroupingUsed(false);
		this.densityFormatter.setMinimumFractionDigits(0);
		this.densityFormatter.setMaximumFractionDigits(3);
		// Order matters: initGUI must create the text fields before setGUI writes into them, and
		// doClick must run after the listeners are attached so OperationListener enables just the
		// cell-parameter fields.
		initGUI();
		setGUI();
		this.cellParamsRadioButton.doClick();
		this.setLocationRelativeTo(owner);
	}

	/**
	 * Builds the whole widget tree, registers the listeners, packs the dialog and makes it modal;
	 * it reads no sample data.
	 */
	private void initGUI() {
		
		final String titleString = 
			ResourceManager.getString("EDIT_MD_BOX");;
		final String latticeConstString =
			ResourceManager.getString("EDIT_MD_BOX_PARA");
		final String lenAString =
			ResourceManager.getString("EDIT_MD_BOX_A")
			+ ":";
		final String lenBString =
			ResourceManager.getString("EDIT_MD_BOX_B")
			+ ":";		
		final String lenCString =
			ResourceManager.getString("EDIT_MD_BOX_C")
			+ ":";		
		final String angAString =
			ResourceManager.getString("EDIT_MD_BOX_ALPHA")
			+ ":";		
		final String angBString =
			ResourceManager.getString("EDIT_MD_BOX_BETA")
			+ ":";		
		final String angGString =
			ResourceManager.getString("EDIT_MD_BOX_GAMMA")
			+ ":";		
		final String densString =
			ResourceManager.getString("EDIT_MD_BOX_DENSITY");
		final String gcm3String =
			"["
			+ ResourceManager.getString("EDIT_MD_BOX_GCM3")
			+ "]";
		final String adjustString =
			ResourceManager.getString("EDIT_MD_BOX_ADJUST");
		final String cancelString =
			ResourceManager.getString("CANCEL_BUTTON");
		
		final JPanel panel = new JPanel(
			new GridBagLayout());

		//
		// Cell parameters
		//
		{
			final JPanel parametersPanel = new JPanel();
			// Five rows by two columns filled row by row, so the adds below must come in this
			// exact order: radio and blank, a and alpha, b and beta, c and gamma, then checkbox
			// and blank.
			parametersPanel.setLayout(new GridLayout(5, 2));
			parametersPanel.setBorder(BorderFactory.createEtchedBorder());
				
				{
					this.cellParamsRadioButton =
						new JRadioButton(latticeConstString);
					parametersPanel.add(this.cellParamsRadioButton);
					// Empty label fills the second cell of the first row so the lengths start in
					// column one.
					parametersPanel.add(new JLabel());
				}
				
				{
					final JPanel subPanel = new JPanel();
					subPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
					{
						final JLabel label = new JLabel();
						label.setText(lenAString);
						subPanel.add(label);
					}
					this.lenATextField = new JTextField();
					this.lenATextField.setColumns(8);
					subPanel.add(lenATextField);
					final JLabel label = new JLabel();
					label.setText(ANGS_UNIT);
					subPanel.add(label);
					parametersPanel.add(subPanel);
				}
				
				{
					final JPanel subPanel = new JPanel();
					subPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
					{
						final JLabel label = new JLabel();
						label.setText(angAString);
						subPanel.add(label);
					}
					this.angATextField = new JTextField();
					this.angATextField.setColumns(8);
					subPanel.add(this.angATextField);
					final JLabel label = new JLabel();
					label.setText(DEG_UNIT);
					subPanel.add(label);
					parametersPanel.add(subPanel);
				}

				{
					final JPanel subPanel = new JPanel();
					subPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
					{
						final JLabel label = new JLabel();
						label.setText(lenBString);
						subPanel.add(label);
					}
					this.lenBTextField = new JTextField();
					this.lenBTextField.setColumns(8);
					subPanel.add(this.lenBTextField);
					final JLabel label = new JLabel();
					label.setText(ANGS_UNIT);
					subPanel.add(label);
					parametersPanel.add(subPanel);
				}

				{
					final JPanel subPanel = new JPanel();
					subPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
					{
						final JLabel label = new JLabel();
						label.setText(angBString);
						subPanel.add(label);
					}
					this.angBTextField = new JTextField();
					this.angBTextField.setColumns(8);
					subPanel.add(this.angBTextField);
					final JLabel label = new JLabel();
					label.setText(DEG_UNIT);
					subPanel.add(label);
					parametersPanel.add(subPanel);
				}

				{
					final JPanel subPanel = new JPanel();
					subPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
					{
						final JLabel label = new JLabel();
						label.setText(lenCString);
						subPanel.add(label);
					}
					this.lenCTextField = new JTextField();
					this.lenCTextField.setColumns(8);
					subPanel.add(this.lenCTextField);
					final JLabel label = new JLabel();
					label.setText(ANGS_UNIT);
					subPanel.add(label);
					parametersPanel.add(subPanel);
				}

				{
					final JPanel subPanel = new JPanel();
					subPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
					{
						final JLabel label = new JLabel();
						label.setText(angGString);
						subPanel.add(label);
					}
					this.angGTextField = new JTextField();
					this.angGTextField.setColumns(8);
					subPanel.add(this.angGTextField);
					final JLabel label = new JLabel();
					label.setText(DEG_UNIT);
					subPanel.add(label);
					parametersPanel.add(subPanel);
				}
				
				{
					// When ticked, changeCellParameters passes true to configure, which replaces
					// only the box and recentres it instead of calling applyDensity.
					this.doNotMoveAtoms =
						new JCheckBox(
							"Do not move atoms",
							false);
					this.doNotMoveAtoms.setHorizontalAlignment(
						JLabel.LEFT);
					parametersPanel.add(this.doNotMoveAtoms);
					parametersPanel.add(new JLabel());
				}

			// Outer grid: cell parameters at column 0 row 0, density below at row 1, the operation
			// panel at column 1 spanning both rows, and the buttons on row 2 across both columns.
			panel.add(
				parametersPanel,
				new GridBagConstraints(
					0, 0,
					1, 1,
					0.0, 0.0,
					GridBagConstraints.FIRST_LINE_START,
					GridBagConstraints.HORIZONTAL,
					new Insets(10, 10, 10, 10),
					0, 0
					)
				);
		}

		//
		// Density
		//
		{
			final JPanel densityPanel = new JPanel();
			densityPanel.setLayout(new GridLayout(2, 1));
			densityPanel.setBorder(BorderFactory.createEtchedBorder());
				
				{
					final JPanel subPanel1 = new JPanel();
					subPanel1.setLayout(new FlowLayout(FlowLayout.LEFT));
					this.densityRadioButton =
						new JRadioButton(densString);
					subPanel1.add(this.densityRadioButton);
					densityPanel.add(subPanel1);
				}

				{
					final JPanel subPanel1 = new JPanel();					
					subPanel1.setLayout(new FlowLayout(FlowLayout.LEFT));
					this.densTextField = new JTextField();
					this.densTextField.setColumns(8);
					subPanel1.add(densTextField);
					final JLabel label = new JLabel();
					label.setText(gcm3String);
					subPanel1.add(label);
					densityPanel.add(subPanel1);
				}
				
			panel.add(
				densityPanel,
				new GridBagConstraints(
					0, 1,
					1, 1,
					0.0, 0.0,
					GridBagConstraints.FIRST_LINE_START,
					GridBagConstraints.HORIZONTAL,
					new Insets(10, 10, 10, 10),
					0, 0
					)
				);
		}
	
		//
		// Insert vacuum, shift, flip, rotate
		//
		{
			final JPanel multiPanel = new JPanel(
				new GridBagLayout());
			multiPanel.setBorder(BorderFactory.createEtchedBorder());
			
			this.insertRadioButton = new JRadioButton(ResourceManager.getString("EDIT_MD_BOX_INSERT"));
			multiPanel.add(this.insertRadioButton, new GridBagConstraints(
				0, 0,
				1, 1,
				0.0, 0.0,
				GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5),
				0, 0
				)
			);

			// Lower and higher choices sit in one row, indented by the larger left inset below so
			// they read as sub-options of the insert radio.
			final JPanel insertSidePanel = new JPanel(new GridLayout(1, 2, 10, 0));
			this.insertLowerRadioButton = new JRadioButton(ResourceManager.getString("EDIT_MD_BOX_INSERT_LOWER"), true);
			insertSidePanel.add(this.insertLowerRadioButton);
			this.insertHigherRadioButton = new JRadioButton(ResourceManager.getString("EDIT_MD_BOX_INSERT_HIGHER"), false);
			insertSidePanel.add(this.insertHigherRadioButton);
			ButtonGroup insertSideButtonGroup = new ButtonGroup();
			insertSideButtonGroup.add(this.insertLowerRadioButton);
			insertSideButtonGroup.add(this.insertHigherRadioButton);
			multiPanel.add(insertSidePanel, new GridBagConstraints(
				0, 1,
				1, 1,
				0.0, 0.0,
				GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.NONE,
				new Insets(5, 25, 5, 5),
				0, 0
				)
			);

			this.shiftRadioButton = new JRadioButton(ResourceManager.getString("EDIT_MD_BOX_SHIFT"));
			multiPanel.add(this.shiftRadioButton, new GridBagConstraints(
				0, 2,
				1, 1,
				0.0, 0.0,
				GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5),
				0, 0
				)
			);

			this.flipRadioButton = new JRadioButton(ResourceManager.getString("EDIT_MD_BOX_FLIP"));
			multiPanel.add(this.flipRadioButton, new GridBagConstraints(
				0, 3,
				1, 1,
				0.0, 0.0,
				GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5),
				0, 0
				)
			);

			this.rotateRadioButton = new JRadioButton(ResourceManager.getString("EDIT_MD_BOX_ROTATE"));
			multiPanel.add(this.rotateRadioButton, new GridBagConstraints(
				0, 4,
				1, 1,
				0.0, 0.0,
				GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5),
				0, 0
				)
			);

			// Holds the axis row and the amount row stacked vertically; both are shared by the
			// insert, shift, flip and rotate modes.
			final JPanel settingsPanel = new JPanel();
			settingsPanel.setLayout(new BoxLayout(settingsPanel, BoxLayout.Y_AXIS));
			settingsPanel.setBorder(BorderFactory.createEtchedBorder());

			final JPanel axisPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 0));
			this.xAxisRadioButton = new JRadioButton(ResourceManager.getString("EDIT_MD_BOX_X_AXIS"), true);
			axisPanel.add(this.xAxisRadioButton);
			this.yAxisRadioButton = new JRadioButton(ResourceManager.getString("EDIT_MD_BOX_Y_AXIS"), false);
			axisPanel.add(this.yAxisRadioButton);
			this.zAxisRadioButton = new JRadioButton(ResourceManager.getString("EDIT_MD_BOX_Z_AXIS"), false);
			axisPanel.add(this.zAxisRadioButton);
			ButtonGroup axisButtonGroup = new ButtonGroup();
			axisButtonGroup.add(this.xAxisRadioButton);
			axisButtonGroup.add(this.yAxisRadioButton);
			axisButtonGroup.add(this.zAxisRadioButton);
			settingsPanel.add(axisPanel);
			
			final JPanel amountPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
			amountPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 5));
			this.byLabel = new JLabel(ResourceManager.getString("EDIT_MD_BOX_BY"));
			amountPanel.add(this.byLabel);
			this.amountTextField = new JTextField(8);
			amountPanel.add(this.amountTextField);
			this.amountUnitLabel = new JLabel(ANGS_UNIT);
			amountPanel.add(this.amountUnitLabel);
			settingsPanel.add(amountPanel);

			multiPanel.add(settingsPanel, new GridBagConstraints(
				0, 5,
				1, 1,
				0.0, 0.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5),
				0, 0
				)
			);

			panel.add(
				multiPanel,
				new GridBagConstraints(
					1, 0,
					1, 2,
					0.0, 0.0,
					GridBagConstraints.FIRST_LINE_START,
					GridBagConstraints.VERTICAL,
					new Insets(10, 10, 10, 10),
					0, 0
					)
				);
		}

		// Makes the six operation radios exclusive; the insert-side and axis radios are in
		// separate groups so selecting them does not clear the operation choice.
		final ButtonGroup operationGroup = new ButtonGroup();
		operationGroup.add(this.cellParamsRadioButton);
		operationGroup.add(this.densityRadioButton);
		operationGroup.add(this.insertRadioButton);
		operationGroup.add(this.shiftRadioButton);
		operationGroup.add(this.flipRadioButton);
		operationGroup.add(this.rotateRadioButton);

		{
			// One shared listener refreshes the enabled fields whenever any operation radio is
			// clicked.
			final OperationListener opLi
				= new OperationListener();
			this.cellParamsRadioButton.addActionListener(opLi);
			this.densityRadioButton.addActionListener(opLi);
			this.insertRadioButton.addActionListener(opLi);
			this.shiftRadioButton.addActionListener(opLi);
			this.flipRadioButton.addActionListener(opLi);
			this.rotateRadioButton.addActionListener(opLi);		
		}
		
		//
		// Buttons: Adjust, Cancel
		//
		{
			
			final JPanel buttonPanel = new JPanel(
				new GridLayout(0, 2, 10, 10));
		
			this.adjustButton = new JButton();
			this.adjustButton.setText(adjustString);
			this.adjustButton.addActionListener(
				new ActionListener(){
					@Override
					public void actionPerformed(ActionEvent evt){
						// The dialog stays open when the operation returns false, so the user can
						// correct the input after the error message.
						if (applyAdjustment()) {
							isAccepted = true;
							dispose();
						}
					}
				}
			);
			buttonPanel.add(this.adjustButton);
		
			this.cancelButton = new JButton();
			this.cancelButton.setText(cancelString);
			this.cancelButton.addActionListener(
				new ActionListener(){
					@Override
					public void actionPerformed(ActionEvent evt){
						// Cancel only closes the dialog; changes already made to the sample stay,
						// and isUndoNeeded reports them to the caller.
						isAccepted = false;
						dispose();
					}
				}
			);
			buttonPanel.add(this.cancelButton);

			panel.add(
				buttonPanel, 
				new GridBagConstraints(
					0, 2,
					2, 1,
					0.0, 0.0,
					GridBagConstraints.LINE_END,
					GridBagConstraints.NONE,
					new Insets(10, 10, 10, 10),
					0, 0
					)
				);
		}
		
		this.add(panel);
		this.pack();
		this.setTitle(titleString);
		// setModal is applied here, before the constructor returns, so a later setVisible(true)
		// blocks until dispose is called.
		this.setModal(true);
		
	}

	/**
	 * Sets the default values to the dialog.
	 */
	private void setGUI() {
		
		// Shows the current box in the six cell fields and its density in the density field.
		final MDBox boxCurr =
			this.cs.getMDBoxPart().getBox();
		setMDBoxToDialog(boxCurr);
		
		final double dCurrVol = boxCurr.getVolume();
		final double dCurrDens =
			calcDensity(dCurrVol);
		// calcDensity gives NaN for a zero or negative volume; the density field is then left
		// empty.
		if(Double.isNaN(dCurrDens)){
			return;
		}
		setDensityToDialog(dCurrDens);
		
	}

	/**
	 * Reads the six cell values, validates both the new and the current box, applies them through
	 * configure, then shows the resulting density.
	 */
	private boolean changeCellParameters(){
		
		final MDBox boxNext =
			getMDBoxFromDialog();
		if(boxNext == null){
			return false;
		}
		if (!isMDBoxValid(boxNext)) {
			return false;
		}
		
		final MDBox boxCurr =
			this.cs.getMDBoxPart().getBox();
		if(boxCurr == null){
			return false;
		}
		if (!isMDBoxValid(boxCurr)) {
			return false;
		}

		// configure changes the sample before the density check below, so a NaN density returns
		// false after the sample has already changed and isConfigured is set.
		configure(boxCurr, boxNext, this.doNotMoveAtoms.isSelected());
		final double dNextVol = boxNext.getVolume();
		final double dDensity =
			calcDensity(dNextVol);
		if(Double.isNaN(dDensity)){
			return false;
		}
		setDensityToDialog(dDensity);
		return true;
		
	}

	/**
	 * Lengthens one box edge by a non-negative amount, so the box gains empty space on the chosen
	 * side.
	 */
	private boolean addVacuum(){

		final Double amount = getAmount(false);
		if (amount == null) return false;

		final MDBox boxCurr =
			this.cs.getMDBoxPart().getBox();
		if(boxCurr == null){
			return false;
		}
		if (!isMDBoxValid(boxCurr)) {
			return false;
		}

		// Works on a clone so the current box object is left unchanged until setBox swaps in the
		// new one.
		MDBox boxNext = boxCurr.clone();
		if (this.xAxisRadioButton.isSelected()) {
			boxNext.setA(boxNext.getA() + amount);
			// With lower insertion the origin moves back by the added length; for example a 20
			// length grown by 5 gets its origin component reduced by 5 over 25, that is 0.2, so
			// the new space lies before the existing content.
			if(this.insertLowerRadioButton.isSelected()) {
				boxNext.setOrigin(
					getShiftedOrigin(boxNext, MDBox.Axis.X, amount),
					false);
			}
		} else if (this.yAxisRadioButton.isSelected()) {
			boxNext.setB(boxNext.getB() + amount);
			if(this.insertLowerRadioButton.isSelected()) {
				boxNext.setOrigin(
					getShiftedOrigin(boxNext, MDBox.Axis.Y, amount),
					false);
			}
		} else if (this.zAxisRadioButton.isSelected()) {
			boxNext.setC(boxNext.getC() + amount);
			if(this.insertLowerRadioButton.isSelected()) {
				boxNext.setOrigin(
					getShiftedOrigin(boxNext, MDBox.Axis.Z, amount),
					false);
			}
		}

		this.cs.getMDBoxPart().setBox(boxNext);
		// After the box is replaced, MDBoxTools.shiftTo is called with a zero vector and
		// deleteCrystal follows.
		MDBoxTools.shiftTo(this.cs, new double[3]);
		MDBoxTools.deleteCrystal(this.cs);

		this.cs.setIsModified(true);
		this.vset.setVertexRegenerationNeeded(true);
		for (final View view : this.csDoc.getViewIterator()){
			view.repaint();
		}
		this.isConfigured = true;
		return true;
		
	}

	/**
	 * Returns a copy of the box origin from getOrigin(false) with one component lowered by the
	 * Cartesian amount divided by the edge size along that axis; for example 5 over a 25 edge
	 * subtracts 0.2.
	 */
	private double[] getShiftedOrigin(final MDBox box,
			final MDBox.Axis axis,
			final double amountCart) {
		final double amountLatt =
			amountCart / box.getSize(axis);
		final double[] originLatt = box.getOrigin(false);
		final double[] shiftedLatt = originLatt.clone(); 
		shiftedLatt[axis.getIndex()] -= amountLatt;
		return shiftedLatt;
	}

	/**
	 * Returns null after showing a message when the text cannot be parsed, or when it is negative
	 * and negativeAllowed is false; only shiftContent allows negatives.
	 */
	private Double getAmount(final boolean negativeAllowed) {
		Double amount = null;
		try {
			amount = Util.parseDouble(this.amountTextField.getText());
		} catch (final NumberFormatException nfe) {
			final String message = ResourceManager.getString(
				"EDIT_MD_BOX_ERR_INVALID_AMOUNT",
				this.amountTextField.getText()
			);
			JOptionPane.showMessageDialog(this, message);
		}
		// A value of exactly zero passes this check.
		if (amount != null && amount < 0d && !negativeAllowed) {
			amount = null;
			final String message = ResourceManager.getString(
				"EDIT_MD_BOX_ERR_NEG_AMOUNT"
			);
			JOptionPane.showMessageDialog(this, message);
		}
		return amount;
	}
	
	/**
	 * Moves the content along the chosen axis by a signed amount; unlike insert and flip, the box
	 * is only validated here and is not replaced.
	 */
	private boolean shiftContent() {
		final Double amount = getAmount(true);
		if (amount == null) return false;

		final MDBox boxCurr =
			this.cs.getMDBoxPart().getBox();
		if (boxCurr == null) {
			return false;
		}
		if (!isMDBoxValid(boxCurr)) {
			return false;
		}

		if (this.xAxisRadioButton.isSelected()) {
			MDBoxTools.shiftContent(this.cs, MDBox.Axis.X, amount);
		} else if (this.yAxisRadioButton.isSelected()) {
			MDBoxTools.shiftContent(this.cs, MDBox.Axis.Y, amount);
		} else if (this.zAxisRadioButton.isSelected()) {
			MDBoxTools.shiftContent(this.cs, MDBox.Axis.Z, amount);
		}
		
		this.cs.setIsModified(true);
		this.vset.setVertexRegenerationNeeded(true);
		for (final View view : this.csDoc.getViewIterator()){
			view.repaint();
		}
		this.isConfigured = true;
		return true;
	}
	
	/**
	 * Flips the content along the chosen axis; it reads no amount, and OperationListener clears
	 * the amount field in this mode.
	 */
	private boolean flipContent() {
		final MDBox boxCurr =
			this.cs.getMDBoxPart().getBox();
		if (boxCurr == null) {
			return false;
		}
		if (!isMDBoxValid(boxCurr)) {
			return false;
		}

		if (this.xAxisRadioButton.isSelected()) {
			MDBoxTools.flipContent(this.cs, MDBox.Axis.X);
		} else if (this.yAxisRadioButton.isSelected()) {
			MDBoxTools.flipContent(this.cs, MDBox.Axis.Y);
		} else if (this.zAxisRadioButton.isSelected()) {
			MDBoxTools.flipContent(this.cs, MDBox.Axis.Z);
		}

		this.cs.setIsModified(true);
		this.vset.setVertexRegenerationNeeded(true);
		for (final View view : this.csDoc.getViewIterator()){
			view.repaint();
		}
		this.isConfigured = true;
		return true;
	}

	/**
	 * Calls swapCell for the chosen axis; the 90 shown in the amount field is not read, and the
	 * view is refitted instead of just repainted.
	 */
	private boolean rotateCell() {
		final MDBox boxCurr =
			this.cs.getMDBoxPart().getBox();
		if (boxCurr == null) {
			return false;
		}
		if (!isMDBoxValid(boxCurr)) {
			return false;
		}

		if (this.xAxisRadioButton.isSelected()) {
			MDBoxTools.swapCell(this.cs, MDBox.Axis.X);
		} else if (this.yAxisRadioButton.isSelected()) {
			MDBoxTools.swapCell(this.cs, MDBox.Axis.Y);
		} else if (this.zAxisRadioButton.isSelected()) {
			MDBoxTools.swapCell(this.cs, MDBox.Axis.Z);
		}

		this.cs.setIsModified(true);
		this.vset.setVertexRegenerationNeeded(true);
		this.csDoc.getActiveChemicalSampleView()
			.fitInWindow(ViewSettings.ResetViewStyle.FIT, false);
		this.isConfigured = true;
		return true;
	}
	
	/**
	 * Scales the cell typed in the dialog so that its density matches the density field. Both
	 * densities must be positive, and the dialog fields are updated to the scaled box afterwards.
	 */
	private boolean changeDensity(){
		
		final double dNextDens = getDensityFromDialog();
		if(Double.isNaN(dNextDens)){
			return false;
		}
		if (!isDensityValid(dNextDens)) {
			return false;
		}

		final MDBox boxCurr =
			this.cs.getMDBoxPart().getBox();
		final MDBox boxSpec =
			getMDBoxFromDialog();
		if(boxSpec == null){
			return false;
		}
		if (!isMDBoxValid(boxSpec)) {
			return false;
		}
		
		final double dSpecVol = boxSpec.getVolume();
		final double dSpecDens =
			this.calcDensity(dSpecVol);
		if(Double.isNaN(dSpecDens)){
			return false;
		}
		if (!isDensityValid(dSpecDens)) {
			return false;
		}

		//
		// Calculate factor
		//
		final double dFactor =
			Math.pow((dSpecDens / dNextDens), (1.0/3.0));
		final MDBox boxNext = boxSpec.clone();
		boxNext.setA(dFactor * boxSpec.getA());
		boxNext.setB(dFactor * boxSpec.getB());
		boxNext.setC(dFactor * boxSpec.getC());

		// Always passes false, so atoms are handled by applyDensity and the do-not-move checkbox
		// is ignored in density mode.
		configure(boxCurr, boxNext, false);
		setMDBoxToDialog(boxNext);
		
		return true;
		
	}

	/**
	 * @return True if the item can be removed from stack and undone.
	 */
	public boolean isUndoNeeded(){
		// True when the sample was changed but Adjust did not complete, so the caller should roll
		// the change back.
		final boolean isUndoNeeded =
			this.isConfigured
			   && !this.isAccepted;
		return isUndoNeeded;
	}

	/**
	 * @return True if the item can be removed from undo stack.
	 */
	public boolean isSubmitUndo(){
		// True when the sample was changed and Adjust closed the dialog, so the caller should keep
		// the undo entry.
		final boolean isUndoSubmitted =
			this.isConfigured
			   && this.isAccepted;
		return isUndoSubmitted;
	}
	
	/**
	 * Applies boxNext to the sample, either as a plain box swap when justBox is true or through
	 * applyDensity otherwise, then marks the sample modified and refits the active view.
	 */
	private void configure(final MDBox boxCurr,
			final MDBox boxNext,
			final boolean justBox){
		
		if(justBox){
			Vertex3D middleNext = new Vertex3D(0.5, 0.5, 0.5);
			middleNext = boxNext.toCartesian(middleNext);
			Vertex3D middleCurr = new Vertex3D(0.5, 0.5, 0.5);
			middleCurr = boxCurr.toCartesian(middleCurr);
			// Compares the Cartesian centres of the fractional point (0.5, 0.5, 0.5) in both
			// boxes; moving the new origin by their difference keeps the box centred where it was
			// while its shape changes.
			final Vertex3D shift =
				Vertex3D.subtract(middleCurr, middleNext);
			final Vertex3D originCurr =
				new Vertex3D(boxCurr.getOrigin(true));
			originCurr.add(shift);
			boxNext.setOrigin(originCurr.getCoords(), true);
			this.cs.getMDBoxPart().setBox(boxNext);
			MDBoxTools.shiftTo(this.cs, new double[3]);
		} else {
			// Receives both the old and the new box, so applyDensity has what it needs to relate
			// content to the resized cell.
			MDBoxTools.applyDensity(
				this.cs, boxCurr, boxNext);
		}

		this.cs.setIsModified(true);
		this.vset.setVertexRegenerationNeeded(true);
		this.csDoc.getActiveChemicalSampleView()
			.fitInWindow(ViewSettings.ResetViewStyle.FIT, false);
		this.isConfigured = true;
		
	}
	
	/**
	 * Builds a box with a zero origin from the six fields, or returns null after a message.
	 * NumberFormat.parse reads only a leading number, so text such as 12abc gives 12 and only text
	 * with no leading number fails.
	 */
	private MDBox getMDBoxFromDialog(){
		try{
			final double dLenA =
				this.cellFormatter.parse(
					this.lenATextField.getText()).doubleValue();
			final double dLenB =
				this.cellFormatter.parse(
					this.lenBTextField.getText()).doubleValue();
			final double dLenC =
				this.cellFormatter.parse(
					this.lenCTextField.getText()).doubleValue();
			final double dAngA =
				this.cellFormatter.parse(
					this.angATextField.getText()).doubleValue();
			final double dAngB =
				this.cellFormatter.parse(
					this.angBTextField.getText()).doubleValue();
			final double dAngG =
				this.cellFormatter.parse(
					this.angGTextField.getText()).doubleValue();
			final MDBox box = new MDBox(
				new double[3],
				false,
				dLenA, dLenB, dLenC,
				dAngA, dAngB, dAngG
			);
			return box;
		} catch(final ParseException pe){
			JOptionPane.showMessageDialog(this,
				ResourceManager.getString("EDIT_MD_BOX_ERR_INVALID_PARA"));
			return null;
		}
	}

	/**
	 * Writes the box lengths and angles using cellFormatter, so each value shows at most three
	 * decimals.
	 */
	private void setMDBoxToDialog(final MDBox box){
		final String strLenA =
			this.cellFormatter.format(box.getA());
		final String strLenB =
			this.cellFormatter.format(box.getB());			
		final String strLenC =
			this.cellFormatter.format(box.getC());			
		final String strAngA =
			this.cellFormatter.format(box.getAlpha());			
		final String strAngB =
			this.cellFormatter.format(box.getBeta());			
		final String strAngG =
			this.cellFormatter.format(box.getGamma());			
		this.lenATextField.setText(strLenA);
		this.lenBTextField.setText(strLenB);
		this.lenCTextField.setText(strLenC);
		this.angATextField.setText(strAngA);
		this.angBTextField.setText(strAngB);
		this.angGTextField.setText(strAngG);
	}
	
	/**
	 * Returns NaN after showing a message when the field has no leading number; callers test for
	 * NaN rather than null.
	 */
	private double getDensityFromDialog(){
		try{
			final double dDens =
				this.densityFormatter.parse(
					this.densTextField.getText()).doubleValue();
			return dDens;
		} catch(final ParseException pe){
			JOptionPane.showMessageDialog(this,
				ResourceManager.getString(
					"EDIT_MD_BOX_ERR_INVALID_DENS"));
			return Double.NaN;
		}
	}

	private void setDensityToDialog(final double dDensity){
		// Chooses two more decimals than the density's order of magnitude needs, for example
		// 0.0123 gives 2 plus 2, so 4 digits, and 2.5 gives 0 plus 2, so 2 digits.
		final int decimalDigits =
			this.getDecimalDigits(dDensity) + 2;
		this.densityFormatter.setMaximumFractionDigits(decimalDigits);
		final String strDensity =
			this.densityFormatter.format(dDensity);
		this.densTextField.setText(strDensity);
	}
	
	/**
	 * @param box
	 * @return <code>true</code> if box is valid
	 *   <code>false</code> if not.
	 */
	private boolean isMDBoxValid(
			final MDBox box){
		return box.isBoxValid();
	}
	
	/**
	 * @param dDens Density.
	 * @return <code>true</code> if density is valid
	 *   <code>false</code> if not.
	 */
	private boolean isDensityValid(final double dDens){
		return dDens > 0d;
	}
	
	/**
	 * Uses the sample's molecular weight, for example weight 18 in volume 30 gives 18 / 0.6022 /
	 * 30, about 0.996; a volume of zero or less returns NaN.
	 */
	private double calcDensity(final double dVolume){
		final double dMass = this.cs.getMolecularWeight();
		double dDensity = Double.NaN;
		if(dVolume > 0d){
			dDensity = dMass / AVOGADRO_G3 / dVolume;
		}
		return dDensity;
	}

	/**
	 * @param delta Positive real number.
	 * @return The number of decimal digits needed
	 *   to be able to distinguish numbers that differ by delta.
	 */
	private int getDecimalDigits(final double delta){
		// Clamped at zero so values of 1 or more, whose negative logarithm is zero or below, get
		// no extra digits.
		int digits = (int)Math.ceil(-Math.log10(delta));
		if(digits < 0){
			digits = 0;
		}
		return digits;
	}

	/**
	 * Returns false when no operation radio is selected, so Adjust then leaves the dialog open.
	 */
	private boolean applyAdjustment() {

		boolean applied = false;
		if (this.cellParamsRadioButton.isSelected()) {
			applied = changeCellParameters();
		} else if (this.densityRadioButton.isSelected()) {
			applied = changeDensity();
		} else if (this.insertRadioButton.isSelected()) {
			applied = addVacuum();
		} else if (this.shiftRadioButton.isSelected()) {
			applied = shiftContent();
		} else if (this.flipRadioButton.isSelected()) {
			applied = flipContent();
		} else if (this.rotateRadioButton.isSelected()) {
			applied = rotateCell();
		}
		return applied;

	}

	/**
	 * Enables only the inputs that the newly selected operation reads, and sets the amount text
	 * and unit for the rotate and flip modes.
	 */
	private class OperationListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {

			EditMDBoxDialog.this.lenATextField.setEnabled(
				EditMDBoxDialog.this.cellParamsRadioButton.isSelected());
			EditMDBoxDialog.this.lenBTextField.setEnabled(
				EditMDBoxDialog.this.cellParamsRadioButton.isSelected());
			EditMDBoxDialog.this.lenCTextField.setEnabled(
				EditMDBoxDialog.this.cellParamsRadioButton.isSelected());
			EditMDBoxDialog.this.angATextField.setEnabled(
				EditMDBoxDialog.this.cellParamsRadioButton.isSelected());
			EditMDBoxDialog.this.angBTextField.setEnabled(
				EditMDBoxDialog.this.cellParamsRadioButton.isSelected());
			EditMDBoxDialog.this.angGTextField.setEnabled(
				EditMDBoxDialog.this.cellParamsRadioButton.isSelected());
			EditMDBoxDialog.this.doNotMoveAtoms.setEnabled(
				EditMDBoxDialog.this.cellParamsRadioButton.isSelected());
			EditMDBoxDialog.this.densTextField.setEnabled(
				EditMDBoxDialog.this.densityRadioButton.isSelected());
			EditMDBoxDialog.this.insertLowerRadioButton.setEnabled(
				EditMDBoxDialog.this.insertRadioButton.isSelected());
			EditMDBoxDialog.this.insertHigherRadioButton.setEnabled(
				EditMDBoxDialog.this.insertRadioButton.isSelected());
			// The axis row serves four modes; only cell-parameter and density modes disable it.
			final boolean axisChoice =
				EditMDBoxDialog.this.insertRadioButton.isSelected()
					|| EditMDBoxDialog.this.shiftRadioButton.isSelected()
					|| EditMDBoxDialog.this.flipRadioButton.isSelected()
					|| EditMDBoxDialog.this.rotateRadioButton.isSelected();
			EditMDBoxDialog.this.xAxisRadioButton.setEnabled(
				axisChoice);
			EditMDBoxDialog.this.yAxisRadioButton.setEnabled(
				axisChoice);
			EditMDBoxDialog.this.zAxisRadioButton.setEnabled(
				axisChoice);
			// The amount field is editable only for insert and shift, the two modes that call
			// getAmount.
			EditMDBoxDialog.this.amountTextField.setEnabled(
				EditMDBoxDialog.this.insertRadioButton.isSelected()
				|| EditMDBoxDialog.this.shiftRadioButton.isSelected()
				);
			// Labels are left untouched in cell-parameter and density modes, because the whole
			// axis row is disabled there.
			if (axisChoice) {
				EditMDBoxDialog.this.byLabel.setVisible(
					EditMDBoxDialog.this.shiftRadioButton.isSelected()
					|| EditMDBoxDialog.this.rotateRadioButton.isSelected()
				);
				// Rotate shows a fixed 90 in degrees in the disabled field, while the other axis
				// modes switch the unit back to length.
				if (EditMDBoxDialog.this.rotateRadioButton.isSelected()) {
					EditMDBoxDialog.this.amountTextField.setText("90");
					EditMDBoxDialog.this.amountUnitLabel.setText(DEG_UNIT);
				} else {
					EditMDBoxDialog.this.amountUnitLabel.setText(ANGS_UNIT);
				}
			}
			
			if (EditMDBoxDialog.this.flipRadioButton.isSelected()) {
				EditMDBoxDialog.this.amountTextField.setText("");
			}
			
		}

	}

}
