/*
 * Modal dialog choosing whether rotation centers on the window or on the center of the current
 * atom selection. It reads the choice from WELVITIXPreferences when built and writes it back only
 * when OK is pressed. Cancel and closing leave the preference unchanged, and callers check
 * isCancelled after the modal call returns.
 */
package com.welvitix.workspace.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.ui.GriddedPanel;
import com.welvitix.workspace.WorkspaceMainFrame;

import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class RotationSettings extends JDialog
{
	private static final long serialVersionUID = 1L;
	/**
	 * Defaults to false, so closing the window without either button reports not cancelled, even
	 * though nothing was saved.
	 */
	private boolean m_cancelled;
	private JRadioButton windowCenter;
	private JRadioButton centerOfAtomSelection;
	
	public RotationSettings( WorkspaceMainFrame parentWindow) {
		super( parentWindow, ResourceManager.getResource( "ROTATION_SETTINGS_DIALOG" ), true);
		
		GriddedPanel mainPanel = new GriddedPanel();
		mainPanel.setBorder( new EmptyBorder( new Insets( 10, 10, 10, 10 ) ) );
		
		JPanel tmpPanel = new JPanel( new GridLayout(2, 1) );
		ButtonGroup bg = new ButtonGroup();
		tmpPanel.setBorder( new TitledBorder( new EtchedBorder(), ResourceManager.getResource("ROTATION_CENTER_BORDER")));
		
		// The two buttons start as complements of the stored preference, and the button group then
		// keeps exactly one selected.
		boolean rotateAboutSelectionCenter = WELVITIXPreferences.isRotateAboutSelectionCenter();
		
		windowCenter = new JRadioButton(ResourceManager.getResource("WINDOW_CENTER"));
		windowCenter.setSelected( ! rotateAboutSelectionCenter );
		
		centerOfAtomSelection = new JRadioButton(ResourceManager.getResource("CURRENT_CENTER"));
		centerOfAtomSelection.setSelected( rotateAboutSelectionCenter );
		
		bg.add(windowCenter);
		bg.add(centerOfAtomSelection);
		
		tmpPanel.add(windowCenter);
		tmpPanel.add(centerOfAtomSelection);
		
		JPanel vbp = new JPanel();
		
		// Two rows in one column: OK sits above Cancel.
		JPanel buttonPanel = new JPanel( new GridLayout( 2, 1, 10, 10 ) );
		
		JButton ok = new JButton( ResourceManager.getResource( "BUTTON_OK" ) );
		ok.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent evt ) {
				// Only the selection-center button's state is stored; a false value stands for the
				// window-center choice.
				WELVITIXPreferences.setRotateAboutSelectionCenter(centerOfAtomSelection.isSelected());
				m_cancelled = false;
				dispose();
			}
		} );
		buttonPanel.add( ok );
		
		getRootPane().setDefaultButton( ok );

		JButton cancel = new JButton( ResourceManager.getResource( "BUTTON_CANCEL" ) );
		cancel.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent evt ) {
				m_cancelled = true;
				dispose();
			}
		} );
		buttonPanel.add( cancel );
		
		vbp.add(buttonPanel);
		
		mainPanel.addComponent( tmpPanel, 1, 1, 2, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH );
		mainPanel.addComponent( vbp, 1, 3, 1, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH);
		
		this.getContentPane().add(mainPanel, "North");
		pack();
		
	}
	
	public boolean isCancelled() {
		return m_cancelled;
	}
	
	

}
