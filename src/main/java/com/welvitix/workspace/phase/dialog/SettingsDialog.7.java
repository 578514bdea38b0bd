package com.welvitix.workspace.phase.dialog;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ItemEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;

/**
 * Dialog for editing calculation settings held in dEvo, dCon and dOut. Each widget getter creates
 * its component once and then returns the same instance, unless noted otherwise.
 */
public class SettingsDialog extends JDialog{

	private javax.swing.JCheckBox jCheckBoxTemperatureControl	= null;
	private javax.swing.JPanel jPanelCalculationMethod			= null;
	private javax.swing.JComboBox jComboBoxCalculationMethod1	= null;
	private javax.swing.JPanel jPanelTimeStepWidth				= null;
	private javax.swing.JTextField jTextFieldTimeStepWidth		= null;
	private javax.swing.JComboBox jComboBoxTimeStepWidthUnit	= null;

	private javax.swing.JPanel jPanelPostProcessing						= null;
	private javax.swing.JCheckBox jCheckBoxTheStressCalculation	= null;
	private javax.swing.JPanel jPanelPostA 					= null;
	private javax.swing.JButton jButtonStructureEvolutionDetails = null;
	private javax.swing.JPanel jPanelMaxCPUTime 				= null;
	private javax.swing.JPanel jPanelMaxIterCount 				= null;

	private JPanel jPanelJobType								= null;
	private javax.swing.JPanel jPanel49 						= null;
	private javax.swing.JTextField jTextFieldMaxCPUTime 		= null;
	private javax.swing.JComboBox jComboBoxMaxCPUTimeUnit 		= null;
	private javax.swing.JTextField jTextFieldMaxIterCount 		= null;

	private javax.swing.JPanel jPanel50							= null;
	private javax.swing.JPanel jPanelOutCheck					= null;
	private javax.swing.JPanel jPanelOutCheckB					= null;
	private javax.swing.JPanel jPanelOutChecC					= null;
	private javax.swing.JPanel jPanelOutCheckA					= null;
	private javax.swing.JCheckBox jCheckBoxSPaceGroup = null;
	private javax.swing.JCheckBox jCheckBoxEigenvalue = null;
	private javax.swing.JCheckBox jCheckBoxEigenenergyDifference = null;
	private javax.swing.JCheckBox jCheckBoxStructureFactor = null;
	private javax.swing.JCheckBox jCheckBoxTiming = null;
	private javax.swing.JCheckBox jCheckBoxGDIISMethod = null;
	private javax.swing.JCheckBox jCheckBoxPulayChargeMixing = null;
	private javax.swing.JComboBox jComboBoxCalculationMethod2 = null;


	private StructureEvolution structureEvolution		= null;

	private JTable jTableAtomList 						= null;

	private DefaultStructureEvolution dEvo;				//Evolution及びその下位牌のデータクラス
	private DefaultControl dCon;						//Controlのデータクラス
	private DefaultOutput dOut;							//Outputのデータクラス

	private PhaseData phaseData;						//構造データ
	private int iAtomSum;								//含有原子種類数
	/**
	 * Kept so that anonymous listeners can pass this dialog as the owner of child dialogs.
	 */
	private SettingsDialog thisDialog;					// このダイアログの参照

	/**
	 * This method initializes jCheckBoxTemperatureControl
	 *
	 * @return javax.swing.JCheckBox
	 */
	JCheckBox getJCheckBoxTemperatureControl() {
		if(jCheckBoxTemperatureControl != null) {
			return jCheckBoxTemperatureControl;
		}
		jCheckBoxTemperatureControl = new javax.swing.JCheckBox();
		jCheckBoxTemperatureControl.setText("Temperature Control");
		// The initial state is set before the item listener is attached, so creating the checkbox
		// neither calls dEvo.setMethod nor touches the combo boxes.
		if(dEvo.getTempCheck()){
			jCheckBoxTemperatureControl.setSelected(true);
		} else {
			jCheckBoxTemperatureControl.setSelected(false);
		}
		// Only one of the two calculation-method combo boxes is visible at a time, and dEvo's
		// method follows the visible one. The listener uses the fields directly, so both combo
		// boxes must already exist before the box is toggled. An empty combo box returns null from
		// getSelectedItem and fails on toString.
		jCheckBoxTemperatureControl.addItemListener(new java.awt.event.ItemListener(){
			public void itemStateChanged(java.awt.event.ItemEvent e){
				if(jCheckBoxTemperatureControl.isSelected()){
					jComboBoxCalculationMethod1.setVisible(false);
					jComboBoxCalculationMethod2.setVisible(true);
					dEvo.setMethod(jComboBoxCalculationMethod2.getSelectedItem().toString());
				} else {
					jComboBoxCalculationMethod1.setVisible(true);
					jComboBoxCalculationMethod2.setVisible(false);
					dEvo.setMethod(jComboBoxCalculationMethod1.getSelectedItem().toString());
				}
			}
		});

		return jCheckBoxTemperatureControl;
	}

