package com.welvitix.workspace.phase.dialog;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Settings dialog for structure (dStr) and accuracy (dAcr) values. Each widget is built lazily by
 * its getter and cached in its field, so a widget exists only after its getter has run once.
 */
public class SettingsDialog extends JDialog {

	private JButton jButtonStructureDetails = null;
	private JRadioButton jRadioButtonAutomatic = null;
	private JRadioButton jRadioButtonManual = null;
	private JRadioButton jRadioButtonPararellSpin = null;
	private JRadioButton jRadioButtonAntiFerro = null;
	private JRadioButton jRadioButtonFerro = null;
	
	private JPanel jPanelAccuracy = null;
	private JPanel jPanelCutoffEnergy = null;
	private JPanel jPanel19 = null;
	private JPanel jPanelkPointSampling = null;
	private JPanel jPanelJudgeConvergence = null;
	
	private JPanel jPanelSCF = null;
	
	private JPanel jPanelForce = null;
	
	private JPanel jPanelAccB = null;
	private JButton jButtonAccuracyDetail = null;
	private JPanel jPanelWaveFunction = null;
	private JPanel jPanelChargeDensity = null;
	private JTextField jTextFieldWaveFunction = null;
	private JComboBox jComboBoxWaveFunctionUnit = null;
	private JTextField jTextFieldChargeDensity = null;
	private JComboBox jComboBoxChargeDensityUnit = null;
	private JPanel jPanelNumBand = null;
	private JPanel jPanelExchangeCorrelationEnergy = null;
	private JTextField jTextFieldNumBand = null;
	private JButton jButtonNumBand = null;
	private JComboBox jComboBoxExchangeCorrectionEnergy = null;
	private JLabel jLabel12 = null; 
	private JLabel jLabel13 = null; 

	private Accuracy accuracy=null;

	private DefaultStructure dStr;
	private DefaultAccuracy dAcr;
	private MagneticState magnetic;
	/**
	 * Passed as the owner of the MagneticState and Accuracy dialogs. It is null until assigned, so
	 * it must be set before either Details button is pressed.
	 */
	private SettingsDialog thisDialog;
	
	private JRadioButton jRadioButtonPrimitive = null;
	private JRadioButton jRadioButtonBravais = null;
	/**
	 * Compared case-insensitively with "ev" and "scf" when the accuracy panel is built. The empty
	 * default matches neither, so the Judge Convergence panel is left out.
	 */
	private String computationMode="";
	/**
	 * Holds the result of the most recent band check.
	 */
	private int numBandsDefault=0;
	
	private JButton getJButtonStructureDetails() {
		if (jButtonStructureDetails == null) {
			jButtonStructureDetails = new JButton("Details...");
			jButtonStructureDetails.setHorizontalAlignment(SwingConstants.CENTER);
			
			jButtonStructureDetails.setHorizontalTextPosition(SwingConstants.CENTER);
			jButtonStructureDetails.setPreferredSize(new Dimension(82,26));
			jButtonStructureDetails.addActionListener(new java.awt.event.ActionListener() {   
				public void actionPerformed(java.awt.event.ActionEvent e) {  
					
					//===UnitCell
					if(jRadioButtonPrimitive.isSelected()){
						dStr.setUnitCellType("primitive");
					}
					if(jRadioButtonBravais.isSelected()){
						dStr.setUnitCellType("Bravais");
					}
					
					
					//====Symmetry
					if(jRadioButtonAutomatic.isSelected()){
						dStr.setSymmetryMethod("automatic");
					}
					if(jRadioButtonManual.isSelected()){
						dStr.setSymmetryMethod("manual");
					}
					
					//====Magnetic
					if(jRadioButtonPararellSpin.isSelected()){
						dStr.setMagneticState("para");
					}
					if(jRadioButtonAntiFerro.isSelected()){
						dStr.setMagneticState("antiferro");
					}
					if(jRadioButtonFerro.isSelected()){
						dStr.setMagneticState("ferro");
					}
                    //====call window of Magnetic
                    magnetic = new MagneticState(thisDialog, dStr);
               		magnetic.setVisible(true);
					
				}
			});
		}
		return jButtonStructureDetails;
	}

