/*
 * Modal Swing editor for the schedule of one simulation parameter (temperature, pressure or cell
 * length). It shows a two-column table of step numbers and values, an initial value and a
 * read-only run length. The constructor takes labels and units from ScheduleType, copies the
 * passed steps into a Vector that backs the inner table model, and fills the text fields. Add,
 * Change, Delete and Clear open sub-dialogs or confirmations and edit that Vector through the
 * model. Afterwards the caller checks isCancelled and reads getSteps and getInitVal; only OK
 * clears the cancelled flag.
 */
package com.welvitix.workspace.md.dialog;

import com.welvitix.Util;
import com.welvitix.chemicalsample.MEMDConditions;
import com.welvitix.chemicalsample.MEMDConditions.ParameterData;
import com.welvitix.chemicalsample.MEMDConditions.Temperature;
import com.welvitix.chemicalsample.MEMDConditionsEnums;
import com.welvitix.workspace.md.ResourceManager;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Locale;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

public class ScheduleDialog extends javax.swing.JDialog {

    /**
     * Header of the first column for all three schedule types; unlike the value header, it is not
     * looked up through ResourceManager.
     */
    private static final String STEP_COLUMN_NAME = "Time [step]";

    /**
     * Step number pre-filled in the Add sub-dialog; Change pre-fills the selected row's step
     * instead.
     */
    private static final Integer STEP_DEFAULT = 1;

    /**
     * Table model whose rows are the ParameterData entries of dataVector, held by reference, so
     * table edits change the Vector that getSteps later reads. Column 0 shows the step number and
     * column 1 the value.
     */
    public class ScheduleDataTableModel extends AbstractTableModel {

        public static final int STEP_INDEX = 0;

        public static final int VALUE_INDEX = 1;

        /**
         * This index lies past the two column names the constructor passes, so JTable never shows
         * it; the model still treats it as read-only and returns a placeholder object for it.
         */
        public static final int HIDDEN_INDEX = 2;

        protected String[] columnNames;

        /**
         * Backing rows; addRow keeps them in ParameterData's natural order, but setValueAt does
         * not re-sort.
         */
        protected Vector<MEMDConditions.ParameterData> dataVector;

        public ScheduleDataTableModel(String [] columnNames, Vector<MEMDConditions.ParameterData> dataVector) {
            this.columnNames = columnNames;
            this.dataVector = dataVector;
        }

        public Vector<MEMDConditions.ParameterData> getDataVector() {
            return dataVector;
        }

        @Override
        public String getColumnName(int column) {
            return columnNames[column];
        }

        /**
         * Step and value cells can be edited in place in the table, not only through the Change
         * button.
         */
        @Override
        public boolean isCellEditable(int row, int column) {
            if (column == HIDDEN_INDEX) {
                return false;
            } else {
                return true;
            }
        }

        /**
         * These classes make JTable use its number editors, so setValueAt receives the Integer and
         * Double values its casts expect.
         */
        @Override
        public Class<?> getColumnClass(int column) {
            switch (column) {
                case STEP_INDEX:
                    return Integer.class;

                case VALUE_INDEX:
                    return Double.class;

                default:
                    return Object.class;
            }
        }

        @Override
        public Object getValueAt(int row, int column) {
            MEMDConditions.ParameterData record = dataVector.get(row);

            switch (column) {
                case STEP_INDEX:
                    return record.getStepNumber();

                case VALUE_INDEX:
                    return record.getValue();

                default:
                    return new Object();
            }
        }

        /**
         * Writes straight into the shared ParameterData. A new step number does not move the row,
         * so the table can be out of order until getSteps builds a TreeSet.
         */
        @Override
        public void setValueAt(Object value, int row, int column) {
            MEMDConditions.ParameterData record = dataVector.get(row);

            switch (column) {
                case STEP_INDEX:
                    record.setStepNumber((Integer) value);
                    break;

                case VALUE_INDEX:
                    record.setValue((Double) value);
                    break;
                    
                default:
                    System.out.println("invalid index");
                    break;
            }

            // Fired for every column, including the default branch, so the view repaints the cell.
            fireTableCellUpdated(row, column);
        }

