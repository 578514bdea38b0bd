/*
 * Modal chooser for one of the given chain names. Construct it, call setVisible(true), which
 * blocks until the dialog closes, then read isCancelled and getSelectedChain.
 */
package com.welvitix.workspace.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.workspace.ChemicalSampleChildWindow;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialog for selecting a chain.
 * 
 */
public class SelectChain extends JDialog {
	private JComboBox<String> chainComboBox;

	/**
	 * False until Cancel or the window's close control sets it; OK sets it to false again.
	 */
	private boolean m_cancelled = false;

	public SelectChain(ChemicalSampleChildWindow parentWindow, String[] chains) {
		// The true argument makes the dialog modal, which is what makes setVisible block for the
		// caller.
		super(parentWindow.getParentWindow(), ResourceManager.getResource("SELECT_CHAIN_DIALOG"), true);

		JPanel centerPanel = new JPanel();
		centerPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 10, 20));

		JLabel chainLabel = new JLabel("Select chain: ");
		centerPanel.add(chainLabel);

		chainComboBox = new JComboBox<>(chains);
		// Doubles the combo box's preferred width and keeps its height.
		chainComboBox.setPreferredSize(new Dimension(chainComboBox.getPreferredSize().width * 2,
				chainComboBox.getPreferredSize().height));
		centerPanel.add(chainComboBox);

		add(centerPanel, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 10, 0));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		JButton ok = new JButton(ResourceManager.getResource("BUTTON_OK"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				m_cancelled = false;
				dispose();
			}
		});
		// Pressing Enter triggers OK.
		getRootPane().setDefaultButton(ok);

		JButton cancel = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				m_cancelled = true;
				dispose();
			}
		});
		buttonPanel.add(cancel);

		buttonPanel.add(ok);

		add(buttonPanel, BorderLayout.SOUTH);

		pack();

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent winEvent) {
				// Closing from the title bar counts as a cancel.
				m_cancelled = true;
			}
		});
	}

	/**
	 * Returns the selected name even after a cancel, so check isCancelled first. It returns null
	 * when the chain array was empty.
	 */
	public String getSelectedChain() {
		return (String) chainComboBox.getSelectedItem();
	}

	public boolean isCancelled() {
		return m_cancelled;
	}
}
