/*
 * Shows a modal dialog listing the two strings passed to the constructor and lets the user pick
 * one. Set closes the dialog only when an entry is selected and marks the result as not cancelled,
 * while Done closes it and leaves it cancelled. After setVisible returns, callers check
 * wasCancelled() and then read getSelectedValue().
 */
package com.welvitix.workspace.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.ui.GriddedPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

public class InputSelector extends JDialog {
	
	private JButton buttonSet;
	private JButton buttonDone;
	private JList choices;
	/**
	 * This starts true; Done keeps it true and only Set clears it.
	 */
	private boolean m_cancelled = true;
	
	public InputSelector(String firstLabel, String secondLabel){
		
		setSize(210,150);
		setModal(true);
		choices = new JList();
		JScrollPane jsp = new JScrollPane(choices);
		JLabel label = new JLabel(ResourceManager.getResource("FILE"));
		DefaultListModel model = new DefaultListModel();
		model.addElement(firstLabel);
		model.addElement(secondLabel);
		choices.setModel(model);
		choices.setToolTipText(ResourceManager.getResource("SELECT_REACTANT_OR_PRODUCT"));
		
		buttonSet = new JButton(ResourceManager.getResource("BUTTON_SET"));
		buttonDone = new JButton(ResourceManager.getResource("BUTTON_DONE"));
		buttonDone.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
            	    m_cancelled = true;
                    dispose();
	        }
		});
		
		buttonSet.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e) {
				// With nothing selected Set does nothing and the dialog stays open, so a result
				// that is not cancelled comes with a selection.
				if(choices.getSelectedValue() != null){
					m_cancelled = false;
					dispose();
				}
			}
			
		});

		GriddedPanel gp = new GriddedPanel();
		gp.addComponent(label, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);
		gp.addComponent(jsp, 2, 1, 3, 3, GridBagConstraints.WEST, GridBagConstraints.BOTH);
		gp.addComponent(buttonSet, 5, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);
		gp.addComponent(buttonDone, 5, 3, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);
		
		gp.setBorder(new EmptyBorder(new Insets(10,10,10,10)));
		getContentPane().add(gp, BorderLayout.CENTER);
		
	}

	public static void main(String[] args) {
		InputSelector selector = new InputSelector("Target", "Ligand");
		selector.setVisible(true);

	}

	/**
	 * 
	 * @return Boolean - true if Done pressed or the window was closed, else false.
	 */
	public boolean wasCancelled(){
		return m_cancelled;
	}
	
	/**
	 * The cast holds because the list model holds only the two constructor strings. Returns null
	 * when nothing is selected.
	 */
	public String getSelectedValue() {
		return (String)choices.getSelectedValue();
	}

}
