/*
 * Asks for a new sheet name in a text field prefilled from the component's getName and leaves the
 * decision to the caller. Because the dialog is modal, showing it blocks until OK or Cancel
 * disposes it. The caller then checks wasCancelled and, if it is false, reads getText.
 */
package com.welvitix.workspace.chemicalspreadsheet.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.ui.GriddedPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Modal dialog owned by Swing's shared hidden frame. wb only supplies the initial text.
 */
public class RenameSheetDialog extends JDialog
{
	/**
	 * Starts true so closing the window by its frame control counts as cancelled.
	 */
	private boolean m_wasCancelled = true;
	
	private JTextField sheetName;
	
	public RenameSheetDialog(Component wb)
	{
		super((JFrame) null);
		
		setModal(true);
		
		GriddedPanel b = new GriddedPanel();

		b.addComponent(new JLabel(ResourceManager.getResource("SHEET_NAME")), 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE);
		
		sheetName = new JTextField();
		// Fixes the field's preferred size at 140 by 22 pixels, which pack uses when sizing the
		// dialog.
		sheetName.setPreferredSize(new Dimension(140, 22));
		
		sheetName.setText(wb.getName());
		
		b.addComponent(sheetName, 2, 1, 3, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JPanel buttons = new JPanel(new GridLayout(1, 2, 10, 10));
		JButton ok = new JButton(ResourceManager.getResource("BUTTON_OK"));
		
		ok.addActionListener(new ActionListener ()
		{
			public void actionPerformed(ActionEvent e)
			{
				m_wasCancelled = false;
				dispose();
			}
		});
		
		JButton cancel = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
		
		cancel.addActionListener(new ActionListener ()
		{
			public void actionPerformed(ActionEvent e)
			{
				m_wasCancelled = true;
				dispose();
			}
		});
		
		// Pressing Enter accepts the name, the same as pressing OK.
		getRootPane().setDefaultButton(ok);
		
		buttons.add(ok);
		buttons.add(cancel);
		buttonPanel.add(buttons);	
		b.addComponent(buttonPanel, 3, 1, 3, 1, GridBagConstraints.EAST, GridBagConstraints.NONE);
			
		b.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));
				
		getContentPane().add(b, "Center");
		
		pack();
	}
	
	/**
	 * Returns the field's text as typed, with no trimming or empty check, so the caller must
	 * handle a blank name.
	 */
	public String getText()
	{
		return sheetName.getText();
	}
	
	public boolean wasCancelled()
	{
		return m_wasCancelled;
	}
}
