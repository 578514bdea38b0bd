/*
 * Shows the numeric columns passed in as a single-choice list and lets the user confirm one with
 * OK or back out with Cancel. Both buttons record the outcome in m_cancelled and then dispose the
 * dialog. Afterwards the caller checks wasCancelled and reads the chosen column or its list
 * position. The first entry is preselected, so pressing OK without touching the list returns the
 * first column.
 */
package com.welvitix.workspace.chemicalspreadsheet.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.ui.ButtonPanel;
import com.welvitix.ui.GriddedPanel;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

public class TestQSARFromPLTableDialog extends JDialog {
    /**
     * Only OK sets this to false; closing the window leaves it true.
     */
    private boolean m_cancelled=true;
    /**
     * Lets the anonymous listeners dispose the dialog, since this inside them refers to the
     * listener object.
     */
    JDialog m_instance=this;
    private JList m_dataToPredictList;
    private JButton OKButton;

    public TestQSARFromPLTableDialog(ArrayList availableNumericColumns)
    {

        // The owner is Swing's shared, unshown frame rather than the workspace main frame.
        super((JFrame)null);
        setSize(380,320);
        setResizable(true);
        setTitle(ResourceManager.getResource("SETUP_QSAR_TEST"));

        JLabel dataToPredictHeading =
                new JLabel(ResourceManager.getResource("CHOOSE_DATA_TO_TEST"));

        Box.createVerticalBox();
        OKButton=new JButton(ResourceManager.getResource("OK"));
        OKButton.setToolTipText(ResourceManager.getResource("OK_TOOLTIP"));
        OKButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                m_cancelled=false;
                m_instance.dispose();
            }
        });

        ButtonPanel vbp= new ButtonPanel(2,1,6);
        vbp.addButton(OKButton);
        // Each element is cast to Column, so any other element type throws ClassCastException.
        // Because j always equals i, the array keeps the input order.
        Column[] dataFields = new Column[availableNumericColumns.size()];
        int j=0;
        int n = availableNumericColumns.size();
        for(int i=0;i<n;i++)
        {
            Column numericColumn = (Column)availableNumericColumns.get(i);
            dataFields[j] = numericColumn;
            j++;
        }
        m_dataToPredictList =new JList(dataFields);
        m_dataToPredictList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane listPaneUseData=new JScrollPane(m_dataToPredictList);
        listPaneUseData.setVerticalScrollBarPolicy(
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        listPaneUseData.setHorizontalScrollBarPolicy(
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // With an empty input list nothing gets selected, so getDataToPredictColumn returns null
        // and getDataToPredictIndex returns -1.
        m_dataToPredictList.setSelectedIndex(0);
        JButton cancel=new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
        cancel.addActionListener(
                new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        m_cancelled=true;
                        m_instance.dispose();
                    }
                }
        );
        vbp.addButton(cancel);
        getRootPane().setDefaultButton(OKButton);
        GriddedPanel container=new GriddedPanel(new Insets(10,10,10,10));
        container.addComponent(dataToPredictHeading,1,7,5,1,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL);
        container.addComponent(listPaneUseData,2,7,4,5,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL);
        container.addComponent(vbp,7,9,1,5,GridBagConstraints.EAST,GridBagConstraints.NONE);
        getContentPane().add(container,BorderLayout.CENTER);
    }
    public boolean wasCancelled()
    {
        return m_cancelled;
    }
    /**
     * Opens the dialog with no columns, so it shows an empty list.
     */
    public static void main(String[] args)
    {
        JDialog chooser=new TestQSARFromPLTableDialog(new ArrayList());
        chooser.setVisible(true);
    }

    /**
     * Reads the list's selection at the time of the call rather than a value stored when OK was
     * pressed.
     */
    public Column getDataToPredictColumn()
    {
        return (Column)m_dataToPredictList.getSelectedValue();
    }
    public int getDataToPredictIndex()
    {
        return m_dataToPredictList.getSelectedIndex();
    }
}
