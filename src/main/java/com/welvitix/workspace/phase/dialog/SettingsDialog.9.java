package com.welvitix.workspace.phase.dialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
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
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Settings dialog that builds its panels lazily from the dAcr, dChr, dWav and dOut settings
 * objects. Those objects must be set before any getter runs, because the field getters read them
 * on every call.
 */
@SuppressWarnings("serial")
public class SettingsDialog extends JDialog{

	private JPanel jPanelEkcalConvergence = null;
	private JPanel jPanelEkcalKpointSampling = null;
	private JPanel jPanelNumExtraBands = null;
	private JPanel jPanelNumMaxIte = null;
	private JPanel jPanelSwEval = null;
	private JPanel jPanelSuccession = null;
	private JTextField jTextFieldNumExtraBands = null;
	private JTextField jTextFieldNumMaxIte = null;
	private JTextField jTextFieldSwEval = null;
	private JComboBox jComboBoxSwEvalUnit = null;
	private JTextField jTextFieldEkSuccession = null;
	private JCheckBox jCheckBoxJobStatus = null;
	private JButton jButtonOutputDetails = null;
	private JPanel jPanelChrgeMixing = null;
	private JPanel jPanelSettingChargeDensity = null;
	private JPanel jPanelChrB = null;
	private JPanel jPanelChargeMixingList = null;
	private JPanel jPanelCharA = null;
	private JPanel jPanelPretreatmentVariable_a = null;
	private JPanel jPanelPretreatmentVariable_b = null;
	private JTextField jTextFieldPretreatmentVariable_a = null;
	private JTextField jTextFieldPretreatmentVariable_b = null;
	private JPanel jPanelSettingWaveFunctionSolver = null;
	private JPanel jPanelWavB = null;
	private JButton jButtonWaveEdit = null;
	private JButton jButtonWaveAdd = null;
	private Wavefunction waveFunction = null;
	private Output outPut = null;
	private JTable jTableWaveFunction = null;
	private DefaultAccuracy dAcr;
	private DefaultChargeMixing dChr;
	private DefaultWavefunction dWav;
	private DefaultOutput dOut;
	int iSelectedRow = 0;
	private int iWaveRowCount;
	/**
	 * Passed as the owner of the Output and Wavefunction dialogs opened from the buttons.
	 */
	private SettingsDialog thisDialog;

	private JPanel getJPanelEkcalConvergence() {

		if (jPanelEkcalConvergence == null) {
			jPanelEkcalConvergence = new JPanel();
			jPanelEkcalConvergence.setLayout(new BoxLayout(jPanelEkcalConvergence, BoxLayout.Y_AXIS));
			jPanelEkcalConvergence.setBorder(BorderFactory.createTitledBorder(null, "ekcal Convergence", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));	
			jPanelEkcalConvergence.add(getJPanelNumExtraBands(), null);
			jPanelEkcalConvergence.add(getJPanelNumMaxIte(), null);
			jPanelEkcalConvergence.add(getJPanelSwEval(), null);
			jPanelEkcalConvergence.add(getJPanelSuccession(), null);
		}
		return jPanelEkcalConvergence;
	}
	
	private JPanel getJPanelEkcalKpointSampling() {

		if (jPanelEkcalKpointSampling == null) {
			FlowLayout flowLayout8 = new FlowLayout();
			flowLayout8.setHgap(0);
			flowLayout8.setVgap(0);	
			jPanelEkcalKpointSampling = new JPanel();
			jPanelEkcalKpointSampling.setLayout(flowLayout8);			
			jPanelEkcalKpointSampling.setBorder(BorderFactory.createTitledBorder(null, "k Point Sampling", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));	
			// A preferred width of 1 keeps this panel from widening the dialog, and the fixed
			// height of 78 leaves room for the titled border and the sampling panel.
			jPanelEkcalKpointSampling.setPreferredSize(new Dimension(1, 78));
			jPanelEkcalKpointSampling.add(getJPanelEkcalSmplingMethod(), null);	

		}
		return jPanelEkcalKpointSampling;
	}

	private JPanel getJPanelNumExtraBands() {

		if (jPanelNumExtraBands == null) {

			FlowLayout flowLayout25 = new FlowLayout();
			flowLayout25.setAlignment(FlowLayout.LEFT);	
			flowLayout25.setVgap(0);
			jPanelNumExtraBands = new JPanel();
			jPanelNumExtraBands.setLayout(flowLayout25);	
			jPanelNumExtraBands.setBorder(BorderFactory.createTitledBorder(null, "Num_extra_bands", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));	
			jPanelNumExtraBands.add(getJTextFieldNumExtraBands(), null);
		}
		return jPanelNumExtraBands;
	}