    /**
	 * This method initializes jPanelCalculationMethod
	 *
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getJPanelCalculationMethod() {
		if(jPanelCalculationMethod == null) {
			final java.awt.FlowLayout flowLayout = new java.awt.FlowLayout();
            flowLayout.setAlignment(java.awt.FlowLayout.LEFT);
			flowLayout.setHgap(3);
			flowLayout.setVgap(3);
			jPanelCalculationMethod = new javax.swing.JPanel();
			jPanelCalculationMethod.setLayout(flowLayout);
			jPanelCalculationMethod.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Calculation Method", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.BOLD, 12), new java.awt.Color(51, 51, 51)));
			jPanelCalculationMethod.add(getJPanelCalculationMethods(), null);
			jPanelCalculationMethod.add(getJButtonStructureEvolutionDetails(), null);


		}

		return jPanelCalculationMethod;
	}

    public javax.swing.JComboBox getJComboBoxCalculationMethod1() {
        if(jComboBoxCalculationMethod1 == null) {
            jComboBoxCalculationMethod1 = new javax.swing.JComboBox<String>();
            jComboBoxCalculationMethod1.setPreferredSize(new java.awt.Dimension(150, 20));
            jComboBoxCalculationMethod1.setName("jComboBoxCalculationMethod1");

            jComboBoxCalculationMethod1.addItem("quench");
            jComboBoxCalculationMethod1.addItem("gdiis");
            jComboBoxCalculationMethod1.addItem("cg");
            jComboBoxCalculationMethod1.addItem("steepest_descent");
            jComboBoxCalculationMethod1.addItem("quench_with_constraint");

            // The listener is added after the items, so filling the list does not call
            // dEvo.setMethod. A change of selection fires for both the deselected and the selected
            // item. The last call therefore stores the new choice.
            jComboBoxCalculationMethod1.addItemListener(new java.awt.event.ItemListener(){
                public void itemStateChanged(ItemEvent e){
                    dEvo.setMethod(jComboBoxCalculationMethod1.getSelectedItem().toString());
                }
            });
        }
        return jComboBoxCalculationMethod1;
    }

	/**
	 * This method initializes jPanelTimeStepWidth
	 *
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getJPanelTimeStepWidth() {
		if(jPanelTimeStepWidth == null) {
			final java.awt.FlowLayout flowLayout = new java.awt.FlowLayout();
            flowLayout.setAlignment(java.awt.FlowLayout.LEFT);
			flowLayout.setVgap(3);
			jPanelTimeStepWidth = new javax.swing.JPanel();
			jPanelTimeStepWidth.setLayout(flowLayout);
			jPanelTimeStepWidth.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Time-step width at Updating Atomic Coordinates", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.BOLD, 12), new java.awt.Color(51, 51, 51)));
			jPanelTimeStepWidth.add(getJTextFieldTimeStepWidth(), null);
			jPanelTimeStepWidth.add(getJComboBoxTimeStepWidthUnit(), null);
		}

		return jPanelTimeStepWidth;
	}

	/**
	 * This method initializes jTextFieldTimeStepWidth
	 *
	 * @return javax.swing.JTextField
	 */
	public javax.swing.JTextField getJTextFieldTimeStepWidth() {
		if(jTextFieldTimeStepWidth == null) {
			jTextFieldTimeStepWidth = new javax.swing.JTextField();
			jTextFieldTimeStepWidth.setPreferredSize(new java.awt.Dimension(120, 20));
		}
		// This runs on every call, not only on creation, so each call to this getter overwrites
		// any typed value with dEvo.getDt().
		jTextFieldTimeStepWidth.setText(Double.toString(dEvo.getDt()));

		return jTextFieldTimeStepWidth;
	}

