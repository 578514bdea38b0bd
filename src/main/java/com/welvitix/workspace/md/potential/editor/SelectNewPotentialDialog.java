/*
 * Shows a modal list of every potential function info returned by a FuncTypeDat's getAllInfo and
 * records which one the user picks. Each constructor builds the widgets, then loadPotentials swaps
 * the placeholder list model for the library's entries. OK, Cancel and a double-click on the list
 * write the shared selectedInfo and wasCancelled fields and dispose the dialog, so a caller reads
 * getSelectedInfo and wasCancelled once setVisible returns.
 */
package com.welvitix.workspace.md.potential.editor;

import com.commonplatform.dataio.FuncTypeDat;
import com.commonplatform.dataio.PotentialFunctionInfo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Simple dialog that lets users select an item from potential library.
 */
public class SelectNewPotentialDialog extends javax.swing.JDialog {

	private static final long serialVersionUID = 1L;
	private JButton cancelButton;
	private JList potentialsList;
	private JScrollPane potentialsScrollPane;
	private JButton okButton;
	private FuncTypeDat funcTypeData;
	/**
	 * Set by OK or a double-click; stays null until one of them runs.
	 */
	private PotentialFunctionInfo selectedInfo;
	/**
	 * Starts false; only the Cancel button sets it true.
	 */
	private boolean wasCancelled;
	
	/**
	* Auto-generated main method to display this JDialog
	*/
	public static void main(String[] args) {
		// Builds and shows the dialog on the Swing event thread.
		SwingUtilities.invokeLater(new Runnable() {
			
			// Stays null when reading the library directory throws, since the exception is only
			// printed before the dialog is built with it.
			FuncTypeDat funcTypeData = null;
			
			@Override
			public void run() {
				try {
					UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
					File potlibDirectory = new File("C:\\Program Files (x86)\\ExampleVendor\\SCIGRESS 2.9.0\\Plugins\\MD-ME\\PotLib");
					funcTypeData = FuncTypeDat.getInstance(potlibDirectory);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
				JFrame frame = new JFrame();
				SelectNewPotentialDialog inst = new SelectNewPotentialDialog(frame, funcTypeData);
				inst.setVisible(true);
			}
		});
	}
	
	public SelectNewPotentialDialog(JFrame frame, FuncTypeDat funcTypeData) {
		super(frame);
		this.funcTypeData = funcTypeData;
		initGUI();
		loadPotentials();
	}
	
	public SelectNewPotentialDialog(JDialog parent, FuncTypeDat funcTypeData) {
		super(parent);
		this.funcTypeData = funcTypeData;
		initGUI();
		loadPotentials();
		// Only this constructor centers the dialog over its parent.
		setLocationRelativeTo(parent);
	}
	
	/**
	 * Gets selected info.
	 * @return Selected info.
	 */
	public PotentialFunctionInfo getSelectedInfo() {
		return selectedInfo;
	}
	
	/**
	 * Returns true when dialog was cancelled.
	 * @return TRUE when dialog was cancelled, FALSE otherwise.
	 */
	public boolean wasCancelled() {
		return wasCancelled;
	}
	
	/** 
	* Initializes GUI.
	*/
	private void initGUI() {
		try {
			// Modal, so setVisible blocks the caller until one of the handlers calls dispose.
			setModal(true);
			setTitle("Select New Potential");
			GroupLayout thisLayout = new GroupLayout((JComponent)getContentPane());
			getContentPane().setLayout(thisLayout);
			{
				cancelButton = new JButton();
				cancelButton.setText("Cancel");
				cancelButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						wasCancelled = true;
						dispose();
					}
				});
			}
			{
				okButton = new JButton();
				okButton.setText("OK");
				okButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// With single selection this is the one chosen entry, or null when nothing
						// is selected, in which case an error is shown and the dialog stays open.
						selectedInfo = (PotentialFunctionInfo)potentialsList.getSelectedValue();
						if (selectedInfo != null) {
							wasCancelled = false;
							dispose();
						} else {
							JOptionPane.showMessageDialog(SelectNewPotentialDialog.this,
									"Please select a new potential",
									"Select New Potential",
									JOptionPane.ERROR_MESSAGE);
						}
					}
				});
			}
			{
				potentialsScrollPane = new JScrollPane();
				ListModel potentialsListModel = 
						new DefaultComboBoxModel(
								new String[] { "Item One", "Item Two" });
				// The model set below is a placeholder; loadPotentials replaces it and needs
				// potentialsList to exist, so it must run after initGUI.
				potentialsList = new JList();
				potentialsScrollPane.setViewportView(potentialsList);
				potentialsList.setModel(potentialsListModel);
				potentialsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				potentialsList.addMouseListener(new PotentialListMouseAdapter());
			}

			thisLayout.setVerticalGroup(thisLayout.createSequentialGroup()
				.addContainerGap()
				.add(potentialsScrollPane, 0, 275, Short.MAX_VALUE)
				.addPreferredGap(LayoutStyle.UNRELATED)
				.add(thisLayout.createParallelGroup(GroupLayout.BASELINE)
				    .add(GroupLayout.BASELINE, cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
				    .add(GroupLayout.BASELINE, okButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
				.addContainerGap());
			
			thisLayout.setHorizontalGroup(thisLayout.createSequentialGroup()
				.addContainerGap()
				.add(thisLayout.createParallelGroup()
				    .add(GroupLayout.LEADING, potentialsScrollPane, 0, 446, Short.MAX_VALUE)
				    .add(GroupLayout.LEADING, thisLayout.createSequentialGroup()
				        .add(0, 290, Short.MAX_VALUE)
				        .add(okButton, GroupLayout.PREFERRED_SIZE, 73, GroupLayout.PREFERRED_SIZE)
				        .addPreferredGap(LayoutStyle.UNRELATED, 1, GroupLayout.PREFERRED_SIZE)
				        .add(cancelButton, GroupLayout.PREFERRED_SIZE, 73, GroupLayout.PREFERRED_SIZE)))
				.addContainerGap());
			
			// Fixed size of 325 by 369, narrower than the 446 preferred width given to the list in
			// the horizontal group, so the list shrinks to fit.
			setSize(325, 369);
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}
	
	/**
	 * Loads potential from library.
	 */
	private void loadPotentials() {
		
		// Copies every info into an Object array because DefaultComboBoxModel takes one; the list
		// keeps the order of getAllInfo.
		ArrayList<Object> potentials = new ArrayList<Object>();
		for (PotentialFunctionInfo info : funcTypeData.getAllInfo()) {
			potentials.add(info);
		}
		
		Object[] allInfo = potentials.toArray(new Object[potentials.size()]);
		potentialsList.setModel(new DefaultComboBoxModel(allInfo));
	}
	
	/**
	 * Mouse adapter for selecting a potential.
	 */
	private class PotentialListMouseAdapter extends MouseAdapter {

		@Override
		public void mouseClicked(MouseEvent e) {
			// Single clicks only change the selection; a double-click accepts it directly, without
			// the empty-selection check that OK performs.
			if (e.getClickCount() != 2)
				return;
			selectedInfo = (PotentialFunctionInfo)potentialsList.getSelectedValue();
			wasCancelled = false;
			dispose();
		}
		
	}
}
