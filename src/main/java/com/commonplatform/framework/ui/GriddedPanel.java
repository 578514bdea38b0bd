package com.commonplatform.framework.ui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

/**
 * A panel laid out on a grid ({@link GridBagLayout}); components are placed by row and column.
 * Plain components keep their preferred size and sit at the west of their cell; filled
 * components stretch in the given direction and take the extra space.
 */
public class GriddedPanel extends JPanel
{
  private static final long serialVersionUID = 1L;

  /** default space around each component */
  private static final Insets DEFAULT_INSETS = new Insets(2, 2, 2, 2);

  /** the space around each component */
  private final Insets m_insets;

  /**
   * Creates a panel with a small gap around each component.
   */
  public GriddedPanel()
  {
    this(DEFAULT_INSETS);
  }

  /**
   * Creates a panel.
   * 
   * @param insets the space around each component
   */
  public GriddedPanel(Insets insets)
  {
    super(new GridBagLayout());
    m_insets = (Insets) insets.clone();
  }

  /**
   * Adds a component in one cell.
   */
  public void addComponent(Component component, int row, int column)
  {
    addComponent(component, row, column, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE);
  }

  /**
   * Adds a component spanning several cells.
   */
  public void addComponent(Component component, int row, int column, int width, int height)
  {
    addComponent(component, row, column, width, height, GridBagConstraints.WEST, GridBagConstraints.NONE);
  }

  /**
   * Adds a component with an anchor and a fill.
   * 
   * @param component the component
   * @param row the first row
   * @param column the first column
   * @param width the number of columns
   * @param height the number of rows
   * @param anchor a GridBagConstraints anchor
   * @param fill a GridBagConstraints fill; a filled direction gets the extra space
   */
  public void addComponent(Component component, int row, int column, int width, int height, int anchor, int fill)
  {
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridx = column;
    constraints.gridy = row;
    constraints.gridwidth = width;
    constraints.gridheight = height;
    constraints.anchor = anchor;
    constraints.fill = fill;
    constraints.insets = m_insets;
    boolean horizontal = fill == GridBagConstraints.HORIZONTAL || fill == GridBagConstraints.BOTH;
    boolean vertical = fill == GridBagConstraints.VERTICAL || fill == GridBagConstraints.BOTH;
    constraints.weightx = horizontal ? 1.0 : 0.0;
    constraints.weighty = vertical ? 1.0 : 0.0;
    add(component, constraints);
  }

  /**
   * Adds a component that stretches in the given direction.
   * 
   * @param fill GridBagConstraints.HORIZONTAL, VERTICAL or BOTH
   */
  public void addFilledComponent(Component component, int row, int column, int width, int height, int fill)
  {
    addComponent(component, row, column, width, height, GridBagConstraints.CENTER, fill);
  }
}
