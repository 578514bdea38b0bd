/*
 * Shows a form for choosing which physical properties from MD runs are targets for force-field
 * parameter optimization, and collects each target's value and percentage accuracy. The
 * constructor lays out check boxes, value panels taken from a PhysicalPropertiesPanel, and
 * accuracy fields. It then fills the value fields from PhysicalProperties and disables all of
 * them. Each check box handler enables or disables its own row; unchecking a row puts the value
 * from PhysicalProperties back into its fields. getUserSelection reads only the checked rows into
 * a TargetPhysicalProperties. initGUI must run before setFields and setAllFieldsDisabled, because
 * both use the components it creates.
 */
package com.welvitix.workspace.md.paramopt;

import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.PartRefList;
import com.welvitix.chemicalsample.PhysicalProperties;
import com.welvitix.chemicalsample.Supergroups;
import com.welvitix.workspace.md.ResourceManager;
import com.welvitix.workspace.md.analysis.dialog.PhysicalPropertiesPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The layout has three columns: check boxes at gridx 0, value panels at gridx 1 and accuracy
 * fields at gridx 2. Rows 1 to 4 hold the four scalar properties, row 5 holds self-diffusion and
 * row 6 holds the crystal unit cell, so the entries in each row line up.
 */
public class PotentialParameterOptimizationPropertyPanel extends JPanel  {

	private static final long serialVersionUID = 1L;
	/**
	 * This class builds its layout from the sub-panels of this panel and reads and writes that
	 * panel's public text fields, combo box and coefficient array directly.
	 */
	private PhysicalPropertiesPanel physicalPropertiesPanel;
	/**
	 * Properties to calculate from the MD runs for comparison with the target properties.
	 */
	private PhysicalProperties physicalProperties;
	
	/**
	 * Check boxes to select the target physical properties to use in the force field optimization
	 */
	private JCheckBox optDensityCheckBox,optIsoCompressCheckBox,optDielecConstCheckBox,optShearViscosCheckBox, 
	optSelfDiffCoeffCheckBox,optCrystUnitCellCheckBox;

	/**
	 * Accuracies of the target properties (in %)
	 */
	private JLabel accuracyLabel;
	/**
	 * Each field holds an accuracy in percent with a default of "5"; getUserSelection divides it
	 * by 100, so 5 becomes 0.05.
	 */
	private JTextField densityAccuracy,isothCompressAccuracy,statDielecConstAccuracy,shearViscosAccuracy,selfDiffCoeffAccuracy,
	cellDimAccuracy,cellAnglesAccuracy;
	
	/**
	 * Passed to PhysicalPropertiesPanel, and used by getSelfDiffCoeff to get the number of
	 * supergroups.
	 */
	private ChemicalSample cs;
	
	/**
	 * Formatter for numbers
	 */
	private NumberFormat formatter;
	
	/**
	 * main method
	 */
	public static void main (String[] args) {

		JFrame frame = new JFrame();
		frame.getContentPane().add(new PotentialParameterOptimizationPropertyPanel(null, null));
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}
	
	/**
	 * The three calls must run in this order: initGUI creates the components, setFields fills
	 * them, and setAllFieldsDisabled then locks them to match the check boxes, which all start
	 * unchecked.
	 */
	public PotentialParameterOptimizationPropertyPanel(final PhysicalProperties physProp, final ChemicalSample cs) {
		
		physicalProperties=physProp;
		this.cs=cs;
		// The US locale makes the decimal separator '.', which keeps the text in one format for
		// Util.parseDouble in getUserSelection.
		formatter=NumberFormat.getInstance(Locale.US);
		// No grouping separators and at most six fraction digits, so 1234.56789012 is shown as
		// "1234.56789" and 1000.0 as "1000".
		formatter.setGroupingUsed(false);
		formatter.setMinimumFractionDigits(0);
		formatter.setMaximumFractionDigits(6);
		initGUI();
		setFields();
		setAllFieldsDisabled();
		
	}

