package com.welvitix.workspace.phase.dialog;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Dialog for output and post-processing settings. Each component is built on first call to its
 * getter and cached in its field. Output flags are read from dOut and post-processing settings
 * from dPos, and several getters re-apply dPos state on every call.
 */
public class SettingsDialog extends JDialog {

	private JCheckBox jCheckBoxSolver = null;

	private JCheckBox jCheckBoxElectronDensity = null;

	private JCheckBox jCheckBoxRMM = null;

	private JCheckBox jCheckBoxDiagonalMatrix = null;

	private JCheckBox jCheckBoxSubmatrix = null;

	private JCheckBox jCheckBoxNonlocalPotential = null;

	private JCheckBox jCheckBoxLocalPotential = null;

	private JCheckBox jCheckBoxKpoint = null;

	private JCheckBox jCheckBoxParallel = null;

	private JCheckBox jCheckBoxFINP = null;

	private JCheckBox jCheckBoxParallelDebug = null;

	private JPanel jPaneJobStatus = null;

	private JPanel jPanelOutA = null;

	private JPanel jPanelOutB = null;

	private JPanel jPanelOut = null;

	private JPanel jPanelDensityOfState = null;

	private JPanel jPanelCharge = null;

	private JPanel jPanelPotB = null;

	private JButton jButtonPostDetails = null;

	private JPanel jPanelChrA = null;

	private JPanel jPanelFileTit = null;

	private JCheckBox jCheckBoxCharge = null;

	private JPanel jPanelFileType = null;

	private JPanel jPanelTitle = null;

	private JComboBox jComboBoxFileType = null;

	private JTextField jTextFieldTitle = null;

	private JPanel jPanel69 = null;

	private JPanel jPanel70 = null;

	private JCheckBox jCheckBoxDensityOfState = null;

	private JPanel jPanelCalcMethod = null;

	private JPanel jPanelEnergyAccuracy = null;

	private JComboBox jComboBoxCalculationMethod = null;

	private JTextField jTextFieldEnergyAccuracy = null;

	private JComboBox jComboBoxEnergyAccuracyUnit = null;
	
	private Postprocessing postProcessing = null;

	private DefaultPostprocessing dPos;

	private DefaultOutput dOut;

	private SettingsDialog thisDialog;

	public JCheckBox getJCheckBoxSolver() {
		if (jCheckBoxSolver == null) {
			jCheckBoxSolver = new JCheckBox("Solver");
			// dOut flags are ints: only 1 selects the box, and any other value leaves it clear.
			// The flag is read once, when the box is first built, so later changes in dOut are not
			// shown. The same rule holds for the other dOut check boxes below.
			if (dOut.getSolver() == 1) {
				jCheckBoxSolver.setSelected(true);
			} else {
				jCheckBoxSolver.setSelected(false);
			}
		}
		return jCheckBoxSolver;
	}

	public JCheckBox getJCheckBoxElectronDensity() {
		if (jCheckBoxElectronDensity == null) {
			jCheckBoxElectronDensity = new JCheckBox("Electron Density");
			if (dOut.getTotalcharge() == 1) {
				jCheckBoxElectronDensity.setSelected(true);
			} else {
				jCheckBoxElectronDensity.setSelected(false);
			}
		}
		return jCheckBoxElectronDensity;
	}

	public JCheckBox getJCheckBoxRMM() {
		if (jCheckBoxRMM == null) {
			jCheckBoxRMM = new JCheckBox("RMM Method");
			if (dOut.getRmm() == 1) {
				jCheckBoxRMM.setSelected(true);
			} else {
				jCheckBoxRMM.setSelected(false);
			}
		}
		return jCheckBoxRMM;
	}

	public JCheckBox getJCheckBoxDiagonalMatrix() {
		if (jCheckBoxDiagonalMatrix == null) {
			jCheckBoxDiagonalMatrix = new JCheckBox("Diagonal Matrix");
			if (dOut.getMatdiagon() == 1) {
				jCheckBoxDiagonalMatrix.setSelected(true);
			} else {
				jCheckBoxDiagonalMatrix.setSelected(false);
			}
		}
		return jCheckBoxDiagonalMatrix;
	}

