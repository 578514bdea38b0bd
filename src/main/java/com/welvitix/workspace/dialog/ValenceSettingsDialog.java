/*
 * Modal dialog that edits four valence display settings held in WELVITIXPreferences. The
 * constructor fills each checkbox from its preference, and the four values are written back only
 * when OK is pressed. Cancel writes nothing and sets the cancelled flag. The caller shows the
 * dialog, which blocks until a button disposes it, and then reads isCancelled.
 */
package com.welvitix.workspace.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.workspace.WorkspaceMainFrame;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Query dialog for valence related check box settings.
 */
public class ValenceSettingsDialog extends JDialog
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Set by the OK and Cancel handlers just before dispose. It starts false and stays false if
	 * the window is closed without pressing either button.
	 */
	private boolean m_cancelled;

	private JCheckBox m_showLockedAndUnsatHs;
	private JCheckBox m_suppressHydrogensBondedToCarbon;
	private JCheckBox m_showElectronsForUnsatValence;
	private JCheckBox m_onSaveWarnIfUnsatValence;

	/**
	 * Constructor.
	 * @param parentWindow Parent window.
	 */
	public ValenceSettingsDialog(WorkspaceMainFrame parentWindow)
	{
		// The final true makes the dialog modal, so showing it blocks the caller until dispose
		// runs.
		super(parentWindow, ResourceManager.getResource("VALENCE_SETTINGS_DIALOG"), true);
		this.setResizable(true);
		Box checkboxPanel = Box.createVerticalBox();
		checkboxPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

		m_showLockedAndUnsatHs = new JCheckBox(ResourceManager.getResource("CHECKBOX_1"));
		// TOP aligns the label's first line with the box, which matters if a resource text wraps
		// over several lines.
		m_showLockedAndUnsatHs.setVerticalTextPosition(JCheckBox.TOP);
		checkboxPanel.add(m_showLockedAndUnsatHs);
		m_showLockedAndUnsatHs.setSelected(WELVITIXPreferences.isShowLockedAndUnsatisfiedValenceAtoms());
		checkboxPanel.add(Box.createVerticalStrut(10));

		m_suppressHydrogensBondedToCarbon = new JCheckBox(ResourceManager.getResource("CHECKBOX_2"));
		m_suppressHydrogensBondedToCarbon.setVerticalTextPosition(JCheckBox.TOP);
		checkboxPanel.add(m_suppressHydrogensBondedToCarbon);
		m_suppressHydrogensBondedToCarbon.setSelected(WELVITIXPreferences.isSuppressOnlyHydrogensBondedToCarbon());
		checkboxPanel.add(Box.createVerticalStrut(10));

		m_showElectronsForUnsatValence = new JCheckBox(ResourceManager.getResource("CHECKBOX_3"));
		m_showElectronsForUnsatValence.setVerticalTextPosition(JCheckBox.TOP);
		checkboxPanel.add(m_showElectronsForUnsatValence);
		m_showElectronsForUnsatValence.setSelected(WELVITIXPreferences.isShowElectronsForUnsatisfiedValence());
		checkboxPanel.add(Box.createVerticalStrut(10));


		m_onSaveWarnIfUnsatValence = new JCheckBox(ResourceManager.getResource("CHECKBOX_4"));
		m_onSaveWarnIfUnsatValence.setVerticalTextPosition(JCheckBox.TOP);
		checkboxPanel.add(m_onSaveWarnIfUnsatValence);
		// This checkbox is the inverse of its stored flag: the preference records "don't show the
		// warning", so a flag of false shows as checked.
		m_onSaveWarnIfUnsatValence.setSelected(!WELVITIXPreferences.isDontShowSaveWarnOnUnsatisfiedValence());

		JPanel	vbp = new JPanel();
		JPanel	buttonPanel = new JPanel(new GridLayout(1, 2, 10, 10));
		
		vbp.setBorder(new EmptyBorder(10, 10, 10, 10));

		JButton ok = new JButton(ResourceManager.getResource("BUTTON_OK"));
		ok.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				// All four preferences are written here and nowhere else, so closing the dialog
				// any other way leaves them unchanged.
				WELVITIXPreferences.setSuppressOnlyHydrogensBondedToCarbon(m_suppressHydrogensBondedToCarbon.isSelected());
				// The inversion is undone on write: checked stores false for "don't show", so the
				// warning stays on.
				WELVITIXPreferences.setDontShowSaveWarnOnUnsatisfiedValence(!m_onSaveWarnIfUnsatValence.isSelected());
				WELVITIXPreferences.setShowElectronsForUnsatisfiedValence(m_showElectronsForUnsatValence.isSelected());
				WELVITIXPreferences.setShowLockedAndUnsatisfiedValenceAtoms(m_showLockedAndUnsatHs.isSelected());
					
				m_cancelled = false;
				dispose();
			}
		});
		
		buttonPanel.add(ok);
		
		JButton cancel = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
		cancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				m_cancelled = true;
				dispose();
			}
		});
		buttonPanel.add(cancel);
		// Pressing Enter anywhere in the dialog fires OK, which saves the settings.
		this.getRootPane().setDefaultButton(ok);
		
		vbp.add(buttonPanel);
		getContentPane().add(checkboxPanel, BorderLayout.CENTER);
		getContentPane().add(vbp, BorderLayout.SOUTH);
		// Pack must follow all the add calls, since it sizes the dialog to the components present
		// at that moment.
		this.pack();

	}

	public boolean isCancelled()
	{
		return m_cancelled;
	}
}
