package com.welvitix.workspace.md.spreadsheet;

import com.welvitix.workspace.md.ResourceManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Dialog that wraps the AnalysesPage for use in other panels.
 *
 */
public class AnalysesDialog extends JDialog {

	private AnalysesPage analysesPage;
	private JButton okButton;
	/**
	 * Starts true so that closing the dialog any way other than OK reports it as cancelled. Only
	 * the OK handler clears it.
	 */
	private boolean cancelled = true;
	
	/**
	 * Create the dialog and set its locationRelativeTo the owner.
	 * 
	 * @param owner
	 * @param moleculeNames list of molecule names to display in the self-diffusion molecule box
	 */
	public AnalysesDialog(JFrame owner, String[] moleculeNames) {
		super(owner);
		// Must run before the next line, since initGUI is what creates analysesPage.
		initGUI();
		analysesPage.setMoleculeNames(moleculeNames);
		this.setLocationRelativeTo(owner);
	}
	
	/**
	 * Initialize the GUI components and layout.
	 */
	private void initGUI() {
		this.setModal(true);
		this.setTitle(ResourceManager.getString("SS_MD_ANALYSES_MORE_TITLE"));
		this.setLayout(new BorderLayout());	
		
		analysesPage = new AnalysesPage(this);
		analysesPage.addSelectedAnalysesListener(new SelectedAnalysesListener());
		this.add(analysesPage, BorderLayout.CENTER);
		
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
		JPanel buttonGridPanel = new JPanel(new GridLayout(1, 2, 10, 0));
		okButton = new JButton(ResourceManager.getString("OK_BUTTON"));
		// OK stays disabled until the selected-analyses list has at least one entry.
		// SelectedAnalysesListener keeps it in step with that list.
		okButton.setEnabled(false);
		okButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				cancelled = false;
				AnalysesDialog.this.dispose();
			}
			
		});
		buttonGridPanel.add(okButton);
		JButton cancelButton = new JButton(ResourceManager.getString("CANCEL_BUTTON"));
		cancelButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				AnalysesDialog.this.dispose();
			}
			
		});
		buttonGridPanel.add(cancelButton);
		buttonPanel.add(buttonGridPanel);
		this.add(buttonPanel, BorderLayout.SOUTH);
		
		// Sizes the dialog to the components added above, so it has to come after all of them.
		this.pack();
	}
	
	/**
	 * So other panels can tell whether the user cancelled out of this dialog or
	 * not. 
	 * @return true if user cancelled, false if not.
	 */
	public boolean isCancelled() {
		return cancelled;
	}
	
	/**
	 * Gives other panels access to the result selected analyses.
	 * @return the list of selected analyses.
	 */
	public ArrayList<Analysis> getSelectedAnalyses() {
		return analysesPage.getSelectedAnalyses();
	}
	
	/**
	 * Enables OK only while the list model that fired the event holds at least one entry. The cast
	 * assumes the event source is an AbstractListModel, such as the DefaultListModel behind the
	 * selected list.
	 */
	public class SelectedAnalysesListener implements ListDataListener {

		@Override
		public void intervalAdded(ListDataEvent e) {
			okButton.setEnabled(((AbstractListModel<?>)e.getSource()).getSize() > 0);
		}

		@Override
		public void intervalRemoved(ListDataEvent e) {
			okButton.setEnabled(((AbstractListModel<?>)e.getSource()).getSize() > 0);
		}

		@Override
		public void contentsChanged(ListDataEvent e) {
			okButton.setEnabled(((AbstractListModel<?>)e.getSource()).getSize() > 0);
		}
		
	}
}
