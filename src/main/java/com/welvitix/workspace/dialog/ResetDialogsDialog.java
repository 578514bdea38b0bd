/*
 * Modal dialog that shows several user preferences as checkboxes and writes them all back only
 * when OK is pressed. makeResetPanel loads each checkbox from its preference, and
 * makeButtonPanel's OK handler saves each checkbox through the matching setter before disposing.
 * Two checkboxes are the inverse of what is stored, and the same negation is applied on load and
 * on save. Cancel disposes without writing anything. doModal is the public way in: it builds the
 * dialog, centers it and shows it modally.
 */
package com.welvitix.workspace.dialog;

import com.commonplatform.framework.ui.UIUtils;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.workspace.window3d.actions.W3DAnalyzeAdjacentSurfacePocketAction;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class ResetDialogsDialog extends JDialog {
	private static final long serialVersionUID = 1L; // For serialization
	
	// Components
	private JCheckBox m_saveAsCSF;
	/**
	 * The OK listener reads these fields, so they must be assigned by makeResetPanel before the
	 * button panel can be used.
	 */
	private JCheckBox m_dontShowStartupDialog;
	private JCheckBox m_importHitlistAsPLF;
	private JCheckBox m_closeStatusAuto;
	private JCheckBox m_adjacentSurfacePocketInfo;
	private JCheckBox m_allowParallelCalcSpreasheet;
	
	/** Construction */
	protected ResetDialogsDialog(final JFrame parentFrame) {
		super(parentFrame, ResourceManager.getResource("RESETDIALOGS_TITLE"));

		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));

		// The reset panel is built before the button panel, so every checkbox already exists when
		// the OK listener is attached.
		panel.add(BorderLayout.NORTH, makeResetPanel());
		
		panel.add(BorderLayout.SOUTH, makeButtonPanel());
		
		add(panel);
		
		pack();
	}
	
	/** Create "Reset Panel" panel */
	private JPanel makeResetPanel() {
		JPanel panel = new JPanel();

		panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));

		m_saveAsCSF = new JCheckBox(ResourceManager.getResource("RESET_SHOW_SAVE_AS_CSF_DIALOG"));
		m_saveAsCSF.setSelected(WELVITIXPreferences.getShowSaveAsCSFDialog());

		m_dontShowStartupDialog = new JCheckBox(ResourceManager.getResource("DONT_SHOW_STARTUP_DIALOG2"));
		m_dontShowStartupDialog.setSelected(WELVITIXPreferences.isDontShowStartupDialog());

		m_importHitlistAsPLF = new JCheckBox(ResourceManager.getResource("RESET_IMPORT_AS_PLF"));
		m_importHitlistAsPLF.setSelected(WELVITIXPreferences.getShowHitListImportDialog());

		m_closeStatusAuto = new JCheckBox(ResourceManager.getResource("RESET_CLOSE_STATUS_AUTO"));
		m_closeStatusAuto.setSelected(WELVITIXPreferences.isCloseStatusAuto());

		m_adjacentSurfacePocketInfo = new JCheckBox(ResourceManager.getResource("RESET_POCKET_EXPLANATION"));
		// Checked means the pocket explanation is shown, the inverse of the "do not show" preference

		m_adjacentSurfacePocketInfo.setSelected(
				!WELVITIXPreferences.getBooleanPreference(W3DAnalyzeAdjacentSurfacePocketAction.DO_NOT_SHOW_POCKET_EXPLANATION_KEY, 2));
			
		m_allowParallelCalcSpreasheet = new JCheckBox(ResourceManager.getResource("RESET_SS_SERIAL_ONLY"));
		// Parallel calculation is allowed unless all spreadsheet calculations are serial
		m_allowParallelCalcSpreasheet
				.setSelected(!WELVITIXPreferences.isAllSpreadsheetCalculationsSerial());

		panel.add(m_saveAsCSF);
		
		panel.add(m_dontShowStartupDialog);
		
		panel.add(m_importHitlistAsPLF);
		
		panel.add(m_closeStatusAuto);
		
		panel.add(m_adjacentSurfacePocketInfo);
		
		panel.add(m_allowParallelCalcSpreasheet);

		return panel;
	}
	
	/** Create "Button" panel */
	private JPanel makeButtonPanel() {
		JPanel panel = new JPanel();

		JPanel internalPanel = new JPanel(new GridLayout(1, 2, 10, 10));
		
		JButton b;
		
		b = new JButton(ResourceManager.getResource("BUTTON_OK"));
		
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Each setter mirrors the getter used in makeResetPanel. For example, if the
				// parallel-calculation box is left checked, serial-only is stored as false, and if
				// the pocket box is unchecked, "do not show" is stored as true.
				WELVITIXPreferences.setShowSaveAsCSFDialog(m_saveAsCSF.isSelected());
				WELVITIXPreferences.setDontShowStartupDialog(m_dontShowStartupDialog.isSelected());
				WELVITIXPreferences.setShowHitListImportDialog(m_importHitlistAsPLF.isSelected());
				WELVITIXPreferences.setCloseStatusAuto(m_closeStatusAuto.isSelected());
				WELVITIXPreferences.setBooleanPreference(W3DAnalyzeAdjacentSurfacePocketAction.DO_NOT_SHOW_POCKET_EXPLANATION_KEY, 
						!m_adjacentSurfacePocketInfo.isSelected(), 2);
				WELVITIXPreferences.setAllSpreadsheetCalculationsSerial(!m_allowParallelCalcSpreasheet.isSelected());
				// The dialog is disposed only after every preference has been written.
				dispose();
			}
		});
		
		internalPanel.add(b);

		b = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
		
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				dispose();
			}
		});
		
		internalPanel.add(b);

		panel.add(internalPanel);
		
		return panel;
	}
	
	// Function that shows reset dialog modal
	public static void doModal(final JFrame parentFrame) {
		// setModal(true) is applied before setVisible, so setVisible blocks the caller until OK or
		// Cancel disposes the dialog.
		ResetDialogsDialog dialog = new ResetDialogsDialog(parentFrame);
		
		// Make dialog's position on center of parent frame
		UIUtils.centerComponent(dialog, parentFrame);

		// Modal dialog
		dialog.setModal(true);

		// Show dialog
		dialog.setVisible(true);
	} // doModal()
}