        @Override
        public int getRowCount() {
            return dataVector.size();
        }

        @Override
        public int getColumnCount() {
            return columnNames.length;
        }

        /**
         * Empties the shared Vector, so a later getSteps returns an empty set.
         */
        public void clear() {
            dataVector.clear();
            fireTableRowsInserted(dataVector.size() - 1, dataVector.size() - 1);
        }

        /**
         * Sorting after each insert puts the new row in ParameterData's order; a full data-changed
         * event is fired because the row's new position is not tracked.
         */
        public void addRow(MEMDConditions.ParameterData record) {
            dataVector.add(record);
            Collections.sort(dataVector);
            fireTableDataChanged();
        }

        /**
         * Indexes at or above the row count are ignored; the dialog's callers pass only a selected
         * row, which is checked to be non-negative.
         */
        public void deleteRow(int rowNum) {
            if (rowNum < getRowCount()) {
                dataVector.remove(rowNum);
                fireTableRowsDeleted(rowNum, rowNum);
            }
        }

    }

    /**
     * Selects the parameter name and unit that the constructor puts in the title, the value column
     * header and the unit label; CELLLENGTH also locks the initial-value field.
     */
    public enum ScheduleType {
        TEMPERATURE,
        PRESSURE,
        CELLLENGTH
    }

    /**
     * Starts true, so Cancel, closing the window, or anything other than a verified OK reports the
     * edit as cancelled.
     */
    private boolean cancelled = true;

    /**
     * Unit text already wrapped in brackets; it is reused as the unit label and passed to the Add
     * and Change sub-dialogs.
     */
    private String unitName;
    private String paramName;