	public JCheckBox getJCheckBoxSubmatrix() {
		if (jCheckBoxSubmatrix == null) {
			jCheckBoxSubmatrix = new JCheckBox("Subspace Rotation");
			if (dOut.getSubmat() == 1) {
				jCheckBoxSubmatrix.setSelected(true);
			} else {
				jCheckBoxSubmatrix.setSelected(false);
			}
		}
		return jCheckBoxSubmatrix;
	}

	public JCheckBox getJCheckBoxNonlocalPotential() {
		if (jCheckBoxNonlocalPotential == null) {
			jCheckBoxNonlocalPotential = new JCheckBox("Nonlocal Potential");
			if (dOut.getSnl() == 1) {
				jCheckBoxNonlocalPotential.setSelected(true);
			} else {
				jCheckBoxNonlocalPotential.setSelected(false);
			}
		}
		return jCheckBoxNonlocalPotential;
	}

	public JCheckBox getJCheckBoxLocalPotential() {
		if (jCheckBoxLocalPotential == null) {
			jCheckBoxLocalPotential = new JCheckBox("Local Potential");
			if (dOut.getVlhxcq() == 1) {
				jCheckBoxLocalPotential.setSelected(true);
			} else {
				jCheckBoxLocalPotential.setSelected(false);
			}
		}
		return jCheckBoxLocalPotential;
	}

	public JCheckBox getJCheckBoxKpoint() {
		if (jCheckBoxKpoint == null) {
			jCheckBoxKpoint = new JCheckBox("k Point");
			if (dOut.getKp() == 1) {
				jCheckBoxKpoint.setSelected(true);
			} else {
				jCheckBoxKpoint.setSelected(false);
			}
		}
		return jCheckBoxKpoint;
	}

	public JCheckBox getJCheckBoxParallel() {
		if (jCheckBoxParallel == null) {
			jCheckBoxParallel = new JCheckBox("Parallel");
			if (dOut.getParallel() == 1) {
				jCheckBoxParallel.setSelected(true);
			} else {
				jCheckBoxParallel.setSelected(false);
			}
			// Lets a shared ActionListener tell this box apart through getActionCommand().
			jCheckBoxParallel.setActionCommand("Parallel");
		}
		return jCheckBoxParallel;
	}

	public JCheckBox getJCheckBoxFINP() {
		if (jCheckBoxFINP == null) {
			jCheckBoxFINP = new JCheckBox("F_INP Analysis Result");
			if (dOut.getInputFile() == 1) {
				jCheckBoxFINP.setSelected(true);
			} else {
				jCheckBoxFINP.setSelected(false);
			}
		}
		return jCheckBoxFINP;
	}

	public JCheckBox getJCheckBoxParallelDebug() {
		if (jCheckBoxParallelDebug == null) {
			jCheckBoxParallelDebug = new JCheckBox("Parallel_debug");
			if (dOut.getParallelDebug() == 1) {
				jCheckBoxParallelDebug.setSelected(true);
			} else {
				jCheckBoxParallelDebug.setSelected(false);
			}
		}
		return jCheckBoxParallelDebug;
	}

	/**
	 * Stacks a left-aligned row over a right-aligned button row inside a raised etched border.
	 */
	private JPanel getJPaneJobStatus() {
		if (jPaneJobStatus == null) {
			jPaneJobStatus = new JPanel();
			jPaneJobStatus.setLayout(new BoxLayout(jPaneJobStatus,
					BoxLayout.Y_AXIS));
			jPaneJobStatus.setBorder(BorderFactory
					.createEtchedBorder(EtchedBorder.RAISED));
			jPaneJobStatus.add(getJPanelOutA(), null);
			jPaneJobStatus.add(getJPanelOutB(), null);
		}
		return jPaneJobStatus;
	}

