/*
 * Builds a Swing panel where the user places an axis-aligned box (center and size in ångström, per
 * axis) over a chemical sample and rotates the sample about screen axes. Applying the box draws it
 * in the wizard's display, collects the selected atoms and bonds inside it that are not ligand
 * parts, stores them in the wizard model, and rebuilds an accessible surface clipped to the box.
 * The box arrays and the bounds xMin…zMax are shared state: setBoxInSample fills the arrays,
 * updateBox derives the bounds from them, and createSurface reads those bounds. Rotations run
 * through rotateMolecule and doRotation, which share the captured modelview matrix, and then
 * recompute the active site. A model must be attached with setModel before deleteLigand is used,
 * and before any result reaches the wizard.
 */
package com.welvitix.workspace.dialog;

import com.commonplatform.visualization.ChemicalSampleRenderer;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.Bonds;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Cmu;
import com.welvitix.chemicalsample.GraphicsFiles;
import com.welvitix.chemicalsample.PartRefList;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.SurfaceAttributes;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.ChemicalSampleChildWindow;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ProgressMonitor;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DefineBoxPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	/**
	 * Owning dialog; supplies the display, its window part reference and renderer, and receives
	 * Next-button enabling.
	 */
	public DockingWizardDialog wizardDialog;

	private ChemicalSample chemicalSample;

	private JPanel leftPanel;
	private JPanel boxPanel;
	private JPanel boxParametersPanel;
	private JPanel surfacePanel;
	private JPanel rotationPanel;

	private JLabel horizontalAxisLabel;
	private JLabel verticalAxisLabel;
	private JLabel depthAxisLabel;

	private JTextField horizontalAxisRotationTextField;
	private JTextField verticalAxisRotationTextField;
	private JTextField depthAxisRotationTextField;

	private JToggleButton selectBoxCenterButton;
	
	private JSpinner spinnerBoxCenterX;
	private JSpinner spinnerBoxCenterY;
	private JSpinner spinnerBoxCenterZ;
	private JSpinner spinnerBoxSizeX;
	private JSpinner spinnerBoxSizeY;
	private JSpinner spinnerBoxSizeZ;
	private JCheckBox showSurfaceCheckBox;
	private JCheckBox transparencyCheckBox;
	
	private JButton applyRotationButton;

	/**
	 * Both arrays stay null until setBoxInSample first runs, and each run replaces them with new
	 * arrays, so arrays already handed to the model are never overwritten later.
	 */
	private double[] boxCenter;
	private double[] boxSize;
	/**
	 * Box bounds computed by updateBox as center minus and plus half the size; createSurface
	 * passes them on as the surface clipping region.
	 */
	private double xMin;
	private double yMin;
	private double zMin;
	private double xMax;
	private double yMax;
	private double zMax;
	/**
	 * Flat 16-element modelview matrix captured in rotateMolecule and read by doRotation; it must
	 * be set before doRotation runs.
	 */
	private double[] mvmatrix;

	/**
	 * Holds the outcome of the most recent checkRotationAngles call.
	 */
	private boolean areAllAnglesAcceptable;
	/**
	 * True while the user is expected to click an atom to use as the box center; cleared by the
	 * toggle button or by setAtomAsBoxCenter.
	 */
	private boolean selectBoxCenterActivated = false;
	
	/**
	 * Parses the rotation-angle fields with US conventions, so "12.5" reads as twelve and a half;
	 * grouping is turned off and at most three fraction digits are used when formatting.
	 */
	private NumberFormat formatter;

	/**
	 * Wizard model that receives box, active-site and ligand data; it stays null until setModel,
	 * and several methods check for that.
	 */
	private DockingWizardDialog.SimpleWizardModel simpleModel;

	/**
	 * @param wizardDialog 
	 * @param chemicalSampleWindow
	 * @param chemicalSample
	 */
	public DefineBoxPanel(DockingWizardDialog wizardDialog,
			ChemicalSampleChildWindow chemicalSampleWindow,
			ChemicalSample chemicalSample) {
		super();
		this.wizardDialog = wizardDialog;
		this.chemicalSample = chemicalSample;
		formatter = NumberFormat.getInstance(Locale.US);
		formatter.setGroupingUsed(false);
		formatter.setMinimumFractionDigits(0);
		formatter.setMaximumFractionDigits(3);
		// The formatter is configured before initGUI so it is ready before any field can fire a
		// key event.
		initGUI();
	}

	private void initGUI() {
		setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = new Insets(5,5,5,5);
		// The left panel stacks its children in column 0, with each added component taking the
		// next row.
		leftPanel = new JPanel(new GridBagLayout());
		GridBagConstraints cons = new GridBagConstraints();
		cons.gridx = 0;
		cons.gridy = GridBagConstraints.RELATIVE;
		cons.fill = GridBagConstraints.BOTH;
		boxPanel = createBoxPanel();
		leftPanel.add(boxPanel, cons);
		rotationPanel = createRotationPanel();
		leftPanel.add(rotationPanel, cons);
		add(leftPanel, constraints);
	}
	
	/**
	 * Create Box Panel
	 * 
	 * @return 'Active Site Box' panel
	 */
	private JPanel createBoxPanel() {
		String angstroemSign = ResourceManager.getResource("ANGSTROM_LABEL");
		String applyString = ResourceManager.getString("APPLY");
		boxPanel = new JPanel(new GridBagLayout());
		boxPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(ResourceManager.getResource("ACTIVE_SITE_BOX")),
				BorderFactory.createEmptyBorder(5, 10, 5, 10)));

		boxPanel.setName("boxPanel");
		
		GridBagConstraints generalConstraints = new GridBagConstraints();
		generalConstraints.insets = new Insets(5,15,5,15);
		generalConstraints.gridx = 0;
		generalConstraints.gridy = GridBagConstraints.RELATIVE;
		generalConstraints.fill = GridBagConstraints.HORIZONTAL;
	
		JPanel selectBoxCenterPanel = new JPanel();
		selectBoxCenterButton = new JToggleButton("Select box center");
		// The toggle only sets the flag; the atom click itself is handled elsewhere, which polls
		// isSelectBoxCenterActivated and then calls setAtomAsBoxCenter.
		selectBoxCenterButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				if(selectBoxCenterButton.isSelected()) {
					selectBoxCenterActivated = true;
					JOptionPane.showMessageDialog(wizardDialog, "Click the atom that should be center of the box.", "Select box center", JOptionPane.PLAIN_MESSAGE);
				}
				else {
					selectBoxCenterActivated = false;
				}
				
			}});
		selectBoxCenterPanel.add(selectBoxCenterButton);
		boxPanel.add(selectBoxCenterPanel, generalConstraints);
		
		boxParametersPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(5, 5, 5, 5);
	
		// Grid columns 0 to 2 hold the center label, spinner and unit, columns 3 to 5 the same for
		// the size; rows 1 to 3 are X, Y and Z.
		c.gridy = 0;
		c.gridx = 1;
		c.gridwidth = 1;
		boxParametersPanel.add(new JLabel("Box center"), c);
	
		// Box center
		SpinnerModel boxCenterXmodel = new SpinnerNumberModel(0.0, -100.0,
				100.0, 1.0);
		spinnerBoxCenterX = new JSpinner(boxCenterXmodel);
		spinnerBoxCenterX.setEditor(new JSpinner.NumberEditor(spinnerBoxCenterX, "###0.0#"));
		
		// A NumberEditor is a DefaultEditor, so this normally returns its text field; the null
		// check keeps the layout code running if a different editor is ever returned.
		JFormattedTextField ftf = getTextField(spinnerBoxCenterX);
		if (ftf != null) {
			ftf.setColumns(4);
		}
		
		c.gridwidth = 1;
		c.gridy = 1;
		c.gridx = 0;
		boxParametersPanel.add(new JLabel(ResourceManager.getResource("X_DIR")), c);

		c.gridx = 1;
		boxParametersPanel.add(spinnerBoxCenterX, c);

		c.gridx = 2;
		boxParametersPanel.add(new JLabel(angstroemSign + "   "), c);

		SpinnerModel boxCenterYmodel = new SpinnerNumberModel(0.0, -100.0, 100.0,
				1.0);
		spinnerBoxCenterY = new JSpinner(boxCenterYmodel);
		spinnerBoxCenterY.setEditor(new JSpinner.NumberEditor(spinnerBoxCenterY, "###0.0#"));
		
		ftf = getTextField(spinnerBoxCenterY);
		if (ftf != null) {
			ftf.setColumns(4);
		}
		
		c.gridy = 2;
		c.gridx = 0;
		boxParametersPanel.add(new JLabel(ResourceManager.getResource("Y_DIR")), c);

		c.gridx = 1;
		boxParametersPanel.add(spinnerBoxCenterY, c);

		c.gridx = 2;
		boxParametersPanel.add(new JLabel(angstroemSign + "   "), c);

		SpinnerModel boxCenterZmodel = new SpinnerNumberModel(0.0, -100.0, 100.0,
				1.0);
		spinnerBoxCenterZ = new JSpinner(boxCenterZmodel);
		spinnerBoxCenterZ.setEditor(new JSpinner.NumberEditor(spinnerBoxCenterZ, "###0.0#"));
		
		ftf = getTextField(spinnerBoxCenterZ);
		if (ftf != null) {
			ftf.setColumns(4);
		}
		
		c.gridy = 3;
		c.gridx = 0;
		boxParametersPanel.add(new JLabel(ResourceManager.getResource("Z_DIR")), c);

		c.gridx = 1;
		boxParametersPanel.add(spinnerBoxCenterZ, c);

		c.gridx = 2;
		boxParametersPanel.add(new JLabel(angstroemSign + "   "), c);

		c.gridy = 0;
		c.gridx = 4;
		c.gridwidth = 1;
		boxParametersPanel.add(new JLabel("Box size"), c);

		// Box Size
		SpinnerModel boxSizeXmodel = new SpinnerNumberModel(5.0, 0.0,
				50.0, 1.0);
		spinnerBoxSizeX = new JSpinner(boxSizeXmodel);
		spinnerBoxSizeX.setEditor(new JSpinner.NumberEditor(spinnerBoxSizeX, "###0.0#"));
		
		ftf = getTextField(spinnerBoxSizeX);
		if (ftf != null) {
			ftf.setColumns(4);
		}
		// Turns a typed negative size into its absolute value, for example -3.0 into 3.0.
		spinnerBoxSizeX.addChangeListener(new NegativeValueChangeListener());
		
		c.gridwidth = 1;
		c.gridy = 1;
		c.gridx = 3;
		boxParametersPanel.add(new JLabel("   " + ResourceManager.getResource("X_DIR")), c);

		c.gridx = 4;
		boxParametersPanel.add(spinnerBoxSizeX, c);

		c.gridx = 5;
		boxParametersPanel.add(new JLabel(angstroemSign), c);

		SpinnerModel boxSizeYmodel = new SpinnerNumberModel(5.0, 0.0, 50.0, 1.0);
		spinnerBoxSizeY = new JSpinner(boxSizeYmodel);
		spinnerBoxSizeY.setEditor(new JSpinner.NumberEditor(spinnerBoxSizeY, "###0.0#"));
		
		ftf = getTextField(spinnerBoxSizeY);
		if (ftf != null) {
			ftf.setColumns(4);
		}
		spinnerBoxSizeY.addChangeListener(new NegativeValueChangeListener());
		
		
		c.gridy = 2;
		c.gridx = 3;
		boxParametersPanel.add(new JLabel("   " + ResourceManager.getResource("Y_DIR")), c);

		c.gridx = 4;
		boxParametersPanel.add(spinnerBoxSizeY, c);

		c.gridx = 5;
		boxParametersPanel.add(new JLabel(angstroemSign), c);

		SpinnerModel boxSizeZmodel = new SpinnerNumberModel(5.0, 0.0, 50.0, 1.0);
		spinnerBoxSizeZ = new JSpinner(boxSizeZmodel);
		spinnerBoxSizeZ.setEditor(new JSpinner.NumberEditor(spinnerBoxSizeZ, "###0.0#"));
		
		ftf = getTextField(spinnerBoxSizeZ);
		if (ftf != null) {
			ftf.setColumns(4);
		}
		spinnerBoxSizeZ.addChangeListener(new NegativeValueChangeListener());
		
		c.gridy = 3;
		c.gridx = 3;
		boxParametersPanel.add(new JLabel("   " + ResourceManager.getResource("Z_DIR")), c);

		c.gridx = 4;
		boxParametersPanel.add(spinnerBoxSizeZ, c);

		c.gridx = 5;
		boxParametersPanel.add(new JLabel(angstroemSign), c);
		
		boxPanel.add(boxParametersPanel, generalConstraints);
		
		showSurfaceCheckBox = new JCheckBox("Show surface");
		showSurfaceCheckBox.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				// Turns surface display on or off for this window's view only, then repaints.
				ChemicalSampleRenderer.setShowSurfaces(chemicalSample, showSurfaceCheckBox.isSelected(), wizardDialog.getDisplay().getWindowPartRef());
				wizardDialog.updateDisplay();
			}});
		
		transparencyCheckBox = new JCheckBox("Transparent");
		// Starts checked so that surfaces built in createSurface are transparent by default.
		transparencyCheckBox.setSelected(true);
		transparencyCheckBox.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent evt) {
				// A checked box writes transparency 1 and an unchecked one 0; the attributes are
				// written back to the sample before repainting, otherwise the change would not be
				// shown.
				SurfaceAttributes surfaceAttributes = chemicalSample.getSurfaceAttributes(wizardDialog.getDisplay().getWindowPartRef());
				if (transparencyCheckBox.isSelected()) {
					surfaceAttributes.setTransparency(1);
				}
				else {
					surfaceAttributes.setTransparency(0);
				}
				
				surfaceAttributes.setInChemicalSample(chemicalSample, wizardDialog.getDisplay().getWindowPartRef());
				wizardDialog.updateDisplay();
			}
		});

		surfacePanel = new JPanel(new GridBagLayout());
		GridBagConstraints surfaceConstraints = new GridBagConstraints();
		surfaceConstraints.insets = new Insets(10, 10, 0, 10);
		surfaceConstraints.gridx = GridBagConstraints.RELATIVE;
		surfaceConstraints.gridy = 0;
		surfacePanel.add(showSurfaceCheckBox,surfaceConstraints);
		surfacePanel.add(transparencyCheckBox, surfaceConstraints);
		
		boxPanel.add(surfacePanel, generalConstraints);
	
		JPanel applyButtonPanel = new JPanel();
		JButton applyBoxButton = new JButton(applyString);
		applyBoxButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				// The box is applied to the sample first so that boxCenter and boxSize hold the
				// current spinner values before they are copied into the model.
				setBoxInSample();
				if (simpleModel != null) {
					simpleModel.setBoxCenter(boxCenter);
					simpleModel.setBoxSize(boxSize);
				}
			}
		});
		applyButtonPanel.add(applyBoxButton);
		boxPanel.add(applyButtonPanel, generalConstraints);
		return boxPanel;
	}
	
	/**
	 * Creates the molecule rotation panel
	 * 
	 * @return 'molecule rotation' panel
	 */
	private JPanel createRotationPanel() {

		String rotationString = ResourceManager
			.getString("ROTATION_ANGLES");
		String horizontalAxisString = ResourceManager
				.getString("DOCKING_HORIZONTAL_AXIS");
		String verticalAxisString = ResourceManager
				.getString("DOCKING_VERTICAL_AXIS");
		String depthAxisString = ResourceManager
				.getString("DOCKING_DEPTH_AXIS");

		// Unit label showing the degree sign in brackets.
		String degreeSign = "[\u00b0]";
		String applyString = ResourceManager.getString("APPLY");
	
		rotationPanel = new JPanel(new GridBagLayout());
		rotationPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(rotationString),
				BorderFactory.createEmptyBorder(5, 10, 5, 10)));
	
		rotationPanel.setName("rotationPanel");
	
		horizontalAxisLabel = new JLabel(horizontalAxisString);
		verticalAxisLabel = new JLabel(verticalAxisString);
		depthAxisLabel = new JLabel(depthAxisString);
	
		horizontalAxisRotationTextField = new JTextField();
		horizontalAxisRotationTextField.setEnabled(true);
		horizontalAxisRotationTextField.setText("0");
		horizontalAxisRotationTextField.setColumns(6);
		// Each key release re-parses all three angle fields to decide whether Apply may be
		// pressed.
		horizontalAxisRotationTextField.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent evt) {
				enableApplyRotationButton();
			}
		
		});
	
		verticalAxisRotationTextField = new JTextField();
		verticalAxisRotationTextField.setEnabled(true);
		verticalAxisRotationTextField.setText("0");
		verticalAxisRotationTextField.setColumns(6);
		verticalAxisRotationTextField.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent evt) {
				enableApplyRotationButton();
			}
		
		});
	
		depthAxisRotationTextField = new JTextField();
		depthAxisRotationTextField.setEnabled(true);
		depthAxisRotationTextField.setText("0");
		depthAxisRotationTextField.setColumns(6);
		depthAxisRotationTextField.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent evt) {
				enableApplyRotationButton();
			}
		});

		JPanel applyButtonPanel = new JPanel();
	
		applyRotationButton = new JButton(applyString);
		// The button is enabled by enableApplyRotationButton whenever all three fields parse, and
		// disabled when any field does not.
		applyRotationButton.setEnabled(false); // enabled once the entered angles can be parsed
		applyRotationButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				// Angles are applied as relative turns, so the fields go back to "0" afterwards;
				// "0" still parses, so the button stays enabled.
				rotateMolecule();
				horizontalAxisRotationTextField.setText("0");
				verticalAxisRotationTextField.setText("0");
				depthAxisRotationTextField.setText("0");
			}
		});
	
		applyButtonPanel.add(applyRotationButton);

		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(5, 5, 5, 5);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridy = 0;
		c.gridx = 0;
		rotationPanel.add(horizontalAxisLabel, c);
	
		c.gridx = 1;
		rotationPanel.add(horizontalAxisRotationTextField, c);
	
		c.gridx = 2;
		rotationPanel.add(new JLabel(degreeSign), c);
	
		c.gridy = 1;
		c.gridx = 0;
		rotationPanel.add(verticalAxisLabel, c);
	
		c.gridx = 1;
		rotationPanel.add(verticalAxisRotationTextField, c);
	
		c.gridx = 2;
		rotationPanel.add(new JLabel(degreeSign), c);
	
		c.gridy = 2;
		c.gridx = 0;
		rotationPanel.add(depthAxisLabel, c);
	
		c.gridx = 1;
		rotationPanel.add(depthAxisRotationTextField, c);
	
		c.gridx = 2;
		rotationPanel.add(new JLabel(degreeSign), c);
	
		c.gridx = 0;
		c.gridy = 3;
		// The Apply button row spans all three columns beneath the angle rows.
		c.gridwidth = 3;
		rotationPanel.add(applyButtonPanel, c);
	
		return rotationPanel;
	}
	
	/**
	 * Function to get the text field from a jspinner.
	 * If the editor isn't a descendant of JSpinner.DefaultEditor,
	 * a warning is printed and null is returned.
	 * 
	 * @param spinner - a jspinner whose textfield you are interested in.
	 * @return - the JFormattedTextField of the JSpinner.
	 */
	private JFormattedTextField getTextField(JSpinner spinner) {
	    // Callers check for null, so a spinner with an unexpected editor only loses its column
	    // width setting.
	    JComponent editor = spinner.getEditor();
	    if (editor instanceof JSpinner.DefaultEditor) {
	        return ((JSpinner.DefaultEditor)editor).getTextField();
	    } else {
	        System.err.println("Unexpected editor type: "
	                           + spinner.getEditor().getClass()
	                           + " isn't a descendant of DefaultEditor");
	        return null;
	    }
	}

	private void enableApplyRotationButton() {
		// Enabling here only requires that each field parses; the [-360, 360] range check happens
		// when Apply is pressed.
		double[] rotationAngles = getRotationAnglesFromDialog();
		applyRotationButton.setEnabled(rotationAngles != null);
	}

	/**
	 * Reads the six spinners, moves the renderer's rotation point to the box center, and redraws
	 * the display box; clearing before setting keeps only one box shown.
	 */
	private void setBoxInSample() {
		this.boxCenter = new double[3];
		this.boxSize= new double[3];
		
		// Going through toString and parseDouble handles whatever Number type the spinner model
		// returns.
		boxCenter[0] = Double.parseDouble(spinnerBoxCenterX.getValue().toString());
		boxCenter[1] = Double.parseDouble(spinnerBoxCenterY.getValue().toString());
		boxCenter[2] = Double.parseDouble(spinnerBoxCenterZ.getValue().toString());
				
		boxSize[0] = Double.parseDouble(spinnerBoxSizeX.getValue().toString());
		boxSize[1] = Double.parseDouble(spinnerBoxSizeY.getValue().toString());
		boxSize[2] = Double.parseDouble(spinnerBoxSizeZ.getValue().toString());
		
		wizardDialog.getDisplay().getChemicalSampleRenderer().setRotationPoint(boxCenter);
		wizardDialog.getDisplay().getChemicalSampleRenderer().clearDisplayBox(chemicalSample);
		wizardDialog.getDisplay().getChemicalSampleRenderer().setDisplayBox(chemicalSample, boxCenter, boxSize);
		
		// Recomputing the active site and surface for the new box happens before the repaint so
		// that the display shows the updated result.
		updateBox();
		wizardDialog.updateDisplay();
	}

	/**
	 * Requires boxCenter and boxSize to be filled by setBoxInSample first. Ligand parts are left
	 * out only when a model with ligand lists is attached.
	 */
	public void updateBox() {
		
		PartRefList activeSitePartRefs = new PartRefList();
		Atoms atomTable = chemicalSample.getAtomsTable();
		Bonds bondTable = chemicalSample.getBondsTable();
		
		PartRefList ligandAtoms = null;
		PartRefList ligandBonds = null;
		if (simpleModel != null) {
			ligandAtoms = simpleModel.getLigandAtoms();
			ligandBonds = simpleModel.getLigandBonds();
		}
	
		// For example, center x = 10 and size x = 5 give xMin = 7.5 and xMax = 12.5.
		this.xMin = boxCenter[0] - (boxSize[0] / 2.0d);
		this.yMin = boxCenter[1] - (boxSize[1] / 2.0d);
		this.zMin = boxCenter[2] - (boxSize[2] / 2.0d);
		this.xMax = boxCenter[0] + (boxSize[0] / 2.0d);
		this.yMax = boxCenter[1] + (boxSize[1] / 2.0d);
		this.zMax = boxCenter[2] + (boxSize[2] / 2.0d);
		
		// Active site: selected atoms inside the box that are not ligand atoms,
		// and selected bonds with both ends inside the box that are not ligand bonds.
		for (PartRef atomPartRef : atomTable.getSelectedPartRefs(SelFlag.USELECT)) {
			double[] atomPosition = atomTable.getAtomXYZ(atomPartRef);
			// The comparisons are strict, so an atom lying exactly on a face, such as x = 12.5
			// above, is left out.
			if ( (xMin < atomPosition[0] && atomPosition[0] < xMax) &&
			     (yMin < atomPosition[1] && atomPosition[1] < yMax) &&
			     (zMin < atomPosition[2] && atomPosition[2] < zMax) &&
			     !(ligandAtoms != null && ligandAtoms.contains(atomPartRef)) ){
				activeSitePartRefs.add(atomPartRef);
			}
		}
		// Only bonds carrying the user selection flag are considered; each one is checked by the
		// positions of its two end atoms.
		for (PartRef bondPartRef : bondTable.getSelectedPartRefs(SelFlag.USELECT)) {
			PartRef[] atoms = bondTable.getBondEnds(bondPartRef);
			double[] firstAtomPosition = atomTable.getAtomXYZ(atoms[0]);
			// The second end is looked up only when the first end is inside the box, which avoids
			// a lookup for bonds that already fail.
			if (xMin < firstAtomPosition[0] && firstAtomPosition[0] < xMax &&
				yMin < firstAtomPosition[1] && firstAtomPosition[1] < yMax &&
				zMin < firstAtomPosition[2] && firstAtomPosition[2] < zMax) {
				double[] secondAtomPosition = atomTable.getAtomXYZ(atoms[1]);
				if ((xMin < secondAtomPosition[0] && secondAtomPosition[0] < xMax) &&
				    (yMin < secondAtomPosition[1] && secondAtomPosition[1] < yMax) &&
				    (zMin < secondAtomPosition[2] && secondAtomPosition[2] < zMax) &&
				    !(ligandBonds != null && ligandBonds.contains(bondPartRef)) ) {
					activeSitePartRefs.add(bondPartRef);
				}
			}
		}
		
		if (simpleModel != null) {
			// Handing the list to the model fires its property change, which setModel's listener
			// uses to enable or disable Next.
			simpleModel.setActiveSitePartRefs(activeSitePartRefs);
		}

		// The surface is rebuilt on every box update so that it matches the new bounds and
		// active-site parts.
		createSurface();
	}

	/**
	 * Any earlier surface part is always dropped first, so with no model or an empty active site
	 * the sample is left with no surface part at all.
	 */
	public void createSurface() {
        GraphicsFiles graphicsFilesPrevious = (GraphicsFiles) chemicalSample.getSamplePart(DataDictionary.GRAPHICSFILESID);
        if (graphicsFilesPrevious != null) {
            chemicalSample.removeSamplePart(DataDictionary.GRAPHICSFILESID);
        }
 
        if (simpleModel != null && simpleModel.getActiveSitePartRefs().size()>0) {
            PartRef windowViewPartRef = wizardDialog.getDisplay().getWindowPartRef();
            // The selection is replaced by the active-site parts so that the surface is built from
            // them; that selection stays in place afterwards.
            chemicalSample.clearAllSelectionFlag(SelFlag.USELECT);
            chemicalSample.selectPartRefs(simpleModel.getActiveSitePartRefs().toArray());
            try {
                GraphicsFiles graphicsFiles = (GraphicsFiles) chemicalSample.getOrMakeSamplePart(DataDictionary.GRAPHICSFILESID);
                // Progress runs on a 0 to 10 scale and may pop up after 10 ms.
                ProgressMonitor progMon = new ProgressMonitor(wizardDialog, ResourceManager.getResource("CREATING_ACCESSIBLE_SURFACE"), null, 0, 10);
                progMon.setMillisToPopup(10);
                progMon.setMillisToDecideToPopup(10);
                graphicsFiles.setProgressMonitor(progMon);
                // Clipping bounds are passed in min-then-max order: xMin, yMin, zMin, xMax, yMax,
                // zMax.
                double[] boxDimension = new double[] {xMin, yMin, zMin, xMax, yMax, zMax};
                graphicsFiles.viewAccessibleSurface(windowViewPartRef, WELVITIXPreferences.isSuppressHydrogens(), false, 1.4d, boxDimension);
                SurfaceAttributes surfaceAttributes = chemicalSample.getSurfaceAttributes(windowViewPartRef);
                // Transparency and visibility follow the panel's check boxes so that a rebuilt
                // surface looks the same as the one it replaces.
                surfaceAttributes.setDisplayLabel(0);
                if (transparencyCheckBox.isSelected()) {
                    surfaceAttributes.setTransparency(1);
                }
                else {
                	surfaceAttributes.setTransparency(0);
                }
                
                // The attributes are written back to the sample before visibility is set and the
                // display repainted.
                surfaceAttributes.setInChemicalSample(chemicalSample, windowViewPartRef);
                ChemicalSampleRenderer.setShowSurfaces(chemicalSample,  showSurfaceCheckBox.isSelected(), windowViewPartRef);
                wizardDialog.updateDisplay();
            }
            catch (IOException ex) {
                // An IOException is reported as a failure to write the surface file; any other
                // exception is printed and shown as is.
                JOptionPane.showMessageDialog(wizardDialog, "Cannot write surface file: " + ex.getLocalizedMessage(), "WELVITIX", JOptionPane.ERROR_MESSAGE);
            }
            catch (Exception ex) {
                ex.printStackTrace();
                JOptionPane.showMessageDialog(wizardDialog, ex.toString(), "WELVITIX", JOptionPane.ERROR_MESSAGE);
            }
        }
	}

	/**
	 * Each angle must lie in the closed range [-360, 360]: 360 and -360 pass, while 360.5 fails.
	 */
	private boolean checkRotationAngles(double horizontalAxisValue,
			double verticalAxisValue, double depthAxisValue) {
	
		areAllAnglesAcceptable = false;
	
		boolean isHorizontalAcceptable = false;
		boolean isVerticalAcceptable = false;
		boolean isDepthAcceptable = false;
	
		if (horizontalAxisValue < -360) {
			isHorizontalAcceptable = false;
		} else if (horizontalAxisValue > 360) {
			isHorizontalAcceptable = false;
		} else {
			isHorizontalAcceptable = true;
		}
	
		if (verticalAxisValue < -360) {
			isVerticalAcceptable = false;
		} else if (verticalAxisValue > 360) {
			isVerticalAcceptable = false;
		} else {
			isVerticalAcceptable = true;
		}
	
		if (depthAxisValue < -360) {
			isDepthAcceptable = false;
		} else if (depthAxisValue > 360) {
			isDepthAcceptable = false;
		} else {
			isDepthAcceptable = true;
		}
	
		if (isHorizontalAcceptable && isVerticalAcceptable
				&& isDepthAcceptable) {
			areAllAnglesAcceptable = true;
		}
	
		return areAllAnglesAcceptable;
	}

	/**
	 * Returns null if any field fails to parse. NumberFormat.parse reads the longest valid prefix,
	 * so "12abc" gives 12, while an empty field or "abc" gives null.
	 */
	private double[] getRotationAnglesFromDialog() {
		try {
			double[] angles = new double[3];
			angles[0] = formatter.parse(horizontalAxisRotationTextField.getText()).doubleValue();
			angles[1] = formatter.parse(verticalAxisRotationTextField.getText()).doubleValue();
			angles[2] = formatter.parse(depthAxisRotationTextField.getText()).doubleValue();
			return angles;
		}
		catch (ParseException pe) {
			return null;
		}
	}
	
	/**
	 * Validates the three angles, selects everything, and rotates all atoms in turn about the
	 * screen's horizontal, vertical and depth axes; rotations do not commute, so this order
	 * affects the result.
	 */
	private void rotateMolecule() {
		
		double horizontalAxisRotValue, verticalAxisRotValue, depthAxisRotValue;
	
		try {
			// Parsing here is separate from the formatter used to enable the button; a
			// NumberFormatException aborts with a message and leaves the sample unchanged.
			horizontalAxisRotValue = Util.parseDouble(horizontalAxisRotationTextField.getText());
			verticalAxisRotValue = Util.parseDouble(verticalAxisRotationTextField.getText());
			depthAxisRotValue = Util.parseDouble(depthAxisRotationTextField.getText());
		} catch (NumberFormatException nfe) {
			JOptionPane.showMessageDialog(this, "MOLORIENT - non numerical value "
					+ nfe.getLocalizedMessage(), "Input validation",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
	
		boolean areRotationAnglesValid = checkRotationAngles(
				horizontalAxisRotValue, verticalAxisRotValue,
				depthAxisRotValue);
		if (!areRotationAnglesValid) {
			JOptionPane.showMessageDialog(this, "The value of rotation angles must be [-360,360].",
						"Input validation", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// Everything is selected so that each rotation, which acts on the user selection flag,
		// moves the whole sample.
		chemicalSample.selectAll();
		PartRef[] selectedAtoms = chemicalSample.getAtomsTable().getDFlagProperty().getSelectedPartRefs(SelFlag.USELECT);
		// The view matrix is captured once, so all three rotations use the screen axes as they
		// were before the first turn.
		mvmatrix = chemicalSample.getViewSettings(wizardDialog.getDisplay().getWindowPartRef()).getModelViewMatrix();
		double[] centerOfMass;
		// When a box is displayed, rotation is about the box center so that the box stays over the
		// same region; otherwise it is about the center of mass of the selected atoms.
		if (wizardDialog.getDisplay().getChemicalSampleRenderer().getDisplayBox()) {
			centerOfMass = boxCenter;
		}
		else {
			centerOfMass = chemicalSample.getAtomsTable().getCenterOfMass(selectedAtoms);
		}
		
		// A zero angle skips that axis altogether.
		if (horizontalAxisRotValue != 0) {
			double[] axis = { 1, 0, 0, 0 };
			doRotation(horizontalAxisRotValue, axis, centerOfMass, selectedAtoms);
		}
		if (verticalAxisRotValue != 0) {
			double[] axis = { 0, 1, 0, 0 };
			doRotation(verticalAxisRotValue, axis, centerOfMass, selectedAtoms);
		}
		if (depthAxisRotValue != 0) {
			double[] axis = { 0, 0, 1, 0 };
			doRotation(depthAxisRotValue, axis, centerOfMass, selectedAtoms);
		}
		
		// Atoms have moved, so the active site inside an existing box is recomputed; with no box
		// yet applied that step is skipped.
		if (boxCenter != null && boxSize != null) {
			updateBox();
		}
		
		// createSurface then rebuilds the surface from whatever active site the model holds, or
		// only removes the old surface part when it has none.
		createSurface();
		wizardDialog.updateDisplay();
	}

	/**
	 * Maps a screen-space axis into model coordinates through the inverse modelview matrix, then
	 * rotates the selected atoms about the given center by the angle converted to radians.
	 */
	private void doRotation(double angle, double[] axis, double[] centerOfMass, PartRef[] selectedAtoms) {
		// Axes use a fourth component of 0, which marks them as directions rather than points.
		double moleculeAxis[] = { 0, 0, 0, 0 };
		double mv[][] = new double[4][4];

		// unpack the flat modelview matrix into 4x4 form
		int ij = 0;
		// Unpacks the flat matrix row by row, so element 5 becomes mv[1][1] and element 12 becomes
		// mv[3][0].
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				mv[i][j] = mvmatrix[ij++];
			}
		}

		// transform the screen axis into molecule coordinates
		double mvinv[][] = new double[4][4];
		Cmu.invert4by4(mv, mvinv);
		Cmu.vectorMatrixMultiply(axis, mvinv, moleculeAxis, 3, 3);

		int flag = SelFlag.USELECT.getSelFlag();
		
		// The angle is converted from degrees to radians; for example 90° becomes π/2, about
		// 1.5708.
		chemicalSample.frotate(flag, angle * (Math.PI / 180.0), moleculeAxis,
				centerOfMass);
	}

	public boolean isSelectBoxCenterActivated() {
		return selectBoxCenterActivated;
	}

	/**
	 * Ends center-pick mode, puts the clicked atom's coordinates into the center spinners, and
	 * applies the box as the Apply button would.
	 */
	public void setAtomAsBoxCenter(PartRef atomPartRef) {
		selectBoxCenterActivated = false;
		// setSelected on a toggle fires no action event, so the flag is cleared explicitly above.
		selectBoxCenterButton.setSelected(false);
		double[] xyz = chemicalSample.getAtomsTable().getAtomXYZ(atomPartRef);
		spinnerBoxCenterX.setValue(xyz[0]);
		spinnerBoxCenterY.setValue(xyz[1]);
		spinnerBoxCenterZ.setValue(xyz[2]);
		setBoxInSample();
		if (simpleModel != null) {
			simpleModel.setBoxCenter(boxCenter);
			simpleModel.setBoxSize(boxSize);
		}
	}

	/**
	 * Requires an attached model. Deletes the ligand atoms and their bonded hydrogens, then
	 * selects everything again; the model's ligand list is cleared even when nothing was deleted.
	 */
	public void deleteLigand() {
		PartRefList ligandAtoms = simpleModel.getLigandAtoms();
		if (ligandAtoms != null && ligandAtoms.size()>0) {
			// delete ligand
			SelFlag selFlag = SelFlag.USELECT;
			chemicalSample.clearAllSelectionFlag(selFlag.getSelFlag());
			chemicalSample.selectPartRefs(ligandAtoms.toArray(), selFlag.getSelFlag());
			// When hydrogens are suppressed, the selection is extended into TSELECT1 and deletion
			// uses that flag, so hidden hydrogens attached to the ligand are removed too.
			if (chemicalSample.getSelectedAtoms().size() > 0) {
				if (WELVITIXPreferences.isSuppressHydrogens()) {
					chemicalSample.extendSelectionForSuppressedHydrogens(true, false, SelFlag.TSELECT1, selFlag);
					selFlag = SelFlag.TSELECT1;
				}
				chemicalSample.selectBondedHydrogens();
				chemicalSample.deleteSelectedObjects(selFlag);
			}
			chemicalSample.selectAll();
		}
		simpleModel.setLigandAtoms(null);
	}

	/**
	 * Copies the model's stored box into the spinners and applies it; the model's center and size
	 * must be non-null arrays of length three. Without a model it does nothing.
	 */
	public void getBoxFromModel() {
		if (simpleModel != null) {
			double[] boxCenter = simpleModel.getBoxCenter();
			double[] boxSize = simpleModel.getBoxSize();
			spinnerBoxCenterX.setValue(boxCenter[0]);
			spinnerBoxCenterY.setValue(boxCenter[1]);
			spinnerBoxCenterZ.setValue(boxCenter[2]);
			spinnerBoxSizeX.setValue(boxSize[0]);
			spinnerBoxSizeY.setValue(boxSize[1]);
			spinnerBoxSizeZ.setValue(boxSize[2]);
			setBoxInSample();
		}
	}

	/**
	 * Attaches the model and adds a listener to it, so calling this again adds another listener.
	 */
	public void setModel(DockingWizardDialog.SimpleWizardModel simpleModel) {
		this.simpleModel = simpleModel;
		simpleModel.addPropertyChangeListener(new PropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent evt) {
				// The listener reacts only in manual box mode, and only to the box center, box
				// size and active-site properties.
				if (simpleModel.getDefineBoxOption() == DockingOptionPanel.DefineBoxOption.MANUALLY) {
				if ("box center".equals(evt.getPropertyName()) || "box size".equals(evt.getPropertyName()) ||
						 "active site partrefs".equals(evt.getPropertyName())) {
					// Next is enabled only when a box is present and the active-site list is
					// non-null and non-empty.
					boolean activeSitePresent = !simpleModel.isBoxPresent() || (simpleModel.getActiveSitePartRefs() == null || simpleModel.getActiveSitePartRefs().size()<=0) ? false : true;
					wizardDialog.setNextButtonEnabled(activeSitePresent);
				}
				}
			}});
	}
	
	/**
	 * If the user enters a negative value for a spinner, we automatically turn that into the positive value
	 *
	 */
	public class NegativeValueChangeListener implements ChangeListener {

		public void stateChanged(ChangeEvent e) {
			Object oval = 1;
			if (e.getSource() instanceof JSpinner) {
				JSpinner source = (JSpinner)e.getSource();
				oval=source.getValue();
				if (oval instanceof Double) {
					double val = ((Double)source.getValue()).doubleValue();
					// Setting the positive value fires this listener again, but that call sees a
					// non-negative value and stops, so there is no loop.
					if (val < 0.0D)
						source.setValue(Math.abs(val));
				}

			}

		}
	}
	
}