	/**
	 * This method initializes jComboBoxTimeStepWidthUnit
	 *
	 * @return javax.swing.JComboBox
	 */
	public javax.swing.JComboBox getJComboBoxTimeStepWidthUnit() {
		if(jComboBoxTimeStepWidthUnit == null) {
			jComboBoxTimeStepWidthUnit = new javax.swing.JComboBox<String>();
			jComboBoxTimeStepWidthUnit.setPreferredSize(new java.awt.Dimension(120, 20));
			jComboBoxTimeStepWidthUnit.addItem("fs");
			jComboBoxTimeStepWidthUnit.addItem("ps");
			jComboBoxTimeStepWidthUnit.addItem("ns");
			jComboBoxTimeStepWidthUnit.addItem("au_time");
			// On a non-editable JComboBox, a unit that is not in the list leaves the first item,
			// "fs", selected. The selection is made only at creation and is not refreshed from
			// dEvo on later calls.
			jComboBoxTimeStepWidthUnit.setSelectedItem(dEvo.getDtUnit());
		}
		return jComboBoxTimeStepWidthUnit;
	}

	/**
	 * This method initializes jPanelPostProcessing
	 *
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getJPanelPostProcessing() {
		if(jPanelPostProcessing == null) {
			final java.awt.FlowLayout flowLayout = new java.awt.FlowLayout();
            flowLayout.setAlignment(java.awt.FlowLayout.LEFT);
			flowLayout.setVgap(3);
			jPanelPostProcessing = new javax.swing.JPanel();
			jPanelPostProcessing.setLayout(flowLayout);
			jPanelPostProcessing.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Post-processing", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.BOLD, 12), new java.awt.Color(51, 51, 51)));
			jPanelPostProcessing.add(getJCheckBoxTheStressCalculation(), null);
		}

		return jPanelPostProcessing;
	}

	/**
	 * This method initializes jCheckBoxTheStressCalculation
	 *
	 * @return javax.swing.JCheckBox
	 */
	public javax.swing.JCheckBox getJCheckBoxTheStressCalculation() {
		if(jCheckBoxTheStressCalculation == null) {
			jCheckBoxTheStressCalculation = new javax.swing.JCheckBox();
			jCheckBoxTheStressCalculation.setText("Stress Calculation");
			jCheckBoxTheStressCalculation.setSelected(dEvo.getSwStress());
			// Each item event copies the box's state into dEvo, so the stress switch in dEvo
			// follows the checkbox.
			jCheckBoxTheStressCalculation.addItemListener(new java.awt.event.ItemListener(){
				public void itemStateChanged(java.awt.event.ItemEvent e){
					if(jCheckBoxTheStressCalculation.isSelected()){
						dEvo.setSwStress(true);
					}
					if(!jCheckBoxTheStressCalculation.isSelected()){
						dEvo.setSwStress(false);
					}
				}
			});
		}

		return jCheckBoxTheStressCalculation;
	}