	private JPanel getJPanelOutA() {
		if (jPanelOutA == null) {
			FlowLayout layout = new FlowLayout();
			layout.setAlignment(FlowLayout.LEFT);
			layout.setHgap(7);
			layout.setVgap(3);
			jPanelOutA = new JPanel();
			jPanelOutA.setLayout(layout);
			jPanelOutA.add(getJCheckBoxJobStatus(), null);
		}
		return jPanelOutA;
	}

	private JPanel getJPanelOutB() {
		if (jPanelOutB == null) {
			FlowLayout layout = new FlowLayout();
			layout.setAlignment(FlowLayout.RIGHT);
			jPanelOutB = new JPanel();
			jPanelOutB.setLayout(layout);
			jPanelOutB.add(getJButtonOutputDetails(), null);
		}
		return jPanelOutB;
	}

	private JPanel getJPanelOut() {
		if (jPanelOut == null) {
			jPanelOut = new JPanel();
			jPanelOut.setLayout(new GridBagLayout());
		}
		return jPanelOut;
	}

	/**
	 * Lays out the DOS check box beside a column holding the method and the energy accuracy
	 * panels.
	 */
	private JPanel getJPanelDensityOfState() {
		if (jPanelDensityOfState == null) {
			jPanelDensityOfState = new JPanel();
			jPanelDensityOfState.setLayout(new BoxLayout(
					jPanelDensityOfState, BoxLayout.X_AXIS));
			jPanelDensityOfState.setBorder(BorderFactory.createTitledBorder(
					null, "Density of state", TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog",
							Font.BOLD, 12), new Color(51, 51, 51)));
			jPanelDensityOfState.add(getJPanel70(), null);
			jPanelDensityOfState.add(getJPanel69(), null);
		}

