/*
 * Presents a modal, tabbed dialog for assigning molecular-dynamics potentials to a ChemicalSample
 * and editing its simulation parameters. The sample-based constructor loads the potential library
 * from the plugin directory and builds six tab panels. It then copies the sample's stored
 * parameters into the static widgets those panels expose. On OK, the static table models of the
 * intra and inter panels are written back as match data, but only when the assignment utility's
 * needsSave flag is set. The static form fields are then parsed into new simulation parameters and
 * EEM settings. Loading must therefore follow panel creation, and saving reads whatever the
 * last-built panels hold.
 */
package com.welvitix.workspace.md.dialog;

import com.commonplatform.dataio.FuncTypeDat;
import com.welvitix.PrintfFormat;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.LibraryMatch;
import com.welvitix.chemicalsample.MEMDConditions;
import com.welvitix.chemicalsample.MEMDConditionsPart;
import com.welvitix.chemicalsample.MEMDPotentialMatchData;
import com.welvitix.chemicalsample.MEMDSimulationParams;
import com.welvitix.chemicalsample.MEMDSimulationParamsPart;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.md.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class PotentialDialog extends JDialog {

	private static final long serialVersionUID = -8799112483799690769L;
	/**
	 * The sample being edited: the panels read it and OK writes to it. The frame-only constructor
	 * leaves it unset.
	 */
	private ChemicalSample cs;
	/**
	 * Only the Cancel button sets this. Closing the window or pressing OK leaves it false.
	 */
	private boolean isCancelled;
	/**
	 * Shows this dialog over a new frame for standalone display.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				JFrame frame = new JFrame();
				PotentialDialog inst = new PotentialDialog(frame);
				inst.setVisible(true);
			}
		});
	}
	
	private JTabbedPane mainTabbedPane;
	private JPanel intraPanel;
	private JPanel interPanel;
	private JPanel chargesPanel;
	private JPanel constrPanel;
	private JPanel cutOffPanel;
	private JPanel optionsPanel;
	private JPanel buttonPanel;
	private JButton okBtn;
	private JButton cancelBtn;
	
	private File pluginDirectory;
	private PotentialTreeModel libraryTreeModel;
	/**
	 * Function-type data from the library directory. If loading fails it stays null and is passed
	 * as null to the intra and inter panels.
	 */
	private FuncTypeDat functionInfo;
	
	public PotentialDialog(Window frame, ChemicalSample cs, File pluginDirectory) {
		
		super(frame,  ResourceManager.getString("MD_POT"), Dialog.ModalityType.APPLICATION_MODAL);
		this.cs = cs;
		this.pluginDirectory = pluginDirectory;
		// Adds a default MEMDConditions when the sample has none, so later reads of the conditions
		// find an entry.
		if(cs.getMEMDConditions().size() == 0)
			cs.getMEMDConditions().set(new MEMDConditions());
		
		// Must run before initGUI, because the intra and inter panels receive functionInfo when
		// they are created.
		loadLibraryTree( new File( pluginDirectory, "PotLib" ));
		
		initGUI();
		if(frame != null) this.setLocationRelativeTo(frame);
		
		// Relies on the tab order set in initGUI, where index 0 is the intra tab and index 1 the
		// inter tab. With no intra rows, the intra tab is disabled and the inter tab is shown
		// instead.
		if(PotentialIntraComponentsPanel.intraTableModel.getRowCount() > 0) {
			mainTabbedPane.setSelectedIndex(0);
			mainTabbedPane.setEnabledAt(0, true);
		}
		else {
			mainTabbedPane.setSelectedIndex(1);
			mainTabbedPane.setEnabledAt(0, false);
		}		
		// Reset after the panels are built, so OK rewrites the potential assignments only if
		// needsSave is set again afterwards.
		PotentialAssignmentUtility.GUILibraryApplier.needsSave = false;
	}
	
	public PotentialDialog(Window frame) {
		super(frame, ResourceManager.getString("POTENTIAL_ASSIGNMENT"), Dialog.ModalityType.APPLICATION_MODAL);
		initGUI();
		if(frame != null)
			this.setLocationRelativeTo(frame);
	}

	private void initGUI() {
		try {
			addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosed(WindowEvent e) {
				}
			});
			{
				BorderLayout thisLayout = new BorderLayout();
				getContentPane().setLayout(thisLayout);
				this.getRootPane().setDefaultButton(okBtn);	
				this.setPreferredSize(new java.awt.Dimension(600, 601));
				this.setResizable(false);
				this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				this.setFocusTraversalKeysEnabled(false);
			}
			{
				mainTabbedPane = new JTabbedPane();
				getContentPane().add(mainTabbedPane, BorderLayout.CENTER);
				
				
				// These addTab calls fix the tab indices the constructor uses. Each getter builds
				// its panel lazily, and building a panel also sets the static widgets that
				// loadSimulationParams and saveSimulationParams use.
				mainTabbedPane.addTab(ResourceManager.getString("MD_POT_INTRA"), null, getIntraPanel(), null);
				mainTabbedPane.addTab(ResourceManager.getString("MD_POT_INTER"), null, getInterPanel(), null);
				mainTabbedPane.addTab(ResourceManager.getString("MD_POT_CHARGE_MASS"), null, getChargesPanel(), null);
				mainTabbedPane.addTab(ResourceManager.getString("MD_POT_CONSTRAINTS"), null, getConstrPanel(), null);
				mainTabbedPane.addTab(ResourceManager.getString("MD_POT_CUTOFF"), null, getCutOffPanel(), null);
				mainTabbedPane.addTab(ResourceManager.getString("MD_POT_OPTIONS"), null, getOptionsPanel(), null);
			}

				{
					buttonPanel = new JPanel();
					getContentPane().add(buttonPanel, BorderLayout.SOUTH);					
					FlowLayout buttonPanelLayout = new FlowLayout(FlowLayout.RIGHT);
					buttonPanel.setLayout(buttonPanelLayout);
					buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 10));
					{
						JPanel buttonGridPanel = new JPanel();
						// A one-row grid with a 10-pixel horizontal gap. GridLayout derives the
						// column count from the components added, so the two buttons sit side by
						// side.
						GridLayout buttonGridPanelLayout = new GridLayout(1, 1, 10, 0);
						buttonGridPanel.setLayout(buttonGridPanelLayout);
						buttonPanel.add(buttonGridPanel);

						{
							okBtn = new JButton();
							okBtn.setText(ResourceManager.getString("OK_BUTTON"));
							okBtn.addActionListener(new ActionListener () {
								@Override
								public void actionPerformed(ActionEvent evt) {
									//Assign potentials to chemical sample's objects
									if(PotentialAssignmentUtility.GUILibraryApplier.needsSave)
										PotentialDialog.saveResults(cs);
									// Runs after any potential rewrite. If Double.parseDouble or
									// Integer.parseInt rejects a form field, the exception leaves
									// this listener before dispose, so the dialog stays open.
									PotentialDialog.this.saveSimulationParams();
									
									PotentialDialog.this.dispose();
								}
							});
							buttonGridPanel.add(okBtn);
						}
						{
							cancelBtn = new JButton();
							cancelBtn.setText(ResourceManager.getString("CANCEL_BUTTON"));
							cancelBtn.addActionListener(new ActionListener () {
								@Override
								public void actionPerformed(ActionEvent evt) {
									PotentialDialog.this.dispose();
									PotentialDialog.this.isCancelled = true;
								}
							});
							buttonGridPanel.add(cancelBtn);
						}
					}
				}
				this.pack();
				// Must follow the tab creation above, since it writes into the panels' static
				// widgets. Any exception here or earlier is caught below and only printed.
				loadSimulationParams();
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private JPanel getInterPanel() {
		if(interPanel == null) {
			interPanel = new PotentialInterComponentsPanel(this, cs, pluginDirectory, functionInfo );
		}
		return interPanel;
	}
	
	private JPanel getChargesPanel() {
		if(chargesPanel == null) {
			chargesPanel = new PotentialChargesAndMassesPanel(this, cs, pluginDirectory);
		}
		return chargesPanel;
	}
	
	private JPanel getConstrPanel() {
		if(constrPanel == null) {
			constrPanel = new PotentialConstraintsPanel();
		}
		return constrPanel;
	}
	
	private JPanel getCutOffPanel() {
		if(cutOffPanel == null) {
			cutOffPanel = new PotentialCutOffPanel();
		}
		return cutOffPanel;
	}
	
	private JPanel getIntraPanel() {
		if(intraPanel == null) {
			intraPanel = new PotentialIntraComponentsPanel(this,cs, pluginDirectory, functionInfo);
		}
		return intraPanel;
	}

	private JPanel getOptionsPanel() {
		if(optionsPanel == null) {
			optionsPanel = new PotentialOptionsPanel();
		}
		return optionsPanel;
	}

	/**
	 * TSELECT1 serves as a scratch mark. Clearing it across the sample first means only the
	 * match-data, potential and substructure objects flagged next get deleted. Returns at once
	 * when cs is null.
	 */
	public static void saveResults(ChemicalSample cs) {
		if(cs == null) return;
		//First, delete all existing potential assignments
		cs.clearAllSelectionFlag(SelFlag.TSELECT1);
		cs.getMEMDPotentialMatchData().setAllSelectionFlag(SelFlag.TSELECT1);
		cs.getMEMDPotential().setAllSelectionFlag(SelFlag.TSELECT1);
		cs.getMEMDSubstructure().setAllSelectionFlag(SelFlag.TSELECT1);
		cs.deleteSelectedObjectsCore(SelFlag.TSELECT1);
		
		//Start assigning new potentials
		MEMDPotentialMatchData matchDataPart = cs.getMEMDPotentialMatchData();
		
		//Intra-potentials
		for(int i=0; i<PotentialIntraComponentsPanel .intraTableModel.getRowCount(); i++){
			// Rows come from the intra panel's static table model. A row with no match is skipped,
			// and a matched row is stored against its single molecule reference.
			LibraryMatch lm = PotentialIntraComponentsPanel.intraTableModel.getMatch(i);
			PartRef sgRef = PotentialIntraComponentsPanel.intraTableModel.getMoleculeRef(i);
			if(lm != null)
				matchDataPart.setMatchData(lm, new PartRef[]{sgRef}); 
		}
		
		//Inter-potentials
		for(int i=0 ; i<PotentialInterComponentsPanel.interTableModel.getRowCount(); i++){
			// Inter rows are stored against an ordered pair of molecule references, again only
			// when a match exists.
			LibraryMatch lm = PotentialInterComponentsPanel.interTableModel.getMatch(i);
			PartRef sgRef1 =PotentialInterComponentsPanel.interTableModel.getMolecule1Ref(i);
			PartRef sgRef2 = PotentialInterComponentsPanel.interTableModel.getMolecule2Ref(i);
			if(lm != null)
				matchDataPart.setMatchData(lm, new PartRef[]{sgRef1, sgRef2});
		}
		cs.setIsModified(true);
	}	
	
	/**
	 * On IOException, an error dialog is shown and construction continues. Any field not yet
	 * assigned stays null.
	 */
	private void loadLibraryTree(File potlibDirectory) {
		try {
			this.functionInfo = FuncTypeDat.getInstance(potlibDirectory);
			this.libraryTreeModel = new PotentialTreeModel(potlibDirectory);
		} catch (IOException ioe) {
			JOptionPane.showMessageDialog(this, ResourceManager.getString("MD_POT_ERR_001")+":\n"+ioe.getLocalizedMessage() , ResourceManager.getString("MD_POT"), JOptionPane.ERROR_MESSAGE);			
		}
	}
	
	public boolean isCancelled() {
		return isCancelled;
	}
	
	private void saveSimulationParams() {

		MEMDSimulationParamsPart simPart = cs.getMEMDSimulationParams();
		
		// Arguments follow the constructor's positional order and are read from the static widgets
		// of the cutoff, constraints and options panels. The constraint method is SHAKE when its
		// button is selected and MATRIX otherwise.
		MEMDSimulationParams simParams = new MEMDSimulationParams(
				//Cutoff Panel
				Double.parseDouble(
						PotentialCutOffPanel.cutOff.getText()),
				
				//Constraints Panel
				PotentialConstraintsPanel.shakeBtn.isSelected()? "SHAKE": "MATRIX",
				Util.parseDouble(PotentialConstraintsPanel.latCoordConvCrit.getText()),
				Integer.parseInt(PotentialConstraintsPanel.latCoordMaxIter.getText()),
				Double.parseDouble(PotentialConstraintsPanel.metrTensConvCrit.getText()),
				Integer.parseInt(PotentialConstraintsPanel.metrTensMaxIter.getText()),
				
				//OptionsPanel
				Double.parseDouble(PotentialOptionsPanel.tableInterval.getText()),
				PotentialOptionsPanel.useLongRangeCorr.isSelected(),
				Util.parseDouble(PotentialOptionsPanel.cutoffRadius.getText()),
				PotentialOptionsPanel.applyDependence.isSelected(),
				PotentialOptionsPanel.useShiftedForce.isSelected(),
				PotentialOptionsPanel.useEwaldSumm.isSelected(),
				Double.parseDouble(PotentialOptionsPanel.fourierSpaceCutoff.getText()),
				Double.parseDouble(PotentialOptionsPanel.scallingFactor.getText()));
		
		//assign new MEMDSimulationParams
		simPart.set(simParams);

		MEMDConditions.EEM eem = new MEMDConditions.EEM();
		eem.useEEM = PotentialChargesAndMassesPanel.useEEMCB.isSelected();
		eem.useFragments = PotentialChargesAndMassesPanel.useFragmentsCB.isSelected();
		// Parsed even when EEM is off, so the interval field must still hold an integer.
		eem.stepInterval = Integer.parseInt(PotentialChargesAndMassesPanel.intervalTextField.getText());
		
		
		// Fetched by data-dictionary id and cast. The new EEM settings replace those held by this
		// part.
		MEMDConditionsPart conditions = (MEMDConditionsPart) cs.getSamplePart(DataDictionary.ME_MD_CONDITIONSID);
		conditions.setEEM(eem);
		
		cs.setIsModified(true);

	}
	
	private void loadSimulationParams() {
		MEMDSimulationParamsPart simPart = cs.getMEMDSimulationParams();
		MEMDConditionsPart conditions = (MEMDConditionsPart) cs.getSamplePart(DataDictionary.ME_MD_CONDITIONSID);
		
		// No ID properties means no parameters have been stored yet. The cutoff is then computed
		// from the MD box with MAX_CUTOFF as argument, while every other field still takes its
		// value from get().
		boolean defaultValues = simPart.getIDProperty().size() == 0;
		MEMDSimulationParams simParams = simPart.get();
		
		// Three decimals, e.g. a cutoff of 12.5 shows as 12.500.
		PrintfFormat cutoffFmt = new PrintfFormat("%.3f");
		if(defaultValues){
			double cutoff = cs.getMDBoxPart().getBox().calcInterCutoff(MEMDSimulationParams.MAX_CUTOFF);
			PotentialCutOffPanel.cutOff.setText(cutoffFmt.sprintf(cutoff));
		}
		else PotentialCutOffPanel.cutOff.setText(cutoffFmt.sprintf(simParams.getCutOff()));
		
		// Each radio button is set true only when the stored method equals its name, ignoring
		// case.
		PotentialConstraintsPanel.shakeBtn.setSelected(simParams.getMethod().equalsIgnoreCase("SHAKE"));
		PotentialConstraintsPanel.matrixBtn.setSelected(simParams.getMethod().equalsIgnoreCase("MATRIX"));
		PotentialConstraintsPanel.latCoordConvCrit.setText(Double.toString(simParams.getLatticeCoordsConv()));
		PotentialConstraintsPanel.latCoordMaxIter.setText(Integer.toString(simParams.getLatticeCoordsMaxIter()));
		PotentialConstraintsPanel.metrTensConvCrit.setText(Double.toString(simParams.getMetricTensorConv()));
		PotentialConstraintsPanel.metrTensMaxIter.setText(Integer.toString(simParams.getMetricTensorMaxIter()));
		
		PotentialOptionsPanel.tableInterval.setText(Double.toString(simParams.getTableInterval()));
		boolean useLongRange = simParams.isLongRangeCorr();
		PotentialOptionsPanel.useLongRangeCorr.setSelected(useLongRange);
		PotentialOptionsPanel.cutoffRadius.setText(Double.toString(simParams.getLongRangeCorrCutoff()));
		PotentialOptionsPanel.applyDependence.setSelected(simParams.isApplyDepend());
		// Cutoff radius and dependence are editable only while long-range correction is on. The
		// Fourier cutoff and scaling factor below follow the Ewald setting the same way.
		PotentialOptionsPanel.cutoffRadius.setEnabled(useLongRange);
		PotentialOptionsPanel.applyDependence.setEnabled(useLongRange);
		
		PotentialOptionsPanel.useShiftedForce.setSelected(simParams.isShiftedForce());
		boolean ewaldSumm = simParams.isEwaldSumm();
		PotentialOptionsPanel.useEwaldSumm.setSelected(ewaldSumm);
		PotentialOptionsPanel.fourierSpaceCutoff.setText(Double.toString(simParams.getFourierSpaceCutoff()));
		PotentialOptionsPanel.scallingFactor.setText(Double.toString(simParams.getScalingFactor()));
		PotentialOptionsPanel.fourierSpaceCutoff.setEnabled(ewaldSumm);
		PotentialOptionsPanel.scallingFactor.setEnabled(ewaldSumm);
		
		// With EEM on, the stored fragment and interval options are copied in and the enabled
		// state of those controls is left as the panel set it. Otherwise the fragment box is
		// cleared and both controls are disabled.
		if(conditions.getEEM().useEEM){
			PotentialChargesAndMassesPanel.useEEMCB.setSelected(true);
			PotentialChargesAndMassesPanel.useFragmentsCB.setSelected(conditions.getEEM().useFragments);
			PotentialChargesAndMassesPanel.intervalTextField.setText(Integer.toString(conditions.getEEM().stepInterval));
		}
		else{
			PotentialChargesAndMassesPanel.useFragmentsCB.setSelected(false);
			PotentialChargesAndMassesPanel.useFragmentsCB.setEnabled(false);
			PotentialChargesAndMassesPanel.intervalTextField.setEnabled(false);
			PotentialChargesAndMassesPanel.intervalTextField.setEditable(false);
		}
	}
}