	/**
	 * This method initializes jPanelPostA
	 *
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getJPanelPostA() {
		if(jPanelPostA == null) {
			jPanelPostA = new javax.swing.JPanel();
			jPanelPostA.setLayout(new java.awt.GridBagLayout());
		}

		return jPanelPostA;
	}

	/**
	 * This method initializes jButtonStructureEvolutionDetails
	 *
	 * @return javax.swing.JButton
	 */
	private javax.swing.JButton getJButtonStructureEvolutionDetails() {
		// The button refreshes dEvo from the current widgets and then opens a StructureEvolution
		// dialog on it.
		if(jButtonStructureEvolutionDetails == null) {
			jButtonStructureEvolutionDetails = new javax.swing.JButton();
			jButtonStructureEvolutionDetails.setText("Details...");
			jButtonStructureEvolutionDetails.addActionListener(new java.awt.event.ActionListener(){
				public void actionPerformed(java.awt.event.ActionEvent e){

					// 原子数を取得。
					int iATOMSUM = phaseData.getAtomSum();
					String[] sTempNum = new String[iATOMSUM];
					int iMaxTempValue = 0; //Max Temperature Range Value

					// Each atom row's column 7 is parsed as an integer and the largest value
					// becomes the thermo row count. For column values "1", "3", "2" the count is
					// 3. Because the maximum starts at 0, a table of zeros or negative numbers
					// gives 0.
					for ( int i = 0 ; i < iAtomSum ; i++){
						sTempNum[i] = jTableAtomList.getValueAt(i,7).toString();

						// Integer.parseInt throws NumberFormatException on blank or non-integer
						// text. The handler then stops before the details dialog opens.
						if(Integer.parseInt(sTempNum[i]) > iMaxTempValue)
							iMaxTempValue = Integer.parseInt(sTempNum[i]);

					}

					dEvo.setThermoRowCount(iMaxTempValue);

					// The method is taken from whichever calculation-method combo box matches the
					// temperature-control state. This is the same choice the checkbox listener
					// makes.
					if(!jCheckBoxTemperatureControl.isSelected()){
						dEvo.setTempCheck(false);
						dEvo.setMethod((String)jComboBoxCalculationMethod1.getSelectedItem());
						jComboBoxCalculationMethod1.setSelectedItem(dEvo.getMethod());
					}

					if(jCheckBoxTemperatureControl.isSelected()){
						dEvo.setTempCheck(true);
						dEvo.setMethod((String)jComboBoxCalculationMethod2.getSelectedItem());
					}

					// The field is read directly rather than through getJTextFieldTimeStepWidth(),
					// because that getter first rewrites the text from dEvo.getDt() and would
					// discard the user's entry. A non-numeric entry makes Double.parseDouble throw
					// here, after the thermo row count and method have already been stored in
					// dEvo.
					dEvo.setDt(Double.parseDouble(jTextFieldTimeStepWidth.getText().trim()));
					dEvo.setDtUnit((String)getJComboBoxTimeStepWidthUnit().getSelectedItem());

					// dEvo is brought up to date from the current widgets before the details
					// dialog is built, so the dialog starts from what is on screen. This dialog is
					// passed as its owner.
					structureEvolution = new StructureEvolution(thisDialog, dEvo);
					structureEvolution.setVisible(true);
				}
			});
		}

		return jButtonStructureEvolutionDetails;
	}

	/**
	 * This method initializes jPanelMaxCPUTime
	 *
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getJPanelMaxCPUTime() {
		if(jPanelMaxCPUTime == null) {
			final java.awt.FlowLayout flowLayout = new java.awt.FlowLayout();
            flowLayout.setAlignment(java.awt.FlowLayout.LEFT);
			flowLayout.setVgap(3);
			jPanelMaxCPUTime = new javax.swing.JPanel();
			jPanelMaxCPUTime.setLayout(flowLayout);
			jPanelMaxCPUTime.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Maximum CPU time", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.BOLD, 12), new java.awt.Color(51, 51, 51)));
			jPanelMaxCPUTime.add(getJTextFieldMaxCPUTime(), null);
			jPanelMaxCPUTime.add(getJComboBoxMaxCPUTimeUnit(), null);
		}

		return jPanelMaxCPUTime;
	}

	/**
	 * This method initializes jPanelMaxIterCount
	 *
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getJPanelMaxIterCount() {
		if(jPanelMaxIterCount == null) {
			final java.awt.FlowLayout flowLayout = new java.awt.FlowLayout();
            flowLayout.setAlignment(java.awt.FlowLayout.LEFT);
			flowLayout.setVgap(3);
			jPanelMaxIterCount = new javax.swing.JPanel();
			jPanelMaxIterCount.setLayout(flowLayout);
			jPanelMaxIterCount.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Maximum Iteration Count", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.BOLD, 12), new java.awt.Color(51, 51, 51)));
			jPanelMaxIterCount.add(getJTextFieldMaxIterCount(), null);
		}

		return jPanelMaxIterCount;
	}

	private javax.swing.JPanel getJPanelJobType() {
		if(jPanelJobType == null) {
			final java.awt.FlowLayout flowLayout = new java.awt.FlowLayout();
            flowLayout.setAlignment(java.awt.FlowLayout.LEFT);
			flowLayout.setVgap(3);
			jPanelJobType = new javax.swing.JPanel();
			jPanelJobType.setLayout(flowLayout);
			jPanelJobType.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Job Type", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.BOLD, 12), new java.awt.Color(51, 51, 51)));
			jPanelJobType.add(getJComboBoxCondion(), null);
 		}
		return jPanelJobType;
	}

	/**
	 * Unlike the other panel getters, this one builds a new panel on every call instead of caching
	 * it in a field.
	 */
	private JPanel getJPanelMpiNodes(){
		JPanel jPanel = new JPanel();
		final FlowLayout layout = new FlowLayout();
		layout.setAlignment(FlowLayout.LEFT);
		layout.setVgap(3);
		jPanel.setLayout(layout);
		jPanel.setBorder(BorderFactory.createTitledBorder(null, "Number of computation nodes for mpi parallel",
				TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12),
				new Color(51, 51, 51)));
		jPanel.add(new JLabel("Energy"));
		jPanel.add(getJComboBoxMpiNe(), null);
		jPanel.add(new JLabel("K points"));
		jPanel.add(getJComboBoxMpiNk(), null);

