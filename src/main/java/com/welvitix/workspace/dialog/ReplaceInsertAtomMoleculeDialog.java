/*
 * Modal dialog that either inserts a new atom or molecule into the sample or replaces the selected
 * atoms, with the actual work done by an embedded ReplaceInsertPanel. The constructor groups the
 * sample's atoms first, then builds the panel and the window around it. The "Replace Selected"
 * checkbox switches both the action button (Insert or Replace) and the close button (Close or
 * Cancel). Three flags record what the user did, so that after the modal dialog returns the caller
 * can ask isUndoNeeded or isSubmitUndo.
 */
package com.welvitix.workspace.dialog;

import com.commonplatform.dataio.Project.Project;
import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Groupper;
import com.welvitix.dialog.MessageDialog;
import com.welvitix.workspace.Workspace3DChildWindow;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class ReplaceInsertAtomMoleculeDialog extends JDialog {
	private static final long serialVersionUID = 1L; // For serialization
	
	// Chemical sample of current workspace
	private ChemicalSample cs;
	
	// Replace/Insert panel
	private ReplaceInsertPanel replacePanel;
	
	// Checkbox "Replace Selected" 
	private JCheckBox replaceSelectedCheckBox;

	// Action button
	private JButton actionButton;
	
	// Close/Cancel button
	private JButton closeButton; 
	
	/**
	 * Set by both the replace and the insert branch of the action button, whether or not the
	 * panel's action changed anything, and never cleared again.
	 */
	private boolean isReplaced ;
	private boolean isCancelled ;
	private boolean isSubmitted ;
	
	public ReplaceInsertAtomMoleculeDialog(final JFrame frame, ChemicalSample cs, final Project project, final Workspace3DChildWindow ws3dcw) {
		super(frame);
		this.cs = cs;
		
		// Grouping must follow the assignment of cs, because makeGroups builds its Groupper from
		// that field; the results message is requested here.
		makeGroups(true);
        
		// Initialize Replace/Insert panel
		replacePanel = new ReplaceInsertPanel(cs, project, ws3dcw);
		
		initGUI();
		
		// Runs after initGUI, so pack() has already sized the dialog before it is centered.
		setLocationRelativeTo(frame);
	}
	
	//Event handler of "Replace Selected" checkbox
	protected void replaceSelectedCheckBoxActionPerformed() {
		// The labels set here match the insert-mode labels that initGUI sets first, so the buttons
		// stay consistent with the checkbox state.
		if (replaceSelectedCheckBox.isSelected()){	
			actionButton.setText(ResourceManager.getResource("REPLACE"));
			closeButton.setText(ResourceManager.getResource("BUTTON_CANCEL"));
			replacePanel.disableCoordinateTextFields();
		} else {
			actionButton.setText(ResourceManager.getResource("INSERT"));
			closeButton.setText(ResourceManager.getResource("BUTTON_CLOSE"));
			replacePanel.enableCoordinateTextFields();
		}
	}

	/** setup graphical user interface */
	private void initGUI() {
		// Set dialog title
        this.setTitle(ResourceManager.getResource("EDIT_INSERT_ATOM_MOL"));

        // Modal dialog
  		setModal(true);
        	
  		// Replace selected checkbox
		replaceSelectedCheckBox = new JCheckBox();
		
		replaceSelectedCheckBox.setText(ResourceManager.getResource("EDIT_INSERT_REPLACE_SELECTED"));
		
		replaceSelectedCheckBox.addActionListener(new ActionListener() {
			// Event handler - click on "Replace Selected" checkbox
			public void actionPerformed(ActionEvent evt) {
				replaceSelectedCheckBoxActionPerformed();
			}
        });
		
		JPanel replaceSelectedPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		replaceSelectedPanel.setBorder(new EmptyBorder(5,5,5,5));
		replaceSelectedPanel.add(replaceSelectedCheckBox);
		
		// Close/Cancel button 
		closeButton = new JButton();
		
		closeButton.setText(ResourceManager.getResource("BUTTON_CLOSE"));
		
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// In replace mode Close reads as Cancel and clears isSubmitted. In insert mode it
				// counts as a submission, so inserts already made are kept.
				if (replaceSelectedCheckBox.isSelected()) {
					isCancelled = true;
					isSubmitted = false;
				}
				else {
					isSubmitted = true;
				}
				dispose();
			}
		});
		
		// Action button 
		actionButton = new JButton();
		
		actionButton.setText(ResourceManager.getResource("INSERT"));
		
		actionButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if (replaceSelectedCheckBox.isSelected()) { // replace
					replacePanel.replaceWith();
					isReplaced = true;
					isSubmitted = true;
					// The dialog closes after a replace only when the panel reports a selected
					// item; otherwise it stays open, although isReplaced is already true.
					if(replacePanel.isItemSelected()) {
						dispose();
					}
				} else {
					// Insert never closes the dialog, so several inserts can be made before Close
					// is pressed.
					replacePanel.insertAtomMolecule();
					isReplaced = true;
					isSubmitted = true;
				}
			}
		});

		add(replaceSelectedPanel, BorderLayout.NORTH);
		
		add(replacePanel, BorderLayout.CENTER);
		
		// Control panel
		JPanel controlPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		
		controlPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		
		JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 10, 10));
		
		buttonPanel.add(actionButton);
		
		buttonPanel.add(closeButton);
		
		controlPanel.add(buttonPanel);
		
		add(controlPanel, BorderLayout.SOUTH);
		
		pack();
	}
	
	//	Groups chemical sample atoms if necessary
	private void makeGroups(boolean showMessage) {
		
		// Group atoms
		Groupper grouper = new Groupper(cs);
		grouper.groupAtoms();
		
		List<String> log = grouper.getLog();
		
		// If reporting is requested, grouping produced a log and Groups table was modified
		if (showMessage && log.size() > 0 &&  grouper.isCSModified()) {
			StringBuffer sbMessage = new StringBuffer();
			
			// Iterate through grouping log and add line per "sbMessage"
			for (String line : log)
				sbMessage.append(line).append('\n');
			
			// Create dialog
			MessageDialog.showMessage(this,
					com.welvitix.workspace.md.ResourceManager.getString("GROUP_RESULTS"), // Title
					sbMessage.toString(), // Message
					"Dont show grouping results message again", // Message to show again
					JOptionPane.INFORMATION_MESSAGE); // Message type
		}
	}

	/**
	 * Example: Replace is pressed with no item selected, so the dialog stays open; then Cancel is
	 * pressed, and this returns true.
	 */
	public boolean isUndoNeeded() {
		return isReplaced && isCancelled;
	}
	
	/**
	 * Any replace or insert sets isSubmitted, but a later Cancel in replace mode resets it to
	 * false.
	 */
	public boolean isSubmitUndo() {
		return isReplaced && isSubmitted;
	}
}
