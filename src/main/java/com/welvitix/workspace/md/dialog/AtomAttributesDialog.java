/*
 * Edits the molecular-dynamics restriction of the atoms selected in a ChemicalSample: none,
 * constant temperature, constant velocity with a vector, or external force with a vector. The
 * constructor builds the widgets in initGUI, then setGUI loads the first selected atom's
 * restriction and vector into them. Radio-button listeners enable only the vector fields that
 * belong to the chosen option. OK runs applySettings, which parses the fields and writes the
 * restriction, and for velocity or force the vector, to every selected atom. Cancel writes
 * nothing. After the modal dialog closes, callers read isUndoNeeded and isSubmitUndo, which are
 * derived from the isConfigured and isAccepted flags.
 */
package com.welvitix.workspace.md.dialog;

import com.welvitix.PrintfFormat;
import com.welvitix.chemicalsample.AtomType.MDMEAtomRestriction;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.PartRefList;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.md.ResourceManager;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Atom attribute dialog.
 */
public class AtomAttributesDialog extends JDialog {

	private static final long serialVersionUID = 3442641514127844676L;

	/**
	 * One value per radio button; setGUI and applySettings translate between it and
	 * MDMEAtomRestriction.
	 */
	public static enum Type {
		None, Temperature, Velocity, Force
	};

	/**
	 * Supplies the atom table and the current selection, read when the dialog opens and written on
	 * OK.
	 */
	ChemicalSample cs;

	/**
	 * Renders vector components with 16 significant digits when setGUI fills the text fields.
	 */
	private PrintfFormat formatter = new PrintfFormat("%.16g");

	/**
	 * Set true by clickOK and false by clickCancel.
	 */
	private boolean isAccepted = false;

	/**
	 * Becomes true only when applySettings gets to its end, that is after the sample has been
	 * changed.
	 */
	private boolean isConfigured = false;

	private JLabel jVXLabel;

	private JLabel jVYLabel;

	private JLabel jVZLabel;

	private JLabel jFXLabel;

	private JLabel jFYLabel;

	private JLabel jFZLabel;

	private JLabel jVXUnitLabel;

	private JLabel jVYUnitLabel;

	private JLabel jVZUnitLabel;

	private JLabel jFXUnitLabel;

	private JLabel jFYUnitLabel;

	private JLabel jFZUnitLabel;

	private JTextField jVXTextField;

	private JTextField jVYTextField;

	private JTextField jVZTextField;

	private JTextField jFXTextField;

	private JTextField jFYTextField;

	private JTextField jFZTextField;

	private ButtonGroup radioButtonGroup;

	private JRadioButton jNoneRadioButton;

	private JRadioButton jConstantTemperatureRadioButton;

	private JRadioButton jConstantVelocityRadioButton;

	private JRadioButton jApplyExternalForceRadioButton;

	private JButton okButton;

	private JButton cancelButton;

	/**
	 * initGUI must come before setGUI, because setGUI writes to the widgets that initGUI creates.
	 */
	public AtomAttributesDialog(JFrame frame, ChemicalSample cs) {
		super(frame);
		this.cs = cs;
		initGUI();
		setGUI();

		setLocationRelativeTo(frame);
	}