	private JPanel getJPanelNumMaxIte() {

		if (jPanelNumMaxIte == null) {

			FlowLayout flowLayout26 = new FlowLayout();
			flowLayout26.setAlignment(FlowLayout.LEFT);		
			flowLayout26.setVgap(0);
			jPanelNumMaxIte = new JPanel();
			jPanelNumMaxIte.setLayout(flowLayout26);	
			jPanelNumMaxIte.setBorder(BorderFactory.createTitledBorder(null, "Number of Maximum Update Iteration", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));	
			jPanelNumMaxIte.add(getJTextFieldNumMaxIte(), null);
		}
		return jPanelNumMaxIte;
	}

	private JPanel getJPanelSwEval() {

		if (jPanelSwEval == null) {

			FlowLayout flowLayout27 = new FlowLayout();
			flowLayout27.setAlignment(FlowLayout.LEFT);		
			flowLayout27.setVgap(0);
			jPanelSwEval = new JPanel();
			jPanelSwEval.setLayout(flowLayout27);	
			jPanelSwEval.setBorder(BorderFactory.createTitledBorder(null, "Eigenvalue allowable error", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));	
			jPanelSwEval.add(getJTextFieldSwEval(), null);
			jPanelSwEval.add(getJComboBoxSwEvalUnit(), null);
		}
		return jPanelSwEval;
	}

	private JPanel getJPanelSuccession() {

		if (jPanelSuccession == null) {

			FlowLayout flowLayout28 = new FlowLayout();
			flowLayout28.setAlignment(FlowLayout.LEFT);		
			flowLayout28.setVgap(0);
			jPanelSuccession = new JPanel();
			jPanelSuccession.setLayout(flowLayout28);	
			jPanelSuccession.setBorder(BorderFactory.createTitledBorder(null, "Succession", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));	
			jPanelSuccession.add(getJTextFieldEkSuccession(), null);
		}
		return jPanelSuccession;
	}

	public JTextField getJTextFieldNumExtraBands() {

		if (jTextFieldNumExtraBands == null) {
			jTextFieldNumExtraBands = new JTextField();	
			jTextFieldNumExtraBands.setPreferredSize(new Dimension(150, 20));
		}
		// This runs on every call, not only the first, so each call resets the text to the stored
		// value. Text read back through this getter shows dAcr, not what the user typed.
		jTextFieldNumExtraBands.setText(Integer.toString(dAcr.getNumExtraBands()));
		// The enabled state follows isBEkcalCheck() and is reapplied on every call, so calling the
		// getter again picks up a change to that flag.
		if (dAcr.isBEkcalCheck()) {
			jTextFieldNumExtraBands.setEnabled(true);
		}		
		if (!dAcr.isBEkcalCheck()) {
			jTextFieldNumExtraBands.setEnabled(false);
		}
		return jTextFieldNumExtraBands;
	}

	public JTextField getJTextFieldNumMaxIte() {

		if (jTextFieldNumMaxIte == null) {
			jTextFieldNumMaxIte = new JTextField();	
			jTextFieldNumMaxIte.setPreferredSize(new Dimension(150, 20));
		}
		// Same as the extra-bands field: every call overwrites any typed text with
		// getNumMaxIteration().
		jTextFieldNumMaxIte.setText(Integer.toString(dAcr.getNumMaxIteration()));
		if (dAcr.isBEkcalCheck()) {
			jTextFieldNumMaxIte.setEnabled(true);
		}		
		if (!dAcr.isBEkcalCheck()) {
			jTextFieldNumMaxIte.setEnabled(false);
		}
		return jTextFieldNumMaxIte;
	}

	public JTextField getJTextFieldSwEval() {

		if (jTextFieldSwEval == null) {
			jTextFieldSwEval = new JTextField();	
			jTextFieldSwEval.setPreferredSize(new Dimension(150, 20));
		}
		// Double.toString switches to scientific form below 10^-3, so a stored 0.0001 shows as
		// "1.0E-4", not "0.0001".
		jTextFieldSwEval.setText(Double.toString(dAcr.getDeltaEigenvalue()));
		if (dAcr.isBEkcalCheck()) {
			jTextFieldSwEval.setEnabled(true);
		}		
		if (!dAcr.isBEkcalCheck()) {
			jTextFieldSwEval.setEnabled(false);
		}
		return jTextFieldSwEval;
	}

