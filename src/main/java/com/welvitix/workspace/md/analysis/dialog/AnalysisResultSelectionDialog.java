/*
 * Modal dialog showing one or two tables of analysis results, with buttons to select all rows,
 * select none, redraw the chart and hide the dialog. The constructor wraps each result in a
 * ResultsTableModel, the second only when otherResult is not null, and every handler checks that
 * second model before using it. initGUI builds and packs the layout, after which the constructor
 * centres the dialog on the frame. Nothing here shows the dialog, so the caller makes it visible.
 */
package com.welvitix.workspace.md.analysis.dialog;

import com.welvitix.jfreeproxy.AnalysisXYResult;
import com.welvitix.workspace.md.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.table.TableColumnModel;

/**
 * Dialog for Analysis results selection.
 */

public class AnalysisResultSelectionDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    /**
     * Chart redrawn by the Update button.
     */
    private AnalysisXYResultChart chart;
    private ResultsTableModel resultsModel;
    /**
     * Null when no otherResult was passed; the second table and its scroll pane are then never
     * created.
     */
    private ResultsTableModel otherResultsModel;

    //GUI
    private JButton selectAllButton;
    private JButton selectNoneButton;
    private JButton closeButton;
    private JTable resultsTable;
    private JTable otherResultsTable;
    private JScrollPane resultsScrollPane;
    private JScrollPane otherResultsScrollPane;
    private JButton updateButton;


    /**
     * Constructor
     *
     * @param frame       - parent frame
     * @param chart       - chart component to update selection
     * @param result      - analysis results for table model
     * @param otherResult - other analysis results
     */
    public AnalysisResultSelectionDialog(JFrame frame, AnalysisXYResultChart chart, AnalysisXYResult result, AnalysisXYResult otherResult) {
        super(frame);

        this.chart = chart;

        resultsModel = new ResultsTableModel(result);

        if (otherResult != null)
            otherResultsModel = new ResultsTableModel(otherResult);

        initGUI();

        // Comes after initGUI, so pack has already sized the dialog before it is centred on the
        // frame.
        if (frame != null)
            setLocationRelativeTo(frame);
    }

    /**
     * Initialize GUI
     */
    private void initGUI() {

        // window strings
        String titleString = ResourceManager.getString("ANA_GRAPH_SELECT");
        String allString = ResourceManager.getString("ANA_GRAPH_SELECT_ALL");
        String noneString = ResourceManager.getString("ANA_GRAPH_SELECT_NONE");
        String updateString = ResourceManager.getString("ANA_GRAPH_UPDATE");
        String closeString = ResourceManager.getString("CLOSE_BUTTON");

        // Because the dialog is modal, a caller's setVisible(true) returns only once the dialog is
        // hidden or disposed.
        setModal(true);
        setLayout(new BorderLayout());
        setTitle(titleString);
        // The window's close box disposes the dialog, while the Close button only hides it.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        // create buttons
        selectAllButton = new JButton(allString);
        selectAllButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Select all and select none act on both tables when the second exists; within
                // this class, the chart is redrawn only through Update.
                resultsModel.select(true);
                if (otherResultsModel != null)
                    otherResultsModel.select(true);
            }
        });
        selectNoneButton = new JButton(noneString);
        selectNoneButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                resultsModel.select(false);
                if (otherResultsModel != null)
                    otherResultsModel.select(false);
            }
        });
        updateButton = new JButton(updateString);
        updateButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                update();
            }
        });
        closeButton = new JButton(closeString);
        closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Hides without disposing, so the same dialog object can be shown again.
                setVisible(false);
            }
        });

        // panel with buttons
        JPanel buttonPanel = new JPanel(new GridLayout(4, 1, 5, 5));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 5));

        buttonPanel.add(selectAllButton);
        buttonPanel.add(selectNoneButton);
        buttonPanel.add(updateButton);
        buttonPanel.add(closeButton);

        JPanel eastPanel = new JPanel(new BorderLayout());
        eastPanel.add(buttonPanel, BorderLayout.NORTH);
        eastPanel.add(new JPanel(), BorderLayout.CENTER); // empty panel to fill height

        add(eastPanel, BorderLayout.EAST);

        // table model
        resultsScrollPane = new JScrollPane();
        resultsTable = new JTable();
        resultsScrollPane.setViewportView(resultsTable);
        resultsTable.setModel(resultsModel);
        // Column 0 keeps the default renderer, and every later column gets an
        // AnalysisSelectionCellRenderer.
        for (int i = 1; i < resultsTable.getColumnModel().getColumnCount(); i++) {
            resultsTable.getColumnModel().getColumn(i).setCellRenderer(new AnalysisSelectionCellRenderer());
        }

        // calculate widths of columns
        TableColumnModel columns = resultsTable.getColumnModel();
        // Widths are shares of the default total: each column after the first gets 20 percent, and
        // the first gets 1 - min(0.2·count, 0.6). Two columns give 60/20, three give 40/20/20, and
        // from four columns on the first stays at 40 percent, so five columns ask for 120 percent.
        // These are preferred widths that doLayout then fits to the table.
        int totalWidth = columns.getTotalColumnWidth();
        double firstColFraction = 1 - Math.min(columns.getColumnCount() * 0.2, 0.6);

        columns.getColumn(0).setPreferredWidth((int) (totalWidth * firstColFraction));
        for (int i = 0; i < columns.getColumnCount() - 1; i++) {
            columns.getColumn(i + 1).setPreferredWidth((int) (totalWidth * 0.2));
        }

        resultsTable.doLayout();
        // The fixed preferred viewport size makes pack give each table a 300 by 200 area whatever
        // its row count.
        resultsScrollPane.setPreferredSize(new Dimension(300, 200));

        // same for other model if present
        if (otherResultsModel != null) {
            // The second table gets the same renderer and width setup as the first.
            otherResultsScrollPane = new JScrollPane();
            otherResultsTable = new JTable();
            otherResultsScrollPane.setViewportView(otherResultsTable);
            otherResultsTable.setModel(otherResultsModel);
            for (int i = 1; i < otherResultsTable.getColumnModel().getColumnCount(); i++) {
                otherResultsTable.getColumnModel().getColumn(i).setCellRenderer(new AnalysisSelectionCellRenderer());
            }

            // calculate widths of columns
            TableColumnModel columns1 = otherResultsTable.getColumnModel();
            int totalWidth1 = columns1.getTotalColumnWidth();
            double firstColFraction1 = 1 - Math.min(columns1.getColumnCount() * 0.2, 0.6);

            columns1.getColumn(0).setPreferredWidth((int) (totalWidth1 * firstColFraction1));
            for (int i = 0; i < columns1.getColumnCount() - 1; i++) {
                columns1.getColumn(i + 1).setPreferredWidth((int) (totalWidth1 * 0.2));
            }

            otherResultsTable.doLayout();
            otherResultsScrollPane.setPreferredSize(new Dimension(300, 200));
        }

        // put tables to panel
        JPanel tablePanel = new JPanel();
        tablePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // Two tables split the height equally in a two-row grid; a single table fills the centre.
        if (otherResultsScrollPane != null) {
            tablePanel.setLayout(new GridLayout(2, 1, 5, 5));
            tablePanel.add(resultsScrollPane);
            tablePanel.add(otherResultsScrollPane);
        } else {
            tablePanel.setLayout(new BorderLayout());
            tablePanel.add(resultsScrollPane, BorderLayout.CENTER);
        }

        add(tablePanel, BorderLayout.CENTER);
        // pack sizes the dialog from the preferred sizes set above.
        pack();
    }

    /**
     * Updates chart with changed selected rows
     */
    private void update() {
        // The dialog stays open after updating, so selections can be changed and applied again.
        chart.updateChart(true);
        chart.getPanel().repaint();
    }
}
