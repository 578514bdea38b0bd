/*
 * Builds a modal dialog that edits a DefaultOutput: a job-status format combo offering tag,
 * tag_line and table, a job-status-series checkbox, and OK/Cancel buttons. initialize stores the
 * DefaultOutput and builds the content pane through lazy getters, which read it for the initial
 * selections. Both controls are disabled when getJobstatus() is 0 and enabled when it is 1. OK
 * copies the combo choice and the checkbox state back into the DefaultOutput, Cancel writes
 * nothing, and both dispose the dialog.
 */
package com.welvitix.workspace.phase.dialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Dialog for Output
 *
 */

public class Output extends JDialog {

	private static final long serialVersionUID = 1L;
	
	private JPanel jContentPaneOutput = null;

	private JPanel jPanelJobStarusFormat = null;
	private JPanel jPanelJobStatusSeries = null;

	private JPanel jPanelOutPutButtons = null;
	private JButton jButtonOK = null;
	private JButton jButtonCancel = null;
	
	private JComboBox jComboBoxJobstatusFormat = null;
	
	private JCheckBox jCheckBoxJobstatusSeries = null;
	
	SettingsDialog settingsDialog;
	
	DefaultOutput dOut;

	/**
	 * Modal to settingsDialog, and centred on it after pack has sized the dialog.
	 */
	public Output(SettingsDialog settingsDialog,DefaultOutput d) {
		super(settingsDialog, true);
		this.settingsDialog = settingsDialog;
		initialize(d);
		this.setLocationRelativeTo(settingsDialog);
	}
	
	private void initialize(DefaultOutput d) {
		// Assigned first because the combo and checkbox getters read dOut while the content pane
		// is being built.
		dOut = d;
		this.setMinimumSize(new Dimension(300, 160));
		this.setResizable(true);
		this.setContentPane(getJContentPaneOutput());
		this.setTitle("Output");
		pack();

	}

	private JPanel getJContentPaneOutput() {
		if (jContentPaneOutput == null) {
			jContentPaneOutput = new JPanel();
			// The field is already set here, so the nested getter call returns the panel as the
			// BoxLayout target and does not recurse.
			jContentPaneOutput.setLayout(new BoxLayout(getJContentPaneOutput(), BoxLayout.Y_AXIS));
			jContentPaneOutput.add(getJPanelJobStarusFormat(), null);
			jContentPaneOutput.add(getJPanelJobStatusSeries(), null);
			jContentPaneOutput.add(getJPanelOutPutButtons(), null);
		}
		return jContentPaneOutput;
	}
		
