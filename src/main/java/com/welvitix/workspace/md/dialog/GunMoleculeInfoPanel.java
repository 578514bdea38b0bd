/*
 * Presents the molecule gun settings (number of molecules, start step, initial temperature and
 * three direction angles) as a spinner and text fields, and turns the edited texts back into a new
 * GunMoleculeInfo. The constructor loads info from the sample part when a reference is given and
 * uses defaults otherwise. initGUI then builds the components with placeholder texts, and
 * getSettings overwrites them from info. getUpdatedInfo parses the current texts on every call and
 * leaves the loaded info untouched.
 */
package com.welvitix.workspace.md.dialog;

import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GunMoleculeInfo;
import com.welvitix.chemicalsample.GunMoleculeInfoPart;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.md.ResourceManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

public class GunMoleculeInfoPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private GunMoleculeInfo info;
	
	private JPanel optionsPanel;
	private JLabel numOfCompLabel;
	private JSpinner numOfMoleculesSpinner;
	private SpinnerNumberModel numOfMoleculesSpinnerModel;
	private JLabel startTimeLabel;
	private JTextField startTimeTextField;
	private JLabel stepLabel;
	private JLabel initialTempLabel;
	private JTextField initialTempTextField;
	private JLabel kelvinLabel;
	private JPanel directionPanel;
	private JLabel phiLabel;
	private JLabel thetaLabel;
	private JLabel psiLabel;
	private JTextField phiMolGunTextField;
	private JTextField thetaMolGunTextField;
	private JTextField psiMolGunTextField;
	private JLabel degLabelPhi;
	private JLabel degLabelTheta;
	private JLabel degLabelPsi;
	/**
	 * Formats loaded numbers with zero to two fraction digits and no grouping, in the default
	 * locale. For example, 298.456 shows as "298.46", 1500 as "1500" and 1.0 as "1".
	 */
	private NumberFormat formatter = NumberFormat.getInstance();

	public static void main(String[] args) {
		JFrame frame = new JFrame();
		frame.getContentPane().add(new GunMoleculeInfoPanel(null, null));
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}
	
	/**
	 * cs is read only when infoRef is non-null, which is why main can pass null for both.
	 */
	public GunMoleculeInfoPanel(ChemicalSample cs, PartRef infoRef) {
		formatter.setMinimumFractionDigits(0);
		formatter.setMaximumFractionDigits(2);
		formatter.setGroupingUsed(false);
		// get existing info or create new one
		if (infoRef != null) {
			info = ((GunMoleculeInfoPart)cs.getSamplePart(DataDictionary.GUNMOLECULEINFOID)).getInfo(infoRef);
		}
		else {
			// The argument order matches getUpdatedInfo: phi 0, theta 180 and psi 0 degrees,
			// temperature 298 K, start step 1 and one molecule. These are the same values initGUI
			// puts in the fields.
			info = new GunMoleculeInfo(0, 180, 0, 298, 1, 1);
		}
		initGUI();
		// Must come after initGUI, which creates the components that getSettings writes into.
		getSettings();
	}

	private void initGUI() {
		try {
			// Two rows of equal height: the options grid above and the titled direction grid
			// below.
			JPanel mainPanel = new JPanel(new GridLayout(2, 1, 10, 10));
			optionsPanel = new JPanel(new GridBagLayout());
			optionsPanel.setName("optionsPanel");
			
			numOfCompLabel = new JLabel(ResourceManager.getString("MOLECULE_GUN_NUM_OF_COMP"));
			// Starts at 1 and moves in steps of 1 between 1 and 1,000,000.
			numOfMoleculesSpinnerModel = new SpinnerNumberModel(1, 1, 1000000, 1);
			numOfMoleculesSpinner = new JSpinner();
			numOfMoleculesSpinner.setModel(numOfMoleculesSpinnerModel);
			
			startTimeLabel = new JLabel(ResourceManager.getString("MOLECULE_GUN_START_TIME"));
			startTimeTextField = new JTextField(6);
			// A placeholder only, since getSettings replaces these texts before the constructor
			// returns.
			startTimeTextField.setText("1");
			stepLabel = new JLabel("[" + 
					ResourceManager.getString("MOLECULE_GUN_START_TIME_STEP") + "]");
			
			initialTempLabel = new JLabel(ResourceManager.getString("MOLECULE_GUN_INITIAL_TEMP"));
			initialTempTextField = new JTextField(6);
			initialTempTextField.setText("298");
			kelvinLabel = new JLabel("[" + "K" + "]");
			
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.insets = new Insets(5, 5, 5, 5);
			
			constraints.anchor = GridBagConstraints.LINE_START;
			constraints.gridy = 0;
			constraints.gridx = 0;
			optionsPanel.add(numOfCompLabel, constraints);
			
			constraints.gridx = 1;
			// The spinner spans columns 1 and 2 and stretches horizontally. gridwidth and fill are
			// reset right after because the same constraints object is reused for every later
			// cell.
			constraints.gridwidth = 2;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			optionsPanel.add(numOfMoleculesSpinner, constraints);
			constraints.gridwidth = 1;
			constraints.fill = GridBagConstraints.NONE;
			
			constraints.gridy = 1;
			constraints.gridx = 0;
			optionsPanel.add(startTimeLabel, constraints);
			
			constraints.gridx = 1;
			optionsPanel.add(startTimeTextField, constraints);
			
			constraints.gridx = 2;
			optionsPanel.add(stepLabel, constraints);
			
			constraints.gridy = 2;
			constraints.gridx = 0;
			optionsPanel.add(initialTempLabel, constraints);
			
			constraints.gridx = 1;
			optionsPanel.add(initialTempTextField, constraints);
			
			constraints.gridx = 2;
			optionsPanel.add(kelvinLabel, constraints);
			
			mainPanel.add(optionsPanel);
			
			
			directionPanel = new JPanel(new GridBagLayout());
			TitledBorder directionPanelBorder = BorderFactory
					.createTitledBorder(ResourceManager.getString("MOLECULE_GUN_DIRECTION"));
			directionPanel.setBorder(directionPanelBorder);
			directionPanel.setName("directionPanel");
			
			phiLabel = new JLabel(ResourceManager.getString("MOLECULE_GUN_PHI"));
			phiMolGunTextField = new JTextField(6);
			phiMolGunTextField.setEnabled(true);
			phiMolGunTextField.setText("0");	
			degLabelPhi = new JLabel("[°]");
			
			thetaLabel = new JLabel(ResourceManager.getString("MOLECULE_GUN_THETA"));
			thetaMolGunTextField = new JTextField(6);
			thetaMolGunTextField.setEnabled(true);
			thetaMolGunTextField.setText("180");	
			degLabelTheta = new JLabel("[°]");
			
			psiLabel = new JLabel(ResourceManager.getString("MOLECULE_GUN_PSI"));									
			psiMolGunTextField = new JTextField(6);
			psiMolGunTextField.setEnabled(true);
			psiMolGunTextField.setText("0");	
			degLabelPsi = new JLabel("[°]");
			
			// A separate constraints object, filled column by column: labels in column 0, fields
			// in column 1 and degree units in column 2, with rows for phi, theta and psi.
			GridBagConstraints constraints1 = new GridBagConstraints();
			constraints1.insets = new Insets(5, 5, 5, 5);
			
			constraints1.anchor = GridBagConstraints.LINE_START;
			constraints1.gridx = 0;
			constraints1.gridy = 0;
			directionPanel.add(phiLabel, constraints1);
			constraints1.gridy = 1;
			directionPanel.add(thetaLabel, constraints1);
			constraints1.gridy = 2;
			directionPanel.add(psiLabel, constraints1);
			
			constraints1.gridx = 1;
			constraints1.gridy = 0;
			directionPanel.add(phiMolGunTextField, constraints1);
			constraints1.gridy = 1;
			directionPanel.add(thetaMolGunTextField, constraints1);
			constraints1.gridy = 2;
			directionPanel.add(psiMolGunTextField, constraints1);
			
			constraints1.gridx = 2;
			constraints1.gridy = 0;
			directionPanel.add(degLabelPhi, constraints1);
			constraints1.gridy = 1;
			directionPanel.add(degLabelTheta, constraints1);
			constraints1.gridy = 2;
			directionPanel.add(degLabelPsi, constraints1);	
			
			mainPanel.add(directionPanel);
			add(mainPanel);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies info into the fields, with numbers passed through formatter. A value with more than
	 * two fraction digits is shown rounded, and that rounded text is what getUpdatedInfo parses
	 * back.
	 */
	private void getSettings() {
		numOfMoleculesSpinnerModel.setValue(info.getNumberOfMolecules());
		startTimeTextField.setText(formatter.format(info.getStartStep()));
		initialTempTextField.setText(formatter.format(info.getInitTemp()));
		phiMolGunTextField.setText(formatter.format(info.getPhiDeg()));
		thetaMolGunTextField.setText(formatter.format(info.getThetaDeg()));
		psiMolGunTextField.setText(formatter.format(info.getPsiDeg()));
	}
	
		
	public GunMoleculeInfo getUpdatedInfo() {
			
			int numberOfComponents = numOfMoleculesSpinnerModel.getNumber().intValue();
			// parseInt accepts only whole-number text, so "1.5" or "1,0" throws
			// NumberFormatException, and this method does not catch it.
			int startTimeForGeneration = Integer.parseInt(startTimeTextField.getText());
	    	double initialTemperature = Util.parseDouble(initialTempTextField.getText());
	    	double phi = Util.parseDouble(phiMolGunTextField.getText());
	    	double theta = Util.parseDouble(thetaMolGunTextField.getText());
	    	double psi = Util.parseDouble(psiMolGunTextField.getText());
	    	
	    	// Builds a fresh object, so the info field loaded in the constructor stays as it was.
	    	GunMoleculeInfo info = new GunMoleculeInfo(phi, theta, psi, initialTemperature,
	    			startTimeForGeneration, numberOfComponents);
	    	return info;
	   
		
	}
}
