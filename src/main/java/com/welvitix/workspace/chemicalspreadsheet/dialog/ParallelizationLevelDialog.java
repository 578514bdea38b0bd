/*
 * A modal dialog that asks how many processes, from 1 to maxProc, to use for a calculation, with a
 * checkbox to stop being asked. The caller constructs it and shows it, which blocks while the
 * dialog is open because it is modal. Afterwards the caller reads isCancelled,
 * getParallelizationLevel and isForgetParallelCalculationsPermanently. Checking the box forces the
 * level to one process and disables the choice.
 */
package com.welvitix.workspace.chemicalspreadsheet.dialog;

import com.jidesoft.swing.MultilineLabel;
import com.welvitix.workspace.md.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class ParallelizationLevelDialog extends JDialog implements ActionListener {

    /**
     * Must be at least 1: the options array has maxProc slots, so 0 fails on the write to
     * options[0] and a negative value fails when the array is created.
     */
    private int maxProc;
    private JComboBox<String> levelList;
    private JCheckBox forgetParallelCheckBox;
    /**
     * Starts true so that closing the window counts as cancelling; only the OK handler clears it.
     */
    private boolean cancelled = true;

	/**
	 * Standalone launcher that offers up to 6 processes; if the Windows look and feel cannot be
	 * loaded, the exception is ignored and the default stays.
	 */
	public static void main(String[] args) {
	    SwingUtilities.invokeLater(new Runnable() {
		    @Override
		    public void run() {
			
			JFrame frame = new JFrame();

			try {
			    UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
			}
			catch (Exception e) { }

			ParallelizationLevelDialog inst = new ParallelizationLevelDialog(frame, 6);
			inst.setVisible(true);
		    }
		});
	}
	
	public ParallelizationLevelDialog(JFrame parent, int maxProc) {
            super(parent);

            this.maxProc = maxProc;

            initGUI();

            // Centring runs after initGUI because pack() there fixes the size that positioning
            // needs.
            setLocationRelativeTo(parent);
        }

	private void initGUI() {
            // Make modal
            setModal(true);

            setTitle(ResourceManager.getString("PARAL_LEVEL_TITLE"));
            setLayout(new BorderLayout());
            // pack() at the end honours this preferred size, so the dialog opens at 350x250.
            setPreferredSize(new Dimension(350, 250));

            JPanel centralPanel = new JPanel(new GridBagLayout());

            // Build the label

            MultilineLabel headerLabel = new MultilineLabel(ResourceManager.getString("PARAL_LEVEL_INTRO"));
            Font headerFont = headerLabel.getFont();
            headerFont = headerFont.deriveFont(Font.ITALIC);
            headerLabel.setFont(headerFont);
            
            centralPanel.add(headerLabel, new GridBagConstraints(0, 0, 2, 1, 0, 0, 
                    GridBagConstraints.LINE_START, GridBagConstraints.BOTH, new Insets(10,10,10,0), 0, 0));

            JLabel levelLabel = new JLabel(ResourceManager.getString("PARAL_LEVEL_LABEL"));
            centralPanel.add(levelLabel,
                    new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.LINE_START,
                    GridBagConstraints.NONE,
                    new Insets(10,10,10,10), 0, 0));


            String processLabel = ResourceManager.getString("PARAL_LEVEL_PROCESS");
            String processesLabel = ResourceManager.getString("PARAL_LEVEL_PROCESSES");
            
            // Slot i-1 holds the label for i processes; with maxProc 3 the entries are "1 " plus
            // the singular label, then "2 " and "3 " plus the plural label.
            String[] options = new String[maxProc];
            options[0] = "1 " + processLabel;
            for (int i = 2; i <= maxProc; i++) {
                options[i-1] = i + " " + processesLabel;
            }

            levelList = new JComboBox<>(options);
            
            centralPanel.add(levelList,
                    new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.LINE_START,
                    GridBagConstraints.NONE,
                    new Insets(10,10,10,10), 0, 0));

            // Add in the check box and indent it.
            forgetParallelCheckBox = new JCheckBox(ResourceManager.getString("PARAL_LEVEL_NO_MORE"),
                    false);

            forgetParallelCheckBox.setToolTipText(ResourceManager.getString("PARAL_LEVEL_NO_MORE_TT"));
            forgetParallelCheckBox.addActionListener(this);

            // The 30 pixels of internal horizontal padding widen the checkbox cell; the 5-pixel
            // left inset indents it.
            centralPanel.add(forgetParallelCheckBox,
                    new GridBagConstraints(0, 2, 2, 1, 0, 0, GridBagConstraints.LINE_START,
                    GridBagConstraints.NONE,
                    new Insets(0,5,0,0), 30, 0));

            // Add a spacer to take up the space
            centralPanel.add(new JPanel(), 
                    new GridBagConstraints(0, 3, 2, 1, 0, 1, GridBagConstraints.CENTER, 
                    GridBagConstraints.BOTH, 
                    new Insets(0,5,0,0), 0, 0));


            // The preceding empty panel, with vertical weight 1, takes up the spare height so the
            // rows above stay packed at the top.
            add(centralPanel, BorderLayout.CENTER);

            // Create OK and Cancel buttons

            JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5,5));
            JPanel buttonGridPanel = new JPanel(new GridLayout(1, 2));
            buttonPanel.add(buttonGridPanel);

            JButton okButton = new JButton(ResourceManager.getString("OK_BUTTON"));
            buttonGridPanel.add(okButton);
            okButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // The only path that clears cancelled before closing.
                    cancelled = false;
                    dispose();
                }
            });

            JButton cancelButton = new JButton(ResourceManager.getString("CANCEL_BUTTON"));
            buttonGridPanel.add(cancelButton);

            cancelButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // Leaves cancelled true, so the caller treats this the same as closing the
                    // window.
                    dispose();
                }
            });

            add(buttonPanel, BorderLayout.SOUTH);

            pack();
	}

    /**
     * Returns true unless the dialog was closed with the OK button.
     */
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Whether or not the check box was checked to forget parallel calculations permanently.
     */
    public boolean isForgetParallelCalculationsPermanently() {
        // Reads the checkbox directly, so it reflects its state when the dialog was closed.
        return forgetParallelCheckBox.isSelected();
    }

    /**
     * The level of parallelization chosen by the user
     */
    public int getParallelizationLevel() {
        // Converts the zero-based combo index back to a count: selecting the third entry, index 2,
        // gives 3 processes.
        return levelList.getSelectedIndex() + 1;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        //The checkbox was hit 
        if (e.getSource() == forgetParallelCheckBox) {
            // Checking the box resets the level to 1 before locking it; unchecking re-enables the
            // combo but leaves it at 1.
            if (forgetParallelCheckBox.isSelected()) {
                levelList.setSelectedIndex(0);
            }
            levelList.setEnabled(!forgetParallelCheckBox.isSelected());
        }
    }
}
