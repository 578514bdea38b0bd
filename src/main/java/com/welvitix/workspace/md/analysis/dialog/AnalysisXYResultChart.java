/*
 * Wraps an AnalysisXYResultPanel chart for an analysis result window and adds its own entries to
 * the panel's context menu: plot info, smoothing band count, the selection dialog, and three
 * exclusive Y-axis styles. The constructor builds the info dialog, then the panel, then the menu
 * items. Every item reports to actionPerformed, which dispatches on the event source. Changing the
 * band count stores it in preferences and refreshes through updateChart, which also moves the
 * style radio selection to match the panel's current style.
 */
package com.welvitix.workspace.md.analysis.dialog;

import com.welvitix.WELVITIXPreferences;
import com.welvitix.jfreeproxy.AnaVarPlotInfoDialog;
import com.welvitix.jfreeproxy.AnalysisXYResult;
import com.welvitix.jfreeproxy.AnalysisXYResultPanel;
import com.welvitix.workspace.AnalysisXYResultWindow;
import com.welvitix.workspace.md.ResourceManager;
import com.welvitix.workspace.md.analysis.AnalysisSettings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.print.Printable;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

/**
 * 
 * This class is responsible for creating chart components presenting analysis
 * XY results.
 */
public class AnalysisXYResultChart implements ActionListener {

  /**
   * Smallest band count adjustSmoothingFactor accepts; the same number is inserted into its prompt
   * and limit messages.
   */
  private static final int LOWEST_TRESHOLD = 10;

  /**
   * JMenuItems used inside popup menu.
   */
  private JRadioButtonMenuItem regularStyleItem;
  /**
   * The three style items share one ButtonGroup; only regularStyleItem starts selected, and
   * updateChart later selects whichever matches the panel's style.
   */
  private JRadioButtonMenuItem sharedYItem;
  private JRadioButtonMenuItem normalizedItem;

  private JMenuItem plotInfoMenuItem;
  private JMenuItem showSelectionItem;
  private JMenuItem smoothingFactorItem;

  /**
   * Dialog showing plot information.
   */
  private AnaVarPlotInfoDialog infoDialog;

  /**
   * Used only to open the selection dialog from the context menu.
   */
  private AnalysisXYResultWindow      window;
  private AnalysisXYResultPanel chartPanel;

  /**
   * Constructor for the class.
   * 
   * @param parent
   *            parent frame
   * @param window
   *            owning result window
   * @param result
   *            results to show
   * @param settings
   *            analysis settings
   */
  public AnalysisXYResultChart(JFrame parent, AnalysisXYResultWindow window,
      AnalysisXYResult result, AnalysisSettings settings) {

    this.window = window;
    // Built before the panel because the panel constructor receives it.
    infoDialog = new AnaVarPlotInfoDialog(parent,
        settings.getDiffusionCoefficientFactor());
    // The starting band count comes from the same preference that adjustSmoothingFactor writes.
    this.chartPanel = new AnalysisXYResultPanel(infoDialog, result,
        WELVITIXPreferences.getAnalysisXYIntervalCount());

    // Must follow panel creation because it adds items to the panel's popup menu.
    customizeContextMenu();
  }

  /**
   * The same panel object is returned here and by getPanel, once typed as Printable and once as
   * JPanel.
   */
  public Printable getPrintablePanel() {
    return chartPanel;
  }

  public JPanel getPanel() {
    return chartPanel;
  }

  public BufferedImage createImage(int width, int height) {
    // Renders the chart at the requested size, regardless of the panel's on-screen size.
    return chartPanel.getChart().createBufferedImage(width, height);
  }

  /**
   * Sets new results to be shown.
   */
  public void setResult(AnalysisXYResult result) {
    chartPanel.setResult(result);
  }

  public void setOtherResult(AnalysisXYResult otherResult) {
    this.chartPanel.setOtherResult(otherResult);
  }

  /**
   * Updates chart accordingly to analysis selection change.
   */
  public void updateChart(boolean resetSelectedFrames) {
    // The panel refreshes first, so getStyle reflects its state afterwards; calling setSelected in
    // code raises no ActionEvent, so the sync does not call changePlotStyle again.
    chartPanel.updateChart(resetSelectedFrames);

    switch (chartPanel.getStyle()) {
      case DEDICATED_Y:
        regularStyleItem.setSelected(true);
        break;

      case SHARED_Y:
        sharedYItem.setSelected(true);
        break;

      case NORMALIZED_ALL:
        normalizedItem.setSelected(true);
        break;
    }

  }

