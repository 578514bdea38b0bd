package com.welvitix.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * A border that shows a component (a check box or a radio button) in the place of its title.
 * Clicks on the title are passed to that component, so it works as if it lay on the panel.
 */
public class ComponentTitledBorder implements Border {

	/** Left offset of the title component. */
	private static final int OFFSET = 5;

	private final Component m_comp;

	private final JComponent m_container;

	private final Border m_border;

	private Rectangle m_rect;

	/**
	 * @param comp the component shown as the title
	 * @param container the panel that gets this border
	 * @param border the border drawn around the panel (null for an etched border)
	 */
	public ComponentTitledBorder(Component comp, JComponent container, Border border) {
		m_comp = comp;
		m_container = container;
		m_border = border == null ? BorderFactory.createEtchedBorder() : border;
		MouseAdapter forwarder = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				dispatch(e);
			}

			@Override
			public void mousePressed(MouseEvent e) {
				dispatch(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				dispatch(e);
			}
		};
		container.addMouseListener(forwarder);
		if (comp instanceof javax.swing.AbstractButton) {
			((javax.swing.AbstractButton) comp).addChangeListener(e -> m_container.repaint());
		}
	}

	private void dispatch(MouseEvent me) {
		if (m_rect != null && m_rect.contains(me.getX(), me.getY())) {
			Point p = new Point(me.getX() - m_rect.x, me.getY() - m_rect.y);
			m_comp.dispatchEvent(new MouseEvent(m_comp, me.getID(), me.getWhen(), me.getModifiersEx(), p.x, p.y,
					me.getClickCount(), me.isPopupTrigger(), me.getButton()));
			if (!m_comp.isValid()) {
				m_container.repaint();
			}
		}
	}

	@Override
	public boolean isBorderOpaque() {
		return true;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Insets borderInsets = m_border.getBorderInsets(c);
		Insets insets = getBorderInsets(c);
		int borderShift = (insets.top - borderInsets.top) / 2;
		m_border.paintBorder(c, g, x, y + borderShift, width, height - borderShift);
		Dimension size = m_comp.getPreferredSize();
		m_rect = new Rectangle(OFFSET, 0, size.width, size.height);
		SwingUtilities.paintComponent(g, m_comp, (Container) c, m_rect);
	}

	@Override
	public Insets getBorderInsets(Component c) {
		Dimension size = m_comp.getPreferredSize();
		Insets insets = m_border.getBorderInsets(c);
		insets.top = Math.max(insets.top, size.height);
		return insets;
	}
}
