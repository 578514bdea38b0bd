/*
 * Shows a modal dialog where the user picks a neighbor type from a combo box, one of three
 * criteria (selection radius, number of atoms, number of bonds), each paired with a text field,
 * and whether to include the selected molecule. A ButtonGroup keeps one criterion selected, and
 * each radio's listener enables only its own field. The combo box's listener resets the criterion
 * to radius and, for the molecule type, disables the atom and bond options. After the dialog
 * returns, callers check isCancelled and read the choices through the getters.
 */
package com.welvitix.workspace.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.ui.CACheComboBox;
import com.welvitix.workspace.ChemicalSampleChildWindow;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * 
 * Select Neighbors dialog
 *
 */
public class SelectNeighbors extends JDialog{
    
    /**
     * Holds the three radio buttons; its selected model's action command, one of RADIUS, ATOMS or
     * BONDS, is what the getters read back.
     */
    private ButtonGroup m_buttonGroup;
    
    private CACheComboBox m_neighborType;    
    
    private JTextField m_bonds;
    
    private JTextField m_atoms;
    
    private JTextField m_radius;
    
    private JRadioButton numAtoms;
    
    private JRadioButton numBonds;
    
    private JRadioButton selectionRadius;
    
    private JCheckBox includeSelectedMolecule;
    
    /**
     * Action commands set on the radio buttons and compared case-insensitively in
     * getSelectedParameterValue.
     */
    public static final String BONDS = "bonds";
    
    public static final String ATOMS = "atoms";
    
    public static final String RADIUS = "radius";
    
    /**
     * Compared with the combo box's selected index, which getNeighborType returns unchanged.
     */
    public static final int ATOMS_ONLY = 0;
    
    public static final int RESIDUES_WATERS_HETS = 1;
    
    public static final int MOLECULES = 2;
    
    
    
    /**
     * Starts true so closing from the window frame counts as cancel; only OK sets it false.
     */
    private boolean m_cancelled = true;
    
    
    