	public JComboBox getJComboBoxSwEvalUnit() {

		if (jComboBoxSwEvalUnit == null) {
			// The first item added becomes selected, so "hartree" is the fallback unit.
			jComboBoxSwEvalUnit = new JComboBox<Object>();	
			jComboBoxSwEvalUnit.setPreferredSize(new Dimension(120, 20));
			jComboBoxSwEvalUnit.addItem("hartree");
			jComboBoxSwEvalUnit.addItem("eV");
			jComboBoxSwEvalUnit.addItem("rydberg");
			// This runs only when the box is created. A unit string not in the three items leaves
			// "hartree" selected, because a non-editable JComboBox ignores unknown items.
			jComboBoxSwEvalUnit.setSelectedItem(dAcr.getDeltaEigenvalueUnit());
		}
		// Unlike the text fields, the selection is not refreshed from dAcr on later calls; only
		// the enabled state is.
		if (dAcr.isBEkcalCheck()) {
			jComboBoxSwEvalUnit.setEnabled(true);
		}		
		if (!dAcr.isBEkcalCheck()) {
			jComboBoxSwEvalUnit.setEnabled(false);
		}
		return jComboBoxSwEvalUnit;
	}

	public JTextField getJTextFieldEkSuccession() {

		if (jTextFieldEkSuccession == null) {
			jTextFieldEkSuccession = new JTextField();	
			jTextFieldEkSuccession.setPreferredSize(new Dimension(150, 20));
		}
		// Every call overwrites the text with getSuccession().
		jTextFieldEkSuccession .setText(Integer.toString(dAcr.getSuccession()));
		if (dAcr.isBEkcalCheck()) {
			jTextFieldEkSuccession.setEnabled(true);
		}		
		if (!dAcr.isBEkcalCheck()) {
			jTextFieldEkSuccession.setEnabled(false);
		}
		return jTextFieldEkSuccession;
	}