  @Override
  public void actionPerformed(ActionEvent event) {

    // Compares by identity against the fields; each item registered this object as its listener.
    if (event.getSource() == plotInfoMenuItem) {
      infoDialog.setVisible(true);

    } else if (event.getSource() == showSelectionItem) {
      window.showSelectionDialog();

    } else if (event.getSource() == smoothingFactorItem) {
      adjustSmoothingFactor();

    } else if (event.getSource() == regularStyleItem) {
      chartPanel.changePlotStyle(AnalysisXYResultPanel.Style.DEDICATED_Y);

    } else if (event.getSource() == sharedYItem) {
      chartPanel.changePlotStyle(AnalysisXYResultPanel.Style.SHARED_Y);

    } else if (event.getSource() == normalizedItem) {
      chartPanel.changePlotStyle(AnalysisXYResultPanel.Style.NORMALIZED_ALL);
    }
  }

  /**
   * Shows dialog allowing user to adjust frame band count used for smoothing
   * values.
   */
  private void adjustSmoothingFactor() {

    String title = ResourceManager.getString("MENU_ITEM_SMOOTH_FACT");
    Integer newValue = null;

    // Reprompts until a valid count is entered or the dialog is cancelled; invalid input leaves
    // newValue null.
    while (newValue == null) {

      String message = ResourceManager.getString(
          "XY_VAR_BAND_FACTOR_MSG",
          new String[] { String.valueOf(AnalysisXYResultChart.LOWEST_TRESHOLD) });

      // The input field is prefilled with the current preference value.
      String reply = JOptionPane.showInputDialog(chartPanel, message,
          String.valueOf(WELVITIXPreferences.getAnalysisXYIntervalCount()));

      // A null reply means the dialog was cancelled or closed; breaking here leaves newValue null,
      // so nothing is saved.
      if (reply == null) {
        break; // wants to cancel

      } else {
        try {
          int parsed = Integer.parseInt(reply);

          // With the threshold at 10, "10" is accepted, "9" shows the limit message and reprompts,
          // and "abc" or an empty reply throws NumberFormatException.
          if (parsed >= AnalysisXYResultChart.LOWEST_TRESHOLD) {
            newValue = parsed;

          } else {
            message = ResourceManager.getString(
                "XY_VAR_BAND_FACTOR_LIMIT",
                new String[] { String.valueOf(AnalysisXYResultChart.LOWEST_TRESHOLD) });
            JOptionPane.showMessageDialog(chartPanel, message, title,
                JOptionPane.INFORMATION_MESSAGE);
          }
        } catch (NumberFormatException nfe) {
          message = ResourceManager.getString("XY_VAR_BAND_FACTOR_INVALID",
              new String[] { reply });
          JOptionPane.showMessageDialog(chartPanel, message, title,
              JOptionPane.INFORMATION_MESSAGE);
        }
      }
    }

    // Reached with a value only after valid input; the refresh passes false so selected frames are
    // kept.
    if (newValue != null) {
      WELVITIXPreferences.setAnalysisXYIntervalCount(newValue);
      updateChart(false);
    }
  }

  /**
   * Customize panel's context menu.
   */
  private void customizeContextMenu() {

    String plotInfoString = ResourceManager.getString("ANA_GRAPH_INFO") + "...";
    JPopupMenu contextMenu = chartPanel.getPopupMenu();

    // Separates these entries from the items the panel already placed in its menu.
    contextMenu.addSeparator();

    plotInfoMenuItem = new JMenuItem(plotInfoString);
    plotInfoMenuItem.addActionListener(this);
    contextMenu.add(plotInfoMenuItem);

    String varBandString = ResourceManager.getString("MENU_ITEM_SMOOTH_FACT")
        + "...";

    smoothingFactorItem = new JMenuItem(varBandString);
    smoothingFactorItem.addActionListener(this);
    contextMenu.add(smoothingFactorItem);

    String showSelString = ResourceManager.getString("MENU_ITEM_SHOW_SEL_DLG")
        + "...";

    showSelectionItem = new JMenuItem(showSelString);
    showSelectionItem.addActionListener(this);
    contextMenu.add(showSelectionItem);

    // The group makes selecting one style item deselect the other two.
    ButtonGroup styleGroup = new ButtonGroup();
    contextMenu.addSeparator();

    String menuItemTitle;

    menuItemTitle = ResourceManager.getString("MENU_ITEM_DED_Y_AXES");
    regularStyleItem = new JRadioButtonMenuItem(menuItemTitle, true);
    styleGroup.add(regularStyleItem);
    contextMenu.add(regularStyleItem);
    regularStyleItem.addActionListener(this);

    menuItemTitle = ResourceManager.getString("MENU_ITEM_SHARED_Y_AXES");
    sharedYItem = new JRadioButtonMenuItem(menuItemTitle, false);
    styleGroup.add(sharedYItem);
    contextMenu.add(sharedYItem);
    sharedYItem.addActionListener(this);

    menuItemTitle = ResourceManager.getString("MENU_ITEM_NORM_Y_VALUES");
    normalizedItem = new JRadioButtonMenuItem(menuItemTitle, false);
    styleGroup.add(normalizedItem);
    contextMenu.add(normalizedItem);
    normalizedItem.addActionListener(this);

  }

}