	private JPanel getJPanelJobStarusFormat() {
		if (jPanelJobStarusFormat == null) {
			FlowLayout flowLayoutJobstatusFormat = new FlowLayout();
			flowLayoutJobstatusFormat.setAlignment(FlowLayout.LEFT);
			jPanelJobStarusFormat = new JPanel();
			jPanelJobStarusFormat.setLayout(flowLayoutJobstatusFormat);
			jPanelJobStarusFormat.setBorder(BorderFactory.createTitledBorder(
			null, "Job Status Format", TitledBorder.DEFAULT_JUSTIFICATION,
			TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12),
			new Color(51, 51, 51)));
			jPanelJobStarusFormat.add(getJComboBoxJobstatusFormat(),null);
		}
		return jPanelJobStarusFormat;
	}
	
	private JPanel getJPanelJobStatusSeries() {
		if (jPanelJobStatusSeries == null) {
			FlowLayout flowLayoutJobstatusSeries = new FlowLayout();
			flowLayoutJobstatusSeries.setAlignment(FlowLayout.LEFT);
			flowLayoutJobstatusSeries.setHgap(9);
			jPanelJobStatusSeries = new JPanel();
			jPanelJobStatusSeries.setLayout(flowLayoutJobstatusSeries);
			jPanelJobStatusSeries.add(getJCheckBoxJobstatusSeries(), null);
		}
		return jPanelJobStatusSeries;
	}
	
	private JPanel getJPanelOutPutButtons() {
		if (jPanelOutPutButtons == null) {
			FlowLayout flowLayoutOutPut2 = new FlowLayout();
			flowLayoutOutPut2.setAlignment(FlowLayout.RIGHT);
			flowLayoutOutPut2.setHgap(10);
			jPanelOutPutButtons = new JPanel();
			jPanelOutPutButtons.setLayout(flowLayoutOutPut2);
			jPanelOutPutButtons.add(getJButtonOK(), null);
			jPanelOutPutButtons.add(getJButtonCancel(), null);
		}
		return jPanelOutPutButtons;
	}
	
	private JButton getJButtonOK() {
		if (jButtonOK == null) {
			jButtonOK = new JButton();
			jButtonOK.setText("OK");
			jButtonOK.addActionListener(
			new ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					System.out.println("actionPerformed():Ok");
					
					// The combo always has a selection because three items are added to it, so
					// getSelectedItem is not null here. Its text is stored unchanged.
					dOut.setJobstatusFormat(jComboBoxJobstatusFormat.getSelectedItem().toString());
					
					// The series choice is stored twice, as a boolean and as the string "on" or
					// "off", and the two always agree.
					if(!jCheckBoxJobstatusSeries.isSelected()){
						dOut.setJobstatusSeries(false);
						dOut.setSJobstatusSeries("off");
					}
					if(jCheckBoxJobstatusSeries.isSelected()){
						dOut.setJobstatusSeries(true);
						dOut.setSJobstatusSeries("on");
					}
					
					dispose();
					
				}
			});
		}
		return jButtonOK;
	}
	
	private JButton getJButtonCancel() {
		if (jButtonCancel == null) {
			jButtonCancel = new JButton();
			jButtonCancel.setText("Cancel");
			jButtonCancel.addActionListener(
			new ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					System.out.println("actionPerformed():Cancel");
					dispose();
				}
			});
		}
		return jButtonCancel;
	}
	
	private JComboBox getJComboBoxJobstatusFormat(){
		if(jComboBoxJobstatusFormat == null){
			jComboBoxJobstatusFormat = new JComboBox();
			jComboBoxJobstatusFormat.setPreferredSize(new Dimension(150, 20));
			jComboBoxJobstatusFormat.addItem("tag");
			jComboBoxJobstatusFormat.addItem("tag_line");
			jComboBoxJobstatusFormat.addItem("table");
			// A non-editable combo only selects a value that is in its list. A stored format other
			// than the three items therefore leaves the first item added, "tag", selected.
			jComboBoxJobstatusFormat.setSelectedItem(dOut.getJobstatusFormat());
			
		}
		
		// These checks run on every getter call, outside the null check. A job status other than 0
		// or 1 leaves the enabled state as it was, and a new Swing component starts out enabled.
		if(dOut.getJobstatus() == 0){

			jComboBoxJobstatusFormat.setEnabled(false);
		} 
		if(dOut.getJobstatus() == 1){

			jComboBoxJobstatusFormat.setEnabled(true);
		} 				
		return jComboBoxJobstatusFormat;
	}
	
	private JCheckBox getJCheckBoxJobstatusSeries() {
		if (jCheckBoxJobstatusSeries == null) {
			jCheckBoxJobstatusSeries = new JCheckBox("Job Status Series");	
			// Starts checked exactly when the stored series flag is true.
			if(dOut.getJobstatusSeries()){

				jCheckBoxJobstatusSeries.setSelected(true);
			} 
			if(!dOut.getJobstatusSeries()){
				jCheckBoxJobstatusSeries.setSelected(false);
			}			
		}
		// Uses the same job-status rule as the combo: 0 disables, 1 enables, and any other value
		// leaves the state unchanged.
		if(dOut.getJobstatus() == 0){

			jCheckBoxJobstatusSeries.setEnabled(false);
		} 
		if(dOut.getJobstatus() == 1){

			jCheckBoxJobstatusSeries.setEnabled(true);
		} 		
		return jCheckBoxJobstatusSeries;
	}
}
