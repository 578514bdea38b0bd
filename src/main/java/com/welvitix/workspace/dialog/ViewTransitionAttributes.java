/*
 * Shows a modal dialog for editing the wavenumber, width and area of the selected transition in a
 * spectra window, each shown to three decimals. The multiple-selection flag is read once, when the
 * dialog is built. With more than one transition selected, only the width can be edited: its field
 * is prefilled with the average width, and OK applies it to all selected transitions. OK parses
 * the fields and sets the values on the window, then fires a data-changed event on the window's
 * chemical sample. If parsing fails, an error box appears and the dialog stays open.
 */
package com.welvitix.workspace.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.ui.ButtonPanel;
import com.welvitix.ui.GriddedPanel;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.spectra.SpectraViewWindow;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Dialog box that allows user to view attributes of a transition.
 */
public class ViewTransitionAttributes extends JDialog {

    private static final long serialVersionUID = 1L;

    /**
     * Indicates whether this dialog was cancelled.
     */
    private boolean m_cancelled;

    /**
     * Reference to parent window.
     */
    private SpectraViewWindow m_parentWindow;

    /**
     * Constructs the dialog box.
     * 
     * @param parentWindow The parent window.
     */
    public ViewTransitionAttributes(final SpectraViewWindow parentWindow) {
        // Modal and owned by the main frame, not by the spectra window.
        super(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("TRANSITION_ATTRIBUTE_DIALOG"), true);
        m_parentWindow = parentWindow;
        // The dialog is never packed, so it keeps this fixed 300x300 size.
        setSize(300, 300);
        // This unit label is used for the width row. The wavenumber row takes its units from the
        // window instead.
        String unitsLabel = ResourceManager.getResource("CM-1");

        GriddedPanel p = new GriddedPanel();
        // One border instance is shared by the outer panel and the inner side of each titled
        // compound border.
        EmptyBorder eb = new EmptyBorder(new Insets(10, 10, 10, 10));
        p.setBorder(eb);
        JPanel body = new JPanel(new GridLayout(3, 1));
        JPanel tmpPanel = new JPanel(new GridLayout(1, 2));
        tmpPanel.setBorder(new CompoundBorder(new TitledBorder(new EtchedBorder(), parentWindow.waveTitle()), eb));
        Dimension textField = new Dimension(120, 22);

        // Fixed at construction. It decides which fields are enabled, which width is shown, and
        // which branch OK takes.
        boolean hasMultipleTransitionsSelected = m_parentWindow.hasMultipleTransitionsSelected();

        // For example, 1650.12345 is shown as "1650.123". Because OK parses the field text back, a
        // value left unedited is written back at this three-decimal precision.
        String value = String.format("%.3f", m_parentWindow.selectedTransitionWavenumber());
        final JTextField wavelengthField = new JTextField(value);
        wavelengthField.setPreferredSize(textField);
        wavelengthField.setHorizontalAlignment(SwingConstants.RIGHT);

        if (hasMultipleTransitionsSelected) {
            wavelengthField.setEnabled(false);
        }

        tmpPanel.add(wavelengthField);
        tmpPanel.add(new JLabel("  " + parentWindow.waveUnits()));
        body.add(tmpPanel);

        tmpPanel = new JPanel(new GridLayout(1, 2));
        tmpPanel.setBorder(new CompoundBorder(new TitledBorder(new EtchedBorder(), ResourceManager.getResource("WIDTH_BORDER")), eb));

        if (hasMultipleTransitionsSelected) {
            // For example, selected widths of 10 and 14 show "12.000".
            value = String.format("%.3f", m_parentWindow.averageSelectedTransitionWidth());
        } else {
            value = String.format("%.3f", m_parentWindow.selectedTransitionWidth());
        }

        final JTextField widthField = new JTextField(value);
        widthField.setPreferredSize(textField);
        widthField.setHorizontalAlignment(SwingConstants.RIGHT);
        tmpPanel.add(widthField);
        tmpPanel.add(new JLabel("  " + unitsLabel));
        body.add(tmpPanel);

        tmpPanel = new JPanel(new GridLayout(1, 2));
        tmpPanel.setBorder(new CompoundBorder(new TitledBorder(new EtchedBorder(), ResourceManager.getResource("AREA_BORDER")), eb));

        value = String.format("%.3f", m_parentWindow.selectedTransitionArea());
        final JTextField areaField = new JTextField(value);
        areaField.setPreferredSize(textField);
        areaField.setHorizontalAlignment(SwingConstants.RIGHT);

        // With several transitions selected, the area and wavenumber fields are only shown; OK
        // ignores them.
        if (hasMultipleTransitionsSelected) {
            areaField.setEnabled(false);
        }

        tmpPanel.add(areaField);
        tmpPanel.add(new JLabel("  " + ResourceManager.getResource("DEBYE")));
        body.add(tmpPanel);

        ButtonPanel vbp = new ButtonPanel(FlowLayout.RIGHT, 0, 6);
        JButton ok = new JButton(ResourceManager.getResource("BUTTON_OK"));
        ok.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                m_cancelled = false;
                try {
                    if (hasMultipleTransitionsSelected) {
                        // Only the width is applied, and it goes to every selected transition.
                        m_parentWindow.setSelectedTransitionWidthOnAllSelectedTransitions(Util.parseDouble(widthField.getText()));
                    } else {
                        // The setters run in this order, so if the wavenumber text fails to parse,
                        // the area and width have already been set.
                        m_parentWindow.setSelectedTransitionArea(Util.parseDouble(areaField.getText()));
                        m_parentWindow.setSelectedTransitionWidth(Util.parseDouble(widthField.getText()));
                        m_parentWindow.setSelectedTransitionWavenumber(Util.parseDouble(wavelengthField.getText()));
                    }

                    // Listeners are notified only after every setter has succeeded.
                    m_parentWindow.getChemicalSample().fireAllTablesDataChanged();

                } catch (NumberFormatException ex) {
                    JOptionPane.showMessageDialog(ViewTransitionAttributes.this, "There is an error in the values entered.", "Entry Error", JOptionPane.ERROR_MESSAGE);
                    // Returning without disposing keeps the dialog open so the entries can be
                    // corrected.
                    return;
                }

                dispose();
            }
        });
        JButton cancel = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
        cancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                m_cancelled = true;
                dispose();
            }
        });

        vbp.addButton(cancel);
        vbp.addButton(ok);
        getRootPane().setDefaultButton(ok);

        p.addComponent(body, 1, 1, 2, 2, GridBagConstraints.WEST, GridBagConstraints.BOTH);
        p.addComponent(vbp, 3, 2, 1, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH);
        getContentPane().add(p, BorderLayout.CENTER);

    }

    /**
     * Returns whether this dialog was cancelled.
     * 
     * @return Whether this dialog was cancelled.
     */
    public boolean isCancelled() {
        // The dialog is modal, so this is meaningful once setVisible(true) has returned.
        return m_cancelled;
    }

    /**
     * The main method of this application.
     * 
     * @param args Command line arguments.
     */
    public static void main(String[] args) {
        JDialog dialog = new ViewTransitionAttributes(null);
        dialog.setVisible(true);
    }

}
