/*
 * Shows a modal choice of three ways to stop a running procedure and reports the result through
 * two getters once the dialog closes. Each radio button's listener writes a numeric mode of 1, 2
 * or 3 into m_stopSelectedMode, and OK or Cancel set m_cancelled before disposing the dialog.
 * Callers construct the dialog and call setVisible(true), which blocks until the dialog closes.
 * They then read isCancelled and getStopSelectedMode.
 */
package com.welvitix.workspace.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.ui.ButtonPanel;
import com.welvitix.workspace.Workspace;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

/**
 * Dialog, allowing to specify the way the computation gets stopped.
 */
public class StopProcedureDialog extends JDialog {
    /**
     * Starts as true, so closing the window without pressing OK counts as a cancel.
     */
    private boolean m_cancelled = true;
    private JRadioButton m_stopDiscard;
    private JRadioButton m_stopReturn;
    private JRadioButton m_stopLater;

    public int getStopSelectedMode() {
        return m_stopSelectedMode;
    }

    /**
     * 1 means discard, 2 means return and 3 means later, matching the radio buttons; it starts at
     * 1 because the discard button is preselected.
     */
    private int m_stopSelectedMode = 1;

    public StopProcedureDialog() {
        // The dialog is owned by the workspace main frame and is modal, so the caller's setVisible
        // call does not return until OK or Cancel disposes it.
        super(Workspace.getInstance().getMainFrame(),
                ResourceManager.getResource("STOP_PROCEDURE_DIALOG"),
                true);
        JPanel p = new JPanel(new BorderLayout());
        p.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));

        // Stop mode choices
        Box jrbs = Box.createVerticalBox();

        m_stopDiscard = new JRadioButton(ResourceManager.getResource("STOP_DISCARD"));
        m_stopDiscard.setAlignmentX(LEFT_ALIGNMENT);
        m_stopReturn = new JRadioButton(ResourceManager.getResource("STOP_RETURN"));
        m_stopReturn.setAlignmentX(LEFT_ALIGNMENT);
        m_stopLater = new JRadioButton(ResourceManager.getResource("STOP_LATER"));
        m_stopLater.setAlignmentX(LEFT_ALIGNMENT);
        m_stopDiscard.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                m_stopSelectedMode=1;
            }
        });

        m_stopReturn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                m_stopSelectedMode=2;
            }
        });

        m_stopLater.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                m_stopSelectedMode=3;
            }
        });

        // The group makes the three choices mutually exclusive. The mode changes only through the
        // action listeners, so the preselection below must agree with the initial mode value.
        ButtonGroup group = new ButtonGroup();
        group.add(m_stopDiscard);
        group.add(m_stopReturn);
        group.add(m_stopLater);
        jrbs.add(m_stopDiscard);
        jrbs.add(m_stopReturn);
        jrbs.add(m_stopLater);
        m_stopDiscard.setSelected(true);

        ButtonPanel vbp = new ButtonPanel(2, 0, 5);
        vbp.setBorder(new EmptyBorder(15, 0, 0, 0));

        JButton ok = new JButton(ResourceManager.getResource("BUTTON_OK"));

        ok.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                m_cancelled = false;
                StopProcedureDialog.this.dispose();
            }
        });

        vbp.addButton(ok);
        // Pressing Enter triggers OK.
        getRootPane().setDefaultButton(ok);

        JButton cancel = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));

        cancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                m_cancelled = true;
                StopProcedureDialog.this.dispose();
            }
        });
        vbp.addButton(cancel);

        p.add(jrbs, BorderLayout.CENTER);
        p.add(vbp, BorderLayout.SOUTH);

        getContentPane().add(p, BorderLayout.CENTER);
        pack();
    }

    public boolean isCancelled() {
        return m_cancelled;
    }

    /**
     * Stand-alone launcher for viewing the dialog; it still needs Workspace.getInstance() to
     * supply the owner frame.
     */
    public static void main(String[] pArgs) {
        JDialog dialog = new StopProcedureDialog();
        dialog.setVisible(true);
    }
}
