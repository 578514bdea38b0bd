/*
 * Shows a modal dialog for picking scatter-plot axes from the data model's columns. Only columns
 * that are non-empty and numeric are listed. The horizontal-axis list allows one selection and the
 * vertical-axis list allows several. OK stays enabled only while both lists have a selection.
 * Pressing OK copies the chosen columns into fields and clears the cancelled flag. Callers read
 * these through wasCancelled, getXAxisColumn and getYAxisColumns once the modal dialog returns.
 */
package com.welvitix.workspace.chemicalspreadsheet.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.ui.GriddedPanel;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;
import com.welvitix.workspace.chemicalspreadsheet.table.DataModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ScatterColumnChooser extends JDialog {
  /**
   * Starts true and only OK sets it false, so closing the window from its frame also reads as
   * cancelled.
   */
  private boolean m_cancelled = true;
  private static final Dimension listDimension = new Dimension(150, 150);
  private DataModel m_dataModel;
  private JList m_xAxis;
  private JList m_yAxis;
  private JButton m_okButton;
  private ArrayList selection = new ArrayList();
  private ArrayList[] m_points;
  /**
   * Stays null until OK is pressed, so after Cancel both axis getters return null.
   */
  private Column m_xAxisColumn = null;
  private Column[] m_yAxisColumns = null;

  public ScatterColumnChooser(DataModel dataModel) {
    super(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("SELECT_AXES"), true);
    setSize(380, 280);
    m_dataModel = dataModel;
    init();

  }

  private void init() {
    Box mainPanel = Box.createVerticalBox();
    mainPanel.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));

    GriddedPanel sequenceLists = new GriddedPanel();
    sequenceLists.addComponent(new JLabel(ResourceManager.getResource("HORIZONTAL_AXIS")), 1, 1, 1, 1);
    sequenceLists.addComponent(new JLabel(ResourceManager.getResource("VERICAL_AXIS")), 1, 4, 1, 1);

    // Each list is built from its own call to getNumericColumns, so both show the same columns in
    // separate models.
    m_xAxis = new JList(getNumericColumns());
    m_xAxis.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // OK is enabled only while both lists have a selection; getSelectedValue on the multi-select
    // list returns its first selected item, or null when none is selected.
    m_xAxis.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        Object xAxisSelectedValue = m_xAxis.getSelectedValue();
        Object yAxisSelectedValue = m_yAxis.getSelectedValue();
        m_okButton.setEnabled((xAxisSelectedValue != null) && (yAxisSelectedValue != null));
      }
    });

    JScrollPane paneOne = new JScrollPane(m_xAxis);
    paneOne.setPreferredSize(listDimension);

    m_yAxis = new JList(getNumericColumns());
    m_yAxis.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    m_yAxis.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        Object xaxisSelectedValue = m_xAxis.getSelectedValue();
        Object yAxisSelectedValue = m_yAxis.getSelectedValue();
        m_okButton.setEnabled((xaxisSelectedValue != null) && (yAxisSelectedValue != null));
      }
    });
    JScrollPane paneTwo = new JScrollPane(m_yAxis);
    paneTwo.setPreferredSize(listDimension);

    JPanel spacer = new JPanel();
    spacer.setPreferredSize(new Dimension(20, 20));

    sequenceLists.addFilledComponent(paneOne, 2, 1, 2, 3, GridBagConstraints.BOTH);
    sequenceLists.addComponent(spacer, 1, 3, 1, 4);
    sequenceLists.addFilledComponent(paneTwo, 2, 4, 2, 3, GridBagConstraints.BOTH);
    mainPanel.add(sequenceLists);

    // Add OK and Cancel Buttons
    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    JPanel buttons = new JPanel(new GridLayout(1, 2, 10, 10));
    JButton cancel = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
    cancel.addActionListener
            (new ActionListener() {
              public void actionPerformed(ActionEvent evt) {
                m_cancelled = true;
                dispose();
              }
            }
            );
    buttons.add(cancel);
    m_okButton = new JButton(ResourceManager.getResource("BUTTON_OK"));
    m_okButton.addActionListener
            (new ActionListener() {
              public void actionPerformed(ActionEvent evt) {
                if (m_xAxis != null && m_yAxis != null) {
                  Column xColumn = (Column) m_xAxis.getSelectedValue();
                  m_xAxisColumn = xColumn;

                  // getSelectedValues returns the chosen items in ascending index order. The
                  // arraycopy into a Column array succeeds because every list item came from
                  // getNumericColumns.
                  Object[] columnsAsObjectArray = m_yAxis.getSelectedValues();
                  m_yAxisColumns = new Column[columnsAsObjectArray.length];
                  System.arraycopy(columnsAsObjectArray, 0, m_yAxisColumns, 0, columnsAsObjectArray.length);
                }
                m_cancelled = false;
                dispose();
              }
            }
            );
    // Starts disabled; the preselection at the end of init fires the listeners, which enable it
    // once both lists have an item.
    m_okButton.setEnabled(false);
    buttons.add(m_okButton);
    getRootPane().setDefaultButton(m_okButton);
    buttonPanel.add(buttons);
    mainPanel.add(buttonPanel);

    getContentPane().add(mainPanel, BorderLayout.CENTER);
    // Preselects the first numeric column as the x axis and all remaining columns as y axes. With
    // four numeric columns, indices is [1, 2, 3]. With one column, max(0, 0) gives an empty array,
    // so no y column is selected and OK stays disabled.
    int[] indices = new int[Math.max(0, m_yAxis.getModel().getSize() - 1)];
    for (int i = 0; i < indices.length; i++) {
      indices[i] = i + 1;
    }
    // These selections must come after both lists and the OK button exist, because each selection
    // listener reads all three.
    m_xAxis.setSelectedIndex(0);
    m_yAxis.setSelectedIndices(indices);
  }

  public ArrayList getSelectedColumns() {
    return selection;
  }

  /**
   * Keeps only non-empty numeric columns, in the order the data model enumerates them.
   */
  private Vector getNumericColumns() {
    Vector result = new Vector();
    Enumeration columns = m_dataModel.getAllColumns();
    while (columns.hasMoreElements()) {
      Column column = (Column) columns.nextElement();
      if (!column.isEmpty() && column.isNumeric()) result.add(column);
    }
    return result;
  }


  public ChemSampSharedContainer getFirstSequence() {
    if (m_xAxis != null) {
      return (ChemSampSharedContainer) m_xAxis.getSelectedValue();
    }
    return null;
  }

  public ChemSampSharedContainer getSecondSequence() {
    if (m_yAxis != null) {
      return (ChemSampSharedContainer) m_yAxis.getSelectedValue();
    }
    return null;
  }

  /**
   * True unless the dialog was closed with OK.
   */
  public boolean wasCancelled() {
    return m_cancelled;
  }

  /** Starts the dialog.
   * @param args ignored
   */
  public static void main(String[] args) {
    ScatterColumnChooser dialog = new ScatterColumnChooser(null);
    dialog.setVisible(true);

  }
  public Column getXAxisColumn(){
      return m_xAxisColumn;
  }
  public Column[] getYAxisColumns(){
      return m_yAxisColumns;
  }

}