    /**
     * When parentWindow is non-null, its parent window becomes the owner of this modal dialog.
     */
    public SelectNeighbors(ChemicalSampleChildWindow parentWindow){
        
        super(parentWindow == null ? null : parentWindow.getParentWindow(), 
                ResourceManager.getResource("SELECT_NEIGHBORS_DIALOG"), true);
        
        
        
        setResizable(false);
        
        JPanel griddedPanel = new JPanel(new GridBagLayout());    
        griddedPanel.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));
        
        
        //neighbors panel
        JPanel neighborsPanel = new JPanel(new GridBagLayout());
        
        GridBagConstraints con = new GridBagConstraints();
        con.insets = new Insets(0,0,0,10);
        con.anchor = GridBagConstraints.WEST;
        // RELATIVE gridx with a fixed gridy of 0 puts the label and the combo box side by side in
        // one row.
        con.gridx = GridBagConstraints.RELATIVE;
        con.gridy = 0;
        neighborsPanel.add(new JLabel(
                ResourceManager.getResource("SELECT_NEAREST")), con);
        
        m_neighborType = new CACheComboBox("SELECT_OPTIONS");
        con.fill = GridBagConstraints.HORIZONTAL;     
        // The weight gives the combo box the row's extra width, and the fill stretches it across
        // that width.
        con.weightx = 0.9;
        neighborsPanel.add(m_neighborType, con);
        m_neighborType.addActionListener(new ActionListener(){
            /*
             * (non-Javadoc)
             * 
             * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
             */
            public void actionPerformed(ActionEvent e) {
                // The radios and fields used here are assigned later in this constructor. For
                // MOLECULES, index 2, only the radius criterion stays usable; for any other index
                // all three radios are enabled again, but the criterion still resets to radius, so
                // an earlier atoms or bonds choice is dropped.
                int selectedIndex = m_neighborType.getSelectedIndex();
                if (selectedIndex == MOLECULES) {
                    selectionRadius.setSelected(true);
                    m_radius.setEnabled(true);
                    m_bonds.setEnabled(false);
                    m_atoms.setEnabled(false);
                    numBonds.setEnabled(false);
                    numAtoms.setEnabled(false);
                    selectionRadius.setEnabled(true);
                } else {
                    // setSelected does not fire the radio's action listener, so the text fields
                    // are updated here.
                    selectionRadius.setSelected(true);
                    m_radius.setEnabled(true);
                    m_bonds.setEnabled(false);
                    m_atoms.setEnabled(false);
                    numBonds.setEnabled(true);    
                    numAtoms.setEnabled(true);
                    selectionRadius.setEnabled(true);
                }
                
            }
          
        });
        
        
        
        
        selectionRadius = new JRadioButton(ResourceManager.getResource("SELECTION_RADIUS"));
        selectionRadius.setActionCommand(RADIUS);
        // Radius is the initial criterion, matching its field being the only one enabled below;
        // since one button is selected from the start and nothing here clears the group,
        // getSelection in the getters is non-null.
        selectionRadius.setSelected(true);
        selectionRadius.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                m_radius.setEnabled(true);    
                m_bonds.setEnabled(false);    
                m_atoms.setEnabled(false);
            }
        });
        
        numAtoms = new JRadioButton(ResourceManager.getResource("NUMBER_ATOMS"));
        numAtoms.setActionCommand(ATOMS);
        numAtoms.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                m_atoms.setEnabled(true);    
                m_bonds.setEnabled(false);    
                m_radius.setEnabled(false);
            }
        });
        
        
        numBonds = new JRadioButton(ResourceManager.getResource("NUMBER_BONDS"));
        numBonds.setActionCommand(BONDS);
        numBonds.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                m_radius.setEnabled(false);    
                m_bonds.setEnabled(true);    
                m_atoms.setEnabled(false);
            }
        });
        
        // Initial values are radius 5 and atoms and bonds 1; the fields take free text, which the
        // getters return without parsing.
        m_radius = new JTextField("5", 6);
        m_radius.setHorizontalAlignment(JTextField.TRAILING);
        
        m_atoms = new JTextField("1", 6);
        m_atoms.setEnabled(false);
        m_atoms.setHorizontalAlignment(JTextField.TRAILING);
       
        m_bonds = new JTextField("1", 6);
        m_bonds.setEnabled(false);
        m_bonds.setHorizontalAlignment(JTextField.TRAILING);
        
        m_buttonGroup = new ButtonGroup();
        m_buttonGroup.add(selectionRadius);
        m_buttonGroup.add(numAtoms);
        m_buttonGroup.add(numBonds);
        
        // The radio column and the value column use the same 5-pixel struts, so their rows are
        // spaced alike.
        Box radioBox = Box.createVerticalBox();
        radioBox.setBorder(new EmptyBorder(new Insets(0, 0, 0, 10)));
        radioBox.add(selectionRadius);
        radioBox.add(Box.createVerticalStrut(5));
        radioBox.add(numAtoms);
        radioBox.add(Box.createVerticalStrut(5));
        radioBox.add(numBonds);
        
        Box valueBox = Box.createVerticalBox();
        valueBox.add(m_radius);
        valueBox.add(Box.createVerticalStrut(5));
        valueBox.add(m_atoms);
        valueBox.add(Box.createVerticalStrut(5));
        valueBox.add(m_bonds);
        
        Box container = Box.createHorizontalBox();
        container.setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
        // A horizontal Box lays out children in the order they are added, which puts the radios to
        // the left of their fields.
        container.add(radioBox, BorderLayout.WEST);
        container.add(valueBox, BorderLayout.EAST);
      
        includeSelectedMolecule = new JCheckBox(
                ResourceManager.getResource("INCLUDE_SELECTED"), true);
        includeSelectedMolecule.setBorder(new EmptyBorder(new Insets(0, 0, 10, 0)));
        
        
        JPanel vbp = new JPanel();
        JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 10, 10));
        
        // ok button
        JButton ok = new JButton(ResourceManager.getResource("BUTTON_OK"));        
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                m_cancelled = false;
                dispose();
            }
        });
        // add OK button to rootpane
        getRootPane().setDefaultButton(ok);

        // cancel button
        JButton cancel = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
               m_cancelled = true;
               dispose();
            }
        });       
        
        
        // OK is added first, so it sits to the left of Cancel.
        buttonPanel.add(ok);
        buttonPanel.add(cancel);
        vbp.add(buttonPanel);
        
        
        
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(5,5,5,5);
        constraints.gridx = 0;
        // gridx 0 with RELATIVE gridy stacks each added component in its own row of one column:
        // the combo row, the criteria, the checkbox, then the buttons.
        constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.fill = GridBagConstraints.HORIZONTAL;
     
        griddedPanel.add(neighborsPanel, constraints);
        // Only the combo row is stretched to the panel width; the criteria box keeps its preferred
        // size.
        constraints.fill =  GridBagConstraints.NONE;
        griddedPanel.add(container, constraints);       
        griddedPanel.add(includeSelectedMolecule, constraints);
        constraints.anchor = GridBagConstraints.EAST;
        constraints.fill = GridBagConstraints.BOTH;
        griddedPanel.add(vbp, constraints);
        getContentPane().add(griddedPanel , BorderLayout.WEST);
        
        // Together with setResizable(false), packing fixes the dialog at its preferred size.
        pack();
    }
    
    
    /**
     * @return Returns the selected parameter action command
     */
    public String getSelectedParameter(){
        return m_buttonGroup.getSelection().getActionCommand();
    }
    
    
    /**
     * @return Returns the selected parameter value
     */
    public String getSelectedParameterValue(){
        // Maps the selected command to its field's text; for example, numAtoms selected with "3"
        // typed returns "3". The text may be empty or non-numeric, so callers must check it, and
        // value stays null only if the command matches none of the three.
        String param = m_buttonGroup.getSelection().getActionCommand();
        String value = null;
        if (param.equalsIgnoreCase(ATOMS)) {
            value = m_atoms.getText();
        } else if (param.equalsIgnoreCase(BONDS)) {
            value = m_bonds.getText();
        } else if (param.equalsIgnoreCase(RADIUS)) {
            value = m_radius.getText();
        }
       
        return value;
    }
    
    
    
    /**
     * @return Returns the selected neighbor
     */
    public int getNeighborType() {
        
        // Compare the result against ATOMS_ONLY, RESIDUES_WATERS_HETS and MOLECULES.
        return m_neighborType.getSelectedIndex(); 
        
    }
    
    
    /**
     * @return Returns the cancelled.
     */
    public boolean isCancelled() {
        return m_cancelled;
    }
    
    
    
    /**
     * @return Returns the includeSelectedMolecule.
     */
    public boolean isIncludeSelectedMolecule() {
        return includeSelectedMolecule.isSelected();
    }
  
    

    public static void main(String[] args) {
      

        JDialog dialog = new SelectNeighbors(null);
        dialog.setVisible(true);

    }
}
