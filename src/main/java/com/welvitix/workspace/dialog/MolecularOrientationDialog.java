/*
 * Modal two-tab dialog that edits the orientation of the user-selected atoms in a ChemicalSample.
 * The first tab sets Euler angles (phi, theta, psi) on every molecular group holding a selected
 * atom; the second rotates the selection about the screen's horizontal, vertical and depth axes.
 * The full constructor reads the selection's current angles before the controls are built, so the
 * orientation fields open showing them. Apply dispatches on the visible tab. Each path parses its
 * fields, changes the sample, marks it modified, flags vertex regeneration and redraws the owner
 * window's GL panel, and isSubmitUndo then reports that a change was made.
 */
package com.welvitix.workspace.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Cmu;
import com.welvitix.chemicalsample.Connectors;
import com.welvitix.chemicalsample.EulerAngles;
import com.welvitix.chemicalsample.Groupper;
import com.welvitix.chemicalsample.PartRefList;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.Workspace3DChildWindow;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * This dialog allows the submission of the Euler's angles to orient the
 * molecule, or of rotation angles to rotate the selection.
 */
public class MolecularOrientationDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private ChemicalSample cs;

	private Workspace3DChildWindow ownerWindow;

	private JTabbedPane molecularOrientationAndRotationPane;

	private JPanel orientationPanel, molecularOrientationPanel, rotationPanel,
			rotatePanel;

	private JLabel phiLabel, thetaLabel, psiLabel;

	private JTextField phiMolecularOrientationTextField,
			thetaMolecularOrientationTextField,
			psiMolecularOrientationTextField;

	private JLabel degLabelPhi, degLabelTheta, degLabelPsi;

	private JLabel horizontalAxisLabel, verticalAxisLabel, depthAxisLabel;

	private JTextField horizontalAxisRotationTextField,
			verticalAxisRotationTextField, depthAxisRotationTextField;

	private JLabel degLabelRotatePhi, degLabelRotateTheta, degLabelRotatePsi;

	private JButton applyButton, closeButton;

	/**
	 * Angles of the selection when the dialog opened, filled by getInitialAngles; index 0 feeds
	 * the phi field, 1 theta and 2 psi.
	 */
	private double[] initialAngles;

	/**
	 * Reassigned from the live USELECT selection in getInitialAngles and again on each rotation,
	 * so it holds the selection as of the last use.
	 */
	private PartRef[] selectedAtoms;

	private NumberFormat formatter;

	/**
	 * Created once in getInitialAngles and reused by every orientation Apply to write the new
	 * angles.
	 */
	private EulerAngles eulerAngles;

	private PartRefList list;

	/**
	 * Overwritten by every checkRotationAngles call: reset to false, then set true only when all
	 * three angles pass.
	 */
	private boolean areAllAnglesAcceptable;

	/**
	 * Sixteen modelview values that doRotation copies row by row into a 4x4 matrix, so element k
	 * lands at row k / 4, column k % 4; e.g. index 6 becomes row 1, column 2.
	 */
	private double[] mvmatrix;

	/**
	 * Read through isSubmitUndo; set by either Apply path, or by a regrouping that modified the
	 * sample.
	 */
	private boolean isSubmitted = false;

	/**
	 * phi, theta and psi hold the last values parsed from the orientation fields and are passed
	 * unchanged to setEulerAngles.
	 */
	private double phi;

	private double theta;

	private double psi;

	/**
	 * Main method to display this class and its components.
	 */
	public static void main(String[] args) {
		// Builds the dialog on the event dispatch thread with only a blank frame, so no sample,
		// owner window or modelview matrix is set.
		SwingUtilities.invokeLater(new Runnable() {
			@SuppressWarnings("unused")
			public void run() {
				JFrame frame = new JFrame();
				MolecularOrientationDialog inst = new MolecularOrientationDialog(
						frame);
				inst.setVisible(true);
			}
		});
	}

	/**
	 * Constructor.
	 */
	public MolecularOrientationDialog(JFrame frame) {
		super(frame);
		initGUI();
	}

	/**
	 * Constructor.
	 */
	public MolecularOrientationDialog(JFrame frame,
			Workspace3DChildWindow ownerWindow, PartRef refWindowPartRef,
			ChemicalSample cs, double[] mvmatrix) {
		super(frame);
		this.cs = cs;
		this.ownerWindow = ownerWindow;
		this.mvmatrix = mvmatrix;
		// US locale fixes the decimal separator as a point so the shown text matches what the
		// fields parse back; no grouping and at most one fraction digit, e.g. 12.34 shows as
		// "12.3" and 1234.0 as "1234".
		formatter = NumberFormat.getInstance(Locale.US);
		formatter.setGroupingUsed(false);
		formatter.setMinimumFractionDigits(0);
		formatter.setMaximumFractionDigits(1);
		// Must run before initGUI, which formats initialAngles into the orientation fields.
		getInitialAngles();
		initGUI();

		if (frame != null) {
			setLocationRelativeTo(frame);
		}

	}

	/**
	 * Initialization.
	 */
	private void initGUI() {
		// Any exception while building the controls is only printed, leaving the dialog with
		// whatever was added before it.
		try {
			setModal(true);
			setName(ResourceManager.getResource("EDIT_MOLORIENT_WINDOW_LABEL"));
			setTitle(ResourceManager.getResource("EDIT_MOLORIENT_WINDOW_LABEL"));
			molecularOrientationAndRotationPane = new JTabbedPane();
			orientationPanel = new JPanel();
			orientationPanel.setBorder(BorderFactory.createEmptyBorder(10, 10,
					10, 10));
			molecularOrientationAndRotationPane.addTab(
					ResourceManager.getResource("EDIT_MOLOREINT_MOLORIENT"),
					null, orientationPanel, null);

			molecularOrientationPanel = new JPanel(new GridBagLayout());
			molecularOrientationPanel
					.setBorder(BorderFactory.createTitledBorder(ResourceManager
							.getResource("EDIT_MOLORIENT_ORIENT_ANGLES")));
			molecularOrientationPanel.setName("molecularOrientationPanel");
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.anchor = GridBagConstraints.LINE_START;
			constraints.insets = new Insets(5, 5, 5, 5);

			// Rows run psi, theta, phi from top to bottom, so the fields below read initialAngles
			// in reverse index order.
			psiLabel = new JLabel("psi:");
			thetaLabel = new JLabel("theta:");
			phiLabel = new JLabel("phi:");

			psiMolecularOrientationTextField = new JTextField(6);
			psiMolecularOrientationTextField
					.setText(formatter.format(initialAngles[2]));
			psiMolecularOrientationTextField.setEnabled(true);

			thetaMolecularOrientationTextField = new JTextField(6);
			thetaMolecularOrientationTextField
					.setText(formatter.format(initialAngles[1]));
			thetaMolecularOrientationTextField.setEnabled(true);

			phiMolecularOrientationTextField = new JTextField(6);
			phiMolecularOrientationTextField
					.setText(formatter.format(initialAngles[0]));
			phiMolecularOrientationTextField.setEnabled(true);

			degLabelPhi = new JLabel("[°]");
			degLabelTheta = new JLabel("[°]");
			degLabelPsi = new JLabel("[°]");

			constraints.gridx = 0;
			constraints.gridy = 0;
			molecularOrientationPanel.add(psiLabel, constraints);
			constraints.gridy = 1;
			molecularOrientationPanel.add(thetaLabel, constraints);
			constraints.gridy = 2;
			molecularOrientationPanel.add(phiLabel, constraints);

			constraints.gridx = 1;
			constraints.gridy = 0;
			molecularOrientationPanel.add(
					psiMolecularOrientationTextField, constraints);
			constraints.gridy = 1;
			molecularOrientationPanel.add(
					thetaMolecularOrientationTextField, constraints);
			constraints.gridy = 2;
			molecularOrientationPanel.add(
					phiMolecularOrientationTextField, constraints);

			// All three unit labels show the same text, so which one sits on which row changes
			// nothing visible.
			constraints.gridx = 2;
			constraints.gridy = 0;
			molecularOrientationPanel.add(degLabelPhi, constraints);
			constraints.gridy = 1;
			molecularOrientationPanel.add(degLabelTheta, constraints);
			constraints.gridy = 2;
			molecularOrientationPanel.add(degLabelPsi, constraints);

			orientationPanel.add(molecularOrientationPanel, BorderLayout.CENTER);

			rotationPanel = new JPanel();
			rotationPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10,
					10));
			molecularOrientationAndRotationPane.addTab(
					ResourceManager.getResource("EDIT_MOLORIENT_ROTSELECT"),
					null, rotationPanel, null);

			rotatePanel = new JPanel(new GridBagLayout());
			rotatePanel.setBorder(BorderFactory.createTitledBorder(ResourceManager
					.getResource("EDIT_MOLORIENT_ROT_ANGLES")));
			rotatePanel.setName("rotatePanel");
			GridBagConstraints constraints1 = new GridBagConstraints();
			constraints1.anchor = GridBagConstraints.LINE_START;
			constraints1.insets = new Insets(5, 5, 5, 5);

			horizontalAxisLabel = new JLabel();
			horizontalAxisLabel.setText(ResourceManager
					.getResource("EDIT_MOLORIENT_ROT_HORA"));
			verticalAxisLabel = new JLabel();
			verticalAxisLabel.setText(ResourceManager
					.getResource("EDIT_MOLORIENT_ROT_VERTA"));
			depthAxisLabel = new JLabel();
			depthAxisLabel.setText(ResourceManager
					.getResource("EDIT_MOLORIENT_ROT_DEPTHA"));

			// Rotation fields start at "0", and rotateSelection skips any axis whose value is
			// exactly 0.
			horizontalAxisRotationTextField = new JTextField("0", 6);
			horizontalAxisRotationTextField.setEnabled(true);
			verticalAxisRotationTextField = new JTextField("0", 6);
			verticalAxisRotationTextField.setEnabled(true);
			depthAxisRotationTextField = new JTextField("0", 6);
			depthAxisRotationTextField.setEnabled(true);

			degLabelRotatePhi = new JLabel("[°]");
			degLabelRotateTheta = new JLabel("[°]");
			degLabelRotatePsi = new JLabel("[°]");

			constraints1.gridx = 0;
			constraints1.gridy = 0;
			rotatePanel.add(horizontalAxisLabel, constraints1);
			constraints1.gridy = 1;
			rotatePanel.add(verticalAxisLabel, constraints1);
			constraints1.gridy = 2;
			rotatePanel.add(depthAxisLabel, constraints1);

			constraints1.gridx = 1;
			constraints1.gridy = 0;
			rotatePanel.add(horizontalAxisRotationTextField, constraints1);
			constraints1.gridy = 1;
			rotatePanel.add(verticalAxisRotationTextField, constraints1);
			constraints1.gridy = 2;
			rotatePanel.add(depthAxisRotationTextField, constraints1);

			constraints1.gridx = 2;
			constraints1.gridy = 0;
			rotatePanel.add(degLabelRotatePhi, constraints1);
			constraints1.gridy = 1;
			rotatePanel.add(degLabelRotateTheta, constraints1);
			constraints1.gridy = 2;
			rotatePanel.add(degLabelRotatePsi, constraints1);

			rotationPanel.add(rotatePanel, BorderLayout.CENTER);

			closeButton = new JButton();
			closeButton
					.setText(ResourceManager.getResource("BUTTON_CLOSE"));
			closeButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					dispose();
				}
			});

			applyButton = new JButton();
			applyButton
					.setText(ResourceManager.getResource("BUTTON_APPLY"));
			applyButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// Index 0 is the orientation tab because it was added first; any other tab
					// index means rotation.
					if (molecularOrientationAndRotationPane
							.getSelectedIndex() == 0) {
						Groupper groupper = new Groupper(cs);
						groupper.groupAtoms();
						// A regrouping is a change even when the angles are then rejected.
						isSubmitted |= groupper.isCSModified();
						changeMolecularOrientation();
					} else {
						rotateSelection();
					}
				}
			});
			// The one-row, two-column grid gives Close and Apply equal widths, Close on the left.
			JPanel buttonPanel = new JPanel();
			JPanel subPanel = new JPanel(new GridLayout(1, 2, 10, 10));

			subPanel.add(closeButton);
			subPanel.add(applyButton);
			buttonPanel.add(subPanel);

			getContentPane().add(molecularOrientationAndRotationPane,
					BorderLayout.CENTER);
			getContentPane().add(buttonPanel, BorderLayout.SOUTH);
			pack();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Rotates the current selection based on the input values.
	 */
	private void rotateSelection() {
		// Parses all three axis values before changing anything, so one non-numeric entry shows
		// the error and leaves the sample untouched.
		double horizontalAxisRotValue, verticalAxisRotValue, depthAxisRotValue;
		try {
			horizontalAxisRotValue = Util
					.parseDouble(horizontalAxisRotationTextField.getText());
			verticalAxisRotValue = Util.parseDouble(verticalAxisRotationTextField
					.getText());
			depthAxisRotValue = Util.parseDouble(depthAxisRotationTextField
					.getText());

		} catch (NumberFormatException nfe) {
			JOptionPane.showMessageDialog(this, ResourceManager
					.getResource("EDIT_NON_NUM_VAL")
					+ " "
					+ nfe.getLocalizedMessage(), "Input validation",
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Out-of-range values abort the whole rotation, even when the other two axes are valid.
		boolean areRotationAnglesValid = checkRotationAngles(
				horizontalAxisRotValue, verticalAxisRotValue,
				depthAxisRotValue);
		if (!areRotationAnglesValid) {
			JOptionPane.showMessageDialog(this, ResourceManager
					.getResource("EDIT_MOLORIENT_ANGLE_VALIDATION"),
					ResourceManager.getResource("EDIT_MOLORIENT_VALIDATION"),
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		// The selection and its center of mass are taken once, and all three rotations pivot on
		// that same point.
		selectedAtoms = cs.getAtomsTable().getDFlagProperty()
				.getSelectedPartRefs(SelFlag.USELECT);
		double[] centerOfMass = cs.getAtomsTable().getCenterOfMass(
				selectedAtoms);

		// Rotations apply in the fixed order horizontal, vertical, depth, each to atoms already
		// turned by the one before. Rotations do not commute, so 90 about horizontal then 90 about
		// vertical differs from the reverse order.
		if (horizontalAxisRotValue != 0) {
			// The fourth component is 0, so the vector is a direction with no translation; it is
			// given in view coordinates.
			double[] axis = { 1, 0.0, 0.0, 0.0 };
			doRotation(horizontalAxisRotValue, axis, centerOfMass,
					selectedAtoms);
		}

		if (verticalAxisRotValue != 0) {
			double[] axis = { 0.0, 1, 0.0, 0.0 };
			doRotation(verticalAxisRotValue, axis, centerOfMass, selectedAtoms);
		}

		if (depthAxisRotValue != 0) {
			double[] axis = { 0.0, 0.0, 1, 0.0 };
			doRotation(depthAxisRotValue, axis, centerOfMass, selectedAtoms);
		}

		cs.setIsModified(true);
		// Once a change has been applied this stays true, and nothing resets it.
		isSubmitted = true;
		cs.setVertexRegenerationNeeded();
		ownerWindow.getGLPanel().display();
	}

	/**
	 * Performs the rotation.
	 * 
	 * @param angle
	 *            in degrees
	 * @param axis
	 *            rotation axis in view coordinates
	 * @param centerOfMass
	 *            center of the rotation
	 * @param selectedAtoms
	 *            the selected atoms
	 */
	private void doRotation(double angle, double[] axis, double[] centerOfMass,
			PartRef[] selectedAtoms) {

		// Output buffer that receives the axis mapped from view into model coordinates.
		double[] moleculeAxis = { 0, 0.0, 0.0, 0.0 };

		// convert the modelview matrix to double type and in the
		// 4-dimensional
		// array
		double[][] mvMatrix = new double[4][4];
		// ij walks 0 to 15 alongside i and j, giving a row-major copy of the flat matrix.
		int ij = 0;
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++, ij++) {
				mvMatrix[i][j] = mvmatrix[ij];
			}
		}
		// invert modelview matrix
		double[][] mvInverse = new double[4][4];
		// The axis is expressed relative to the screen, while the atoms live in model space;
		// mapping it through the inverse keeps a "horizontal" rotation horizontal on screen
		// whatever the current view.
		Cmu.invert4by4(mvMatrix, mvInverse);
		// multiply on inverted matrix
		Cmu.vectorMatrixMultiply(axis, mvInverse, moleculeAxis, 3, 3);
		// use the selection
		int flag;
		// The USELECT flag limits frotate to the user-selected atoms. The angle is converted from
		// degrees to radians, e.g. 90 becomes π/2, about 1.571.
		flag = SelFlag.USELECT.getSelFlag();

		// rotate molecule
		cs.frotate(flag, angle * (Math.PI / 180), moleculeAxis, centerOfMass);
	}

	/**
	 * This method modifies the Euler's angles based on the user input.
	 */
	private void changeMolecularOrientation() {
		// A parse failure returns with no angle change; the error message has already been shown.
		boolean userMolecularOrientationAngles = readMolecularOrientationAngles();
		if (!userMolecularOrientationAngles) {
			return;
		}

		Atoms atomTable = cs.getAtomsTable();
		Connectors conTable = cs.getConnectorsTable();
		// The set collapses duplicates, so several selected atoms in one group lead to a single
		// setEulerAngles call for that group.
		Set<PartRef> groupRefs = new HashSet<PartRef>();

		for (PartRef atomRef : atomTable.getDFlagProperty()
				.getSelectedPartRefs(SelFlag.USELECT)) {
			PartRef groupRef = conTable.getOnlyConnectedObjectOfType(atomRef,
					DataDictionary.MOLGROUPID);
			groupRefs.add(groupRef);
		}

		// Every atom of each touched group receives the same phi, theta and psi, including atoms
		// of the group that were not selected.
		for (PartRef groupRef : groupRefs) {
			PartRef[] atomRefs = cs.getGroups().getGroupAtoms(groupRef);
			PartRefList atomRefsList = new PartRefList();

			for (PartRef atomRef : atomRefs) {
				atomRefsList.add(atomRef);
			}
			eulerAngles.setEulerAngles(atomRefsList, phi, theta, psi);

		}

		cs.setIsModified(true);
		// Once a change has been applied this stays true, and nothing resets it.
		isSubmitted = true;
		cs.setVertexRegenerationNeeded();
		ownerWindow.getGLPanel().display();
	}

	/**
	 * @return whether the changes were applied
	 */
	public boolean isSubmitUndo() {
		// Stays true for the rest of the dialog's life after any Apply that changed the sample.
		return isSubmitted;
	}

	/**
	 * Gets the user defined input.
	 * 
	 * @return true if input is acceptable, otherwise false
	 */
	private boolean readMolecularOrientationAngles() {
		// Fields are parsed in the order phi, theta, psi. A failure on a later field leaves
		// earlier ones already overwritten, but the false return keeps them unused.
		try {
			phi = Util.parseDouble(phiMolecularOrientationTextField.getText());
			theta = Util.parseDouble(thetaMolecularOrientationTextField
					.getText());
			psi = Util.parseDouble(psiMolecularOrientationTextField.getText());
			return true;
		} catch (NumberFormatException nfe) {
			JOptionPane.showMessageDialog(this, ResourceManager
					.getResource("EDIT_MOLORIENT_NON_NUM_VAL")
					+ " "
					+ nfe.getLocalizedMessage(), "Input validation",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	/**
	 * Checks that every rotation angle lies within [-360, 360] degrees.
	 * 
	 * @param horizontal
	 * @param vertical
	 * @param depth
	 * @return true if all angles are acceptable
	 */
	private boolean checkRotationAngles(double horizontal, double vertical,
			double depth) {
		// Bounds are inclusive, so 360 and -360 pass and 360.5 fails. NaN fails every comparison
		// and is therefore rejected.
		areAllAnglesAcceptable = false;
		boolean isHorizontalAcceptable = false;
		boolean isVerticalAcceptable = false;
		boolean isDepthAcceptable = false;

		if (horizontal >= -360 && horizontal <= 360) {
			isHorizontalAcceptable = true;
		}
		if (vertical >= -360 && vertical <= 360) {
			isVerticalAcceptable = true;
		}
		if (depth >= -360 && depth <= 360) {
			isDepthAcceptable = true;
		}

		if (isHorizontalAcceptable && isVerticalAcceptable
				&& isDepthAcceptable) {
			areAllAnglesAcceptable = true;
		}

		return areAllAnglesAcceptable;
	}

	/**
	 * Copies the current USELECT selection into a PartRefList and asks a new EulerAngles helper
	 * for its angles, storing the helper for later Apply calls.
	 */
	private void getInitialAngles() {
		selectedAtoms = cs.getAtomsTable().getDFlagProperty()
				.getSelectedPartRefs(SelFlag.USELECT);
		list = new PartRefList();

		for (PartRef ref : selectedAtoms) {
			list.add(ref);
		}
		eulerAngles = new EulerAngles(cs);
		initialAngles = eulerAngles.getEulerAngles(list);
	}

}
