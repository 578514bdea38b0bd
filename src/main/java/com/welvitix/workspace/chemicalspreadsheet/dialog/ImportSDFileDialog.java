/*
 * Gathers the options for importing an SD file: which SDFField names the imported samples, and
 * flags for loading additional data, forming bonds, adding missing hydrogens and converting 2D
 * structures to 3D. The constructor builds everything from the field map and the file path. OK and
 * Cancel only set the cancelled flag and dispose, and the caller then reads the choices through
 * the getters.
 */
package com.welvitix.workspace.chemicalspreadsheet.dialog;

import com.commonplatform.dataio.SDFField;
import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.ui.ButtonPanel;
import com.welvitix.ui.GriddedPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;

import org.apache.commons.lang3.StringUtils;

public class ImportSDFileDialog extends JDialog
{
private static final long	serialVersionUID	= 1L;

						public static final String useGeneratedName = "Generated Name";
						public static final String sampleNumber = "Sample_nnnn";
						
                    	/**
                    	 * Starts true, so closing without OK reads as cancelled.
                    	 */
                    	private boolean m_cancelled = true;
                        private JList<SDFField> m_rootList;
                         
                        /**
                         * Shown only when additionalData is true; otherwise it stays hidden and
                         * unticked, so getLoadAdditionalData returns false.
                         */
                        private JCheckBox loadAdditionalData;
                        private JCheckBox convert2Dto3D;
                        private JCheckBox addMissingHydrogens;
                        private JCheckBox formBonds;

    public ImportSDFileDialog(Frame frame, String filePath, HashMap<String, SDFField> available, boolean additionalData)
    {
        super(frame);
        setSize(600, 320);
        setResizable(true);
        setTitle(ResourceManager.getResource("IMPORT_AN_MDL_SDFILE"));
        JLabel heading = new JLabel(ResourceManager.getResource("NAME_IMPORTED_SAMPLES_BY"));
        loadAdditionalData = new JCheckBox(ResourceManager.getResource("LOAD_ADDITIONAL_DATA"), additionalData);
        convert2Dto3D = new JCheckBox(ResourceManager.getResource("CONVERT_2D_STRUCTURES_TO_3D"), false);
        addMissingHydrogens = new JCheckBox(ResourceManager.getResource("ADD_MISSING_HYDROGENS"), false);
        formBonds = new JCheckBox(ResourceManager.getResource("FORM_BONDS"), false);
        Box checkboxes = Box.createVerticalBox();
		if(additionalData)
			checkboxes.add(loadAdditionalData);
		checkboxes.add(formBonds);
		checkboxes.add(addMissingHydrogens);
		checkboxes.add(convert2Dto3D);
		
        // The list order is the HashMap's iteration order, not any insertion order, so the index
        // from getNameByIndex only has meaning against this array.
        SDFField[] fields = available.values().<SDFField>toArray(new SDFField[available.size()]);
        m_rootList = new JList<SDFField>(fields);
        m_rootList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        JScrollPane listPane = new JScrollPane(m_rootList); 
        // With two or more fields the second entry is preselected, and with one field the first.
        // With no fields JList ignores index 0, so getNameByIndex gives -1 and getNameBy gives
        // null.
        m_rootList.setSelectedIndex(available.size()>1?1:0);
        m_rootList.setMinimumSize(new Dimension(400, 140));
        
        ButtonPanel buttons = new ButtonPanel(2, 0, 6);
        JButton cancel = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
        cancel.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                m_cancelled = true;
                dispose();
            }
        } );
        
        JButton ok = new JButton(ResourceManager.getResource("BUTTON_OK"));
        ok.addActionListener( new ActionListener()
        {
            public void actionPerformed(ActionEvent e )
            {
                m_cancelled = false;
                dispose();
            }
        } );
        buttons.addButton( cancel );
        buttons.addButton( ok );
        getRootPane().setDefaultButton( ok );
        // Shows only the file name: if the separator is '/', the path '/data/a.sdf' adds just
        // 'a.sdf' after the description.
        JTextArea description = new JTextArea(ResourceManager.getResource("IMPORT_DESCRIPTION") + " " + StringUtils.substringAfterLast(filePath, Util.FILE_SEPARATOR));
        description.setLineWrap(true);
        description.setWrapStyleWord(true);
        description.setEditable(false);
        // The button background colour makes the read-only text look like part of the panel rather
        // than an input.
        description.setBackground(cancel.getBackground());
                
        GriddedPanel container = new GriddedPanel();
        container.setBorder(new EmptyBorder(10, 10, 10, 10));
        container.addComponent( heading, 1, 1, 4, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH );
        container.addComponent( listPane, 2, 1, 4, 5, GridBagConstraints.WEST, GridBagConstraints.BOTH );
        container.addComponent( checkboxes, 2, 5, 2, 2, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
        container.addComponent( description, 4, 5, 2, 2, GridBagConstraints.WEST, GridBagConstraints.BOTH );
        container.addComponent( buttons, 7, 6, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE );
        getContentPane().add( container, BorderLayout.CENTER );
    }
    
    public boolean wasCancelled() { return m_cancelled; }
	/**
	 * Returns the checkbox state even when the checkbox is not shown.
	 */
	public boolean getLoadAdditionalData(){return loadAdditionalData.isSelected();}
	public boolean getConvert2Dto3D() { return convert2Dto3D.isSelected(); }
	/**
	 * Index into the array built from the map's values; -1 when nothing is selected.
	 */
	public int getNameByIndex(){return m_rootList.getSelectedIndex();}
	/**
	 * The selected SDFField typed as Object, or null when nothing is selected.
	 */
	public Object getNameBy(){return m_rootList.getSelectedValue();}
	public boolean getAddMissingHydrogens() {return addMissingHydrogens.isSelected();}
	public boolean isFormBonds() { return formBonds.isSelected(); }
}