    /**
     * The US locale gives '.' as the decimal separator, and grouping is turned off in the
     * constructor, so text written into txtInitial parses back with Double.parseDouble in
     * btnAddActionPerformed. For example, 1234.56789 becomes "1234.5679" and 2.0 becomes "2".
     */
    private NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);

    /**
     * Creates new form ScheduleDialog
     */
    public ScheduleDialog(JDialog parent,
            boolean modal,
            MEMDConditions mEMDConditions,
            ScheduleType scheduleType,
            double initialValue,
            SortedSet<MEMDConditions.ParameterData> steps,
            int lengthOfRun) {
        super(parent, modal);

        this.formatter.setGroupingUsed(false);
        this.formatter.setMinimumFractionDigits(0);
        this.formatter.setMaximumFractionDigits(4);

        // Must run before the steps below, because it creates tabSchedule, lblUnit and the text
        // fields they fill; setLocationRelativeTo relies on the size set by pack inside it.
        initComponents();
        this.setLocationRelativeTo(parent);

        String[] columnsNames;
        // Each branch sets paramName and unitName, which the title, column header and sub-dialogs
        // reuse; an unknown type throws before either is used.
        if (scheduleType.equals(ScheduleType.TEMPERATURE)) {
            this.paramName = ResourceManager.getString("MD_COND_TEMPERATURE");
            this.unitName = "[" + ResourceManager.getString("MD_COND_KELVIN") + "]";
            columnsNames = new String[] {STEP_COLUMN_NAME,
                    paramName
                    + " "
                    + unitName};
        } else if (scheduleType.equals(ScheduleType.PRESSURE)) {
            this.paramName = ResourceManager.getString("MD_COND_PRESSURE");
            this.unitName = "[" + ResourceManager.getString("MD_COND_ATM") + "]";
            columnsNames = new String[] {STEP_COLUMN_NAME,
                    paramName
                    + " "
                    + unitName};
        } else if (scheduleType.equals(ScheduleType.CELLLENGTH)) {
            this.paramName = ResourceManager.getString("MD_COND_CELL_LENGTH");
            this.unitName = "[" + ResourceManager.getString("MD_COND_ANGSTROM") + "]";
            columnsNames = new String[] {STEP_COLUMN_NAME,
                    paramName
                    + " "
                    + unitName};
        } else {
            throw new RuntimeException("Invalid Schedule Type");
        }

        this.setTitle(this.paramName + " " + ResourceManager.getString("MD_COND_SCHEDULE"));
        // The Vector is new, so adding, deleting or clearing rows leaves the caller's set as it
        // was. The ParameterData objects are shared, though, so Change and in-place edits alter
        // elements the caller's set still holds. A null set gives an empty table.
        ScheduleDataTableModel model =
                new ScheduleDataTableModel(columnsNames,
                (steps != null ? new Vector<ParameterData>(steps) : new Vector<ParameterData>()));

        this.tabSchedule.setModel(model);
        // Replaces the atm placeholder that initComponents puts in the unit label.
        this.lblUnit.setText(this.unitName);
        this.txtInitial.setText(formatter.format(initialValue));
        this.txtLengthOfRun.setText(Integer.toString(lengthOfRun));

        // For cell length the initial value stays fixed; only the schedule rows can be edited.
        if (scheduleType.equals(ScheduleType.CELLLENGTH)) {
            this.txtInitial.setEditable(false);
        }
    }

    /**
     * Builds three content-pane rows: the initial-value row, the titled schedule panel (table,
     * edit buttons, Clear) and the length-of-run row, with the OK/Cancel/Help column beside the
     * schedule. Every visible label comes from ResourceManager.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        String titleString = ResourceManager.getString("MD_COND_SCHEDULE");
        String initialString = ResourceManager.getString("MD_COND_INITIAL") + ":";
        String addString = ResourceManager.getString("MD_COND_ADD") + "...";
        String atmString = "[" + ResourceManager.getString("MD_COND_ATM") + "]";
        String changeString = ResourceManager.getString("MD_COND_CHANGE") + "...";
        String deleteString = ResourceManager.getString("MD_COND_DELETE") + "...";
        String clearString = ResourceManager.getString("MD_COND_CLEAR") + "...";
        String lenOfRunString = ResourceManager.getString("MD_COND_LEN_OF_RUN") + ":";
        String stepsString = "[" + ResourceManager.getString("MD_COND_STEPS") + "]";
        String okString = ResourceManager.getString("OK_BUTTON");
        String cancelString = ResourceManager.getString("CANCEL_BUTTON");
        String helpString = ResourceManager.getString("MD_COND_HELP");

        // Closing from the title bar disposes the dialog without touching cancelled, so it counts
        // as Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(titleString);
        setResizable(false);

        getContentPane().setLayout(new java.awt.GridBagLayout());

        JPanel topPanel = new JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEADING));
        java.awt.GridBagConstraints gbc_topPanel = new java.awt.GridBagConstraints();
            gbc_topPanel.insets = new java.awt.Insets(10, 10, 10, 10);
            gbc_topPanel.gridx = 0;
            gbc_topPanel.gridy = 0;
            gbc_topPanel.anchor = java.awt.GridBagConstraints.LINE_START;
            gbc_topPanel.fill = java.awt.GridBagConstraints.HORIZONTAL;

        getContentPane().add(topPanel, gbc_topPanel);

        this.initialLabel = new JLabel(initialString);
        this.txtInitial = new JTextField(6);
        this.lblUnit = new JLabel();
        this.lblUnit.setText(atmString);

        topPanel.add(this.initialLabel);
        topPanel.add(this.txtInitial);
        topPanel.add(this.lblUnit);

        mainPanel = new JPanel(new java.awt.GridBagLayout());
        mainPanel.setBorder(BorderFactory.createTitledBorder(titleString));
        java.awt.GridBagConstraints gbc_mainPanel = new java.awt.GridBagConstraints();
            gbc_mainPanel.insets = new java.awt.Insets(0, 10, 0, 0);
            gbc_mainPanel.gridx = 0;
            gbc_mainPanel.gridy = 1;
            gbc_mainPanel.weightx = 0.99;
            gbc_mainPanel.weighty = 0.99;
            gbc_mainPanel.fill = java.awt.GridBagConstraints.BOTH;

        getContentPane().add(mainPanel, gbc_mainPanel);

        scheduleScrollPane = new JScrollPane();
        tabSchedule = new JTable();
        
        scheduleScrollPane.setViewportView(tabSchedule);
        // This preferred size fixes the table area at 200x200 when pack runs, since the dialog is
        // not resizable.
        scheduleScrollPane.setPreferredSize(new java.awt.Dimension(200, 200));
        
        this.btnAdd = new JButton(addString);
        this.btnAdd.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnAddActionPerformed(evt);
            }
        });

        this.btnChange = new JButton(changeString);
        this.btnChange.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnChangeActionPerformed(evt);
            }
        });

        this.btnDelete = new JButton(deleteString);
        this.btnDelete.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnDeleteActionPerformed(evt);
            }
        });

        this.btnClear = new JButton(clearString);
        this.btnClear.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnClearActionPerformed(evt);
            }
        });

        java.awt.GridBagConstraints scrollPaneConstraints = new java.awt.GridBagConstraints();
        scrollPaneConstraints.insets = new java.awt.Insets(10, 10, 10, 10);
        scrollPaneConstraints.gridx = 0;
        scrollPaneConstraints.gridy = 0;
        // Spanning rows 0 to 2 of mainPanel places the Add/Change/Delete column at row 0 and Clear
        // at row 2 beside the table.
        scrollPaneConstraints.gridheight = 3;
            scrollPaneConstraints.weightx = 0.99;
            scrollPaneConstraints.weighty = 0.99;
            scrollPaneConstraints.fill = java.awt.GridBagConstraints.BOTH;
        this.mainPanel.add(scheduleScrollPane, scrollPaneConstraints);

        java.awt.GridBagConstraints button1Constraints = new java.awt.GridBagConstraints();
        button1Constraints.insets = new java.awt.Insets(10, 10, 10, 10);
        button1Constraints.gridx = 1;
        button1Constraints.gridy = 0;
        JPanel panel = new JPanel(new java.awt.GridLayout(3, 1, 0, 10));
        panel.add(this.btnAdd);
        panel.add(this.btnChange);
        panel.add(this.btnDelete);
        this.mainPanel.add(panel, button1Constraints);

        java.awt.GridBagConstraints button2Constraints = new java.awt.GridBagConstraints();
        button2Constraints.insets = new java.awt.Insets(10, 10, 10, 10);
        button2Constraints.gridx = 1;
        button2Constraints.gridy = 2;
            button2Constraints.anchor = java.awt.GridBagConstraints.PAGE_END;
            button2Constraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        this.mainPanel.add(this.btnClear, button2Constraints);

        JPanel bottomPanel = new JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.TRAILING));
        java.awt.GridBagConstraints gbc_bottomPanel = new java.awt.GridBagConstraints();
            gbc_bottomPanel.insets = new java.awt.Insets(10, 10, 10, 10);
            gbc_bottomPanel.gridx = 0;
            gbc_bottomPanel.gridy = 2;
            gbc_bottomPanel.anchor = java.awt.GridBagConstraints.LINE_END;
            gbc_bottomPanel.fill = java.awt.GridBagConstraints.HORIZONTAL;

        getContentPane().add(bottomPanel, gbc_bottomPanel);
        this.lenOfRunLabel = new JLabel(lenOfRunString);
        this.txtLengthOfRun = new JTextField(6);
        // Run length is only displayed: the constructor sets it and no shown method reads it back.
        this.txtLengthOfRun.setEditable(false);
        this.stepsLabel = new JLabel(stepsString);

        bottomPanel.add(this.lenOfRunLabel);
        bottomPanel.add(this.txtLengthOfRun);
        bottomPanel.add(stepsLabel);

        JPanel rightPanel = new JPanel();
        java.awt.GridBagConstraints gbc_rightPanel = new java.awt.GridBagConstraints();
            gbc_rightPanel.insets = new java.awt.Insets(10, 10, 10, 10);
            gbc_rightPanel.gridx = 1;
            gbc_rightPanel.gridy = 1;

        getContentPane().add(rightPanel, gbc_rightPanel);

        JPanel buttonPanel = new JPanel(new java.awt.GridLayout(3, 1, 0, 10));

        rightPanel.add(buttonPanel);

        this.btnOK = new JButton(okString);
        this.btnOK.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // cancelled is cleared only when verifyValues passes; as written it returns true,
                // so OK always closes with the edits accepted.
                if (verifyValues()) {
                    cancelled = false;
                    dispose();
                }
            }
        });

        this.btnCancel = new JButton(cancelString);
        this.btnCancel.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelled = true;
                dispose();
            }
        });

        this.btnHelp = new JButton(helpString);

        buttonPanel.add(btnOK);
        buttonPanel.add(btnCancel);
        buttonPanel.add(btnHelp);

        pack();
    }

    /**
     * Verify the correctness of values and return true if everything is ok.
     */
    private boolean verifyValues() {
        return true;
    }

    /**
     * Pre-fills the Add sub-dialog with step 1 and the current initial value, then inserts the
     * result as a new sorted row unless the sub-dialog was cancelled.
     */
    private void btnAddActionPerformed(ActionEvent evt) {
        String initialValTxt = this.txtInitial.getText();
        // Double.parseDouble throws NumberFormatException on empty or non-numeric text, for
        // example if the user cleared txtInitial.
        Double initialValue = (initialValTxt != null ? Double.parseDouble(initialValTxt) : 0.0);

        ScheduleAddDialog dialog = new ScheduleAddDialog(null, true);
        dialog.setVal(STEP_DEFAULT, initialValue);
        dialog.setLabels(paramName, unitName);
        dialog.setTitle(ResourceManager.getString("MD_COND_ADD") + " " + paramName);
        dialog.setVisible(true);

        if (!dialog.isCancelled()) {
            ParameterData record = new ParameterData(dialog.getTime(), dialog.getValue());
            ((ScheduleDataTableModel) this.tabSchedule.getModel()).addRow(record);
        }
    }

    /**
     * Edits the selected row through the model's setValueAt; with no selection, getSelectedRow
     * returns -1 and nothing happens.
     */
    private void btnChangeActionPerformed(ActionEvent evt) {

        int index = this.tabSchedule.getSelectedRow();

        if (index > -1) {
            ScheduleAddDialog dialog = new ScheduleAddDialog(null, true);
            ScheduleDataTableModel model = (ScheduleDataTableModel) tabSchedule.getModel();

            Integer step = (Integer) model.getValueAt(index, ScheduleDataTableModel.STEP_INDEX);
            Double value = (Double) model.getValueAt(index, ScheduleDataTableModel.VALUE_INDEX);

            dialog.setVal(step, value);
            dialog.setLabels(paramName, unitName);
            dialog.setTitle(ResourceManager.getString("MD_COND_CHANGE") + " " + paramName);
            dialog.setVisible(true);

            if (!dialog.isCancelled()) {
                // The row is not re-sorted after its step changes; order comes back only when
                // getSteps builds its TreeSet.
                model.setValueAt(dialog.getTime(), index, ScheduleDataTableModel.STEP_INDEX);
                model.setValueAt(dialog.getValue(), index, ScheduleDataTableModel.VALUE_INDEX);
            }
        }
    }

    /**
     * Deletes the selected row after a yes/no prompt; any answer but Yes, including closing the
     * prompt, keeps the row.
     */
    private void btnDeleteActionPerformed(ActionEvent evt) {

        String titleString = ResourceManager.getString("MD_COND_SCHEDULE");
        String cfm001String = ResourceManager.getString("MD_COND_CFM_001");

        int res, index = this.tabSchedule.getSelectedRow();

        if (index > -1) {

            res = JOptionPane.showConfirmDialog(this, cfm001String, titleString, JOptionPane.YES_NO_OPTION);

            if (res == JOptionPane.YES_OPTION) {
                ScheduleDataTableModel model = (ScheduleDataTableModel) this.tabSchedule.getModel();
                model.deleteRow(index);
            }
        }
    }

    /**
     * Prompts only when the table has rows; an empty table is left as is, with no prompt.
     */
    private void btnClearActionPerformed(ActionEvent evt) {

        String titleString = ResourceManager.getString("MD_COND_SCHEDULE");
        String cfm002String = ResourceManager.getString("MD_COND_CFM_002");

        int res, cnt = this.tabSchedule.getRowCount();

        if (cnt > 0) {

            res = JOptionPane.showConfirmDialog(this, cfm002String, titleString, JOptionPane.YES_NO_OPTION);

            if (res == JOptionPane.YES_OPTION) {
                ScheduleDataTableModel model = (ScheduleDataTableModel) this.tabSchedule.getModel();
                model.clear();
            }
        }
    }

    /**
     * True unless OK closed the dialog; callers check it before taking getSteps or getInitVal as
     * the result.
     */
    public boolean isCancelled() {
        return cancelled;
    }

    private javax.swing.JButton btnAdd;
    private javax.swing.JButton btnChange;
    private javax.swing.JButton btnDelete;
    private javax.swing.JButton btnClear;

    private javax.swing.JButton btnOK;
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnHelp;
    private javax.swing.JLabel initialLabel;
    private javax.swing.JLabel lblUnit;
    private javax.swing.JLabel lenOfRunLabel;
    private javax.swing.JLabel stepsLabel;

    private javax.swing.JPanel mainPanel;

    private javax.swing.JScrollPane scheduleScrollPane;
    private javax.swing.JTable tabSchedule;
    private javax.swing.JTextField txtInitial;
    private javax.swing.JTextField txtLengthOfRun;

    /**
     * Get sorted set of parameters (ParameterData) extracted from data in the table
     */
    public SortedSet<ParameterData> getSteps() {
        // The TreeSet orders rows by ParameterData's natural order and keeps one of any rows that
        // compare equal, so the set can be smaller than the table.
        ScheduleDataTableModel model = (ScheduleDataTableModel) tabSchedule.getModel();
        return new TreeSet<ParameterData>(model.getDataVector());
    }

    /**
     * Reads txtInitial as it stands when called, including edits made while the dialog was open.
     */
    public double getInitVal() {
        return Util.parseDouble(this.txtInitial.getText());
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Demo entry point. It builds a temperature schedule with steps 23 and 3 (the TreeSet puts
        // them in ParameterData's order), opens the dialog with no parent, and exits the JVM when
        // the window is closed from the title bar.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {

                MEMDConditions mEMDConditions = new MEMDConditions();
                Vector<ParameterData> dataVector = new Vector<ParameterData>();

                dataVector.add(new ParameterData(23, 556.5));
                dataVector.add(new ParameterData(3, 176.5));

                SortedSet<ParameterData> steps = new TreeSet<ParameterData>(dataVector);
                Temperature temper = new Temperature(MEMDConditionsEnums.ChangeMode.VARIABLE, 0.0, steps);
                mEMDConditions.setTemperature(temper);


                double initialValue = 2;
                int lengthOfRun = 1000;

                // With a null parent, setLocationRelativeTo(null) in the constructor centres the
                // dialog on the screen.
                ScheduleDialog dialog = new ScheduleDialog(null,
                                                           true,
                                                           mEMDConditions,
                                                           ScheduleDialog.ScheduleType.TEMPERATURE,
                                                           initialValue,
                                                           steps,
                                                           lengthOfRun);

                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                    @Override
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        System.exit(0);
                    }
                });

                dialog.setVisible(true);
            }
        });
    }
}