	public JCheckBox getJCheckBoxJobStatus() {

		if (jCheckBoxJobStatus == null) {
			jCheckBoxJobStatus = new JCheckBox("Job Status");
			// Only the value 1 checks the box; any other stored value shows it unchecked.
			if (dOut.getJobstatus() == 1) {
				jCheckBoxJobStatus.setSelected(true);
			}	
			else {
				jCheckBoxJobStatus.setSelected(false);
			}
		 }
		// Keep the job status setting in sync with the checkbox
		jCheckBoxJobStatus.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Selected maps to 1 and unselected to 0, the same two values read when the box
				// was built.
				if(jCheckBoxJobStatus.isSelected())
					dOut.setJobstatus(1);
				if(!jCheckBoxJobStatus.isSelected())					
					dOut.setJobstatus(0);
			}
			}); 
		return jCheckBoxJobStatus;
	}

	private JButton getJButtonOutputDetails() {

		if (jButtonOutputDetails == null) {
			jButtonOutputDetails = new JButton();
			jButtonOutputDetails.setText("Details...");
			jButtonOutputDetails.setText("Details...");
			jButtonOutputDetails.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) { 
					// A new Output dialog is built on every click from the current dOut, with this
					// dialog as its owner.
					outPut = new Output(thisDialog, dOut);
					outPut.setVisible(true);
				}
			});
		}
		return jButtonOutputDetails ;
	}

	private JPanel getJPanelChrgeMixing() {

		if (jPanelChrgeMixing == null) {

			jPanelChrgeMixing = new JPanel();
			jPanelChrgeMixing.setLayout(new BoxLayout(jPanelChrgeMixing, BoxLayout.Y_AXIS));		
			jPanelChrgeMixing.add(getJPanelSettingChargeDensity(), null);
			jPanelChrgeMixing.add(getJPanelChrB(), null);		
		}
		return jPanelChrgeMixing;
	}
	
	private JPanel getJPanelSettingChargeDensity() {
		if (jPanelSettingChargeDensity == null) {
			jPanelSettingChargeDensity = new JPanel();
			jPanelSettingChargeDensity.setLayout(new BoxLayout(jPanelSettingChargeDensity, BoxLayout.Y_AXIS));
			jPanelSettingChargeDensity.add(getJPanelChargeMixingList(), null);
			jPanelSettingChargeDensity.add(getJPanelCharA(), null);
		}
		return jPanelSettingChargeDensity;
	}
	
	private JPanel getJPanelChrB() {

		if (jPanelChrB == null) {

			FlowLayout flowLayout37 = new FlowLayout();
			flowLayout37.setAlignment(FlowLayout.RIGHT);	
			jPanelChrB = new JPanel();
			jPanelChrB.setLayout(flowLayout37);	
			jPanelChrB.add(getJButtonCMixEdit(), null);
			jPanelChrB.add(getJButtonCMixAdd(), null);
			jPanelChrB.add(getJButtonCMixDelete(), null);		
		}
		return jPanelChrB;
	}	

	private JPanel getJPanelChargeMixingList() {
		if (jPanelChargeMixingList == null) {
			// With fill BOTH and weights of 1, the scroll pane takes all spare space in the panel
			// when the dialog is resized.
			GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
			gridBagConstraints20.fill = GridBagConstraints.BOTH;
			gridBagConstraints20.weighty = 1.0;
			gridBagConstraints20.weightx = 1.0;
			jPanelChargeMixingList = new JPanel();
			jPanelChargeMixingList.setLayout(new GridBagLayout());
			jPanelChargeMixingList.setBorder(BorderFactory.createTitledBorder(null, "Mixing Methods", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));		
			jPanelChargeMixingList.add(getJScrollPaneChargeMixing(), gridBagConstraints20);
		}
		return jPanelChargeMixingList;
	}

	private JPanel getJPanelCharA() {

		if (jPanelCharA == null) {

			jPanelCharA = new JPanel();
			jPanelCharA.setLayout(new BoxLayout(jPanelCharA, BoxLayout.X_AXIS));	

			jPanelCharA.add(getJPanelPretreatmentVariable_a(), null);
			jPanelCharA.add(getJPanelPretreatmentVariable_b(), null);

		}
		return jPanelCharA;
	}

	private JPanel getJPanelPretreatmentVariable_a() {

		if (jPanelPretreatmentVariable_a == null) {

			FlowLayout flowLayout38 = new FlowLayout();	
			flowLayout38.setVgap(0);
			jPanelPretreatmentVariable_a = new JPanel();
			jPanelPretreatmentVariable_a.setLayout(flowLayout38);	
			jPanelPretreatmentVariable_a.setBorder(BorderFactory.createTitledBorder(null, "Pretreatment Variable \"a\"", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));	
			jPanelPretreatmentVariable_a.add(getJTextFieldPretreatmentVariable_a(), null);

		}
		return jPanelPretreatmentVariable_a;
	}

	private JPanel getJPanelPretreatmentVariable_b() {

		if (jPanelPretreatmentVariable_b == null) {

			FlowLayout flowLayout39 = new FlowLayout();	
			flowLayout39.setVgap(0);
			jPanelPretreatmentVariable_b = new JPanel();
			jPanelPretreatmentVariable_b.setLayout(flowLayout39);	
			jPanelPretreatmentVariable_b.setBorder(BorderFactory.createTitledBorder(null, "pretreatment variable \"b\"", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));	
			jPanelPretreatmentVariable_b.add(getJTextFieldPretreatmentVariable_b(), null);

		}
		return jPanelPretreatmentVariable_b;
	}

	public JTextField getJTextFieldPretreatmentVariable_a() {

		if (jTextFieldPretreatmentVariable_a == null) {
			jTextFieldPretreatmentVariable_a = new JTextField();	
			jTextFieldPretreatmentVariable_a.setPreferredSize(new Dimension(150, 20));
		}
		// Reset from dChr on every call, like the accuracy fields.
		jTextFieldPretreatmentVariable_a.setText(Double.toString(dChr.getAmix()));
		
		return jTextFieldPretreatmentVariable_a;
	}

	public JTextField getJTextFieldPretreatmentVariable_b() {

		if (jTextFieldPretreatmentVariable_b == null) {
			jTextFieldPretreatmentVariable_b = new JTextField();	
			jTextFieldPretreatmentVariable_b.setPreferredSize(new Dimension(150, 20));
		}
		jTextFieldPretreatmentVariable_b.setText(Double.toString(dChr.getBmix()));
		return jTextFieldPretreatmentVariable_b;
	}
 
	private JPanel getJPanelSettingWaveFunctionSolver() {
		if (jPanelSettingWaveFunctionSolver == null) {
			// Same layout rule as the mixing list: the solver table's scroll pane grows with the
			// panel.
			GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
			gridBagConstraints21.fill = GridBagConstraints.BOTH;
			gridBagConstraints21.weighty = 1.0;
			gridBagConstraints21.weightx = 1.0;
			jPanelSettingWaveFunctionSolver = new JPanel();
			jPanelSettingWaveFunctionSolver.setLayout(new GridBagLayout());
			jPanelSettingWaveFunctionSolver.setBorder(BorderFactory.createTitledBorder(null, "Solvers", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));		
			jPanelSettingWaveFunctionSolver.add(getJScrollPaneWaveFunction(), gridBagConstraints21);					
		}
		return jPanelSettingWaveFunctionSolver;
	}		

	private JPanel getJPanelWavB() {

		if (jPanelWavB == null) {
			FlowLayout flowLayout36 = new FlowLayout();
			flowLayout36.setAlignment(FlowLayout.RIGHT);		
			jPanelWavB = new JPanel();
			jPanelWavB.setLayout(flowLayout36);	
			jPanelWavB.add(getJButtonWaveEdit(), null);
			jPanelWavB.add(getJButtonWaveAdd(), null);
			jPanelWavB.add(getJButtonWaveDelete(), null);
			jPanelWavB.add(getJButtonWaveDetails(), null);
		}
		return jPanelWavB;
	}

	private JButton getJButtonWaveEdit() {

		if (jButtonWaveEdit == null) {
			jButtonWaveEdit = new JButton();
			jButtonWaveEdit.setText("Edit...");		
			jButtonWaveEdit.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) { 	
					// The button name is set before the row check, so it is already "Edit" even
					// when no row is selected and the method returns early.
					dWav.setButtonName("Edit");
					// getSelectedRow returns a view index. getValueAt on the JTable also takes
					// view indices, so the values read below match the highlighted row even if the
					// view is sorted.
					iSelectedRow = jTableWaveFunction.getSelectedRow();
					// -1 means no row is selected. The method reports an error and opens no
					// dialog.
					if (iSelectedRow == -1) {
						notSelectedRowError("WaveFunction", 500);
						return;
					}
					// Columns 0 to 9 must stay in this order and hold Strings. A non-String cell
					// makes the cast throw ClassCastException.
					dWav.setsNo((String) (jTableWaveFunction.getValueAt(iSelectedRow, 0)));
					dWav.setSol((String) (jTableWaveFunction.getValueAt(iSelectedRow, 1)));
					dWav.setsTill_n((String) (jTableWaveFunction.getValueAt(iSelectedRow, 2)));
					dWav.setsDts((String) (jTableWaveFunction.getValueAt(iSelectedRow, 3)));
					dWav.setsDte((String) (jTableWaveFunction.getValueAt(iSelectedRow, 4)));
					dWav.setsItr((String) (jTableWaveFunction.getValueAt(iSelectedRow, 5)));
					dWav.setVar((String) (jTableWaveFunction.getValueAt(iSelectedRow, 6)));
					// Here precision and submat are set from table text through the String
					// setters. Add uses the boolean setters instead.
					dWav.setsPrec((String) (jTableWaveFunction.getValueAt(iSelectedRow, 7)));
					dWav.setsCmix((String) (jTableWaveFunction.getValueAt(iSelectedRow, 8)));
					dWav.setsSubmat((String) (jTableWaveFunction.getValueAt(iSelectedRow, 9)));

					waveFunction = new Wavefunction(thisDialog, dWav);
					waveFunction.setVisible(true);					
				}
			});
		}
		return jButtonWaveEdit;
	}	

	private JButton getJButtonWaveAdd() {

		if (jButtonWaveAdd == null) {
			jButtonWaveAdd = new JButton();
			jButtonWaveAdd.setText("Add...");		
			jButtonWaveAdd.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) { 
					dWav.setButtonName("Add");
					// The row count is taken before the Wavefunction dialog opens, so it is the
					// count without the new row.
					iWaveRowCount = jTableWaveFunction.getRowCount();
					// Add starts from these fixed defaults rather than from the selected row, and
					// it sets no row number through setsNo.
					dWav.setSol("lm+MSD");
					dWav.setsTill_n("-1");
					dWav.setsDts("0.2");
					dWav.setsDte("*");
					dWav.setsItr("*");
					dWav.setVar("linear");
					dWav.setPrec(false);
					dWav.setsCmix("1");
					dWav.setSubmat(false);	

					waveFunction = new Wavefunction(thisDialog, dWav);
					waveFunction.setVisible(true);
				}
			});
		}
		return jButtonWaveAdd;
	}
}
