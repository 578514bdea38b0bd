/*
 * Modal dialog that lets the user pick two different sequences from those in a sequence window.
 * Both lists are built once, in init, from the parent window's containers, with each entry wrapped
 * in a ListItem. Selection listeners on either list enable OK only when both lists have a
 * selection and the two wrap different containers. OK clears the cancelled flag and closes the
 * dialog; the caller then checks wasCancelled before reading the two chosen containers.
 */
package com.welvitix.workspace.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.images.IconUtil;
import com.welvitix.ui.GriddedPanel;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.sequence.SequenceWindow;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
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

public class AlignSequenceDialog extends JDialog {

    /**
     * Starts true, so closing the window without a button counts as cancelled; only OK sets it
     * false.
     */
    private boolean m_cancelled = true;
    /**
     * Shared preferred size for both scroll panes.
     */
    private static final Dimension listDimension = new Dimension(150, 150);
    private SequenceWindow m_parentWindow;
    private JList m_firstSequenceList;
    private JList m_secondSequenceList;
    private JButton m_okButton;

    /**
     * The parent must be set before init, which reads its containers; the dialog is modal over the
     * workspace main frame.
     */
    public AlignSequenceDialog(SequenceWindow parent) {
        super(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("ALIGN_SEQUENCE_DIALOG"), true);
        m_parentWindow = parent;
        setSize(400, 300);
        init();

    }

    private void init() {
        Box p = Box.createVerticalBox();
        p.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));

        GriddedPanel sequenceLists = new GriddedPanel();
        TitledBorder border = new TitledBorder(ResourceManager.getResource("SELECT_TWO_SEQUENCES"));
        sequenceLists.setBorder(border);
        sequenceLists.addComponent(new JLabel(ResourceManager.getResource("SEQUENCE_1")), 1, 1, 1, 1);
        sequenceLists.addComponent(new JLabel(ResourceManager.getResource("SEQUENCE_2")), 1, 4, 1, 1);

        Vector<ListItem> firstListItems = new Vector<ListItem>();
        // Each list gets its own ListItem objects, so the two lists never share entries and
        // matching relies on ListItem.equals.
        for (ChemSampSharedContainer container : m_parentWindow.getChemSampSharedContainers()) {
            firstListItems.add(new ListItem(container));
        }
        m_firstSequenceList = new JList(firstListItems);
        m_firstSequenceList.setCellRenderer(new ImageRenderer());
        m_firstSequenceList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_firstSequenceList.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Example: picking the same sequence in both lists compares two ListItems wrapping
                // one container, equals returns true, and OK stays disabled.
                if (m_firstSequenceList.getSelectedValue() == null
                        || m_firstSequenceList.getSelectedValue().equals(m_secondSequenceList.getSelectedValue())
                        || m_secondSequenceList.getSelectedValue() == null) {
                    m_okButton.setEnabled(false);
                } else {
                    m_okButton.setEnabled(true);
                }
            }

        });
        JScrollPane paneOne = new JScrollPane(m_firstSequenceList);
        paneOne.setPreferredSize(listDimension);

        Vector<ListItem> secondListItems = new Vector<ListItem>();
        for (ChemSampSharedContainer container : m_parentWindow.getChemSampSharedContainers()) {
            secondListItems.add(new ListItem(container));
        }
        m_secondSequenceList = new JList(secondListItems);
        m_secondSequenceList.setCellRenderer(new ImageRenderer());
        m_secondSequenceList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_secondSequenceList.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Same rule as the first list, checked here too so a change in either list updates
                // OK.
                if (m_firstSequenceList.getSelectedValue() == null
                        || m_secondSequenceList.getSelectedValue() == null
                        || m_firstSequenceList.getSelectedValue().equals(m_secondSequenceList.getSelectedValue())) {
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

        sequenceLists.addFilledComponent(paneOne, 2, 1, 2, 3, 1);
        sequenceLists.addComponent(spacer, 1, 3, 1, 4);
        sequenceLists.addFilledComponent(paneTwo, 2, 4, 2, 3, 1);

        JPanel vbp = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 10, 10));
        m_okButton = new JButton(ResourceManager.getResource("BUTTON_OK"));
        m_okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                m_cancelled = false;
                dispose();
            }
        });
        // Disabled until the listeners see two distinct selections; as the default button, Enter
        // confirms only once it is enabled.
        m_okButton.setEnabled(false);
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

    public void setParentWindow(SequenceWindow parentWindow) {
        // Only replaces the field; the lists built in init keep the earlier window's sequences.
        m_parentWindow = parentWindow;
    }

    public ChemSampSharedContainer getFirstSequence() {
        // Meant for use after OK, which needs a selection in both lists, so the selected value is
        // not null then.
        return ((ListItem) m_firstSequenceList.getSelectedValue()).container;
    }

    public ChemSampSharedContainer getSecondSequence() {
        return ((ListItem) m_secondSequenceList.getSelectedValue()).container;
    }

    public boolean wasCancelled() {
        return m_cancelled;
    }

    @SuppressWarnings("serial")
    class ImageRenderer extends DefaultListCellRenderer {

        public ImageRenderer() {
        };

        /**
         * Wraps the default rendered label in a fixed 150 by 20 box after a sequence icon and a 3
         * pixel gap, so selection colours still come from the default renderer.
         */
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {

            Box b = Box.createHorizontalBox();
            b.setPreferredSize(new Dimension(150, 20));
            Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            b.add(new JLabel(IconUtil.loadImage("sequence_icon.gif")));
            b.add(Box.createHorizontalStrut(3));
            b.add(c);

            return b;
        }
    }

    private static class ListItem {

        /**
         * The wrapped container; ListItem equality and hashing depend on its identity alone.
         */
        private ChemSampSharedContainer container;

        private ListItem(ChemSampSharedContainer container) {
            this.container = container;
        }

        // items in the two lists are separate objects; they match when they wrap the same sequence
        @Override
        public boolean equals(Object other) {
            return other instanceof ListItem && ((ListItem) other).container == container;
        }

        @Override
        public int hashCode() {
            // Identity hash of the container, consistent with equals comparing containers by
            // reference.
            return System.identityHashCode(container);
        }

        @Override
        public String toString() {
            // Each list row shows the container's sample short name.
            return container.getChemicalSample().getShortName();
        }
    }

    /**
     * for testing
     */
    public static void main(String[] args) {
        JDialog dialog = new AlignSequenceDialog(null);
        dialog.setVisible(true);
    }

}
