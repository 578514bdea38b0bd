package com.welvitix.workspace.phase.dialog;

import com.welvitix.WELVITIXPreferences;
import com.welvitix.workspace.phase.workspace.BandKpoint;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.apache.commons.io.FileUtils;

/**
 * Dialog of lazily built panels and controls. Each getter creates its component once; several also
 * re-sync it from dAcr, dChr or dWav on every call. dAcr, dChr, dWav and dEvo must be assigned
 * before the first getter runs, because the builders read them directly.
 */
public class SettingsDialog extends JDialog {

	private JPanel jPanelSamplingMethod = null;
	//k-point sampling method
	private JComboBox jComboBoxSamplingMethod = null;
	//button setting for setting the k-point sampling values
	private JButton jButtonSamplingMethod = null;
	private JTextField jTextFieldDeltaTotalEnergy = null;
	//Energy unit combo box
	private JComboBox jComboBoxDeltaTotalEnergyUnit = null;
	private JTextField jTextFieldSuccession = null;
	private JTextField jTextFieldMaxForce = null;
	//Force unit combo box
	private JComboBox jComboBoxMaxForceUnit = null;
	//tab pages
	private JPanel jPanelChargeMix = null;
	private JPanel jPanelWavefunction = null;
	private JPanel jPanelStructureEvolution = null;
	private JPanel jPanelControls = null;
	private JPanel jPanelOutput = null;
	private JPanel jPanelPostProcess = null;
	private JPanel jPanelEkcal = null;
	//check box temperature control
	private JCheckBox jCheckBoxTemperatureControl = null;
	//combo box calculation method
	private JComboBox jComboBoxCalculationMethod1 = null;
	private JTextField jTextFieldTimeStepWidth = null;
	//combobox time step width unit
	private JComboBox jComboBoxTimeStepWidthUnit = null;
	private JCheckBox jCheckBoxTheStressCalculation = null;
	private JButton jButtonStructureEvolutionDetails = null;
	private JCheckBox jCheckBoxStructureEvolution = null;
	//checkboxes for table selection
	private JCheckBox jCheckBoxWaveFunction = null;
	private JCheckBox jCheckBoxChargeMixing = null;
	//text fields for pretreatment variables
	private JTextField jTextFieldPretreatmentVariable_a = null;
	private JTextField jTextFieldPretreatmentVariable_b = null;
	// Buttons for table task
	private JButton jButtonWaveEdit = null;
	private JButton jButtonWaveAdd = null;
	private JButton jButtonWaveDelete = null;
	private JButton jButtonWaveDetails = null;
	private JButton jButtonCMixEdit = null;
	private JButton jButtonCMixAdd = null;
	private JButton jButtonCMixDelete = null;
	private JComboBox jComboBoxCalculationMethod2 = null;
	//kpoint sampling dialog
	private Kpoint kPoint = null;
	// Table for task
	private JTable jTableChargeMixing = null;
	private JTable jTableWaveFunction = null;
	//default accuracy
	private DefaultAccuracy dAcr;
	private DefaultChargeMixing dChr;
	private DefaultWavefunction dWav;
	private DefaultStructureEvolution dEvo;
	//Combo box main items
	private String[] sSamplingMethodItem = {"monk", "mesh", "file", "direct_in", "gamma"};
	private SettingsDialog thisDialog;
	//store the copy of the kpoint template file
	private File kpointTemplateFile = null;
	//kpoint file written from the selected template
	private File kpointFile = null;
	