		return jPanel;
	}

	/**
	 * This method initializes jPanel49
	 *
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getJPanel49() {
		if(jPanel49 == null) {
			jPanel49 = new javax.swing.JPanel();
			jPanel49.setLayout(new java.awt.GridBagLayout());
		}

		return jPanel49;
	}

	/**
	 * This method initializes jTextFieldMaxCPUTime
	 *
	 * @return javax.swing.JTextField
	 */
	public javax.swing.JTextField getJTextFieldMaxCPUTime() {
		if(jTextFieldMaxCPUTime == null) {
			jTextFieldMaxCPUTime = new javax.swing.JTextField();
			jTextFieldMaxCPUTime.setPreferredSize(new java.awt.Dimension(150, 20));
		}
		// Like the time-step field, every call resets the text from dCon.getCpumax() and drops
		// unsaved edits.
		jTextFieldMaxCPUTime.setText(Double.toString(dCon.getCpumax()));

		return jTextFieldMaxCPUTime;
	}

	/**
	 * This method initializes jComboBoxMaxCPUTimeUnit
	 *
	 * @return javax.swing.JComboBox
	 */
	public javax.swing.JComboBox getJComboBoxMaxCPUTimeUnit() {
		if(jComboBoxMaxCPUTimeUnit == null) {
			jComboBoxMaxCPUTimeUnit = new javax.swing.JComboBox<String>();
			jComboBoxMaxCPUTimeUnit.setPreferredSize(new java.awt.Dimension(120, 20));
			jComboBoxMaxCPUTimeUnit.addItem("sec");
			jComboBoxMaxCPUTimeUnit.addItem("min");
			jComboBoxMaxCPUTimeUnit.addItem("hour");
			jComboBoxMaxCPUTimeUnit.addItem("day");
			// A unit that is not in the list leaves "sec" selected. The selection is made only at
			// creation.
			jComboBoxMaxCPUTimeUnit.setSelectedItem(dCon.getCpumaxUnit());
		}
		return jComboBoxMaxCPUTimeUnit;
	}

	/**
	 * This method initializes jTextFieldMaxIterCount
	 *
	 * @return javax.swing.JTextField
	 */
	public javax.swing.JTextField getJTextFieldMaxIterCount() {
		if(jTextFieldMaxIterCount == null) {
			jTextFieldMaxIterCount = new javax.swing.JTextField();
			jTextFieldMaxIterCount.setPreferredSize(new java.awt.Dimension(150, 20));
		}
		// Every call resets the text from dCon.getMaxIteration() and drops unsaved edits.
		jTextFieldMaxIterCount.setText(Integer.toString(dCon.getMaxIteration()));

		return jTextFieldMaxIterCount;
	}

	/**
	 * This method initializes jPanel50
	 *
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getJPanel50() {
		if(jPanel50 == null) {
			jPanel50 = new javax.swing.JPanel();
			jPanel50.setLayout(new javax.swing.BoxLayout(jPanel50, javax.swing.BoxLayout.X_AXIS));
			jPanel50.add(getJPanelOutCheck(), null);
		}

		return jPanel50;
	}

	/**
	 * This method initializes jPanelOutCheck
	 *
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getJPanelOutCheck() {
		if(jPanelOutCheck == null) {
			jPanelOutCheck = new javax.swing.JPanel();
			// The three check columns are laid out left to right in the order A, B, C.
			jPanelOutCheck.setLayout(new javax.swing.BoxLayout(jPanelOutCheck, javax.swing.BoxLayout.X_AXIS));
			jPanelOutCheck.add(getJPanelOutCheckA(), null);
			jPanelOutCheck.add(getJPanelOutCheckB(), null);
			jPanelOutCheck.add(getJPanelOutChecC(), null);
 		}

		return jPanelOutCheck;
	}

	/**
	 * This method initializes jPanelOutCheckB
	 *
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getJPanelOutCheckB() {
		if(jPanelOutCheckB == null) {
			jPanelOutCheckB = new javax.swing.JPanel();
			jPanelOutCheckB.setLayout(new javax.swing.BoxLayout(jPanelOutCheckB, javax.swing.BoxLayout.Y_AXIS));
			jPanelOutCheckB.setPreferredSize(new java.awt.Dimension(145, 144));
			jPanelOutCheckB.add(getJCheckBoxPulayChargeMixing(), null);
			jPanelOutCheckB.add(getJCheckBoxSolver(), null);
			jPanelOutCheckB.add(getJCheckBoxElectronDensity(), null);
			jPanelOutCheckB.add(getJCheckBoxRMM(), null);
			jPanelOutCheckB.add(getJCheckBoxDiagonalMatrix(), null);
			jPanelOutCheckB.add(getJCheckBoxSubmatrix(), null);
		}

		return jPanelOutCheckB;
	}

	/**
	 * This method initializes jPanelOutChecC
	 *
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getJPanelOutChecC() {
		if(jPanelOutChecC == null) {
			jPanelOutChecC = new javax.swing.JPanel();
			jPanelOutChecC.setLayout(new javax.swing.BoxLayout(jPanelOutChecC, javax.swing.BoxLayout.Y_AXIS));
			jPanelOutChecC.setPreferredSize(new java.awt.Dimension(145, 144));
			jPanelOutChecC.add(getJCheckBoxNonlocalPotential(), null);
			jPanelOutChecC.add(getJCheckBoxLocalPotential(), null);
			jPanelOutChecC.add(getJCheckBoxKpoint(), null);
			jPanelOutChecC.add(getJCheckBoxParallel(), null);
			jPanelOutChecC.add(getJCheckBoxFINP(), null);
			jPanelOutChecC.add(getJCheckBoxParallelDebug(), null);
		}

		return jPanelOutChecC;
	}

	/**
	 * This method initializes jPanelOutCheckA
	 *
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getJPanelOutCheckA() {
		if(jPanelOutCheckA == null) {
			jPanelOutCheckA = new javax.swing.JPanel();
			jPanelOutCheckA.setLayout(new javax.swing.BoxLayout(jPanelOutCheckA, javax.swing.BoxLayout.Y_AXIS));
			// All three check columns share the height 144 so that their rows line up. This column
			// is wider (160 against 145).
			jPanelOutCheckA.setPreferredSize(new java.awt.Dimension(160, 144));
			jPanelOutCheckA.add(getJCheckBoxSPaceGroup(), null);
			jPanelOutCheckA.add(getJCheckBoxEigenvalue(), null);
			jPanelOutCheckA.add(getJCheckBoxEigenenergyDifference(), null);
			jPanelOutCheckA.add(getJCheckBoxStructureFactor(), null);
			jPanelOutCheckA.add(getJCheckBoxTiming(), null);
			jPanelOutCheckA.add(getJCheckBoxGDIISMethod(), null);
		}

		return jPanelOutCheckA;
	}

	/**
	 * This method initializes jCheckBoxSPaceGroup
	 *
	 * @return javax.swing.JCheckBox
	 */
	public javax.swing.JCheckBox getJCheckBoxSPaceGroup() {
		if(jCheckBoxSPaceGroup == null) {
			jCheckBoxSPaceGroup = new javax.swing.JCheckBox("Space Group");
			// The box is checked only when the value is exactly 1; any other value leaves it
			// unchecked. None of the output checkboxes has a listener, so toggling them does not
			// change dOut.
			if(dOut.getSpg()==1){
				jCheckBoxSPaceGroup.setSelected(true);
			} else{
				jCheckBoxSPaceGroup.setSelected(false);
			}
		}
		return jCheckBoxSPaceGroup;
	}

	/**
	 * This method initializes jCheckBoxEigenvalue
	 *
	 * @return javax.swing.JCheckBox
	 */
	public javax.swing.JCheckBox getJCheckBoxEigenvalue() {
		if(jCheckBoxEigenvalue == null) {
			jCheckBoxEigenvalue = new javax.swing.JCheckBox("Eigenvalue");
			// The box is checked only for the value 1; anything else leaves it unchecked.
			if(dOut.getEigenvalue()==1){
				jCheckBoxEigenvalue.setSelected(true);
			} else{
				jCheckBoxEigenvalue.setSelected(false);
			}
		}
		return jCheckBoxEigenvalue;
	}

	/**
	 * This method initializes jCheckBoxEigenenergyDifference
	 *
	 * @return javax.swing.JCheckBox
	 */
	public javax.swing.JCheckBox getJCheckBoxEigenenergyDifference() {
		if(jCheckBoxEigenenergyDifference == null) {
			jCheckBoxEigenenergyDifference = new javax.swing.JCheckBox("Eigenenergy Difference");
			// The box is checked only for the value 1; anything else leaves it unchecked.
			if(dOut.getEvdff()==1){
				jCheckBoxEigenenergyDifference.setSelected(true);
			} else{
				jCheckBoxEigenenergyDifference.setSelected(false);
			}
			jCheckBoxEigenenergyDifference.setActionCommand("Eigenenergy Difference");
		}
		return jCheckBoxEigenenergyDifference;
	}

	/**
	 * This method initializes jCheckBoxStructureFactor
	 *
	 * @return javax.swing.JCheckBox
	 */
	public javax.swing.JCheckBox getJCheckBoxStructureFactor() {
		if(jCheckBoxStructureFactor == null) {
			jCheckBoxStructureFactor = new javax.swing.JCheckBox("Structure Factor");
			// The box is checked only for the value 1; anything else leaves it unchecked.
			if(dOut.getStrcfctr()==1){
				jCheckBoxStructureFactor.setSelected(true);
			} else{
				jCheckBoxStructureFactor.setSelected(false);
			}
		}
		return jCheckBoxStructureFactor;
	}

	/**
	 * This method initializes jCheckBoxTiming
	 *
	 * @return javax.swing.JCheckBox
	 */
	public javax.swing.JCheckBox getJCheckBoxTiming() {
		if(jCheckBoxTiming == null) {
			jCheckBoxTiming = new javax.swing.JCheckBox("Timing");
			// The box is checked only for the value 1; anything else leaves it unchecked.
			if(dOut.getTiming()==1){
				jCheckBoxTiming.setSelected(true);
			} else{
				jCheckBoxTiming.setSelected(false);
			}
			jCheckBoxTiming.setActionCommand("Timing");
		}
		return jCheckBoxTiming;
	}

	/**
	 * This method initializes jCheckBoxGDIISMethod
	 *
	 * @return javax.swing.JCheckBox
	 */
	public javax.swing.JCheckBox getJCheckBoxGDIISMethod() {
		if(jCheckBoxGDIISMethod == null) {
			jCheckBoxGDIISMethod = new javax.swing.JCheckBox("GDIIS Method");
			// The box is checked only for the value 1; anything else leaves it unchecked.
			if(dOut.getGdiis()==1){
				jCheckBoxGDIISMethod.setSelected(true);
			} else{
				jCheckBoxGDIISMethod.setSelected(false);
			}
		}
		return jCheckBoxGDIISMethod;
	}

	/**
	 * This method initializes jCheckBoxPulayChargeMixing
	 *
	 * @return javax.swing.JCheckBox
	 */
	public javax.swing.JCheckBox getJCheckBoxPulayChargeMixing() {
		if(jCheckBoxPulayChargeMixing == null) {
			jCheckBoxPulayChargeMixing = new javax.swing.JCheckBox("Pulay Charge Mixing");
			// The box is checked only for the value 1; anything else leaves it unchecked.
			if(dOut.getPulay()==1){
				jCheckBoxPulayChargeMixing.setSelected(true);
			} else{
				jCheckBoxPulayChargeMixing.setSelected(false);
			}
		}

		return jCheckBoxPulayChargeMixing;
	}

}