	private void initGUI() {
		// Any exception thrown while building the layout is printed and not rethrown, so the
		// constructor goes on to setFields.
		try {
			
			setLayout(new GridBagLayout());
			setMinimumSize(new Dimension(645,400));
			GridBagConstraints gbc=new GridBagConstraints();
			gbc.insets = new Insets(10, 10, 10, 10);
			gbc.fill=GridBagConstraints.HORIZONTAL;
			
			physicalPropertiesPanel=new PhysicalPropertiesPanel(cs);
			JPanel assortedPanel=physicalPropertiesPanel.getAssortedPanel();
			JPanel selfDiffPanel=physicalPropertiesPanel.getSelfDiffusionCoefficientPanel();
			JPanel crystalPanel=physicalPropertiesPanel.getCrystalCellUnitPanel();
			
			gbc.gridx=1;
			gbc.gridy=1;
			// The assorted panel spans rows 1 to 4, so its four scalar properties sit next to the
			// four check boxes and the four accuracy fields in those rows.
			gbc.gridheight=4;
			add(assortedPanel,gbc);
			// gbc is shared by all the main-panel add calls, so gridheight is set back to 1 before
			// rows 5 and 6 are added.
			gbc.gridheight=1;
			gbc.gridy=5;
			add(selfDiffPanel,gbc);
			gbc.gridy=6;
			add(crystalPanel,gbc);
			
			// Each check box gets a handler that enables or disables its own row only; the row's
			// values are read later, in getUserSelection.
			optDensityCheckBox=new JCheckBox();
			optDensityCheckBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					optDensityActionPerformed(evt);
				}
			});
			
			optIsoCompressCheckBox=new JCheckBox();
			optIsoCompressCheckBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					optIsothermCompressActionPerformed(evt);
				}
			});
			
			optDielecConstCheckBox=new JCheckBox();
			optDielecConstCheckBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					optStatDielecConstActionPerformed(evt);
				}
			});
			
			optShearViscosCheckBox=new JCheckBox();
			optShearViscosCheckBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					optShearViscosityActionPerformed(evt);
				}
			});
			
			optSelfDiffCoeffCheckBox=new JCheckBox();
			optSelfDiffCoeffCheckBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					optSelfDiffCoeffActionPerformed(evt);
				}
			});
			
			optCrystUnitCellCheckBox=new JCheckBox();
			optCrystUnitCellCheckBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					optCrystalUnitCellActionPerformed(evt);
				}
			});
			
			
			JPanel checkBoxPanel=new JPanel(new GridBagLayout());
			GridBagConstraints checkBoxPanelGbc=new GridBagConstraints();
			checkBoxPanelGbc.insets = new Insets(5, 0, 5, 0);
			checkBoxPanelGbc.gridx=0;
			// RELATIVE gridy puts each added check box one row below the one before, in column 0,
			// in the same order as the properties in the assorted panel.
			checkBoxPanelGbc.gridy=GridBagConstraints.RELATIVE;
			checkBoxPanel.add(optDensityCheckBox,checkBoxPanelGbc);
			checkBoxPanel.add(optIsoCompressCheckBox,checkBoxPanelGbc);
			checkBoxPanel.add(optDielecConstCheckBox,checkBoxPanelGbc);
			checkBoxPanel.add(optShearViscosCheckBox,checkBoxPanelGbc);
			gbc.gridx=0;
			gbc.gridy=1;
			gbc.gridheight=4;
			add(checkBoxPanel,gbc);
			gbc.gridheight=1;
			gbc.gridy=5;
			add(optSelfDiffCoeffCheckBox,gbc);
			gbc.gridy=6;
			add(optCrystUnitCellCheckBox,gbc);
			
			// The accuracy label is the column header, in row 0 above the accuracy fields.
			accuracyLabel=new JLabel(ResourceManager.getString("ANA_POTENTIAL_PARAM_OPT_ACCURACY"));
			// Every accuracy starts at 5 percent.
			densityAccuracy=new JTextField("5");
			isothCompressAccuracy=new JTextField("5");
			statDielecConstAccuracy=new JTextField("5");
			shearViscosAccuracy=new JTextField("5");
			selfDiffCoeffAccuracy=new JTextField("5");
			cellDimAccuracy=new JTextField("5");
			cellAnglesAccuracy=new JTextField("5");
			
			JPanel accuracyPanel=new JPanel(new GridBagLayout());
			GridBagConstraints accuracyPanelGbc=new GridBagConstraints();
			accuracyPanelGbc.insets = new Insets(5, 0, 5, 0); 
			accuracyPanelGbc.fill=GridBagConstraints.HORIZONTAL;
			accuracyPanelGbc.weightx=0.5;
			accuracyPanelGbc.gridx=0;
			accuracyPanelGbc.gridy=GridBagConstraints.RELATIVE;
			accuracyPanel.add(densityAccuracy,accuracyPanelGbc);
			accuracyPanel.add(isothCompressAccuracy,accuracyPanelGbc);
			accuracyPanel.add(statDielecConstAccuracy,accuracyPanelGbc);
			accuracyPanel.add(shearViscosAccuracy,accuracyPanelGbc);
			
			// WEST anchoring stays in effect for every later add call on gbc, including rows 5 and
			// 6.
			gbc.anchor=GridBagConstraints.WEST;
			gbc.gridx=2;
			gbc.gridy=0;
			add(accuracyLabel,gbc);
			gbc.gridy=1;
			gbc.gridheight=4;
			add(accuracyPanel,gbc);
			gbc.gridheight=1;
			gbc.gridy=5;
			add(selfDiffCoeffAccuracy,gbc);
			gbc.gridy=6;
			// The crystal cell row has two accuracies. This panel reuses accuracyPanelGbc with
			// RELATIVE gridy, so the cell-dimension field sits above the cell-angle field.
			JPanel cellAccuracyPanel=new JPanel(new GridBagLayout());
			cellAccuracyPanel.add(cellDimAccuracy,accuracyPanelGbc);
			cellAccuracyPanel.add(cellAnglesAccuracy,accuracyPanelGbc);
			add(cellAccuracyPanel,gbc);
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * When checked, the value field becomes editable and its accuracy field is enabled. When
	 * unchecked, both are locked and the value is reset from physicalProperties, so any number the
	 * user typed is lost.
	 */
	private void optDensityActionPerformed(ActionEvent evt) {

		boolean selected=optDensityCheckBox.isSelected();
		physicalPropertiesPanel.densityTextField.setEditable(selected);
		physicalPropertiesPanel.densityTextField.setEnabled(selected);
		// Reads the check box state again; this gives the same value as selected.
		densityAccuracy.setEnabled(optDensityCheckBox.isSelected());
		if(!selected) physicalPropertiesPanel.densityTextField.setText(formatter.format(physicalProperties.getDensity()));
	}

	/**
	 * Works like the density handler, but for isothermal compressibility.
	 */
	private void optIsothermCompressActionPerformed(ActionEvent evt) {

		boolean selected=optIsoCompressCheckBox.isSelected();
		physicalPropertiesPanel.isothermalCompressTextField.setEditable(selected);
		physicalPropertiesPanel.isothermalCompressTextField.setEnabled(selected);
		isothCompressAccuracy.setEnabled(selected);
		if(!selected) physicalPropertiesPanel.isothermalCompressTextField.setText(formatter.format(physicalProperties.getIsothermalCompressibility()));
	}

	/**
	 * Works like the density handler, but for the static dielectric constant.
	 */
	private void optStatDielecConstActionPerformed(ActionEvent evt) {

		boolean selected=optDielecConstCheckBox.isSelected();
		physicalPropertiesPanel.staticDielectricConstTextField.setEditable(selected);
		physicalPropertiesPanel.staticDielectricConstTextField.setEnabled(selected);
		statDielecConstAccuracy.setEnabled(selected);
		if(!selected) physicalPropertiesPanel.staticDielectricConstTextField.setText(formatter.format(physicalProperties.getStaticDielectricConstant()));
	}

	/**
	 * Works like the density handler, but for shear viscosity.
	 */
	private void optShearViscosityActionPerformed(ActionEvent evt) {

		boolean selected=optShearViscosCheckBox.isSelected();
		physicalPropertiesPanel.shearViscosityTextField.setEditable(selected);
		physicalPropertiesPanel.shearViscosityTextField.setEnabled(selected);
		shearViscosAccuracy.setEnabled(selected);
		if(!selected) physicalPropertiesPanel.shearViscosityTextField.setText(formatter.format(physicalProperties.getShearViscosity()));
	}

	/**
	 * The molecule combo box is enabled and disabled together with the value field, so a target
	 * can only be picked for one supergroup while the row is checked.
	 */
	private void optSelfDiffCoeffActionPerformed(ActionEvent evt) {

		boolean selected=optSelfDiffCoeffCheckBox.isSelected();
		physicalPropertiesPanel.setMoleculeComboBoxState(selected);
		physicalPropertiesPanel.selfDiffCoeffTextField.setEnabled(selected);
		physicalPropertiesPanel.selfDiffCoeffTextField.setEditable(selected);
		selfDiffCoeffAccuracy.setEnabled(selected);
		if(!selected){
			// When unchecked, the panel's coefficient array is rebuilt from physicalProperties and
			// the text shows entry 0, whichever molecule was shown before.
			physicalPropertiesPanel.selfDiffusionCoefficients=getSelfDiffCoeff(physicalProperties.getSelfDiffusionCoefficient());
			physicalPropertiesPanel.selfDiffCoeffTextField.setText(formatter.format(physicalPropertiesPanel.selfDiffusionCoefficients[0]));
		}
	}

	
	/**
	 * The six cell fields (a, b, c, alpha, beta, gamma) share one check box and two accuracy
	 * fields, one for the lengths and one for the angles.
	 */
	private void optCrystalUnitCellActionPerformed(ActionEvent evt) {
		
		boolean selected=optCrystUnitCellCheckBox.isSelected();
		physicalPropertiesPanel.aTextField.setEnabled(selected);
		physicalPropertiesPanel.bTextField.setEnabled(selected);
		physicalPropertiesPanel.cTextField.setEnabled(selected);
		physicalPropertiesPanel.alphaTextField.setEnabled(selected);
		physicalPropertiesPanel.betaTextField.setEnabled(selected);
		physicalPropertiesPanel.gammaTextField.setEnabled(selected);
		physicalPropertiesPanel.aTextField.setEditable(selected);
		physicalPropertiesPanel.bTextField.setEditable(selected);
		physicalPropertiesPanel.cTextField.setEditable(selected);
		physicalPropertiesPanel.alphaTextField.setEditable(selected);
		physicalPropertiesPanel.betaTextField.setEditable(selected);
		physicalPropertiesPanel.gammaTextField.setEditable(selected);
		cellDimAccuracy.setEnabled(selected);
		cellAnglesAccuracy.setEnabled(selected);
		if(!selected){
			physicalPropertiesPanel.aTextField.setText(formatter.format(physicalProperties.getA()));
			physicalPropertiesPanel.bTextField.setText(formatter.format(physicalProperties.getB()));
			physicalPropertiesPanel.cTextField.setText(formatter.format(physicalProperties.getC()));
			physicalPropertiesPanel.alphaTextField.setText(formatter.format(physicalProperties.getAlpha()));
			physicalPropertiesPanel.betaTextField.setText(formatter.format(physicalProperties.getBeta()));
			physicalPropertiesPanel.gammaTextField.setText(formatter.format(physicalProperties.getGamma()));
		}
	}
	
	/**
	 * Puts every row in its unchecked state. It must match the check boxes, which are created
	 * unchecked, or a row could be editable while getUserSelection ignores it.
	 */
	private void setAllFieldsDisabled(){
		physicalPropertiesPanel.densityTextField.setEditable(false);
		physicalPropertiesPanel.densityTextField.setEnabled(false);
		densityAccuracy.setEnabled(false);
		physicalPropertiesPanel.isothermalCompressTextField.setEditable(false);
		physicalPropertiesPanel.isothermalCompressTextField.setEnabled(false);
		isothCompressAccuracy.setEnabled(false);
		physicalPropertiesPanel.staticDielectricConstTextField.setEditable(false);
		physicalPropertiesPanel.staticDielectricConstTextField.setEnabled(false);
		statDielecConstAccuracy.setEnabled(false);
		physicalPropertiesPanel.shearViscosityTextField.setEditable(false);
		physicalPropertiesPanel.shearViscosityTextField.setEnabled(false);
		shearViscosAccuracy.setEnabled(false);
		// The molecule combo box, enabled by setFields just before, is disabled again here.
		physicalPropertiesPanel.setMoleculeComboBoxState(false);
		physicalPropertiesPanel.selfDiffCoeffTextField.setEnabled(false);
		physicalPropertiesPanel.selfDiffCoeffTextField.setEditable(false);
		selfDiffCoeffAccuracy.setEnabled(false);
		physicalPropertiesPanel.aTextField.setEnabled(false);
		physicalPropertiesPanel.bTextField.setEnabled(false);
		physicalPropertiesPanel.cTextField.setEnabled(false);
		physicalPropertiesPanel.alphaTextField.setEnabled(false);
		physicalPropertiesPanel.betaTextField.setEnabled(false);
		physicalPropertiesPanel.gammaTextField.setEnabled(false);
		physicalPropertiesPanel.aTextField.setEditable(false);
		physicalPropertiesPanel.bTextField.setEditable(false);
		physicalPropertiesPanel.cTextField.setEditable(false);
		physicalPropertiesPanel.alphaTextField.setEditable(false);
		physicalPropertiesPanel.betaTextField.setEditable(false);
		physicalPropertiesPanel.gammaTextField.setEditable(false);
		cellDimAccuracy.setEnabled(false);
		cellAnglesAccuracy.setEnabled(false);
	}
	
	/**
	 * Copies the first n entries of coeff, where n is the number of supergroups in cs. For
	 * example, with 3 supergroups and a 5-entry array, entries 0 to 2 are kept. coeff must have at
	 * least n entries, or the loop throws ArrayIndexOutOfBoundsException.
	 */
	private double[] getSelfDiffCoeff(final double[] coeff) {
		Supergroups sg = cs.getSupergroups();
		PartRefList sgList = sg.getAllSupergroups();
		double[] selfDiffCoeffs = new double[sgList.size()];
		for (int i = 0; i < sgList.size(); i++) 
			selfDiffCoeffs[i] = coeff[i];
		return selfDiffCoeffs;
	}
	
	/**
	 * Copies the computed properties into the value fields. Self-diffusion values go into the
	 * panel's coefficient array, and the text field shows entry 0, so at least one supergroup is
	 * needed.
	 */
	private void setFields(){
		physicalPropertiesPanel.densityTextField.setText(formatter.format(physicalProperties.getDensity()));
		physicalPropertiesPanel.isothermalCompressTextField.setText(formatter.format(physicalProperties.getIsothermalCompressibility()));
		physicalPropertiesPanel.staticDielectricConstTextField.setText(formatter.format(physicalProperties.getStaticDielectricConstant()));
		physicalPropertiesPanel.shearViscosityTextField.setText(formatter.format(physicalProperties.getShearViscosity()));
		physicalPropertiesPanel.selfDiffusionCoefficients=getSelfDiffCoeff(physicalProperties.getSelfDiffusionCoefficient());
		physicalPropertiesPanel.aTextField.setText(formatter.format(physicalProperties.getA()));
		physicalPropertiesPanel.bTextField.setText(formatter.format(physicalProperties.getB()));
		physicalPropertiesPanel.cTextField.setText(formatter.format(physicalProperties.getC()));
		physicalPropertiesPanel.alphaTextField.setText(formatter.format(physicalProperties.getAlpha()));
		physicalPropertiesPanel.betaTextField.setText(formatter.format(physicalProperties.getBeta()));
		physicalPropertiesPanel.gammaTextField.setText(formatter.format(physicalProperties.getGamma()));
		physicalPropertiesPanel.setMoleculeComboBoxState(true);
		physicalPropertiesPanel.selfDiffCoeffTextField.setText(formatter.format(physicalPropertiesPanel.selfDiffusionCoefficients[0]));
	}
	
	/**
	 * Gets the target physical properties types selected by the user and their values 
	 * and accuracies.
	 * 
	 * @return TargetPhysicalProperties object containing the selected target properties
	 * (excluding those not selected)
	 */
	public TargetPhysicalProperties getUserSelection(){
		
		// The target takes the periodic-boundary flag from the computed properties. Its
		// coefficient array has one slot per combo box item, and disableAll is called before any
		// checked group is filled in.
		TargetPhysicalProperties target=new TargetPhysicalProperties(physicalProperties.isPBCWereUsed());
		target.setSelfDiffusionCoefficient(new double[physicalPropertiesPanel.moleculeComboBox.getItemCount()]);
		target.disableAll();
		
		if(optDensityCheckBox.isSelected()){
			target.setDensity(Util.parseDouble(physicalPropertiesPanel.densityTextField.getText()));
			// Accuracies are stored as fractions; for example, "5" becomes 0.05.
			target.setDensityAccuracy(Util.parseDouble(densityAccuracy.getText())/100.0);
		}
		if(optIsoCompressCheckBox.isSelected()){
			target.setIsothermalCompressibility(Util.parseDouble(physicalPropertiesPanel.isothermalCompressTextField.getText()));
			target.setIsoComprAccuracy(Util.parseDouble(isothCompressAccuracy.getText())/100.0);
		}
		if(optDielecConstCheckBox.isSelected()){
			target.setStaticDielectricConstant(Util.parseDouble(physicalPropertiesPanel.staticDielectricConstTextField.getText()));
			target.setStaticDieAccuracy(Util.parseDouble(statDielecConstAccuracy.getText())/100.0);
		}
		if(optShearViscosCheckBox.isSelected()){
			target.setShearViscosity(Util.parseDouble(physicalPropertiesPanel.shearViscosityTextField.getText()));
			target.setShearViscoAccuracy(Util.parseDouble(shearViscosAccuracy.getText())/100.0);
		}
		if(optSelfDiffCoeffCheckBox.isSelected()){
			// Only the slot of the molecule currently selected in the combo box gets the typed
			// value. All other slots keep the 0.0 they were created with.
			double coeffValue=Util.parseDouble(physicalPropertiesPanel.selfDiffCoeffTextField.getText());
			int sgIndex=physicalPropertiesPanel.moleculeComboBox.getSelectedIndex();
			target.getSelfDiffusionCoefficient()[sgIndex]=coeffValue;
			// A single accuracy applies to the self-diffusion coefficient.
			target.setSelfDiffAccuracy(Util.parseDouble(selfDiffCoeffAccuracy.getText())/100.0);
		}
		if(optCrystUnitCellCheckBox.isSelected()){
			target.setA(Util.parseDouble(physicalPropertiesPanel.aTextField.getText()));
			target.setB(Util.parseDouble(physicalPropertiesPanel.bTextField.getText()));
			target.setC(Util.parseDouble(physicalPropertiesPanel.cTextField.getText()));
			target.setAlpha(Util.parseDouble(physicalPropertiesPanel.alphaTextField.getText()));
			target.setBeta(Util.parseDouble(physicalPropertiesPanel.betaTextField.getText()));
			target.setGamma(Util.parseDouble(physicalPropertiesPanel.gammaTextField.getText()));
			// All three cell lengths share one accuracy, and all three angles share the other;
			// both are converted from percent to fractions.
			target.setAbcAccuracy(Util.parseDouble(cellDimAccuracy.getText())/100.0);
			target.setAlphaBetaGammaAccuracy(Util.parseDouble(cellAnglesAccuracy.getText())/100.0);
		}
		return target;
	}
}