    /**
     * Uses a null layout, so each child places itself with explicit location and size. The
     * preferred size of 450x50 fixes the row height in the parent.
     */
    private JPanel getJPanelSamplingMethod() {
		if (jPanelSamplingMethod == null) {
			jPanelSamplingMethod = new JPanel();
			jPanelSamplingMethod.setLayout(null);
			jPanelSamplingMethod.setBorder(BorderFactory.createTitledBorder(null, "Sampling Method", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			jPanelSamplingMethod.setPreferredSize(new Dimension(450, 50));
			jPanelSamplingMethod.add(getJComboBoxSamplingMethod(), null);
			jPanelSamplingMethod.add(getJButtonSamplingMethod(), null);
		}
		return jPanelSamplingMethod;
	}
   
    /**
	 * This method initializes jComboBoxSamplingMethod	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	public JComboBox getJComboBoxSamplingMethod() {
		if (jComboBoxSamplingMethod == null) {
			jComboBoxSamplingMethod = new JComboBox(sSamplingMethodItem);
			jComboBoxSamplingMethod.setPreferredSize(new Dimension(120, 20));
			jComboBoxSamplingMethod.setSize(new Dimension(120, 20));
			jComboBoxSamplingMethod.setLocation(new Point(6, 21));

			// The initial value is selected before the listener is added, so this call never
			// writes back into dAcr. If the stored method is not one of sSamplingMethodItem, a
			// non-editable JComboBox ignores it and "monk" stays selected.
			jComboBoxSamplingMethod.setSelectedItem(dAcr.getKsamplingMethod());

			jComboBoxSamplingMethod.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// Swing fires this for both the deselected and the newly selected item. Each
					// call reads the current selection, so both write the same value.
					dAcr.setKsamplingMethod(jComboBoxSamplingMethod.getSelectedItem().toString());
				}
			});
		}
		return jComboBoxSamplingMethod;
	}
	
	/**
	 * This method initializes jButtonSamplingMethod	
	 * 	
	 * @return javax.swing.JButton	
	 */
	public JButton getJButtonSamplingMethod() {
		if (jButtonSamplingMethod == null) {
			jButtonSamplingMethod = new JButton();
			jButtonSamplingMethod.setText("Setting...");
			jButtonSamplingMethod.setSize(new Dimension(90, 26));
			jButtonSamplingMethod.setLocation(new Point(134, 18));
			jButtonSamplingMethod.setPreferredSize(new Dimension(90, 26));
			jButtonSamplingMethod.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Pushes the combo value into dAcr before branching, so the Kpoint dialog and
					// the file path both see the current choice.
					dAcr.setKsamplingMethod(jComboBoxSamplingMethod.getSelectedItem().toString());
					//If the template selection is selected, popup a dialog to select the template file
					if(jComboBoxSamplingMethod.getSelectedItem().toString().equalsIgnoreCase("file")){
						try{
							//get the kpoint template from the kpoint template folder (kpoint_ins)
							File kpointdir = new File(new File(new File(new File(WELVITIXPreferences.getCAChePath()), "Plugins"), "Phase"), "kpoint_ins");
							File file = null;
							// If the kpoint_ins folder is absent or is not a directory, the
							// chooser opens without a start folder.
							if(!kpointdir.exists() || !kpointdir.isDirectory()){
								file = getUserSelectedFile();
							}else{
								file = getUserSelectedFile(kpointdir);
							}
							// A null result means no file was picked, and neither workspace file
							// is touched.
							if(file!=null){
								BandKpoint bandKpoint = new BandKpoint();
								// Parsing comes first, so an unreadable template throws before
								// kpointFile is written or the template is copied.
								BandKpoint.KpointData kpointData = bandKpoint.parse(file);
								bandKpoint.write(kpointFile, kpointData);
								//copy the selected file to the template file of the workspace
								FileUtils.copyFile(file, kpointTemplateFile);
							}
						}catch(Exception e2){
							e2.printStackTrace();
							String sTitle = "Reading Kpoint Template",sMsg="Invalid kpoint template file.";
							int iType = JOptionPane.ERROR_MESSAGE;
							JOptionPane.showMessageDialog(getContentPane(),sMsg, sTitle, iType);
						}
					}else{
						dAcr.setKsamplingMethod(jComboBoxSamplingMethod.getSelectedItem().toString());
						// A new Kpoint is built on every click with this dialog as owner, so
						// thisDialog must be set by then.
						kPoint = new Kpoint(thisDialog, dAcr);
						kPoint.setVisible(true);
					}
				}
			});
		}
		return jButtonSamplingMethod;
	}
	
	/**
	 * This method initializes jTextFieldDeltaTotalEnergy	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	public JTextField getJTextFieldDeltaTotalEnergy() {
		if (jTextFieldDeltaTotalEnergy == null) {
			jTextFieldDeltaTotalEnergy = new JTextField();
			jTextFieldDeltaTotalEnergy.setPreferredSize(new Dimension(90, 20));
			jTextFieldDeltaTotalEnergy.setLocation(new Point(137, 26));
			jTextFieldDeltaTotalEnergy.setSize(new Dimension(80, 20));
		}
		// The text is reloaded from dAcr on every call, not only at creation. Calling the getter
		// again discards anything typed since. Double.toString gives scientific form for small
		// values: 0.0001 shows as "1.0E-4".
		jTextFieldDeltaTotalEnergy.setText(Double.toString(dAcr.getDeltaTotalEnergy()));
		return jTextFieldDeltaTotalEnergy;
	}

	/**
	 * This method initializes jComboBoxDeltaTotalEnergyUnit	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	public JComboBox getJComboBoxDeltaTotalEnergyUnit() {
		if (jComboBoxDeltaTotalEnergyUnit == null) {
			jComboBoxDeltaTotalEnergyUnit = new JComboBox();
			jComboBoxDeltaTotalEnergyUnit.setPreferredSize(new Dimension(100, 20));
			jComboBoxDeltaTotalEnergyUnit.setLocation(new Point(222, 26));
			jComboBoxDeltaTotalEnergyUnit.setSize(new Dimension(100, 20));
			jComboBoxDeltaTotalEnergyUnit.addItem("hartree");
			jComboBoxDeltaTotalEnergyUnit.addItem("eV");
			jComboBoxDeltaTotalEnergyUnit.addItem("rydberg");
			// The stored unit must equal one of these strings exactly, or the first entry,
			// "hartree", stays selected.
			jComboBoxDeltaTotalEnergyUnit.setSelectedItem(dAcr.getDeltaTotalEnergyUnit());
		}
		return jComboBoxDeltaTotalEnergyUnit;
	}

	/**
	 * This method initializes jTextFieldSuccession	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	public JTextField getJTextFieldSuccession() {
		if (jTextFieldSuccession == null) {
			jTextFieldSuccession = new JTextField();
			jTextFieldSuccession.setPreferredSize(new Dimension(40, 20));
			jTextFieldSuccession.setBounds(new Rectangle(402, 26, 40, 20));
		}
		// Reloaded from dAcr on every call, as with the delta-energy field.
		jTextFieldSuccession.setText(Integer.toString(dAcr.getSuccession()));
		return jTextFieldSuccession;
	}

	/**
	 * This method initializes jTextFieldMaxForce	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	public JTextField getJTextFieldMaxForce() {
		if (jTextFieldMaxForce == null) {
			jTextFieldMaxForce = new JTextField();
			jTextFieldMaxForce.setPreferredSize(new Dimension(120, 20));
			jTextFieldMaxForce.setSize(new Dimension(120, 20));
			jTextFieldMaxForce.setLocation(new Point(6, 21));
		}
		// Reloaded from dAcr on every call, overwriting unsaved input.
		jTextFieldMaxForce.setText(Double.toString(dAcr.getMaxForce())); 
		return jTextFieldMaxForce;
	}

	/**
	 * This method initializes jComboBoxMaxForceUnit	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	public JComboBox getJComboBoxMaxForceUnit() {
		if (jComboBoxMaxForceUnit == null) {
			jComboBoxMaxForceUnit = new JComboBox();
			jComboBoxMaxForceUnit.setPreferredSize(new Dimension(150, 20));
			jComboBoxMaxForceUnit.setBounds(new Rectangle(135, 21, 150, 20));
			jComboBoxMaxForceUnit.addItem("hartree/bohr");
			jComboBoxMaxForceUnit.addItem("hartree/angstrom");
			jComboBoxMaxForceUnit.addItem("hartree/nm");
			jComboBoxMaxForceUnit.addItem("eV/bohr");
			jComboBoxMaxForceUnit.addItem("eV/angstrom");
			jComboBoxMaxForceUnit.addItem("eV/nm");
			jComboBoxMaxForceUnit.addItem("rydberg/bohr");
			jComboBoxMaxForceUnit.addItem("rydberg/angstrom");
			jComboBoxMaxForceUnit.addItem("rydberg/nm");
			// The stored unit must match an item string exactly, or "hartree/bohr" stays selected.
			jComboBoxMaxForceUnit.setSelectedItem(dAcr.getMaxForceUnit());
		}
		return jComboBoxMaxForceUnit;
	}
	
	/**
	 * This method initializes jPanelChargeMix	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelChargeMix() {
		if (jPanelChargeMix == null) {
			jPanelChargeMix = new JPanel();
			jPanelChargeMix.setLayout(new BoxLayout(jPanelChargeMix, BoxLayout.Y_AXIS));
			//Add Charge Mixing Check Box
			jPanelChargeMix.add(getJPanelChargeMixingCB(),null);
			//Add Charge Mixing Table
			jPanelChargeMix.add(getJPanelChrgeMixing(), null);
		}
		// Runs on every call, so the page reflects dChr each time it is fetched. Zero
		// charge-mixing rows means the feature is off: the box is unchecked and the table, fields
		// and buttons are disabled. The table, fields and buttons are built by the sub-panel
		// getters above, so this block must stay after the creation block.
		boolean selected = true;
		if(dChr.getChargeRow()==0) selected = false;
		// setSelected fires the checkbox listener only when the state changes. The explicit
		// updates below keep the controls right when it does not.
		jCheckBoxChargeMixing.setSelected(selected);
		jTableChargeMixing.setEnabled(selected);
		jTextFieldPretreatmentVariable_a.setEditable(selected);
		jTextFieldPretreatmentVariable_b.setEditable(selected);
		jButtonCMixEdit.setEnabled(selected);
		jButtonCMixDelete.setEnabled(selected);
		jButtonCMixAdd.setEnabled(selected);
		return jPanelChargeMix;
	}
	
	private JPanel getJPanelWavefunctionA() {
		if (jPanelWavefunction == null) {
			jPanelWavefunction = new JPanel();
			jPanelWavefunction.setLayout(new BoxLayout(jPanelWavefunction, BoxLayout.Y_AXIS));
			//Add Wavefunction Check Box
			jPanelWavefunction.add(getJPanelWaveFunctionCB(), null);
			//Add the setting table
			jPanelWavefunction.add(getJPanelSettingWaveFunctionSolver(), null);
			//Add button set
			jPanelWavefunction.add(getJPanelWavB(), null);
		}
		boolean selected = true;
		// Zero wavefunction rows means the solver is off, and its table and buttons are disabled.
		if(dWav.getWaveFunctionRow()== 0) selected = false;
		jCheckBoxWaveFunction.setSelected(selected);
		jTableWaveFunction.setEnabled(selected);
		jButtonWaveEdit.setEnabled(selected);
		jButtonWaveAdd.setEnabled(selected);
		jButtonWaveDelete.setEnabled(selected);
		jButtonWaveDetails.setEnabled(selected);
		return jPanelWavefunction;
	}

	private JPanel getJPanelStructureEvolution() {
		if (jPanelStructureEvolution == null) {
			jPanelStructureEvolution = new JPanel();
			jPanelStructureEvolution.setLayout(new BoxLayout(jPanelStructureEvolution, BoxLayout.Y_AXIS));
			jPanelStructureEvolution.setPreferredSize(new Dimension(466, 276));
			//Add check box structure evolution
			jPanelStructureEvolution.add(getJPanelStructureEvolutionCB(),null);
			//Add check box temperature control
			jPanelStructureEvolution.add(getJPanelTemperatureControl(),null);
			//Add method setting
			jPanelStructureEvolution.add(getJPanelCalculationMethod(),null);
			//Add time step width
			jPanelStructureEvolution.add(getJPanelTimeStepWidth(), null);
			//Add post processing 1
			jPanelStructureEvolution.add(getJPanelPostProcessing(),null);
			//Add post processing 2
			jPanelStructureEvolution.add(getJPanelPostA(),null);
			// Unlike the other pages, this state is applied only once, at creation. Later calls do
			// not re-read dEvo.
			if(dEvo.isActive()==false){
				jCheckBoxStructureEvolution.setSelected(false);
				jCheckBoxTemperatureControl.setEnabled(false);
				jComboBoxCalculationMethod1.setEnabled(false);
				jComboBoxCalculationMethod2.setEnabled(false);
				jTextFieldTimeStepWidth.setEnabled(false);
				jComboBoxTimeStepWidthUnit.setEnabled(false);
				jCheckBoxTheStressCalculation.setEnabled(false);
				jButtonStructureEvolutionDetails.setEnabled(false);
			}else{
				// This must follow the sub-panel adds. Selecting fires the checkbox listener,
				// which touches every evolution control and writes dEvo's method from the method
				// combo that matches the temperature box at that moment. That box is still
				// unchecked here.
				jCheckBoxStructureEvolution.setSelected(true);
				dEvo.getMethod();
				// Exactly one method combo is visible: the second when temperature control is on,
				// otherwise the first.
				if(dEvo.getTempCheck()==true){
					jCheckBoxTemperatureControl.setSelected(true);
					jComboBoxCalculationMethod1.setVisible(false);
					jComboBoxCalculationMethod2.setVisible(true);
				}else{
					jCheckBoxTemperatureControl.setSelected(false);
					jComboBoxCalculationMethod1.setVisible(true);
					jComboBoxCalculationMethod2.setVisible(false);					
				}
			}
		}
		return jPanelStructureEvolution;
	}

	/**
	 * Returns a fresh left-aligned row each time. Only the checkbox is shared.
	 */
	private JPanel getJPanelWaveFunctionCB() {
		FlowLayout flowLayout = new FlowLayout();
		flowLayout.setVgap(5);
		flowLayout.setAlignment(FlowLayout.LEFT);
		JPanel panel = new JPanel();
		panel.setLayout(flowLayout);
		// A new wrapper panel is made on every call, but the checkbox and its listener are created
		// only once. Adding the checkbox to a new panel removes it from any previous parent.
		if (jCheckBoxWaveFunction == null) {
			jCheckBoxWaveFunction = new JCheckBox();
			jCheckBoxWaveFunction.setText("Wavefunction Solver");
			jCheckBoxWaveFunction.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					boolean selected = jCheckBoxWaveFunction.isSelected();
					jTableWaveFunction.setEnabled(selected);
					jButtonWaveEdit.setEnabled(selected);
					jButtonWaveAdd.setEnabled(selected);
					jButtonWaveDelete.setEnabled(selected);
					jButtonWaveDetails.setEnabled(selected);						
				}
			});
		}
		panel.add(jCheckBoxWaveFunction,null); 
		return panel;
	}
	
	private JPanel getJPanelChargeMixingCB() {
		FlowLayout flowLayout = new FlowLayout();
		flowLayout.setVgap(5);
		flowLayout.setAlignment(FlowLayout.LEFT);
		JPanel panel = new JPanel();
		panel.setLayout(flowLayout);
		// Created once, so repeated calls never stack listeners. Turning the box off disables the
		// table, makes the pretreatment fields read-only and disables the edit, add and delete
		// buttons.
		if (jCheckBoxChargeMixing == null) {
			jCheckBoxChargeMixing = new JCheckBox();
			jCheckBoxChargeMixing.setText("Charge Mixing");
			jCheckBoxChargeMixing.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					boolean selected = jCheckBoxChargeMixing.isSelected();
					jTableChargeMixing.setEnabled(selected);
					jTextFieldPretreatmentVariable_a.setEditable(selected);
					jTextFieldPretreatmentVariable_b.setEditable(selected);
					jButtonCMixEdit.setEnabled(selected);
					jButtonCMixDelete.setEnabled(selected);
					jButtonCMixAdd.setEnabled(selected);
				}
			});
		}
		panel.add(jCheckBoxChargeMixing,null); 
		return panel;
	}
	
	private JPanel getJPanelStructureEvolutionCB() {
		FlowLayout flowLayout = new FlowLayout();
		flowLayout.setVgap(5);
		flowLayout.setAlignment(FlowLayout.LEFT);
		JPanel panel = new JPanel();
		panel.setLayout(flowLayout);
		panel.add(getJCheckBoxStructureEvolutionCB(),null);
		return panel;			
	}
	

	private JCheckBox getJCheckBoxStructureEvolutionCB() {
		// Returns the existing box so its listener is registered only once.
		if (jCheckBoxStructureEvolution != null) return jCheckBoxStructureEvolution;
		jCheckBoxStructureEvolution = new JCheckBox();
		jCheckBoxStructureEvolution.setText("Structure evolution");
		jCheckBoxStructureEvolution.addItemListener((new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if(jCheckBoxStructureEvolution.isSelected()){
					dEvo.isActive(true);
					jCheckBoxTemperatureControl.setEnabled(true);
					jComboBoxCalculationMethod1.setEnabled(true);
					jComboBoxCalculationMethod2.setEnabled(true);
					jTextFieldTimeStepWidth.setEnabled(true);
					jComboBoxTimeStepWidthUnit.setEnabled(true);
					jCheckBoxTheStressCalculation.setEnabled(true);
					jButtonStructureEvolutionDetails.setEnabled(true);
					// On enabling, dEvo takes its method from whichever method combo the
					// temperature box selects. Disabling leaves dEvo's stored method unchanged.
					if(jCheckBoxTemperatureControl.isSelected()){
						dEvo.setMethod(jComboBoxCalculationMethod2.getSelectedItem().toString());
					}else{
						dEvo.setMethod(jComboBoxCalculationMethod1.getSelectedItem().toString());
					}
				}else{
					dEvo.isActive(false);
					jCheckBoxTemperatureControl.setEnabled(false);
					jComboBoxCalculationMethod1.setEnabled(false);
					jComboBoxCalculationMethod2.setEnabled(false);
					jTextFieldTimeStepWidth.setEnabled(false);
					jComboBoxTimeStepWidthUnit.setEnabled(false);
					jCheckBoxTheStressCalculation.setEnabled(false);
					jButtonStructureEvolutionDetails.setEnabled(false);
				}
	
			}
		}));
		return jCheckBoxStructureEvolution;
	}
	
	private JPanel getJPanelControls() {
		if (jPanelControls == null) {
			jPanelControls = new JPanel();
			jPanelControls.setLayout(new BoxLayout(jPanelControls, BoxLayout.Y_AXIS));
			jPanelControls.add(getJPanelMaxCPUTime(),null); 
			jPanelControls.add(getJPanelMaxIterCount(),null); 
			jPanelControls.add(getJPanelJobType(),null); 
			jPanelControls.add(getJPanel49(),null); 
		}
		return jPanelControls;
	}
	
	private JPanel getJPanelOutput() {
		if (jPanelOutput == null) {
			jPanelOutput = new JPanel();
			jPanelOutput.setLayout(new BoxLayout(jPanelOutput, BoxLayout.Y_AXIS));
			jPanelOutput.add(getJPanel50(),null); 
			jPanelOutput.add(getJPaneJobStatus(),null); 
			jPanelOutput.add(getJPanelOut(),null); 
		}
		return jPanelOutput;
	}
	
	
	private JPanel getJPanelPostProcess() {
		if (jPanelPostProcess == null) {
			jPanelPostProcess = new JPanel();
			jPanelPostProcess.setLayout(new BoxLayout(jPanelPostProcess, BoxLayout.Y_AXIS));
			jPanelPostProcess.add(getJPanelDensityOfState(),null);
			jPanelPostProcess.add(getJPanelCharge(),null);
			jPanelPostProcess.add(getJPanelPotB(),null);
			// Attached inside the creation block, so repeated calls do not add duplicate
			// listeners.
			addListenerToCheckBoxDensityOfState();
			addListenerToCheckBoxCharge();
		}
		return jPanelPostProcess;
	}
	
	
	private JPanel getJPanelEkcal() {
		if (jPanelEkcal == null) {
			jPanelEkcal = new JPanel();
			jPanelEkcal.setLayout(new BoxLayout(jPanelEkcal, BoxLayout.Y_AXIS));
			//build these panels without adding them to the page
			getJPanelEkcalCheck();
			getJPanelEkNumBands();
			getJPanelEkcalKpointSampling();
			jPanelEkcal.add(getJPanelEkcalConvergence(),null); 
		}
		return jPanelEkcal;
	}


    private JPanel getJPanelTemperatureControl() {
    	FlowLayout flowLayout = new FlowLayout();
		flowLayout.setAlignment(FlowLayout.LEFT);
		flowLayout.setHgap(3);
		flowLayout.setVgap(3);
		JPanel panel = new JPanel();
		panel.setLayout(flowLayout);
		panel.setBorder(BorderFactory.createTitledBorder(null, "Temperature Control", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
		panel.add(getJCheckBoxTemperatureControl());
		return panel;
	}
}
