/*
 * Builds a modal dialog, owned by the workspace main frame, that collects a search type from a
 * combo box and a search string from a text field. The caller shows it, then reads wasCancelled,
 * getSearchType and getSearchSequence after setVisible returns; OK and Cancel only set the flag
 * and dispose, so the field values stay readable afterwards.
 */
package com.welvitix.workspace.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.ui.CACheComboBox;
import com.welvitix.ui.GriddedPanel;
import com.welvitix.workspace.Workspace;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * A dialog to specify the search criteria for PDB searches.
 *
 */

public class PDBSearchDialog extends JDialog {

	/**
	 * Only Cancel sets this true; it starts false, so closing the window any other way reads as
	 * not cancelled.
	 */
	private boolean           m_cancelled  = false;
	private CACheComboBox     m_searchType = new CACheComboBox (ResourceManager.getResource ("SEARCH_TYPES"));	
	private JTextField        m_sequence   = new JTextField ();
	private Component		  m_parentWindow;	

	/**
	 * Builds no controls; main is its only caller.
	 */
	private PDBSearchDialog () {}

	/**
	 * Constructs a new PDBSearchDialog dialog.
	 * @param parent
	 */
	public PDBSearchDialog (Component parent) {
		super (Workspace.getInstance ().getMainFrame (), ResourceManager.getResource ("BROWSE_PDB"), true);
		// The size is fixed here and pack is never called, so the content is laid out within 300
		// by 160 pixels.
		this.setSize (300, 160);
		m_parentWindow = parent;	
		GriddedPanel dialog = new GriddedPanel ();
		dialog.setBorder (new EmptyBorder (new Insets (10, 10, 10, 10)));

		Box controls = Box.createVerticalBox ();

		// Search Type label and combo
		Box typeBox = Box.createHorizontalBox ();
		typeBox.add (new JLabel (ResourceManager.getResource ("SEARCH_TYPE_LABEL")));
		typeBox.add (Box.createHorizontalStrut (5));
		m_searchType.setPreferredSize (new Dimension (60, 20));
		typeBox.setAlignmentX (LEFT_ALIGNMENT);
		typeBox.add (m_searchType);
		// Selects the second entry, so the combo must be built with at least two search types.
		m_searchType.setSelectedIndex (1);
		controls.add (typeBox);
		controls.add (Box.createVerticalStrut (5));

		// Search sequence label and text field
		controls.add (new JLabel (ResourceManager.getResource ("SEARCH_STRING")));
		m_sequence.setPreferredSize (new Dimension (180, 20));
		m_sequence.setAlignmentX (LEFT_ALIGNMENT);
		controls.add (m_sequence);

		// Buttons
		Box buttons = Box.createHorizontalBox ();
		JButton ok = new JButton (ResourceManager.getResource ("BUTTON_OK"));
		ok.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent evt) {
				m_cancelled = false;
				dispose ();
			}
		});
		buttons.add (ok);

		JButton cancel = new JButton (ResourceManager.getResource ("BUTTON_CANCEL"));
		cancel.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent evt) {
				m_cancelled = true;
				dispose ();
			}
		});
		buttons.add (cancel);

		dialog.addComponent (controls, 1, 1);
		dialog.addComponent (buttons, 2, 1);

		this.getContentPane ().add (dialog, BorderLayout.NORTH);
	}

	/**
	 * Returns the cancelled status.
	 * @return true if the cancel button was pushed.
	 */
	public boolean wasCancelled () {
		return m_cancelled;
	}
	
	/**
	 * Returns the search type.
	 * @return the search type.
	 */
	public String getSearchType () {
		// Returns the text of the selected item, which starts as the second search type.
		return m_searchType.getSelectedItem ().toString ();
	}
	
	/**
	 * Returns the search sequence.
	 * @return the sequence.
	 */
	public String getSearchSequence () {
		return m_sequence.getText ();
	}

	public static void main (String [] args) {
		JDialog d = new PDBSearchDialog ();
		d.setVisible (true);
	}
	
}
