package com.welvitix.workspace.chemicalspreadsheet.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.ui.ButtonPanel;
import com.welvitix.ui.GriddedPanel;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.chemicalspreadsheet.table.AutoQSARColumn;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;
import com.welvitix.workspace.chemicalspreadsheet.table.DataModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A dialog for choosing the column to predict in a new autoQSAR prediction.
 * Also makes notification of additional switches, such as whether the columns
 * being used are being used after QM preconditioning.
 */
public class QSARColumnChooser extends JDialog {
    /**
     * Starts true, so that closing the window without pressing a button reads as a cancel. Only OK
     * sets it to false.
     */
    private boolean m_cancelled = true;
    private static final Dimension listDimension = new Dimension(150, 150);
    private DataModel m_dataModel;
    private JCheckBox previouslyPreconditioned;
    private JCheckBox inWaterQSAR;
    private JList m_predictColumns;
    private javax.swing.JButton m_okButton;
    /**
     * Stays empty until OK is pressed, so after Cancel it holds nothing.
     */
    private ArrayList selection = new ArrayList();
    private String m_procedure = "";

    /**
     * Constructor for QSARColumnChooser.
     * @param dm The datamodel where the data resides
     * @param procedure The procedure name
     * @param orig The original column object that is being used, if one.
     */
    public QSARColumnChooser(DataModel dm, String procedure, Column orig) {

        // Modal and owned by the main frame, so setVisible blocks the caller until the dialog is
        // closed.
        super(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("QSAR_PREDICTION"), true);
        setSize(380, 300);
        setModal(true);
        m_dataModel = dm;
        m_procedure = procedure;
        init(orig);

    }

    /**
     * Method for initializing the dialog
     *
     * @param orig, the original column object whose data is being used
     * 
     */
    private void init(Column orig) {
        Box content = Box.createVerticalBox();
        content.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));
        GriddedPanel dataColumns = new GriddedPanel();

        // Setup the contents of the dataColumns box.
        TitledBorder border = new TitledBorder(ResourceManager.getResource("SELECT_COLUMN_TO_PREDICT"));
        dataColumns.setBorder(border);
        dataColumns.addComponent(new JLabel(ResourceManager.getResource("PREDICT")), 1, 1, 1, 1);
        List existingDependents = null;
        // Only an AutoQSAR column supplies dependents to preselect. Any other column, or null,
        // falls back to the first list entry.
        if (orig != null && orig instanceof AutoQSARColumn) {
            AutoQSARColumn autoQSARColumn = (AutoQSARColumn) orig;
            existingDependents = autoQSARColumn.getDependents();
        }
        // The true argument is overridden at once, so both boxes start unchecked.
        previouslyPreconditioned = new JCheckBox(ResourceManager.getResource("PREVIOUSLY_PRECONDITIONED"), true);
        previouslyPreconditioned.setSelected(false);
        previouslyPreconditioned.setToolTipText(ResourceManager.getResource("PREVIOUSLY_PRECONDITIONED_TOOLTIP"));
        inWaterQSAR = new JCheckBox(ResourceManager.getResource("QSAR_IN_WATER"), true);
        inWaterQSAR.setSelected(false);
        inWaterQSAR.setToolTipText(ResourceManager.getResource("QSAR_IN_WATER_TOOLTIP"));

        m_predictColumns = new JList(getNumericColumns(orig));

        m_predictColumns.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
        JScrollPane paneOne = new JScrollPane(m_predictColumns);
        paneOne.setPreferredSize(listDimension);
        paneOne.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        if (existingDependents != null) {
            // Preselects the first dependent of the existing AutoQSAR column and scrolls it into
            // view.
            m_predictColumns.setSelectedValue(existingDependents.get(0), true);
        } else {
            // setSelectedIndex ignores an index beyond the list. With no numeric columns nothing
            // is selected, and OK then stores a single null entry.
            m_predictColumns.setSelectedIndex(0);
        }
        // Attached only after the initial selection. Calling validateSelection earlier would reach
        // m_okButton before it is created below.
        m_predictColumns.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                validateSelection();
            }
        });

        JPanel spacer = new JPanel();
        spacer.setPreferredSize(new Dimension(20, 20));
        dataColumns.addComponent(paneOne, 2, 1, 2, 3);
        dataColumns.addComponent(spacer, 1, 3, 1, 4);

        // Add the button panel
        ButtonPanel vbp = new ButtonPanel(2, 0, 6);
        javax.swing.JButton cancel = new javax.swing.JButton(ResourceManager.getResource("BUTTON_CANCEL"));
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                /* Set flag that user cancelled dialog */
                m_cancelled = true;

                /* Mark dialog as unused */
                dispose();
            }
        });
        vbp.addButton(cancel);
        m_okButton = new javax.swing.JButton(ResourceManager.getResource("BUTTON_OK"));
        m_okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // save the user's selection
                selection = new ArrayList();
                // The list allows only a single selection.
                selection.add(m_predictColumns.getSelectedValue());

                m_cancelled = false;
                dispose();
            }
        });
        // add buttons to courtesy panel
        validateSelection();
        vbp.addButton(m_okButton);
        getRootPane().setDefaultButton(m_okButton);

        content.add(dataColumns);
        content.add(previouslyPreconditioned);
        content.add(inWaterQSAR);
        content.add(vbp);
        getContentPane().add(content, BorderLayout.NORTH);
    }

    /**
     * Every selection, including none, leaves OK enabled.
     */
    private void validateSelection() {
        m_okButton.setEnabled(true);
    }

    public ArrayList getSelectedColumns() {
        return selection;
    }

    /**
     * Method for getting all the numeric columns in the current Data Model
     *
     * @param originalColumn the Column being used. Do not repeat this Column.
     * @return a Vector holding the numeric columns in the current Data Model
     */
    private Vector getNumericColumns(Column originalColumn) {
        Vector result = new Vector();
        if (m_dataModel == null) {
            return result;
        }

        for (Enumeration columns = m_dataModel.getAllColumns(); columns.hasMoreElements();) {
            Column column = (Column) columns.nextElement();

            // Compared by identity, so the column passed in is never offered as its own prediction
            // target.
            if (column.isNumeric() && column != originalColumn) {
                result.add(column);
            }
        }

        return result;
    }

    /**
     * Returns true if the user cancelled this dialog
     *
     * @return true if the user cancelled this dialog
     */
    public boolean wasCancelled() {
        return m_cancelled;
    }

    /**
     * For TESTING purposes, only.
     */
    public static void main(String[] args) {
        QSARColumnChooser dialog = new QSARColumnChooser(null, "QSAR", null);
        dialog.setVisible(true);

    }

    /**
     * A getter for the user check box on whether to use an in-water simulation.
     * @return true if the user desires an in water simulation. 
     */
    public boolean getInWaterSimulation() {
        return inWaterQSAR.isSelected();
    }

    /**
     * A getter for the user check box on whether the columns have been previously preconditionined by quantum mechancis.
     * @return true if the columns have previously been preconditioned by quantum mechanics
     */
    public boolean getPreviouslyPreconditioned() {
        return previouslyPreconditioned.isSelected();
    }

}