	private void initGUI() {

		String titleString = ResourceManager.getString("EDIT_MD_ATTR");
		String BorderTitleString = ResourceManager.getString("EDIT_MD_ATTR_RESTRICT");
		String noneString = ResourceManager.getString("EDIT_MD_ATTR_NONE");
		String temperatureStirng = ResourceManager.getString("EDIT_MD_ATTR_CONST_TEMP");
		String velocityStirng = ResourceManager.getString("EDIT_MD_ATTR_CONST_VELO");
		String forceStirng = ResourceManager.getString("EDIT_MD_ATTR_EXT_FORCE");

		String veloXStirng = ResourceManager.getString("EDIT_MD_ATTR_VX") + ":";
		String veloYStirng = ResourceManager.getString("EDIT_MD_ATTR_VY") + ":";
		String veloZStirng = ResourceManager.getString("EDIT_MD_ATTR_VZ") + ":";
		String forXStirng = ResourceManager.getString("EDIT_MD_ATTR_FX") + ":";
		String forYStirng = ResourceManager.getString("EDIT_MD_ATTR_FY") + ":";
		String forZStirng = ResourceManager.getString("EDIT_MD_ATTR_FZ") + ":";

		String velocityUnitString = "[" + ResourceManager.getString("EDIT_MD_ATTR_AFS") + "]";
		String forceUnitString = "[" + ResourceManager.getString("EDIT_MD_ATTR_GAFS2") + "]";

		String okString = ResourceManager.getString("OK_BUTTON");
		String cancelString = ResourceManager.getString("CANCEL_BUTTON");

		try {
			{
				// gridx 0 with a RELATIVE gridy stacks each added panel in one column: the
				// restriction panel first, the button panel below it.
				setLayout(new GridBagLayout());
				GridBagConstraints gridBagConstraints = new GridBagConstraints();
				gridBagConstraints.gridx = 0;
				gridBagConstraints.insets = new Insets(10, 10, 10, 10);
				gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
				setModal(true);

				JPanel panel = new JPanel();
				// Ten rows: four radio buttons plus three velocity rows and three force rows, in
				// the order they are added.
				panel.setLayout(new GridLayout(10, 1));
				panel.setBorder(BorderFactory.createTitledBorder(BorderTitleString));
				{
					jNoneRadioButton = new JRadioButton();
					jNoneRadioButton.setText(noneString);
					jNoneRadioButton.setSelected(true);
					// Neither None nor constant temperature carries a vector, so both of their
					// listeners disable every field.
					jNoneRadioButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							enableControls(false, false);
						}
					});
					this.getRadioButtonGroup().add(jNoneRadioButton);
					panel.add(jNoneRadioButton);
				}
				{
					jConstantTemperatureRadioButton = new JRadioButton();
					jConstantTemperatureRadioButton.setText(temperatureStirng);
					jConstantTemperatureRadioButton.setSelected(false);
					jConstantTemperatureRadioButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							enableControls(false, false);
						}
					});
					this.getRadioButtonGroup().add(jConstantTemperatureRadioButton);
					panel.add(jConstantTemperatureRadioButton);
				}
				{
					jConstantVelocityRadioButton = new JRadioButton();
					jConstantVelocityRadioButton.setText(velocityStirng);
					jConstantVelocityRadioButton.setSelected(false);
					// Only the velocity rows become editable; the force rows stay disabled.
					jConstantVelocityRadioButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							enableControls(true, false);
						}
					});
					this.getRadioButtonGroup().add(jConstantVelocityRadioButton);
					panel.add(jConstantVelocityRadioButton);
				}

				{
					JPanel subPanel = new JPanel();
					subPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
					// An empty panel placed first pushes the label to the right, so the row sits
					// indented under its radio button.
					subPanel.add(new JPanel());
					{
						jVXLabel = new JLabel();
						jVXLabel.setText(veloXStirng);
						subPanel.add(jVXLabel);
					}
					{
						jVXTextField = new JTextField();
						jVXTextField.setColumns(10);
						// Each field starts at "0", so choosing an option without typing still
						// parses to a zero vector.
						jVXTextField.setText("0");
						subPanel.add(jVXTextField);
					}
					{
						jVXUnitLabel = new JLabel();
						jVXUnitLabel.setText(velocityUnitString);
						subPanel.add(jVXUnitLabel);
					}
					panel.add(subPanel);
				}

				{
					JPanel subPanel = new JPanel();
					subPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
					subPanel.add(new JPanel());
					{
						jVYLabel = new JLabel();
						jVYLabel.setText(veloYStirng);
						subPanel.add(jVYLabel);
					}
					{
						jVYTextField = new JTextField();
						jVYTextField.setColumns(10);
						jVYTextField.setText("0");
						subPanel.add(jVYTextField);
					}
					{
						jVYUnitLabel = new JLabel();
						jVYUnitLabel.setText(velocityUnitString);
						subPanel.add(jVYUnitLabel);
					}
					panel.add(subPanel);
				}

				{
					JPanel subPanel = new JPanel();
					subPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
					subPanel.add(new JPanel());
					{
						jVZLabel = new JLabel();
						jVZLabel.setText(veloZStirng);
						subPanel.add(jVZLabel);
					}
					{
						jVZTextField = new JTextField();
						jVZTextField.setColumns(10);
						jVZTextField.setText("0");
						subPanel.add(jVZTextField);
					}
					{
						jVZUnitLabel = new JLabel();
						jVZUnitLabel.setText(velocityUnitString);
						subPanel.add(jVZUnitLabel);
					}
					panel.add(subPanel);
				}
				{
					jApplyExternalForceRadioButton = new JRadioButton();
					jApplyExternalForceRadioButton.setText(forceStirng);
					jApplyExternalForceRadioButton.setSelected(false);
					// Only the force rows become editable.
					jApplyExternalForceRadioButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							enableControls(false, true);
						}
					});
					this.getRadioButtonGroup().add(jApplyExternalForceRadioButton);
					panel.add(jApplyExternalForceRadioButton);
				}
				{
					JPanel subPanel = new JPanel();
					subPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
					subPanel.add(new JPanel());
					{
						jFXLabel = new JLabel();
						jFXLabel.setText(forXStirng);
						subPanel.add(jFXLabel);
					}
					{
						jFXTextField = new JTextField();
						jFXTextField.setColumns(10);
						jFXTextField.setText("0");
						subPanel.add(jFXTextField);
					}
					{
						jFXUnitLabel = new JLabel();
						jFXUnitLabel.setText(forceUnitString);
						subPanel.add(jFXUnitLabel);
					}
					panel.add(subPanel);
				}

				{
					JPanel subPanel = new JPanel();
					subPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
					subPanel.add(new JPanel());
					{
						jFYLabel = new JLabel();
						jFYLabel.setText(forYStirng);
						subPanel.add(jFYLabel);
					}
					{
						jFYTextField = new JTextField();
						jFYTextField.setText("0");
						jFYTextField.setColumns(10);
						subPanel.add(jFYTextField);
					}
					{
						jFYUnitLabel = new JLabel();
						jFYUnitLabel.setText(forceUnitString);
						subPanel.add(jFYUnitLabel);
					}
					panel.add(subPanel);
				}
				{
					JPanel subPanel = new JPanel();
					subPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
					subPanel.add(new JPanel());
					{
						jFZLabel = new JLabel();
						jFZLabel.setText(forZStirng);
						subPanel.add(jFZLabel);
					}
					{
						jFZTextField = new JTextField();
						jFZTextField.setColumns(10);
						jFZTextField.setText("0");
						subPanel.add(jFZTextField);
					}
					{
						jFZUnitLabel = new JLabel();
						jFZUnitLabel.setText(forceUnitString);
						subPanel.add(jFZUnitLabel);
					}
					panel.add(subPanel);
				}

				add(panel, gridBagConstraints);

				panel = new JPanel();
				panel.setLayout(new GridLayout(0, 2, 10, 10));
				{
					okButton = new JButton();
					okButton.setText(okString);
					okButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							clickOK();
						}
					});
					panel.add(okButton);
				}
				{
					cancelButton = new JButton();
					cancelButton.setText(cancelString);
					cancelButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							clickCancel();
						}
					});
					panel.add(cancelButton);
				}

				// Right-aligns the OK/Cancel panel in its cell; the restriction panel keeps the
				// default centre anchor.
				gridBagConstraints.anchor = GridBagConstraints.LINE_END;
				add(panel, gridBagConstraints);

			}
			pack();

			setTitle(titleString);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads only the first selected atom; with no selection, the dialog stays on None with zero
	 * fields and both field groups disabled. For example, if the first atom has VELOCITY, Velocity
	 * is selected, only the velocity rows are enabled and they show that atom's vector.
	 */
	private void setGUI() {
		Atoms atoms = cs.getAtomsTable();
		PartRefList atomRefList = cs.getSelectedAtoms();
		Type type = Type.None;
		MDMEAtomRestriction sel = MDMEAtomRestriction.NONE;
		boolean bVelocity = false;
		boolean bForce = false;
		double szVec[] = null;

		if (atomRefList.size() > 0) {
			PartRef atomRef = atomRefList.get(0);
			sel = atoms.getMDMEAtomRestriction(atomRef);

			if (sel == MDMEAtomRestriction.TEMPERATURE) {
				type = Type.Temperature;
			} else if (sel == MDMEAtomRestriction.VELOCITY) {
				type = Type.Velocity;
				bVelocity = true;
				szVec = atoms.getVelocity(atomRef);
			} else if (sel == MDMEAtomRestriction.EXTERNAL_FORCE) {
				type = Type.Force;
				bForce = true;
				szVec = atoms.getExternalForce(atomRef);
			}
		}

		// setSelected does not fire the radio buttons' action listeners, so the enabled state has
		// to be set here explicitly.
		setSelectedToDialog(type);
		enableControls(bVelocity, bForce);
		// szVec is assigned exactly when bVelocity or bForce is set, so these index reads only
		// happen on a vector that was fetched.
		if (bVelocity) {
			setVelocityToDialog(szVec[0], szVec[1], szVec[2]);
		}
		if (bForce) {
			setForceToDialog(szVec[0], szVec[1], szVec[2]);
		}
	}

	/**
	 * True only when settings were written but the dialog was not accepted.
	 */
	public boolean isUndoNeeded() {
		return (isConfigured && !isAccepted);
	}

	/**
	 * True when settings were written and OK was pressed.
	 */
	public boolean isSubmitUndo() {
		return (isConfigured && isAccepted);
	}

	/**
	 * applySettings runs before the flag is set and the dialog is disposed. If a field fails to
	 * parse, applySettings returns without writing anything, and the dialog still closes as
	 * accepted with isConfigured false.
	 */
	private void clickOK() {
		applySettings();
		isAccepted = true;
		this.dispose();
	}

	private void clickCancel() {
		isAccepted = false;
		this.dispose();
	}

	/**
	 * Parsing happens before any atom is touched, so a bad number leaves the sample unchanged. The
	 * restriction is then set on every selected atom, and the vector is written only for Velocity
	 * or Force, so other options keep each atom's stored vector as it was. Choosing None sets NONE
	 * on all selected atoms. With an empty selection the loops do nothing, but the sample is still
	 * marked modified.
	 */
	private void applySettings() {
		Atoms atoms = cs.getAtomsTable();
		PartRefList atomRefList = cs.getSelectedAtoms();
		Type type = getSelectedFromDialog();
		MDMEAtomRestriction sel = MDMEAtomRestriction.NONE;
		double[] szVec = null;
		if (type == Type.Temperature) {
			sel = MDMEAtomRestriction.TEMPERATURE;
		} else if (type == Type.Velocity) {
			sel = MDMEAtomRestriction.VELOCITY;
			szVec = getVelocityFromDialog();
			if (szVec == null) {
				return;
			}
		} else if (type == Type.Force) {
			sel = MDMEAtomRestriction.EXTERNAL_FORCE;
			szVec = getForceFromDialog();
			if (szVec == null) {
				return;
			}
		}

		for (int i = 0; i < atomRefList.size(); i++) {
			PartRef atomRef = atomRefList.get(i);
			atoms.setMDMEAtomRestriction(atomRef, sel);
		}
		if (type == Type.Velocity) {
			for (int i = 0; i < atomRefList.size(); i++) {
				PartRef atomRef = atomRefList.get(i);
				atoms.setVelocity(atomRef, szVec);
			}
		} else if (type == Type.Force) {
			for (int i = 0; i < atomRefList.size(); i++) {
				PartRef atomRef = atomRefList.get(i);
				atoms.setExternalForce(atomRef, szVec);
			}
		}
		// Marks the sample as changed and notifies table listeners so views refresh from the new
		// values.
		cs.setIsModified(true);
		cs.fireAllTablesDataChanged();

		isConfigured = true;
	}

	private void enableControls(boolean bVelocity, boolean bForce) {
		enableVelocity(bVelocity);
		enableForce(bForce);
	}

	private void enableVelocity(boolean flag) {
		jVXLabel.setEnabled(flag);
		jVYLabel.setEnabled(flag);
		jVZLabel.setEnabled(flag);

		jVXTextField.setEnabled(flag);
		jVYTextField.setEnabled(flag);
		jVZTextField.setEnabled(flag);

		jVXUnitLabel.setEnabled(flag);
		jVYUnitLabel.setEnabled(flag);
		jVZUnitLabel.setEnabled(flag);
	}

	private void enableForce(boolean flag) {
		jFXLabel.setEnabled(flag);
		jFYLabel.setEnabled(flag);
		jFZLabel.setEnabled(flag);

		jFXTextField.setEnabled(flag);
		jFYTextField.setEnabled(flag);
		jFZTextField.setEnabled(flag);

		jFXUnitLabel.setEnabled(flag);
		jFYUnitLabel.setEnabled(flag);
		jFZUnitLabel.setEnabled(flag);
	}

	/**
	 * Checks the three non-default buttons in turn and falls back to None, so a state with nothing
	 * selected reads as None.
	 */
	private Type getSelectedFromDialog() {
		if (jConstantTemperatureRadioButton.isSelected()) {
			return Type.Temperature;
		}
		if (jConstantVelocityRadioButton.isSelected()) {
			return Type.Velocity;
		}
		if (jApplyExternalForceRadioButton.isSelected()) {
			return Type.Force;
		}
		return Type.None;
	}

	/**
	 * Sets all four buttons explicitly; the shared ButtonGroup keeps only one of them selected.
	 */
	private void setSelectedToDialog(Type type) {
		boolean bNone = false;
		boolean bTemp = false;
		boolean bVelo = false;
		boolean bForc = false;
		if (type == Type.Temperature) {
			bTemp = true;
		} else if (type == Type.Velocity) {
			bVelo = true;
		} else if (type == Type.Force) {
			bForc = true;
		} else {
			bNone = true;
		}
		jNoneRadioButton.setSelected(bNone);
		jConstantTemperatureRadioButton.setSelected(bTemp);
		jConstantVelocityRadioButton.setSelected(bVelo);
		jApplyExternalForceRadioButton.setSelected(bForc);
	}

	/**
	 * Returns a new three-element array, or null after showing an error if any field fails
	 * Double.parseDouble. For example, X "1.5", Y "abc", Z "0" shows the invalid-velocity message
	 * and returns null, and no component is used.
	 */
	private double[] getVelocityFromDialog() {
		try {
			double[] szVec = new double[3];

			szVec[0] = Double.parseDouble(jVXTextField.getText());
			szVec[1] = Double.parseDouble(jVYTextField.getText());
			szVec[2] = Double.parseDouble(jVZTextField.getText());

			return szVec;

		} catch (NumberFormatException nfe) {

			JOptionPane.showMessageDialog(this, ResourceManager.getString("EDIT_MD_ATTR_ERR_INVALID_VELO"));

			return null;
		}
	}

	private void setVelocityToDialog(double dX, double dY, double dZ) {
		String strX = formatter.sprintf(dX);
		String strY = formatter.sprintf(dY);
		String strZ = formatter.sprintf(dZ);

		jVXTextField.setText(strX);
		jVYTextField.setText(strY);
		jVZTextField.setText(strZ);
	}

	/**
	 * Same contract as getVelocityFromDialog, for the three force fields and the invalid-force
	 * message.
	 */
	private double[] getForceFromDialog() {
		try {
			double[] szVec = new double[3];

			szVec[0] = Double.parseDouble(jFXTextField.getText());
			szVec[1] = Double.parseDouble(jFYTextField.getText());
			szVec[2] = Double.parseDouble(jFZTextField.getText());

			return szVec;

		} catch (NumberFormatException nfe) {

			JOptionPane.showMessageDialog(this, ResourceManager.getString("EDIT_MD_ATTR_ERR_INVALID_FORCE"));

			return null;
		}
	}

	private void setForceToDialog(double dX, double dY, double dZ) {
		String strX = formatter.sprintf(dX);
		String strY = formatter.sprintf(dY);
		String strZ = formatter.sprintf(dZ);

		jFXTextField.setText(strX);
		jFYTextField.setText(strY);
		jFZTextField.setText(strZ);
	}

	/**
	 * Creates the group the first time it is needed, so the four buttons that initGUI adds all
	 * share one instance.
	 */
	private ButtonGroup getRadioButtonGroup() {
		if (radioButtonGroup == null) {
			radioButtonGroup = new ButtonGroup();
		}
		return radioButtonGroup;
	}

}