		// This block runs on every call, after the creation block. The four fields it uses are
		// only set through getJPanel70 and getJPanel69 above, so it must stay below them. It only
		// ever enables the DOS controls; when getSwDos() is false it leaves the enabled state that
		// the child getters set from getSwAldos().
		if (dPos.getSwDos()) {
			jCheckBoxDensityOfState.setSelected(true);
			jComboBoxCalculationMethod.setEnabled(true);
			jTextFieldEnergyAccuracy.setEnabled(true);
			jComboBoxEnergyAccuracyUnit.setEnabled(true);
		}
		return jPanelDensityOfState;
	}

	private JPanel getJPanelCharge() {
		if (jPanelCharge == null) {
			jPanelCharge = new JPanel();
			jPanelCharge.setLayout(new BoxLayout(jPanelCharge,
					BoxLayout.X_AXIS));
			jPanelCharge.setBorder(BorderFactory.createTitledBorder(null,
					"Charge", TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog",
							Font.BOLD, 12), new Color(51, 51, 51)));
			jPanelCharge.add(getJPanelChrA(), null);
			jPanelCharge.add(getJPanelFileTit(), null);
		}
		return jPanelCharge;
	}

	private JPanel getJPanelPotB() {
		if (jPanelPotB == null) {
			FlowLayout layout = new FlowLayout();
			layout.setAlignment(FlowLayout.RIGHT);
			jPanelPotB = new JPanel();
			jPanelPotB.setLayout(layout);
			jPanelPotB.add(getJButtonPostDetails(), null);
		}
		return jPanelPotB;
	}

	private JButton getJButtonPostDetails() {
		if (jButtonPostDetails == null) {
			jButtonPostDetails = new JButton();
			jButtonPostDetails.setText("Details...");

			jButtonPostDetails.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
									
					// Copies the on-screen DOS and charge values into dPos before Postprocessing
					// opens, so the details dialog starts from what the user sees. Empty or
					// non-numeric energy accuracy text makes parseDouble throw
					// NumberFormatException, and the details dialog is then not opened.
					if (dPos.getSwDos()) {
						dPos.setSwDosMethod((String) jComboBoxCalculationMethod
								.getSelectedItem());
						dPos.setDeltaEdos(Double
								.parseDouble(jTextFieldEnergyAccuracy.getText()
										.trim()));
						dPos
								.setDeltaEdosUnit((String) jComboBoxEnergyAccuracyUnit
										.getSelectedItem());
					}

					if (dPos.getChargeSwChargeRspace()) {
						dPos
								.setChrgeFileType((String) jComboBoxFileType
										.getSelectedItem());
						// When the charge switch is on, the trimmed title text is passed to dPos.
						if (jTextFieldTitle.getText().trim() != null) {
							dPos.setTitile(jTextFieldTitle.getText().trim());
						}
					}
									
					// Each click builds a new Postprocessing over the same dPos, replacing the
					// instance held in postProcessing.
					postProcessing = new Postprocessing(thisDialog, dPos);
					postProcessing.setVisible(true);
				}
			});
		}
		return jButtonPostDetails;
	}

	private JPanel getJPanelChrA() {
		if (jPanelChrA == null) {
			FlowLayout layout = new FlowLayout();
			layout.setAlignment(FlowLayout.LEFT);
			jPanelChrA = new JPanel();
			jPanelChrA.setLayout(layout);
			jPanelChrA.add(getJCheckBoxCharge(), null);
		}
		return jPanelChrA;
	}

	private JPanel getJPanelFileTit() {
		if (jPanelFileTit == null) {
			jPanelFileTit = new JPanel();
			jPanelFileTit.setLayout(new BoxLayout(jPanelFileTit,
					BoxLayout.Y_AXIS));
			jPanelFileTit.add(getJPanelFileType(), null);
			jPanelFileTit.add(getJPanelTitle(), null);
		}

		return jPanelFileTit;
	}

	public JCheckBox getJCheckBoxCharge() {
		if (jCheckBoxCharge == null) {
			jCheckBoxCharge = new JCheckBox("Charge");
			// Read only at creation. After that, the listener from addListenerToCheckBoxCharge
			// keeps dPos in step with the box.
			if (dPos.getChargeSwChargeRspace()) {
				jCheckBoxCharge.setSelected(true);
			} else {
				jCheckBoxCharge.setSelected(false);
			}
		}
		return jCheckBoxCharge;
	}

	/**
	 * Call only after getJCheckBoxCharge, getJComboBoxFileType and getJTextFieldTitle have created
	 * their components, since the listener uses all three. Each toggle writes the switch into dPos
	 * at once, not when the dialog closes.
	 */
	private void addListenerToCheckBoxCharge() {
		jCheckBoxCharge.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (jCheckBoxCharge.isSelected()) {
					dPos.setChargeSwChargeRspace(true);
					jComboBoxFileType.setEnabled(true);
					jTextFieldTitle.setEnabled(true);
				} else {
					dPos.setChargeSwChargeRspace(false);
					jComboBoxFileType.setEnabled(false);
					jTextFieldTitle.setEnabled(false);
				}
			}
		});
	}

	private JPanel getJPanelFileType() {
		if (jPanelFileType == null) {
			FlowLayout layout = new FlowLayout();
			layout.setAlignment(FlowLayout.LEFT);
			layout.setVgap(0);
			jPanelFileType = new JPanel();
			jPanelFileType.setPreferredSize(new Dimension(170, 10));
			jPanelFileType.setLayout(layout);
			jPanelFileType.setBorder(BorderFactory.createTitledBorder(null,
					"File Type", TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog",
							Font.BOLD, 12), new Color(51, 51, 51)));
			jPanelFileType.add(getJComboBoxFileType(), null);
		}
		return jPanelFileType;
	}

	private JPanel getJPanelTitle() {
		if (jPanelTitle == null) {
			FlowLayout layout = new FlowLayout();
			layout.setAlignment(FlowLayout.LEFT);
			layout.setVgap(0);
			jPanelTitle = new JPanel();
			jPanelTitle.setPreferredSize(new Dimension(265, 10));
			jPanelTitle.setLayout(layout);
			jPanelTitle.setBorder(BorderFactory.createTitledBorder(null,
					"Title", TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog",
							Font.BOLD, 12), new Color(51, 51, 51)));
			jPanelTitle.add(getJTextFieldTitle(), null);
		}
		return jPanelTitle;
	}

	public JComboBox getJComboBoxFileType() {
		if (jComboBoxFileType == null) {
			jComboBoxFileType = new JComboBox();
			jComboBoxFileType.setPreferredSize(new Dimension(150, 20));
			jComboBoxFileType.addItem("density_only");
			jComboBoxFileType.addItem("cube");
			// A stored type other than the two items leaves "density_only" selected.
			jComboBoxFileType.setSelectedItem(dPos.getChrgeFileType());
		}

		// Together these two checks amount to setEnabled(getChargeSwChargeRspace()), re-applied on
		// each call.
		if (dPos.getChargeSwChargeRspace()) {
			jComboBoxFileType.setEnabled(true);
		}

		if (!dPos.getChargeSwChargeRspace()) {
			jComboBoxFileType.setEnabled(false);
		}
		return jComboBoxFileType;
	}

	public JTextField getJTextFieldTitle() {
		if (jTextFieldTitle == null) {
			jTextFieldTitle = new JTextField();
			jTextFieldTitle.setPreferredSize(new Dimension(245, 20));
		}

		// Same rule as the file type combo: enabled exactly when the charge switch in dPos is on,
		// re-checked on each call.
		if (dPos.getChargeSwChargeRspace()) {
			jTextFieldTitle.setEnabled(true);
		}

		if (!dPos.getChargeSwChargeRspace()) {
			jTextFieldTitle.setEnabled(false);
		}
		return jTextFieldTitle;
	}

	private JPanel getJPanel69() {
		if (jPanel69 == null) {
			jPanel69 = new JPanel();
			jPanel69.setLayout(new BoxLayout(jPanel69, BoxLayout.Y_AXIS));
			jPanel69.add(getJPanelCalcMethod(), null);
			jPanel69.add(getJPanelEnergyAccuracy(), null);
		}
		return jPanel69;
	}

	private JPanel getJPanel70() {
		if (jPanel70 == null) {
			FlowLayout layout = new FlowLayout();
			layout.setVgap(5);
			layout.setAlignment(FlowLayout.LEFT);
			jPanel70 = new JPanel();
			jPanel70.setLayout(layout);
			jPanel70.add(getJCheckBoxDensityOfState(), null);
		}
		return jPanel70;
	}

	public JCheckBox getJCheckBoxDensityOfState() {
		if (jCheckBoxDensityOfState == null) {
			jCheckBoxDensityOfState = new JCheckBox();
			jCheckBoxDensityOfState.setText("Density of state");
		}
		// Unlike the other check boxes, selection is re-read from dPos on every call, not only at
		// creation.
		jCheckBoxDensityOfState.setSelected(dPos.getSwDos());
		return jCheckBoxDensityOfState;
	}

	/**
	 * Call only after the DOS check box and the three DOS controls exist, since the listener uses
	 * all four. Each toggle writes getSwDos into dPos at once.
	 */
	private void addListenerToCheckBoxDensityOfState() {
		jCheckBoxDensityOfState.addItemListener(new ItemListener() {
					public void itemStateChanged(ItemEvent e) {
						if (jCheckBoxDensityOfState.isSelected()) {
							dPos.setSwDos(true);
							// Setting a check box to the state it already has fires no further
							// ItemEvent, so these calls do not re-enter the listener.
							jCheckBoxDensityOfState.setSelected(true);
							jComboBoxCalculationMethod.setEnabled(true);
							jTextFieldEnergyAccuracy.setEnabled(true);
							jComboBoxEnergyAccuracyUnit.setEnabled(true);
						} else {
							dPos.setSwDos(false);
							jCheckBoxDensityOfState.setSelected(false);
							jComboBoxCalculationMethod.setEnabled(false);
							jTextFieldEnergyAccuracy.setEnabled(false);
							jComboBoxEnergyAccuracyUnit.setEnabled(false);
						}
					}
				});
	}

	private JPanel getJPanelCalcMethod() {
		if (jPanelCalcMethod == null) {
			FlowLayout layout = new FlowLayout();
			layout.setAlignment(FlowLayout.LEFT);
			layout.setVgap(0);
			jPanelCalcMethod = new JPanel();
			jPanelCalcMethod.setPreferredSize(new Dimension(170, 10));
			jPanelCalcMethod.setLayout(layout);
			jPanelCalcMethod.setBorder(BorderFactory.createTitledBorder(null,
					"Calculation Method",
					TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog",
							Font.BOLD, 12), new Color(51, 51, 51)));
			jPanelCalcMethod.add(getJComboBoxCalculationMethod(), null);
		}
		return jPanelCalcMethod;
	}

	private JPanel getJPanelEnergyAccuracy() {
		if (jPanelEnergyAccuracy == null) {
			FlowLayout layout = new FlowLayout();
			layout.setAlignment(FlowLayout.LEFT);
			layout.setVgap(0);
			jPanelEnergyAccuracy = new JPanel();
			jPanelEnergyAccuracy.setPreferredSize(new Dimension(265, 10));
			jPanelEnergyAccuracy.setLayout(layout);
			jPanelEnergyAccuracy.setBorder(BorderFactory.createTitledBorder(
					null, "Energy Accuracy",
					TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new Font("Dialog",
							Font.BOLD, 12), new Color(51, 51, 51)));
			jPanelEnergyAccuracy.add(getJTextFieldEnergyAccuracy(), null);
			jPanelEnergyAccuracy.add(getJComboBoxEnergyAccuracyUnit(), null);
		}
		return jPanelEnergyAccuracy;
	}

	public JComboBox getJComboBoxCalculationMethod() {
		if (jComboBoxCalculationMethod == null) {
			jComboBoxCalculationMethod = new JComboBox();
			jComboBoxCalculationMethod.setPreferredSize(new Dimension(150, 20));
			jComboBoxCalculationMethod.addItem("tetrahedral");
			jComboBoxCalculationMethod.addItem("Gaussian");
			// If the stored method is not one of the two items, a non-editable JComboBox ignores
			// setSelectedItem, and "tetrahedral", the first item added, stays selected.
			jComboBoxCalculationMethod.setSelectedItem(dPos.getSwDosMethod());
		}
		// Enabled state follows getSwAldos() and is re-applied on every call.
		// getJPanelDensityOfState may afterwards enable it again from getSwDos().
		jComboBoxCalculationMethod.setEnabled(dPos.getSwAldos());
		return jComboBoxCalculationMethod;
	}

	public JTextField getJTextFieldEnergyAccuracy() {
		if (jTextFieldEnergyAccuracy == null) {
			jTextFieldEnergyAccuracy = new JTextField();
			jTextFieldEnergyAccuracy.setPreferredSize(new Dimension(120, 20));
		}
		// Rewrites the text from dPos on every call, so unsaved edits are lost. Double.toString
		// gives exponent form below 0.001, e.g. 1.0E-4, which parseDouble in the Details listener
		// reads back to the same value.
		jTextFieldEnergyAccuracy.setText(Double.toString(dPos.getDeltaEdos()
				.doubleValue()));
		jTextFieldEnergyAccuracy.setEnabled(dPos.getSwAldos());

		return jTextFieldEnergyAccuracy;
	}

	public JComboBox getJComboBoxEnergyAccuracyUnit() {
		if (jComboBoxEnergyAccuracyUnit == null) {
			jComboBoxEnergyAccuracyUnit = new JComboBox();
			jComboBoxEnergyAccuracyUnit.setPreferredSize(new Dimension(120, 20));
			jComboBoxEnergyAccuracyUnit.addItem("hartree");
			jComboBoxEnergyAccuracyUnit.addItem("eV");
			jComboBoxEnergyAccuracyUnit.addItem("rydberg");
			// A stored unit other than the three items leaves "hartree" selected.
			jComboBoxEnergyAccuracyUnit.setSelectedItem(dPos.getDeltaEdosUnit());
		}
		jComboBoxEnergyAccuracyUnit.setEnabled(dPos.getSwAldos());
		return jComboBoxEnergyAccuracyUnit;
	}

}
