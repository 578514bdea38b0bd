package com.welvitix.workspace.dialog;

import com.commonplatform.chemistry.Beautifier;
import com.commonplatform.dataio.MoleculeIO;
import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.SequenceInterface;
import com.welvitix.ui.GriddedPanel;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.sequence.SequenceWindow;
import com.welvitix.workspace.util.FileUtil;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FindReplaceSequences extends JDialog {
	private static final long serialVersionUID = 1L;
	private static Logger m_log = LogManager.getLogger(FindReplaceSequences.class);
	private boolean m_cancelled;
	private JTextField m_findString;
	private JTextField m_replaceWith;
	private SequenceWindow m_sequenceWindow;
	private int m_lastFound = 0;
	private FindReplaceSequences m_findReplaceSequencesInstance = this;
	private JButton m_buttonReplace = null;
	private JButton m_findNext = null;
	private char[] residueChars;
	private char[] allowedNonResidueChars;

	public FindReplaceSequences(SequenceWindow sequenceWindow) {
		super(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("FIND_REPLACE_SEQUENCES_DIALOG"), true);
		residueChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789acgtu-".toCharArray();
		// Backspace and delete
		allowedNonResidueChars = "\u0008\u007F".toCharArray();
		m_sequenceWindow = sequenceWindow;
		String findLabel = ResourceManager.getResource("FIND_SEQUENCE_LABEL");
		String replaceLabel = ResourceManager.getResource("REPLACE_WITH_LABEL");
		// Create a EmptyBorder.
		EmptyBorder emptyBorder = new EmptyBorder(new Insets(10, 10, 10, 10));

		// Main panel.
		GriddedPanel mainPanel = new GriddedPanel();
		mainPanel.setBorder(emptyBorder);

		JPanel body = new JPanel(new GridBagLayout());

		
		m_findString = new JTextField();
		m_findString.setColumns(6);
		m_findString.addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent e) {
				char c = e.getKeyChar();
				boolean hasReplaceChars = m_replaceWith.getText().length() > 0;
				m_buttonReplace.setEnabled(false);
				m_findNext.setEnabled(false);

				// Reject characters that are not residue codes
		                if (!StringUtils.containsOnly(String.valueOf(c), residueChars)
		                                && !StringUtils.containsOnly(String.valueOf(c), allowedNonResidueChars)) {
		                        String message = ResourceManager.getResource("ONLY_RESIDUE_CODES");
		                       
		                        JOptionPane.showMessageDialog(m_findReplaceSequencesInstance, message);
		                        e.consume();
		                        m_findNext.setEnabled(m_findString.getText().length() > 0);
		                        m_buttonReplace.setEnabled(hasReplaceChars && m_findString.getText().length() > 0);
		                        return;
		                }
		                if (StringUtils.containsOnly(String.valueOf(c), allowedNonResidueChars)) {
		                        if (m_findString.getText().length() > 0) {
		                        	m_findNext.setEnabled(true);
		                        	m_buttonReplace.setEnabled(hasReplaceChars);
		                        }
		                       
		                return;
		                }
		                m_buttonReplace.setEnabled(hasReplaceChars);
		                m_findNext.setEnabled(true);
		                
		                
			}

			public void keyPressed(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
			}
		});

		
		final JLabel fl = new JLabel(findLabel);
		
		m_replaceWith = new JTextField();
		m_replaceWith.setColumns(6);
		m_replaceWith.addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent e) {
				m_buttonReplace.setEnabled(false);
				boolean hasFindChars = m_findString.getText().length() > 0;
				char c = e.getKeyChar();
				// Reject characters that are not residue codes
		                if (!StringUtils.containsOnly(String.valueOf(c), residueChars)
		                                && !StringUtils.containsOnly(String.valueOf(c), allowedNonResidueChars)) {
		                        String message = ResourceManager.getResource("ONLY_RESIDUE_CODES");
		                       
		                        JOptionPane.showMessageDialog(m_findReplaceSequencesInstance, message);
		                        e.consume();
		                        m_buttonReplace.setEnabled(hasFindChars && m_replaceWith.getText().length() > 0);
		                        return;
		                }
		                if (StringUtils.containsOnly(String.valueOf(c), allowedNonResidueChars)) {
		                        if (m_replaceWith.getText().length() > 0) {
		                        	m_buttonReplace.setEnabled(hasFindChars);
		                        }
		                       
		                return;
		                }
		                m_buttonReplace.setEnabled(hasFindChars);
			
			}

			public void keyPressed(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
			}
		});
		final JLabel rl = new JLabel(replaceLabel);
		
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = new Insets(5, 5, 5, 5);
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridx = 0;
		constraints.gridy = 0;
		body.add(fl, constraints);
		constraints.gridy = 1;
		body.add(rl, constraints);
		
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1.0;
		constraints.gridx = 1;
		constraints.gridy = 0;
		body.add(m_findString, constraints);
		constraints.gridy = 1;
		body.add(m_replaceWith, constraints);

		JPanel buttonPanel = new JPanel(new GridLayout(1, 4, 10, 10));

		m_findNext = new JButton(ResourceManager.getResource("BUTTON_FINDNEXT"));
		m_findNext.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				m_cancelled = false;
				String searchString = m_findString.getText();
                searchString = searchString.toUpperCase().trim();
				m_findString.setText(searchString);
				ChemicalSample chemicalSample = m_sequenceWindow.getChemicalSample();
				SequenceInterface sequence = chemicalSample.fetchSequence();
				if (m_lastFound < 0)
					m_lastFound = -1;
				m_lastFound = sequence.find(searchString, m_lastFound + 1);
				if (m_lastFound < 0) {
					JOptionPane.showMessageDialog(m_findReplaceSequencesInstance,
							ResourceManager.getResource("CANNOT_FIND_SEQUENCE") + searchString);
					m_buttonReplace.setEnabled(false);
					return;
				}
				m_buttonReplace.setEnabled(m_replaceWith.getText().trim().length() > 0);
				chemicalSample.fireAllTablesDataChanged();
			}
		});

		buttonPanel.add(m_findNext);

		m_buttonReplace = new JButton(ResourceManager.getResource("BUTTON_REPLACE"));
		m_buttonReplace.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				String searchString = m_findString.getText();
                searchString = searchString.trim();
                m_findString.setText(searchString);

				String replaceString = m_replaceWith.getText();
                replaceString = replaceString.trim();
                m_replaceWith.setText(replaceString);
				
				// Check if replacement sequence fits into original one
				if (replaceString.length() > searchString.length()) {
					String message = ResourceManager.getResource("TOO_LONG_REPLACEMENT_SEQUENCE");
					JOptionPane.showMessageDialog(FindReplaceSequences.this, message);
					return;
				}
				
				if (replaceString.length() > 0) {
					ChemicalSample chemicalSample = m_sequenceWindow.getChemicalSample();
					SequenceInterface sequence = chemicalSample.fetchSequence();
					String libraryFilename = FileUtil.validateOrFixPath("/Repository.zip");
					m_lastFound = MoleculeIO.replaceSequence(sequence, searchString, m_lastFound, replaceString, libraryFilename);
					m_log.trace("replaceSequence done.");
					m_buttonReplace.setEnabled(false);
					chemicalSample.refreshSequenceInterface();
					
					Beautifier.beautifyValence(chemicalSample, false);
					
					chemicalSample.fireAllTablesDataChanged();
				}
				m_cancelled = false;
			}
		});
		m_buttonReplace.setEnabled(false);
		buttonPanel.add(m_buttonReplace);

		JButton ok = new JButton(ResourceManager.getResource("BUTTON_OK"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				m_cancelled = false;
				dispose();
			}
		});
		JButton cancel = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				m_cancelled = true;
				dispose();
			}
		});
		buttonPanel.add(cancel);
		buttonPanel.add(ok);

		getRootPane().setDefaultButton(ok);
		
		mainPanel.addComponent(body, 1, 1, 2, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);
		mainPanel.addComponent(buttonPanel, 3, 1, 2, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH);

		getContentPane().add(mainPanel, BorderLayout.NORTH);
		
		ChemicalSample chemicalSample = sequenceWindow.getChemicalSample();
		SequenceInterface sequence = chemicalSample.fetchSequence();
		String selectedSequence = sequence.getSelSeqString().trim();
		m_findString.setText(selectedSequence);

		pack();
		setLocationRelativeTo(getOwner());
		
	}

	public boolean isCancelled() {
		return m_cancelled;
	}

	public static void main(String[] args) {
		JDialog dialog = new FindReplaceSequences(null);
		dialog.setVisible(true);
	}
}
