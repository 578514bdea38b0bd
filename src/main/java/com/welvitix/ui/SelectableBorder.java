package com.welvitix.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

/**
 * A line border around a group of options that is drawn strong while its button (the check box
 * or radio button that enables the group) is selected and faint otherwise.
 */
public class SelectableBorder extends AbstractBorder {

	private static final long serialVersionUID = 1L;

	private static final int THICKNESS = 1;

	private final AbstractButton m_button;

	/** The last component painted, repainted when the button changes. */
	private Component m_painted;

	/**
	 * @param button the button whose state the border shows
	 */
	public SelectableBorder(AbstractButton button) {
		m_button = button;
		m_button.addItemListener(e -> {
			if (m_painted != null) {
				m_painted.repaint();
			}
		});
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		m_painted = c;
		Color selected = UIManager.getColor("textHighlight");
		g.setColor(m_button.isSelected() ? (selected == null ? Color.darkGray : selected) : Color.lightGray);
		for (int i = 0; i < THICKNESS; i++) {
			g.drawRect(x + i, y + i, width - 1 - 2 * i, height - 1 - 2 * i);
		}
	}

	@Override
	public Insets getBorderInsets(Component c) {
		return new Insets(THICKNESS + 2, THICKNESS + 2, THICKNESS + 2, THICKNESS + 2);
	}

	@Override
	public Insets getBorderInsets(Component c, Insets insets) {
		insets.top = insets.left = insets.bottom = insets.right = THICKNESS + 2;
		return insets;
	}
}
