/*
 * Edits named sets of disabled descriptors held by a CustomDescriptors object. The set names
 * appear in a list on the left. Choosing a set rebuilds the centre panel with one check box per
 * known descriptor; a box is ticked when its descriptor is not in that set. Ticking, search
 * filtering, Select All and Deselect All change the chosen set through the map returned by
 * getAllDisabledDescriptors. Duplicate, Delete and Rename add, remove or re-key entries in that
 * map. OK calls save and closes only if saving succeeds, while Cancel closes without calling save.
 */
package com.welvitix.workspace.chemicalspreadsheet.dialog;

import com.commonplatform.framework.ui.AWTExceptionHandler;
import com.welvitix.ResourceManager;
import com.welvitix.workspace.chemicalspreadsheet.table.CustomDescriptors;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SelectDescriptorsDialog extends JDialog {
    
    private static final long serialVersionUID = 1L;
    
    // attributes ///////////////////////////////////////////////////////////
    
    private CustomDescriptors descriptors;
    /**
     * Holds the set names in the same order as the map keys; the set-editing methods keep it in
     * step with the map.
     */
    private DefaultListModel<String> setNameModel;
    private JList<String> setNameList;
    
    private JScrollPane descrScrollPane;
    private JPanel descriptorPanel;
    private JTextField searchField;
    /**
     * Kept as a field so SetNameListener can disable it when only one set remains.
     */
    private JButton deleteButton;
    
    /**
     * Only a successful save under OK sets this false, so Cancel and closing the window both
     * report cancelled.
     */
    private boolean cancelled = true;
    
    
    
    // constructors /////////////////////////////////////////////////////////
    
    public SelectDescriptorsDialog(JDialog parent,
            CustomDescriptors descriptors) {
        
        super(parent);
        this.descriptors = descriptors;
        
        initGUI();
        
        // Selecting the current set fires SetNameListener, which fills the descriptor panel; if
        // that name is not in the list, nothing is selected and the panel stays empty.
        setNameList.setSelectedValue(descriptors.getCurrentSetName(), true);
        
        pack();
        setLocationRelativeTo(parent);
    }
    
    private void initGUI() {
        setTitle(
                ResourceManager.getString("SEL_DESCR_DLG_TITLE"));
        setModal(true);
        
        // All Descriptors panel
        descrScrollPane = new JScrollPane();
        descriptorPanel = new JPanel();
        BoxLayout columnPanelLayout = new BoxLayout(descriptorPanel,
            BoxLayout.Y_AXIS);
        descriptorPanel.setLayout(columnPanelLayout);
        descrScrollPane.setViewportView(descriptorPanel);
        descrScrollPane.setPreferredSize(new Dimension(400, 300));
        
        // search field panel with label
        JPanel searchPanel = new JPanel(new GridBagLayout());
        searchPanel.setBorder(new EmptyBorder(0, 8, 5, 0));
        
        JLabel searchLabel = new JLabel(
                ResourceManager.getString("SEL_DESCR_DLG_SEARCH"));
        searchPanel.add(searchLabel, new GridBagConstraints(
                0, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START,
                GridBagConstraints.NONE,
                new Insets(0, 0, 0, 5), 0, 0));
        
        searchField = new JTextField();
        searchField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                searchPatternReleased(e);
            }
        });
        searchPanel.add(searchField, new GridBagConstraints(
                1, 0, 1, 1, 1, 0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 0), 0, 0));
        
        JPanel allDescrPanel = new JPanel(new BorderLayout());
        allDescrPanel.add(descrScrollPane, BorderLayout.CENTER);
        allDescrPanel.add(searchPanel, BorderLayout.NORTH);
        getContentPane().add(allDescrPanel, BorderLayout.CENTER);
        
        
        // Set name panel
        JPanel setNamePanel = new JPanel(new GridBagLayout());
        JScrollPane setNameScrollPane = new JScrollPane();
        setNameList = new JList<String>();
        setNameList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setNameScrollPane.setViewportView(setNameList);
        setNameModel = new DefaultListModel<String>();
        // List order follows the iteration order of the map's key set.
        for (String setName : descriptors.getAllDisabledDescriptors().keySet()) {
            setNameModel.addElement(setName);
        }
        setNameList.setModel(setNameModel);
        setNameList.addListSelectionListener(new SetNameListener());
        
        // The internal padding of 100 by 150 gives the set-name list a minimum size, since its
        // fill is NONE.
        setNamePanel.add(setNameScrollPane, new GridBagConstraints(
                0, 0, 1, 1, 1, 1, GridBagConstraints.LINE_START,
                GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 100, 150));
        
        JPanel buttonPanel = new JPanel(new GridLayout(3, 1, 5, 5));
        JButton duplicateButton = new JButton(
                ResourceManager.getResource("SEL_DESCR_DLG_DUPLICATE"));
        duplicateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                duplicateSelectedSet();
            }
        });
        buttonPanel.add(duplicateButton);
        
        deleteButton = new JButton(
                ResourceManager.getResource("SEL_DESCR_DLG_DELETE"));
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                deleteSelectedSet();
            }
        });
        buttonPanel.add(deleteButton);
        
        JButton renameButton = new JButton(
                ResourceManager.getResource("SEL_DESCR_DLG_RENAME"));
        renameButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                renameSelectedSet();
            }
        });
        buttonPanel.add(renameButton);
        
        setNamePanel.add(buttonPanel, new GridBagConstraints(
                0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER,
                GridBagConstraints.NONE,
                new Insets(10, 10, 0, 10), 0, 0));
        
        getContentPane().add(setNamePanel, BorderLayout.WEST);
        
        
        // Selection button panel
        JPanel selectionButtonPanel = new JPanel(new GridBagLayout());
        getContentPane().add(selectionButtonPanel, BorderLayout.EAST);

        JButton selectAllButton = new JButton(
                ResourceManager.getResource("SEL_DESCR_DLG_SELECT_ALL"));
        selectAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectAll();
            }
        });
        selectionButtonPanel.add(selectAllButton, new GridBagConstraints(
                0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));

        JButton deselectAllButton = new JButton(
                ResourceManager.getResource("SEL_DESCR_DLG_DESELECT_ALL"));
        deselectAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                deselectAll();
            }
        });
        selectionButtonPanel.add(deselectAllButton, new GridBagConstraints(
                0, 1, 1, 1, 1, 0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));
        
        // This glue row is the only one with vertical weight, so it takes the extra height and
        // keeps the two buttons at the top.
        selectionButtonPanel.add(Box.createVerticalGlue(),
                new GridBagConstraints(
                0, 2, 1, 1, 1, 1, GridBagConstraints.CENTER,
                GridBagConstraints.VERTICAL,
                new Insets(0, 0, 0, 0), 0, 0));
        
        
        // footerPanel for the OK and Cancel buttons at the bottom
        JPanel footerPanel = new JPanel();
        footerPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
        FlowLayout buttonPanelLayout = new FlowLayout();
        buttonPanelLayout.setAlignment(FlowLayout.CENTER);
        getContentPane().add(footerPanel, BorderLayout.SOUTH);
        footerPanel.setLayout(buttonPanelLayout);
        JPanel buttonGridPanel = new JPanel();
        GridLayout buttonGridPanelLayout = new GridLayout(1, 2);
        buttonGridPanelLayout.setColumns(2);
        buttonGridPanelLayout.setHgap(10);
        buttonGridPanelLayout.setVgap(0);
        footerPanel.add(buttonGridPanel);
        buttonGridPanel.setLayout(buttonGridPanelLayout);
        
        JButton okButton = new JButton();
        buttonGridPanel.add(okButton);
        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // dispose runs only if save does not throw; on an IOException the error is shown
                // and the dialog stays open with cancelled still true.
                try {
                    descriptors.save();
                    cancelled = false;
                    dispose();
                } catch (IOException ioe) {
                    new AWTExceptionHandler().handle(
                            SelectDescriptorsDialog.this, ioe,
                            ResourceManager.getString("SEL_DESCR_DLG_SAVE_ERR"));
                }
            }
        });
        JButton cancelButton = new JButton();
        buttonGridPanel.add(cancelButton);
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
    }
    
    public boolean isCancelled() {
        return cancelled;
    }
    
    
    
    // private methods //////////////////////////////////////////////////////
    
    /**
     * Deletes the set of descriptors that is currently selected in the list.
     */
    private void deleteSelectedSet() {
        String currentSetName = setNameList.getSelectedValue();
        if (currentSetName == null) {
            return;
        }
        // The entry is removed from the map before the list, so the selection change caused by
        // removeElement cannot show the deleted set.
        descriptors.getAllDisabledDescriptors().remove(currentSetName);
        setNameModel.removeElement(currentSetName);
        // Selecting index 0 fires SetNameListener, which rebuilds the panel for the first
        // remaining set. If the list is now empty, getSelectedValue yields null and the current
        // set name becomes null. The delete button is disabled while only one set exists, which
        // normally prevents that.
        setNameList.setSelectedIndex(0);
        currentSetName = setNameList.getSelectedValue();
        descriptors.setCurrentSetName(currentSetName);
    }
    
    private void duplicateSelectedSet() {
        String currentSetName = setNameList.getSelectedValue();
        if (currentSetName == null) {
            return;
        }
        String newSetName = ResourceManager.getResource("SEL_DESCR_DLG_NEWSET_INIT");
        String message = ResourceManager.getResource("SEL_DESCR_DLG_NEWSET_MSG");

        // Asks again until the trimmed name is non-blank and unused. For example, entering the
        // selected set's own name loops. Cancelling the prompt returns null and aborts without
        // changes.
        do {
            newSetName = JOptionPane.showInputDialog(this, message, newSetName);
            if (newSetName == null) {
                return;
            }
            newSetName = newSetName.trim();
        } while (newSetName.length() < 1
                || descriptors.getAllDisabledDescriptors().keySet().contains(newSetName));
        
        // Copies the source set, so later edits to the duplicate leave the original untouched.
        HashSet<String> disabledDescriptors = new HashSet<String>(descriptors.getAllDisabledDescriptors().get(currentSetName));
        descriptors.getAllDisabledDescriptors().put(newSetName, disabledDescriptors);
        descriptors.setCurrentSetName(newSetName);
        setNameModel.addElement(newSetName);
        // Selecting the new entry fires SetNameListener, which switches the panel to the copy.
        setNameList.setSelectedValue(newSetName, true);
    }
    
    private void renameSelectedSet() {
        String currentSetName = setNameList.getSelectedValue();
        if (currentSetName == null) {
            return;
        }
        String newSetName = "";
        String message = ResourceManager.getResource("SEL_DESCR_DLG_SET_NEWNAME_MSG");

        // Same rule as in duplicateSelectedSet: a blank or existing name, including the current
        // name itself, is asked for again. Null from the prompt aborts the rename.
        do {
            newSetName = JOptionPane.showInputDialog(this, message, newSetName);
            if (newSetName == null) {
                return;
            }
            newSetName = newSetName.trim();
        } while (newSetName.length() < 1
                || descriptors.getAllDisabledDescriptors().keySet().contains(newSetName));
        
        // The set is stored under the new key before the old key is removed, so the map is never
        // left without it.
        HashSet<String> disabledDescriptors = new HashSet<String>(descriptors.getAllDisabledDescriptors().get(currentSetName));
        descriptors.getAllDisabledDescriptors().put(newSetName, disabledDescriptors);
        descriptors.getAllDisabledDescriptors().remove(currentSetName);
        descriptors.setCurrentSetName(newSetName);
        // The renamed set moves to the end of the list, because the old entry is removed and the
        // new name is appended.
        setNameModel.removeElement(currentSetName);
        setNameModel.addElement(newSetName);
        setNameList.setSelectedValue(newSetName, true);
    }
    
    /**
     * Updates the model of disabled descriptors according to the selection state
     * of the check box which is passed to this method. The check box represents 
     * a descriptor.
     * 
     * @param descrBox check box of one descriptor which can be selected or 
     * deselected
     */
    private void updateDescriptor(JCheckBox descrBox) {
        // A ticked box means the descriptor is enabled, so it is removed from the current set's
        // disabled names; an unticked box adds it. This relies on the current set name matching
        // the list selection, which SetNameListener keeps in step.
        if (descrBox.isSelected()) {
            descriptors.getAllDisabledDescriptors().get(
                    descriptors.getCurrentSetName()).remove(descrBox.getText());
        } else {
            descriptors.getAllDisabledDescriptors().get(
                    descriptors.getCurrentSetName()).add(descrBox.getText());
        }
    }
    
    /**
     * Selects all visible check boxes. Invisible check boxes are unchanged.
     */
    private void selectAll() {
        for (Component comp : descriptorPanel.getComponents()) {
            // Only boxes whose state actually changes are touched. setSelected does not fire the
            // box's ActionListener, so updateDescriptor has to be called here explicitly.
            if (comp instanceof JCheckBox
                    && !((JCheckBox)comp).isSelected()
                    && ((JCheckBox)comp).isVisible()) {
                ((JCheckBox)comp).setSelected(true);
                updateDescriptor((JCheckBox)comp);
            }
        }
    }
    
    /**
     * Deselects all visible check boxes. Invisible check boxes are unchanged.
     */
    private void deselectAll() {
        for (Component comp : descriptorPanel.getComponents()) {
            // As in selectAll, only visible boxes that are currently ticked change, and the model
            // is updated directly.
            if (comp instanceof JCheckBox
                    && ((JCheckBox)comp).isSelected()
                    && ((JCheckBox)comp).isVisible()) {
                ((JCheckBox)comp).setSelected(false);
                updateDescriptor((JCheckBox)comp);
            }
        }
    }
    
    /**
     * Shows only the check boxes whose text contains the current search
     * pattern; an empty pattern shows all of them.
     * 
     * @param e key event (unused)
     */
    private void searchPatternReleased(KeyEvent e) {
        String text = searchField.getText();
        for (Component comp : descriptorPanel.getComponents()) {
            if (comp instanceof JCheckBox) {
                // The match is a case-sensitive substring test. For example, the pattern "Log"
                // shows "LogP" but hides "logP".
                boolean visible = text.length() == 0
                    || ((JCheckBox)comp).getText().contains(text);
                ((JCheckBox)comp).setVisible(visible);
            }
        }
        // Revalidating lets the BoxLayout close the gaps left by hidden boxes.
        descrScrollPane.revalidate();
    }
    
    
    
    // private classes //////////////////////////////////////////////////////
    
    private class SetNameListener implements ListSelectionListener {
        
        public void valueChanged(ListSelectionEvent e) {
            String currentSetName = setNameList.getSelectedValue();
            // Adjusting events are skipped so a drag in the list rebuilds the panel only once. A
            // null selection, for example during rename or delete, leaves the panel as it is.
            if (e.getValueIsAdjusting() || currentSetName == null) {
                return;
            }
            // The current search text is read first, so the rebuilt boxes keep the active filter.
            String filterText = searchField.getText();
            descriptorPanel.removeAll();
            // Setting the current set name before building the boxes makes their later
            // updateDescriptor calls change this set.
            descriptors.setCurrentSetName(currentSetName);
            List<String> sortedDescriptors = CustomDescriptors.getSortedDescriptors();
            for (String descrName : sortedDescriptors) {
                // A descriptor starts ticked unless the chosen set lists it as disabled. For
                // example, a set holding only "LogP" gives every box a tick except "LogP".
                JCheckBox descrBox = new JCheckBox(
                        descrName, !descriptors.getAllDisabledDescriptors()
                        .get(currentSetName).contains(descrName));
                descrBox.setVisible(
                        filterText.length() == 0 || descrName.contains(filterText));
                descrBox.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        updateDescriptor(descrBox);
                    }
                });
                descrBox.setHorizontalAlignment(SwingConstants.LEFT);
                descriptorPanel.add(descrBox);
            }
            descrScrollPane.revalidate();
            
            // Deleting is allowed only while more than one set exists. After a delete or
            // duplicate, the new selection fires this listener, so the button state is refreshed.
            deleteButton.setEnabled(setNameList.getModel().getSize() > 1);
        }
        
    }
    
}
