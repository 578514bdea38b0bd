/*
 * Modal dialog that asks the user to pick two different sequences from a SequenceWindow's shared
 * containers, one as master and one as the new selection. Both lists are filled once in init from
 * the same getChemSampSharedContainers collection, so they offer the same items. One enabling
 * rule, attached to both lists, keeps OK disabled until each list has a selection and the two
 * selections differ. After the dialog closes, callers read wasCancelled and then getFirstSequence
 * and getSecondSequence, which return the lists' current selections.
 */
package com.welvitix.workspace.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.ui.GriddedPanel;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.sequence.SequenceWindow;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class MatchSequenceSelection extends JDialog {
    /**
     * Starts true so that closing the window by its frame control, which neither button handles,
     * reports a cancel.
     */
    private boolean m_cancelled = true;
    private static final Dimension listDimension = new Dimension(150, 150);

    private SequenceWindow m_parentWindow;
    private JList m_firstSequenceList;
    private JList m_secondSequenceList;
    private JButton m_okButton;

    public MatchSequenceSelection(SequenceWindow parent) {
        super(Workspace.getInstance().getMainFrame(),
            ResourceManager.getResource("MATCH_SEQUENCE_DIALOG"), true);

        // This size is replaced by pack() at the end of init, which sizes the dialog to its
        // components' preferred sizes.
        setSize(400, 300);

        // The parent must be set before init, which reads its containers at once.
        m_parentWindow = parent;

        init();
    }

    private void init() {
        Box p = Box.createVerticalBox();
        p.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));

        GriddedPanel sequenceLists = new GriddedPanel();
        TitledBorder border = new TitledBorder(ResourceManager.getResource(
                    "SELECT_MASTER"));
        sequenceLists.setBorder(border);

        sequenceLists.addComponent(new JLabel(
                ResourceManager.getResource("MASTER_SEQUENCE")), 1, 1, 1, 1);
        sequenceLists.addComponent(new JLabel(
                ResourceManager.getResource("NEW_SELECTION")), 1, 4, 1, 1);

        // Each list wraps its own Vector copy of the containers, so a selection in one list does
        // not affect the other.
        m_firstSequenceList = new JList(new Vector(
                    m_parentWindow.getChemSampSharedContainers()));
        // ImageRenderer shows each container by its sample's CSF name rather than by toString.
        m_firstSequenceList.setCellRenderer(new ImageRenderer());
        m_firstSequenceList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_firstSequenceList.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    // OK is enabled only when both lists have a selection and the two differ by
                    // equals; picking the same container in both disables it. The second list and
                    // the OK button are created later in init, but this runs only on a selection
                    // change, and init makes none.
                    if (m_firstSequenceList.getSelectedValue() == null ||
                            m_firstSequenceList.getSelectedValue().equals(
                                m_secondSequenceList.getSelectedValue()) ||
                            m_secondSequenceList.getSelectedValue() == null) {
                        m_okButton.setEnabled(false);
                    } else {
                        m_okButton.setEnabled(true);
                    }
                }
            });

        JScrollPane paneOne = new JScrollPane(m_firstSequenceList);
        paneOne.setPreferredSize(listDimension);
        
        m_secondSequenceList = new JList(new Vector(
                    m_parentWindow.getChemSampSharedContainers()));
        m_secondSequenceList.setCellRenderer(new ImageRenderer());
        m_secondSequenceList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_secondSequenceList.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    // Same rule as the first list's listener, so a change in either list re-checks
                    // the pair.
                    if (m_firstSequenceList.getSelectedValue() == null ||
                            m_firstSequenceList.getSelectedValue().equals(
                                m_secondSequenceList.getSelectedValue()) ||
                            m_secondSequenceList.getSelectedValue() == null) {
                        m_okButton.setEnabled(false);
                    } else {
                        m_okButton.setEnabled(true);
                    }
                }
            });

        JScrollPane paneTwo = new JScrollPane(m_secondSequenceList); 
        paneTwo.setPreferredSize(listDimension);

        JPanel spacer = new JPanel();
        spacer.setPreferredSize(new Dimension(20, 20));

        // Each scroll pane shares its label's second grid coordinate, 1 or 4, with the spacer at 3
        // between them; BOTH fill lets the lists grow with the panel.
        sequenceLists.addFilledComponent(paneOne, 2, 1, 2, 3, GridBagConstraints.BOTH);
        sequenceLists.addComponent(spacer, 1, 3, 1, 4);
        sequenceLists.addFilledComponent(paneTwo, 2, 4, 2, 3,
            GridBagConstraints.BOTH);

        JPanel vbp = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 10, 10));
        m_okButton = new JButton(ResourceManager.getResource("BUTTON_OK"));
        m_okButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
		            // Set before dispose, so a caller waiting on the modal dialog sees
		            // wasCancelled return false.
		            m_cancelled = false;
                    dispose();
                }
            });
            // Disabled at first because both lists open with no selection.
            m_okButton.setEnabled(false);
        // As the default button, OK also answers Enter, but only while it is enabled.
        getRootPane().setDefaultButton(m_okButton);

        JButton cancel = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
        cancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                	m_cancelled = true;
                    dispose();
                }
            });

        buttonPanel.add(cancel);        
        buttonPanel.add(m_okButton);
        vbp.add(buttonPanel);
        vbp.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));

        p.add(sequenceLists);
        p.add(vbp);

        getContentPane().add(p, BorderLayout.CENTER);

        pack();
    }
    
    public static void main(String args[]) {
        JDialog dialog = new MatchSequenceSelection(null);
        dialog.setVisible(true);
    }

    public void setParentWindow(SequenceWindow parentWindow) {
        // The lists were filled in init, so replacing the parent afterwards does not change what
        // they show.
        m_parentWindow = parentWindow;
    }

    public ChemSampSharedContainer getFirstSequence() {
        // Returns null if the master list has no selection; after OK closes the dialog, both
        // selections exist and differ.
        return (ChemSampSharedContainer)m_firstSequenceList.getSelectedValue();
    }
    
    public ChemSampSharedContainer getSecondSequence() {
        return (ChemSampSharedContainer)m_secondSequenceList.getSelectedValue();
    }

    public boolean wasCancelled() {
    	return m_cancelled;
    }
    
    /**
     * Wraps the default rendering of the sample's CSF name in a fixed 150 by 20 horizontal box, so
     * every row has the same preferred size whatever the name's length.
     */
    class ImageRenderer extends DefaultListCellRenderer {
        public ImageRenderer() {
        }

        public Component getListCellRendererComponent(JList list, Object value,
            int index, boolean isSelected, boolean cellHasFocus) {
            Box b = Box.createHorizontalBox();
            b.setPreferredSize(new Dimension(150, 20));

            // The cast requires each list item to be a ChemSampSharedContainer; only the name
            // string goes to the default renderer, which still applies selection colours and
            // focus.
            String shortValue = ((ChemSampSharedContainer)value).getChemicalSample().getCSFName();
            Component c = super.getListCellRendererComponent(list, shortValue,
                    index, isSelected, cellHasFocus);
            b.add(c);

            return (b);
        }
    }


}
