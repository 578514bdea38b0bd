/*
 * Shows a modal dialog in which the user picks two different sequences, one from each of two lists
 * filled from the parent window's shared containers, and confirms with OK. A listener on each list
 * enables OK only while both lists hold a selection and the two selections differ. OK clears
 * m_cancelled and disposes the dialog, while Cancel or closing the window leaves it true. Because
 * the dialog is modal, setVisible blocks until dispose, after which callers check wasCancelled and
 * read both selections through the getters.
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

public class SelectConserved extends JDialog {
    
	/**
	 * Starts true so that closing the dialog from its window frame, which neither button handles,
	 * is reported as a cancel; only the OK handler sets it false.
	 */
	private boolean m_cancelled = true;
    
    private static final Dimension listDimension = new Dimension(150,150);
    
    private SequenceWindow m_parentWindow;
    
    private JList m_firstSequenceList;
    
    private JList m_secondSequenceList;
    
    private JButton m_okButton; 
    
    
    
    /**
     * init dereferences parent to fill both lists, so it must be non-null here; the owner frame
     * comes from the workspace, not from parent, and the true argument makes the dialog modal.
     */
    public SelectConserved(SequenceWindow parent){
        super(Workspace.getInstance().getMainFrame(), 
                        ResourceManager.getResource("SELECT_CONSERVED_DIALOG"), true);
        setSize(400,300);
        m_parentWindow = parent;
        init();
        
    }
    
    
    
    
    private void init(){
        
        Box content = Box.createVerticalBox();
        content.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));
        
        GriddedPanel sequenceLists = new GriddedPanel();
        TitledBorder border = new TitledBorder(
                ResourceManager.getResource("SELECT_MASTER"));               
        sequenceLists.setBorder(border);
       
        // add column names
        sequenceLists.addComponent(new JLabel(
                ResourceManager.getResource("MASTER_SEQUENCE")), 1, 1, 1, 1);
        sequenceLists.addComponent(new JLabel(
                ResourceManager.getResource("NEW_SELECTION")), 1, 4, 1, 1);
        
        
        
        // Each list gets its own Vector copy of the parent's containers, so selecting in one list
        // leaves the other alone, while both hold the same elements and equals can detect one
        // container chosen twice.
        m_firstSequenceList = new JList(new Vector( m_parentWindow.getChemSampSharedContainers()));
        m_firstSequenceList.setCellRenderer(new ImageRenderer());
        m_firstSequenceList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        // handle selection changed
        m_firstSequenceList.addListSelectionListener(new ListSelectionListener(){
            /* (non-Javadoc)
             * @see javax.swing.event.ListSelectionListener#
             * valueChanged(javax.swing.event.ListSelectionEvent)
             */
            public void valueChanged(ListSelectionEvent e) {
                // Reads m_secondSequenceList and m_okButton, which init assigns later; that works
                // because selection events come from user clicks after construction. Picking the
                // same container in both lists disables OK.
                if(m_firstSequenceList.getSelectedValue() != null &&
                        !m_firstSequenceList.getSelectedValue().equals(
                        m_secondSequenceList.getSelectedValue()) &&
                        m_secondSequenceList.getSelectedValue() !=null){
                    m_okButton.setEnabled(true);
                }else{
                    m_okButton.setEnabled(false);
                }
            }
        });
        
        JScrollPane paneOne = new JScrollPane(m_firstSequenceList);
        paneOne.setPreferredSize(listDimension);
        
        m_secondSequenceList = new JList(new Vector( m_parentWindow.getChemSampSharedContainers()));
        m_secondSequenceList.setCellRenderer(new ImageRenderer());
        m_secondSequenceList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        // handle selection changed
        m_secondSequenceList.addListSelectionListener(new ListSelectionListener(){
            /* (non-Javadoc)
             * @see javax.swing.event.ListSelectionListener#
             * valueChanged(javax.swing.event.ListSelectionEvent)
             */
            public void valueChanged(ListSelectionEvent e) {
               
                // Same rule as the first list's listener, written as its negation, so whichever
                // list changes last decides the button state.
                if(m_firstSequenceList.getSelectedValue() == null ||
                        m_secondSequenceList.getSelectedValue() == null ||
                        m_firstSequenceList.getSelectedValue().equals(
                                    m_secondSequenceList.getSelectedValue())){
                    m_okButton.setEnabled(false);
                }else{
                    m_okButton.setEnabled(true);
                }
            }
        });
        JScrollPane paneTwo = new JScrollPane(m_secondSequenceList);
        paneTwo.setPreferredSize(listDimension);
        
        JPanel spacer = new JPanel();
        spacer.setPreferredSize(new Dimension(20, 20));
        
        sequenceLists.addFilledComponent(paneOne, 2, 1, 2 ,3,
                GridBagConstraints.BOTH);
        sequenceLists.addComponent(spacer, 1 , 3, 1, 4);        
        sequenceLists.addFilledComponent(paneTwo, 2, 4, 2 ,3,
                GridBagConstraints.BOTH);
       
        
       
        
        
        // button panel
        JPanel vbp = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 10, 10));
        
        // ok button
        m_okButton = new JButton(ResourceManager.getResource("BUTTON_OK"));        
        m_okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                m_cancelled = false;
                dispose();
            }
        });
        // Starts disabled because neither list has a selection yet; as the root pane's default
        // button it is reached by Enter, but only once a listener has enabled it.
        m_okButton.setEnabled(false);
        // add OK button to rootpane
        getRootPane().setDefaultButton(m_okButton);

        // cancel button
        JButton cancel = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                m_cancelled = true;
                dispose();
            }
        });       
        
        
        // Cancel is added before OK, so OK takes the right-hand of the two equal grid cells.
        buttonPanel.add(cancel);
        buttonPanel.add(m_okButton);
        vbp.add(buttonPanel);
        vbp.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));


        content.add(sequenceLists);
        content.add(vbp);
        getContentPane().add(content, BorderLayout.CENTER);
        // pack sizes the dialog to its components' preferred sizes, replacing the 400 by 300 size
        // set in the constructor.
        pack();
        
    }

    
    
    public static void main(String[] args){
        JDialog dialog = new SelectConserved(null);
        dialog.setVisible(true);
    }
    
    
    
    
    /**
     * @param parentWindow the m_parentWindow to set
     */
    public void setParentWindow(SequenceWindow parentWindow) {
        // Only replaces the stored reference; the lists were filled in init from the window passed
        // to the constructor, so a later call does not change the entries shown.
        m_parentWindow = parentWindow;
    }
    
    /**
     * @return Returns the selected sequence
     */
    public ChemSampSharedContainer getFirstSequence() {
        // Null when nothing is selected; the list selection can still be read after dispose.
        return (ChemSampSharedContainer)m_firstSequenceList.getSelectedValue();
    }
    
    
    /**
     * @return Returns the selected sequence
     */
    public ChemSampSharedContainer getSecondSequence() {
        return (ChemSampSharedContainer)m_secondSequenceList.getSelectedValue();
    }
    
    
    

    /**
     * @return Returns the cancelled.
     */
    public boolean wasCancelled() {
        return m_cancelled;
    }
    
    
    
    
    
    
    
    /**
     * 
     * Image Renderer
     *
     */
    class ImageRenderer extends DefaultListCellRenderer {
        
        
        
        
        
        public ImageRenderer(){
            super();
        }
        
        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList,
         *      java.lang.Object, int, boolean, boolean)
         */
        public java.awt.Component getListCellRendererComponent(JList list,
                Object value, int index, boolean isSelected, boolean cellHasFocus) {

            // Wraps the default renderer's label, which carries the value's text and selection
            // colours, in a horizontal box with the sequence icon in front and a 3-pixel gap, and
            // gives each row a preferred size of 150 by 20 pixels; the icon is loaded through
            // IconUtil on every call.
            Box box = Box.createHorizontalBox();
            box.setPreferredSize(new Dimension(150,20));
            Component defaultComponent = super.getListCellRendererComponent(list, value,
                    index, isSelected, cellHasFocus);
            
           

            box.add(new JLabel(IconUtil.loadImage("sequence_icon.gif")));
            box.add(Box.createHorizontalStrut(3));
            box.add(defaultComponent);
            return box;
        }
    }
    
    
}
