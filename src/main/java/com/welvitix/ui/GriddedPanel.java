package com.welvitix.ui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

/**
 * A panel laid out by a {@link GridBagLayout}, with helpers that place a component at a row and
 * column, spanning a number of columns (width) and rows (height), with an anchor and a fill.
 * Filled components take the extra space in the directions they fill.
 */
public class GriddedPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/** Default gap around every component. */
	private static final Insets DEFAULT_INSETS = new Insets(2, 2, 2, 2);

	/** Anchor used when none is given. */
	private static final int DEFAULT_ANCHOR = GridBagConstraints.WEST;

	/** Fill used when none is given. */
	private static final int DEFAULT_FILL = GridBagConstraints.NONE;

	/** Gap around every component of this panel. */
	private final Insets m_insets;

	/**
	 * Creates a panel with the default gaps (2 pixels).
	 */
	public GriddedPanel() {
		this(DEFAULT_INSETS);
	}

	/**
	 * @param insets the gap around every component
	 */
	public GriddedPanel(Insets insets) {
		super(new GridBagLayout());
		m_insets = (Insets) insets.clone();
	}

	/**
	 * Places a component in one cell, anchored west, not filled.
	 * @param component the component
	 * @param row the row (gridy)
	 * @param column the column (gridx)
	 */
	public void addComponent(Component component, int row, int column) {
		addComponent(component, row, column, 1, 1, DEFAULT_ANCHOR, DEFAULT_FILL);
	}

	/**
	 * Places a component over several cells, anchored west, not filled.
	 * @param component the component
	 * @param row the first row
	 * @param column the first column
	 * @param width the number of columns
	 * @param height the number of rows
	 */
	public void addComponent(Component component, int row, int column, int width, int height) {
		addComponent(component, row, column, width, height, DEFAULT_ANCHOR, DEFAULT_FILL);
	}

	/**
	 * Places a component with an anchor, not filled.
	 * @param component the component
	 * @param row the first row
	 * @param column the first column
	 * @param width the number of columns
	 * @param height the number of rows
	 * @param anchor a GridBagConstraints anchor
	 */
	public void addAnchoredComponent(Component component, int row, int column, int width, int height, int anchor) {
		addComponent(component, row, column, width, height, anchor, DEFAULT_FILL);
	}

	/**
	 * Places a component anchored to the centre that fills its cells.
	 * @param component the component
	 * @param row the first row
	 * @param column the first column
	 * @param width the number of columns
	 * @param height the number of rows
	 * @param fill a GridBagConstraints fill
	 */
	public void addFilledComponent(Component component, int row, int column, int width, int height, int fill) {
		addComponent(component, row, column, width, height, GridBagConstraints.CENTER, fill);
	}

	/**
	 * Places a component with an anchor and a fill. A component that fills horizontally
	 * (vertically) takes the extra width (height).
	 * @param component the component
	 * @param row the first row
	 * @param column the first column
	 * @param width the number of columns
	 * @param height the number of rows
	 * @param anchor a GridBagConstraints anchor
	 * @param fill a GridBagConstraints fill
	 */
	public void addComponent(Component component, int row, int column, int width, int height, int anchor, int fill) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = column;
		c.gridy = row;
		c.gridwidth = width;
		c.gridheight = height;
		c.anchor = anchor;
		c.fill = fill;
		c.insets = (Insets) m_insets.clone();
		c.weightx = (fill == GridBagConstraints.HORIZONTAL || fill == GridBagConstraints.BOTH) ? 1.0 : 0.0;
		c.weighty = (fill == GridBagConstraints.VERTICAL || fill == GridBagConstraints.BOTH) ? 1.0 : 0.0;
		add(component, c);
	}
}
