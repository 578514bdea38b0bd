package com.welvitix.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A row or a column of buttons of equal size, as used at the bottom or the side of dialogs.
 */
public class ButtonPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/** The grid that holds the buttons. */
	private final JPanel m_grid;

	/**
	 * @param buttonCount the number of buttons expected; the grid grows with every button added
	 * @param orientation {@link SwingConstants#HORIZONTAL} (0) for a row, {@link SwingConstants#VERTICAL} (1) for a column
	 * @param gap the gap between the buttons in pixels
	 */
	public ButtonPanel(int buttonCount, int orientation, int gap) {
		super(new BorderLayout());
		if (orientation == SwingConstants.VERTICAL) {
			m_grid = new JPanel(new GridLayout(0, 1, gap, gap));
			add(m_grid, BorderLayout.NORTH);
		} else {
			m_grid = new JPanel(new GridLayout(1, 0, gap, gap));
			JPanel flow = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
			flow.add(m_grid);
			add(flow, BorderLayout.CENTER);
		}
		m_grid.setOpaque(false);
	}

	/**
	 * Adds a button after the others.
	 * @param button the button
	 */
	public void addButton(JButton button) {
		m_grid.add(button);
		revalidate();
	}
}