	public JRadioButton getJRadioButtonAutomatic(){
		
		if(jRadioButtonAutomatic==null){
			jRadioButtonAutomatic = new JRadioButton("Automatic");
			// Needs dStr and its symmetry method to be non-null, because equalsIgnoreCase is
			// called on the stored value.
			if(dStr.getSymmetryMethod().equalsIgnoreCase("automatic"))
			{
				jRadioButtonAutomatic.setSelected(true);
			}
		}
		// This sits outside the null check, so each call to this getter attaches one more
		// listener. Every copy writes the same value, so the extra copies only repeat the write.
		jRadioButtonAutomatic.addItemListener(new java.awt.event.ItemListener() { 
			public void itemStateChanged(java.awt.event.ItemEvent e) {    
				if(jRadioButtonAutomatic.isSelected()){
					dStr.setSymmetryMethod("automatic");
				
				}
				// The symmetry choice has only two values, so deselecting Automatic is recorded as
				// "manual".
				if(jRadioButtonAutomatic.isSelected()==false){
					dStr.setSymmetryMethod("manual");
				}
			}
		});
		return jRadioButtonAutomatic;
	}
	public JRadioButton getJRadioButtonManual(){
		
		if(jRadioButtonManual==null){
			jRadioButtonManual = new JRadioButton("Manual");
			if(dStr.getSymmetryMethod().equalsIgnoreCase("manual"))
			{
				jRadioButtonManual.setSelected(true);
			}
			
		}
		return jRadioButtonManual;
	}
	public JRadioButton getJRadioButtonPararellSpin(){
		
		if(jRadioButtonPararellSpin==null){
			jRadioButtonPararellSpin = new JRadioButton("parallel spin");
			if(dStr.getMagneticState().equalsIgnoreCase("para"))
			{
				jRadioButtonPararellSpin.setSelected(true);
			}
		}
		return jRadioButtonPararellSpin;
	}
	public JRadioButton getJRadioButtonAntiFerro(){
		
		if(jRadioButtonAntiFerro==null){
			jRadioButtonAntiFerro = new JRadioButton("Antiferromagnetic Spin");
			// Both "antiferro" and "af" select this button, but the Details button always writes
			// back "antiferro".
			if(dStr.getMagneticState().equalsIgnoreCase("antiferro") || dStr.getMagneticState().equalsIgnoreCase("af"))
			{
				jRadioButtonAntiFerro.setSelected(true);
			}
		}
		return jRadioButtonAntiFerro;
	}
	public JRadioButton getJRadioButtonFerro(){
		
		if(jRadioButtonFerro==null){
			jRadioButtonFerro = new JRadioButton("Ferromagnetic Spin");
			if(dStr.getMagneticState().equalsIgnoreCase("ferro"))
			{
				jRadioButtonFerro.setSelected(true);
			}
		}
		return jRadioButtonFerro;
	}
	/**
	 * This method initializes jPanelAccuracy	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelAccuracy() {
		if (jPanelAccuracy == null) {
			
			jPanelAccuracy = new JPanel();
			jPanelAccuracy.setLayout(new BoxLayout(jPanelAccuracy, javax.swing.BoxLayout.Y_AXIS));
			jPanelAccuracy.add(getJPanelCutoffEnergy(), null);
			jPanelAccuracy.add(getJPanel19(), null);
			jPanelAccuracy.add(getJPanelkPointSampling(), null);
			// The panel is built only once, so a later change to computationMode does not add or
			// remove this section. The judge-convergence flag in dAcr is set to match whether the
			// panel was added.
			if(computationMode.equalsIgnoreCase("ev") || computationMode.equalsIgnoreCase("scf")){
				jPanelAccuracy.add(getJPanelJudgeConvergence(), null);
				dAcr.setEnableJudgeConvergence(true);
			}
			else{
				dAcr.setEnableJudgeConvergence(false);
			}
			jPanelAccuracy.add(getJPanelAccB(), null);

			
		}
		return jPanelAccuracy;
	}

	/**
	 * This method initializes jPanelCutoffEnergy	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelCutoffEnergy() {
		if (jPanelCutoffEnergy == null) {
			FlowLayout flowLayout5 = new FlowLayout();
			jPanelCutoffEnergy = new JPanel();
			jPanelCutoffEnergy.setPreferredSize(new Dimension(460, 75));
			jPanelCutoffEnergy.setLayout(flowLayout5);
			jPanelCutoffEnergy.setBorder(BorderFactory.createTitledBorder(null, "Cutoff Energy", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.BOLD, 12), new java.awt.Color(51, 51, 51)));
			jPanelCutoffEnergy.add(getJPanelWaveFunctionB(), null);
			jPanelCutoffEnergy.add(getJPanelChargeDensity(), null);
		}
		return jPanelCutoffEnergy;
	}

	/**
	 * This method initializes jPanel19	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel19() {
		if (jPanel19 == null) {
			FlowLayout flowLayout4 = new FlowLayout();
			flowLayout4.setAlignment(java.awt.FlowLayout.CENTER);
			flowLayout4.setVgap(3);
			flowLayout4.setHgap(3);
			jPanel19 = new JPanel();
			jPanel19.setPreferredSize(new Dimension(455, 55));
			jPanel19.setLayout(flowLayout4);
			jPanel19.add(getJPanelNumBand(), null);
			jPanel19.add(getJPanelExchangeCorrelationEnergy(), null);
		}
		return jPanel19;
	}

	/**
	 * This method initializes jPanelkPointSampling	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelkPointSampling() {
		if (jPanelkPointSampling == null) {
			FlowLayout flowLayout6 = new FlowLayout();
			flowLayout6.setAlignment(java.awt.FlowLayout.LEFT);  
			flowLayout6.setVgap(3);
			flowLayout6.setHgap(3);
			jPanelkPointSampling = new JPanel();
			jPanelkPointSampling.setLayout(flowLayout6);
			jPanelkPointSampling.setPreferredSize(new Dimension(1, 78));
			jPanelkPointSampling.setBorder(BorderFactory.createTitledBorder(null, "k Point Sampling", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.BOLD, 12), new java.awt.Color(51, 51, 51)));
			jPanelkPointSampling.add(getJPanelSamplingMethod(), null);
			
		}
		return jPanelkPointSampling;
	}

	/**
	 * This method initializes jPanelJudgeConvergence	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelJudgeConvergence() {
		if (jPanelJudgeConvergence == null) {
			FlowLayout flowLayout3 = new FlowLayout();
			flowLayout3.setHgap(3);
			flowLayout3.setVgap(3);
			jPanelJudgeConvergence = new JPanel();
			jPanelJudgeConvergence.setLayout(flowLayout3);
			jPanelJudgeConvergence.setBorder(BorderFactory.createTitledBorder(null, "Judge Convergence", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.BOLD, 12), new java.awt.Color(51, 51, 51)));
			jPanelJudgeConvergence.setPreferredSize(new Dimension(220, 130));
			jPanelJudgeConvergence.add(getJPanelSCF(), null);
			jPanelJudgeConvergence.add(getJPanelForce(), null);
		}
		return jPanelJudgeConvergence;
	}

	/**
	 * This method initializes jPanelSCF	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelSCF() {
		if (jPanelSCF == null) {
		    jLabel13 = new JLabel(); 
		    jLabel13.setText("Succession:"); 
		    jLabel13.setBounds(new Rectangle(327, 28, 70, 16)); 
		    jLabel12 = new JLabel(); 
		    // Builds the Greek capital delta from its escape so the label does not depend on the
		    // source file encoding.
		    String delta = String.valueOf('\u0394');
		    jLabel12.setText("Calculation Error " + delta + "E = "); 
		    jLabel12.setBounds(new Rectangle(5, 28, 127, 16)); 
			jPanelSCF = new JPanel();
			jPanelSCF.setPreferredSize(new Dimension(450, 50));
			// With a null layout, every child must carry explicit bounds. The labels get them
			// here, and the other children get them from their own getters.
			jPanelSCF.setLayout(null);
			jPanelSCF.setBorder(BorderFactory.createTitledBorder(null, "SCF", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.BOLD, 12), new java.awt.Color(51, 51, 51)));
			jPanelSCF.add(jLabel12, null);
			jPanelSCF.add(getJTextFieldDeltaTotalEnergy(), null);
			jPanelSCF.add(getJComboBoxDeltaTotalEnergyUnit(), null);
			jPanelSCF.add(jLabel13, null);
			jPanelSCF.add(getJTextFieldSuccession(), null);
		}
		return jPanelSCF;
	}

	/**
	 * This method initializes jPanelForce	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelForce() {
		if (jPanelForce == null) {
			jPanelForce = new JPanel();
			jPanelForce.setPreferredSize(new Dimension(450, 50));
			jPanelForce.setLayout(null);
			jPanelForce.setBorder(BorderFactory.createTitledBorder(null, "Force", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.BOLD, 12), new java.awt.Color(51, 51, 51)));
			jPanelForce.add(getJTextFieldMaxForce(), null);
			jPanelForce.add(getJComboBoxMaxForceUnit(), null);
			
		}
		return jPanelForce;
	}

	/**
	 * This method initializes jPanelAccB	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelAccB() {
		if (jPanelAccB == null) {
			FlowLayout flowLayout2 = new FlowLayout();
			flowLayout2.setAlignment(java.awt.FlowLayout.RIGHT);
			flowLayout2.setHgap(5);
			flowLayout2.setVgap(5);
			jPanelAccB = new JPanel();
			jPanelAccB.setPreferredSize(new Dimension(92, 35));
			jPanelAccB.setLayout(flowLayout2);
			jPanelAccB.add(getJButtonAccuracyDetail(), null);
			
		}
		return jPanelAccB;
	}

	/**
	 * This method initializes jButtonAccuracyDetail	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonAccuracyDetail() {
		if (jButtonAccuracyDetail == null) {
			jButtonAccuracyDetail = new JButton();
			jButtonAccuracyDetail.setText("Details...");
			            jButtonAccuracyDetail.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {  
			        // Only the wave-function cutoff is copied into dAcr before the Accuracy dialog
			        // opens. Text that is not a number throws NumberFormatException here, and then
			        // the dialog does not open.
			        dAcr.setCutoffWf(Double.parseDouble(jTextFieldWaveFunction.getText().trim()));
					accuracy = new Accuracy(thisDialog, dAcr);
					accuracy.setVisible(true);
					
				}
			});
		}
		return jButtonAccuracyDetail;
	}

	/**
	 * This method initializes jPanelWaveFunction	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelWaveFunctionB() {
		if (jPanelWaveFunction == null) {
			jPanelWaveFunction = new JPanel();
			// Null layout: the text field and combo box place themselves with setLocation and
			// setSize.
			jPanelWaveFunction.setLayout(null);
			jPanelWaveFunction.setPreferredSize(new Dimension(220, 47));
			jPanelWaveFunction.setBorder(BorderFactory.createTitledBorder(null, "Wave Function", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.BOLD, 12), new java.awt.Color(51, 51, 51)));
			jPanelWaveFunction.add(getJTextFieldWaveFunction(), null);
			jPanelWaveFunction.add(getJComboBoxWaveFunctionUnit(), null);
			
		}
		return jPanelWaveFunction;
	}

	/**
	 * This method initializes jPanelChargeDensity	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelChargeDensity() {
		if (jPanelChargeDensity == null) {
			jPanelChargeDensity = new JPanel();
			jPanelChargeDensity.setLayout(null);
			jPanelChargeDensity.setBorder(BorderFactory.createTitledBorder(null, "Charge Density", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.BOLD, 12), new java.awt.Color(51, 51, 51)));
			jPanelChargeDensity.setPreferredSize(new Dimension(220, 46));
			jPanelChargeDensity.add(getJTextFieldChargeDensity(), null);
			jPanelChargeDensity.add(getJComboBoxChargeDensityUnit(), null);
			
		}
		return jPanelChargeDensity;
	}

	/**
	 * This method initializes jTextFieldWaveFunction	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	public JTextField getJTextFieldWaveFunction() {
		if (jTextFieldWaveFunction == null) {
			jTextFieldWaveFunction = new JTextField();
			jTextFieldWaveFunction.setPreferredSize(new Dimension(120, 20));
			jTextFieldWaveFunction.setLocation(new Point(7, 21));
			jTextFieldWaveFunction.setSize(new Dimension(120, 20));
		}
		// The field text is reset from dAcr on every call, not only at creation. Calling the
		// getter again discards whatever the user typed.
		jTextFieldWaveFunction.setText(Double.toString(dAcr.getCutoffWf()));
		return jTextFieldWaveFunction;
	}

	/**
	 * This method initializes jComboBoxWaveFunctionUnit	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	public JComboBox getJComboBoxWaveFunctionUnit() {
		if (jComboBoxWaveFunctionUnit == null) {
			jComboBoxWaveFunctionUnit = new JComboBox<>();
			jComboBoxWaveFunctionUnit.setPreferredSize(new Dimension(100, 20));
			// Three rows match the three units, so the list shows them all without scrolling.
			jComboBoxWaveFunctionUnit.setMaximumRowCount(3);
			jComboBoxWaveFunctionUnit.setLocation(new Point(134, 21));
			jComboBoxWaveFunctionUnit.setSize(new Dimension(80, 20));
			jComboBoxWaveFunctionUnit.addItem("hartree");
			jComboBoxWaveFunctionUnit.addItem("eV");
			jComboBoxWaveFunctionUnit.addItem("rydberg");
			// The stored unit must match an item exactly, for example "eV". A value that is not in
			// the list leaves the non-editable box on its first item, "hartree".
			jComboBoxWaveFunctionUnit.setSelectedItem(dAcr.getCutoffWfUnit());
		}
		return jComboBoxWaveFunctionUnit;
	}

	/**
	 * This method initializes jTextFieldChargeDensity	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	public JTextField getJTextFieldChargeDensity() {
		if (jTextFieldChargeDensity == null) {
			jTextFieldChargeDensity = new JTextField();
			jTextFieldChargeDensity.setPreferredSize(new Dimension(120, 20));
			jTextFieldChargeDensity.setLocation(new Point(6, 21));
			jTextFieldChargeDensity.setSize(new Dimension(120, 20));
		}
		// Reset from dAcr on every call, as for the wave-function field.
		jTextFieldChargeDensity.setText(Double.toString(dAcr.getCutoffCd()));
		return jTextFieldChargeDensity;
	}

	/**
	 * This method initializes jComboBoxChargeDensityUnit	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	public JComboBox getJComboBoxChargeDensityUnit() {
		if (jComboBoxChargeDensityUnit == null) {
			jComboBoxChargeDensityUnit = new JComboBox<>();
			jComboBoxChargeDensityUnit.setPreferredSize(new Dimension(100, 20));
			jComboBoxChargeDensityUnit.setMaximumRowCount(3);
			jComboBoxChargeDensityUnit.setLocation(new Point(132, 21));
			jComboBoxChargeDensityUnit.setSize(new Dimension(80, 20));
			jComboBoxChargeDensityUnit.addItem("hartree");
			jComboBoxChargeDensityUnit.addItem("eV");
			jComboBoxChargeDensityUnit.addItem("rydberg");
			jComboBoxChargeDensityUnit.setSelectedItem(dAcr.getCutoffCdUnit());
		}
		return jComboBoxChargeDensityUnit;
	}

	/**
	 * This method initializes jPanelNumBand	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelNumBand() {
		if (jPanelNumBand == null) {
			jPanelNumBand = new JPanel();
			jPanelNumBand.setPreferredSize(new Dimension(222, 50));
			jPanelNumBand.setLayout(null);
			jPanelNumBand.setBorder(BorderFactory.createTitledBorder(null, "Num Band", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.BOLD, 12), new java.awt.Color(51, 51, 51)));
			jPanelNumBand.add(getJTextFieldNumBand(), null);
			jPanelNumBand.add(getJButtonNumBand(), null);
			
		}
		return jPanelNumBand;
	}

	/**
	 * This method initializes jPanelExchangeCorrelationEnergy	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelExchangeCorrelationEnergy() {
		if (jPanelExchangeCorrelationEnergy == null) {
			jPanelExchangeCorrelationEnergy = new JPanel();
			jPanelExchangeCorrelationEnergy.setPreferredSize(new Dimension(222, 47));
			jPanelExchangeCorrelationEnergy.setLayout(null);
			jPanelExchangeCorrelationEnergy.setBorder(BorderFactory.createTitledBorder(null, "Exchange Correlation Energy", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.BOLD, 12), new java.awt.Color(51, 51, 51)));
			jPanelExchangeCorrelationEnergy.add(getJComboBoxExchangeCorrectionEnergy(), null);
			
		}
		return jPanelExchangeCorrelationEnergy;
	}

	/**
	 * This method initializes jTextFieldNumBand	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	public JTextField getJTextFieldNumBand() {
		if (jTextFieldNumBand == null) {
			jTextFieldNumBand = new JTextField();
			jTextFieldNumBand.setPreferredSize(new Dimension(120, 20));
			jTextFieldNumBand.setLocation(new Point(7, 21));
			jTextFieldNumBand.setSize(new Dimension(120, 20));
		}
		// Only a positive stored band count is shown. Zero or a negative value falls back to
		// getNumBands(). This runs on every call, so any typed value is replaced.
		if(0< dAcr.getNumBand()){
			jTextFieldNumBand.setText(Integer.toString(dAcr.getNumBand()));
		}
		else{
			jTextFieldNumBand.setText(Integer.toString(getNumBands()));
		}
		
		return jTextFieldNumBand;
	}

	/**
	 * This method initializes jButtonNumBand	
	 * 	
	 * @return javax.swing.JButton	
	 */
	public JButton getJButtonNumBand() {
		if (jButtonNumBand == null) {
			jButtonNumBand = new JButton("Check");
			jButtonNumBand.setPreferredSize(new Dimension(80, 26));
			jButtonNumBand.setSize(new Dimension(80, 26));
			jButtonNumBand.setLocation(new Point(134, 18));
			jButtonNumBand.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {  
					// Only whitespace-free, non-empty text is parsed. Text that is not an integer
					// makes parseInt throw NumberFormatException, and no message is shown.
					if(0 < jTextFieldNumBand.getText().trim().length()){
						int iBAND = Integer.parseInt(jTextFieldNumBand.getText().trim());
						
						// The minimum is recomputed on each check and stored in the field. The
						// empty-text branch below reuses whatever the field already holds.
						numBandsDefault = getNumBands(); 
						// Equality passes even though the message says "more than". With a minimum
						// of 12, an input of 12 reports OK and an input of 11 shows the warning.
						if(numBandsDefault>iBAND){
							String sTitle  =  "Band Check";
							int iType = javax.swing.JOptionPane.WARNING_MESSAGE;
							javax.swing.JOptionPane.showMessageDialog(null,  
									"Please input more than " + numBandsDefault + "."
									,sTitle,iType);
							
						}
						else{
									infoMessage("Band number is OK.");
						}
					}
					else{
						// This path does not recompute numBandsDefault, so the number shown is the
						// value from the last check, or the field's current value if no check has
						// run.
						String sTitle  =  "Band Check";
						int iType = javax.swing.JOptionPane.WARNING_MESSAGE;
						javax.swing.JOptionPane.showMessageDialog(null,  
								"Please input more than " + numBandsDefault + "."
								,sTitle,iType);
					}
				}
			});
		}
		return jButtonNumBand;
	}

	/**
	 * This method initializes jComboBoxExchangeCorrectionEnergy	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	public JComboBox getJComboBoxExchangeCorrectionEnergy() {
		if (jComboBoxExchangeCorrectionEnergy == null) {
			jComboBoxExchangeCorrectionEnergy = new JComboBox<>();
			jComboBoxExchangeCorrectionEnergy.setPreferredSize(new Dimension(120, 20));
			jComboBoxExchangeCorrectionEnergy.setSize(new Dimension(120, 20));
			jComboBoxExchangeCorrectionEnergy.setLocation(new Point(6, 21));
			// The order sets the list positions. "nogiven" is first, so it is shown when dAcr's
			// type is not in the list.
			jComboBoxExchangeCorrectionEnergy.addItem("nogiven");			
			jComboBoxExchangeCorrectionEnergy.addItem("GGAPW91");
			jComboBoxExchangeCorrectionEnergy.addItem("GGAPBE");			
			jComboBoxExchangeCorrectionEnergy.addItem("GGABP");
			jComboBoxExchangeCorrectionEnergy.addItem("LDAPW91");
			jComboBoxExchangeCorrectionEnergy.addItem("LDAPBE");
			jComboBoxExchangeCorrectionEnergy.addItem("WIGNER");
			jComboBoxExchangeCorrectionEnergy.addItem("PZ");
			// Matching is exact and case-sensitive against the items above. An unknown value
			// leaves the selection on "nogiven".
			jComboBoxExchangeCorrectionEnergy.setSelectedItem(dAcr.getXctype());
		}
		return jComboBoxExchangeCorrectionEnergy;
	}
	
}
